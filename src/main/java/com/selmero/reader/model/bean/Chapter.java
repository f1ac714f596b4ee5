/*
 * Holds one chapter's id, the id of its book, its name and its file address, with plain getters
 * and setters.
 */
package com.selmero.reader.model.bean;

/**
 * 目录中的一个章节，url 为章节文件地址
 */
public class Chapter {

    private String id;
    /**
     * Links the chapter to its book by id; nothing here checks that the book exists.
     */
    private String bookId;
    private String name;
    private String url;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
