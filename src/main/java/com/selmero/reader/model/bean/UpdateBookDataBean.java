/*
 * Holds one batch of built-in book updates: the sync key sent with it, the shelf groups, and the
 * book packages to fetch. The lists are not initialised here, so an absent part stays null.
 */
package com.selmero.reader.model.bean;

import com.selmero.reader.dao.bean.ShelfGroup;

import java.util.List;

/**
 * 内置书籍更新数据：同步键之后的分组和书籍包
 */
public class UpdateBookDataBean {

    private long synckey;
    private List<ShelfGroup> archives;
    private List<UpdateBookInfo> books;

    public long getSynckey() {
        return synckey;
    }

    public void setSynckey(long synckey) {
        this.synckey = synckey;
    }

    public List<ShelfGroup> getArchives() {
        return archives;
    }

    public void setArchives(List<ShelfGroup> archives) {
        this.archives = archives;
    }

    public List<UpdateBookInfo> getBooks() {
        return books;
    }

    public void setBooks(List<UpdateBookInfo> books) {
        this.books = books;
    }
}
