/*
 * Holds the result of a shelf sync: a synckey plus full and changed lists of books and groups, and
 * the ids of removed ones. update decides whether any of it needs applying; the rest are plain
 * accessors.
 */
package com.selmero.reader.model.bean;

import com.selmero.reader.dao.bean.ShelfBook;
import com.selmero.reader.dao.bean.ShelfGroup;
import com.selmero.reader.util.ArrayUtil;

import java.util.List;

/**
 * 书架同步结果：synckey 之后的全部、新增、修改和删除的书籍与分组
 */
public class ShelfDataBean {

    /**
     * Plays no part in update, so a result carrying only a new synckey reports nothing to apply.
     */
    private long synckey;
    /**
     * books and archives sit beside the new, updated and removed lists, and update treats all of
     * them alike.
     */
    private List<ShelfBook> books;
    private List<ShelfGroup> archives;
    private List<ShelfBook> newBooks;
    private List<ShelfGroup> newArchives;
    private List<ShelfBook> updateBooks;
    private List<ShelfGroup> updateArchives;
    /**
     * Removed entries are plain Long ids, not ShelfBook or ShelfGroup objects.
     */
    private List<Long> removedBooks;
    private List<Long> removedArchives;

    /**
     * 任一列表有内容即需要更新本地书架
     */
    public boolean update() {
        // Checks all eight lists through ArrayUtil.isEmpty and is true as soon as one is not
        // empty; for example, a result whose only entry is removedBooks holding id 5 gives true,
        // while all eight lists empty gives false.
        return !ArrayUtil.isEmpty(books) || !ArrayUtil.isEmpty(archives)
                || !ArrayUtil.isEmpty(newBooks) || !ArrayUtil.isEmpty(newArchives)
                || !ArrayUtil.isEmpty(updateBooks) || !ArrayUtil.isEmpty(updateArchives)
                || !ArrayUtil.isEmpty(removedBooks) || !ArrayUtil.isEmpty(removedArchives);
    }

    public long getSynckey() {
        return synckey;
    }

    public void setSynckey(long synckey) {
        this.synckey = synckey;
    }

    public List<ShelfBook> getBooks() {
        return books;
    }

    public void setBooks(List<ShelfBook> books) {
        this.books = books;
    }

    public List<ShelfGroup> getArchives() {
        return archives;
    }

    public void setArchives(List<ShelfGroup> archives) {
        this.archives = archives;
    }

    public List<ShelfBook> getNewBooks() {
        return newBooks;
    }

    public void setNewBooks(List<ShelfBook> newBooks) {
        this.newBooks = newBooks;
    }

    public List<ShelfGroup> getNewArchives() {
        return newArchives;
    }

    public void setNewArchives(List<ShelfGroup> newArchives) {
        this.newArchives = newArchives;
    }

    public List<ShelfBook> getUpdateBooks() {
        return updateBooks;
    }

    public void setUpdateBooks(List<ShelfBook> updateBooks) {
        this.updateBooks = updateBooks;
    }

    public List<ShelfGroup> getUpdateArchives() {
        return updateArchives;
    }

    public void setUpdateArchives(List<ShelfGroup> updateArchives) {
        this.updateArchives = updateArchives;
    }

    public List<Long> getRemovedBooks() {
        return removedBooks;
    }

    public void setRemovedBooks(List<Long> removedBooks) {
        this.removedBooks = removedBooks;
    }

    public List<Long> getRemovedArchives() {
        return removedArchives;
    }

    public void setRemovedArchives(List<Long> removedArchives) {
        this.removedArchives = removedArchives;
    }
}
