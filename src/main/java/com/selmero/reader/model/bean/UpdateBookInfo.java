/*
 * Describes one built-in book package from the update data and turns it into a shelf entry. The
 * download address and file size serve only to fetch the package and are not copied into the shelf
 * book. Id, version, type and word count have setters but no getters, so other code reads them
 * only through toShelfBook.
 */
package com.selmero.reader.model.bean;

import com.alibaba.fastjson.annotation.JSONField;
import com.selmero.reader.dao.bean.ShelfBook;

/**
 * 一个内置书籍包，下载后保存为 name + ".meta"
 */
public class UpdateBookInfo {

    private String id;
    private String name;
    private String version;
    private String bookType;
    private int wordCount;
    private String download; //下载地址
    private long fileSize;

    //下载开始时间，只用于日志
    @JSONField(serialize = false, deserialize = false)
    public long testTime;

    /**
     * 书名即包文件名，书架读取 getBookName() + ".meta" 找到已下载的包
     */
    public ShelfBook toShelfBook() {
        // Each call builds a new ShelfBook; any field not set below keeps ShelfBook's own default.
        ShelfBook shelfBook = new ShelfBook();
        shelfBook.setBookId(this.id);
        shelfBook.setBookVersion(this.version);
        // The package name is used as the shelf book name, so it must equal the name the package
        // was saved under for the ".meta" file to be found.
        shelfBook.setBookName(this.name);
        shelfBook.setBookType(this.bookType);
        shelfBook.setWordCount(this.wordCount);
        return shelfBook;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setBookType(String bookType) {
        this.bookType = bookType;
    }

    public void setWordCount(int wordCount) {
        this.wordCount = wordCount;
    }

    public String getDownload() {
        return download;
    }

    public void setDownload(String download) {
        this.download = download;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }
}
