/*
 * Carries everything needed to open a book, and is Serializable so it can travel as an Intent
 * extra; ReadActivity reads its name, authors, id, version, type and position back out. Apart from
 * addPurchasedInfo, which copies a BookPurchasedInfo, it has only getters and setters.
 */
package com.selmero.reader.model.bean;

import java.io.Serializable;

/**
 * 打开阅读器所需的全部信息，以 "OPEN_INFO" 放入 Intent
 */
public class OpenReadInfo implements Serializable {

    private String bookId;
    private String position; //阅读进度
    /**
     * Set by the four-argument constructor together with height; this class fixes no unit.
     */
    private int width;
    private int height;
    private String bookName;
    /**
     * A long, unlike the string bookId; 0 until set.
     */
    private long userBookId; //书架记录id
    /**
     * ReadActivity shows this after its authors label when it is not empty.
     */
    private String bookAuthors;
    private String bookType;
    private String bookVersion;
    private String cove; //封面
    private int wordCount;
    private boolean gratis; //是否免费
    private int gratisChapter; //免费章节数
    private int bookSource;
    /**
     * Must hold a serializable TextPosition or nothing, otherwise serializing this object for an
     * Intent fails.
     */
    private TextPosition showContent; //打开后定位的位置
    /**
     * Stored as given; nothing here checks the value.
     */
    private int type; //产品模式类型
    private String chainId;
    private boolean purchased; //是否已购买
    private String price;

    /**
     * Leaves every field at its Java default: null strings, 0 numbers and false flags.
     */
    public OpenReadInfo() {
    }

    /**
     * Sets only the id, position and size; purchase data and book details keep their defaults
     * until they are set or added.
     */
    public OpenReadInfo(String bookId, String position, int width, int height) {
        this.bookId = bookId;
        this.position = position;
        this.width = width;
        this.height = height;
    }

    /**
     * 记录购买信息，没有购买信息时按未购买处理
     */
    public void addPurchasedInfo(BookPurchasedInfo info) {
        // A null info resets both fields instead of keeping old values: an object that had
        // purchased true and price "6" ends with false and null.
        if (info == null) {
            this.purchased = false;
            this.price = null;
            return;
        }
        // Both values are taken from the same info object, so the flag and the price always come
        // from one source.
        this.purchased = info.isPurchased();
        this.price = info.getPrice();
    }

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public String getBookName() {
        return bookName;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public long getUserBookId() {
        return userBookId;
    }

    public void setUserBookId(long userBookId) {
        this.userBookId = userBookId;
    }

    public String getBookAuthors() {
        return bookAuthors;
    }

    public void setBookAuthors(String bookAuthors) {
        this.bookAuthors = bookAuthors;
    }

    public String getBookType() {
        return bookType;
    }

    public void setBookType(String bookType) {
        this.bookType = bookType;
    }

    public String getBookVersion() {
        return bookVersion;
    }

    public void setBookVersion(String bookVersion) {
        this.bookVersion = bookVersion;
    }

    public String getCove() {
        return cove;
    }

    public void setCove(String cove) {
        this.cove = cove;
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

    public int getBookSource() {
        return bookSource;
    }

    public void setBookSource(int bookSource) {
        this.bookSource = bookSource;
    }

    public TextPosition getShowContent() {
        return showContent;
    }

    public void setShowContent(TextPosition showContent) {
        this.showContent = showContent;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getChainId() {
        return chainId;
    }

    public void setChainId(String chainId) {
        this.chainId = chainId;
    }

    public boolean isPurchased() {
        return purchased;
    }

    public void setPurchased(boolean purchased) {
        this.purchased = purchased;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }
}
