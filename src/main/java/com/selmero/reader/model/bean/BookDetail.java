/*
 * Holds a book's details and turns them into a ShelfBook record for the shelf. Plain getters and
 * setters with no checks; toShelfBook is the only logic.
 */
package com.selmero.reader.model.bean;

import com.selmero.reader.dao.bean.ShelfBook;

/**
 * 书籍详情
 */
public class BookDetail {

    /**
     * Becomes the shelf record's bookId.
     */
    private String id;
    private String name;
    private String authors;
    private String bookType;
    /**
     * Becomes the shelf record's bookVersion.
     */
    private String version;
    private String coverUrl;
    /**
     * 0 when never set, and copied unchanged into the shelf record.
     */
    private int wordCount;
    private boolean gratis; //是否免费
    private int gratisChapter; //免费章节数

    /**
     * 加入书架用的记录，只带书籍本身的信息
     */
    public ShelfBook toShelfBook() {
        // A new record is made on each call, so changing it does not touch this object's fields.
        ShelfBook shelfBook = new ShelfBook();
        shelfBook.setBookId(this.id);
        shelfBook.setBookVersion(this.version);
        shelfBook.setBookName(this.name);
        shelfBook.setBookCoverUrl(this.coverUrl);
        shelfBook.setBookType(this.bookType);
        // authors, gratis and gratisChapter are not copied; a null field is passed on as null.
        shelfBook.setWordCount(this.wordCount);
        return shelfBook;
    }

    public String getId() {
        return id;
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

    public String getAuthors() {
        return authors;
    }

    public void setAuthors(String authors) {
        this.authors = authors;
    }

    public String getBookType() {
        return bookType;
    }

    public void setBookType(String bookType) {
        this.bookType = bookType;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public int getWordCount() {
        return wordCount;
    }

    public void setWordCount(int wordCount) {
        this.wordCount = wordCount;
    }

    public boolean isGratis() {
        return gratis;
    }

    public void setGratis(boolean gratis) {
        this.gratis = gratis;
    }

    public int getGratisChapter() {
        return gratisChapter;
    }

    public void setGratisChapter(int gratisChapter) {
        this.gratisChapter = gratisChapter;
    }
}
