/*
 * Plain holder for one book in a search result, filled through its setters (fastjson parses result
 * pages into it) and read by TabRecyclerView, which shows the name and then the authors, or the
 * press when the authors are empty.
 */
package com.selmero.reader.pager.search.model;

/**
 * 搜索结果中的一本书
 */
public class ListBookBean {

    private String bookName;
    private String authors;
    private String press; //出版社

    public String getBookName() {
        return bookName;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public String getAuthors() {
        return authors;
    }

    public void setAuthors(String authors) {
        this.authors = authors;
    }

    public String getPress() {
        return press;
    }

    public void setPress(String press) {
        this.press = press;
    }
}
