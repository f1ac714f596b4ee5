/*
 * Holds sixteen values for a shelf entry plus an in-memory tag, and turns itself into an
 * OpenReadInfo for the reader. Values arrive through the positional constructor or through setters
 * without checks. toOpenReaderInfo copies the field values at the moment of the call, so setters
 * called afterwards do not change an info that was already built.
 */
package com.selmero.reader.dao.bean;

import com.selmero.reader.model.bean.OpenReadInfo;

/**
 * A book on a user's shelf with its reading position. operateState: 0 failed, 1 waiting, 2 taken,
 * 3 interrupted, 4 done, 5 inner book added.
 */
public class ShelfBook {

    /**
     * Boxed so it can be null; toOpenReaderInfo maps null to 0 instead of unboxing it.
     */
    private Long id;
    /**
     * A String, unlike the long user ids held in other beans, so matching it against a numeric
     * user id needs a conversion.
     */
    private String userId;
    private String bookId;
    private String bookVersion;
    private String bookName;
    private String bookCoverUrl;
    private String bookType;
    private int bookSource;
    private int wordCount;
    private int type;
    private String chapterId;
    /**
     * Text, not a number; it is passed unchanged as the second argument of the OpenReadInfo
     * constructor.
     */
    private String progress;
    private int paragraphIndex;
    private int elementIndex;
    private long updateTime;
    /**
     * Held in a byte, so the listed states 0 to 5 fit; the empty constructor leaves it 0, which
     * the listed states call failed.
     */
    private byte operateState;
    /**
     * The shelf view showing this book; not stored.
     */
    private transient Object tag;

    /**
     * What the reader needs to open this book, starting from the shelf progress.
     */
    public OpenReadInfo toOpenReaderInfo() {
        // Only progress goes in as the position; chapterId, paragraphIndex and elementIndex are
        // not read here, and the two trailing arguments are the fixed value 0.
        OpenReadInfo info = new OpenReadInfo(bookId, progress, 0, 0);
        info.setBookName(bookName);
        // The null check comes first, so the Long is unboxed only when present: an id of null
        // gives 0 and an id of 42 gives 42.
        info.setUserBookId(id == null ? 0 : id);
        info.setBookType(bookType);
        info.setBookVersion(bookVersion);
        // setCove receives the stored cover URL as it is, without a null check.
        info.setCove(bookCoverUrl);
        info.setWordCount(wordCount);
        info.setBookSource(bookSource);
        return info;
    }

    public Object getTag() {
        return this.tag;
    }

    public void setTag(Object tag) {
        // Any object can be attached. Nothing in this class reads it apart from getTag, and
        // neither constructor sets it, so it starts null.
        this.tag = tag;
    }

    /**
     * Sixteen positional arguments with runs of one type: six Strings from userId to bookType,
     * four ints, then chapterId and progress. A swapped pair compiles silently, so keep every call
     * in this order; the tag is not a parameter.
     */
    public ShelfBook(Long id, String userId, String bookId, String bookVersion, String bookName, String bookCoverUrl, String bookType, int bookSource, int wordCount, int type, String chapterId, String progress, int paragraphIndex, int elementIndex, long updateTime, byte operateState) {
        this.id = id;
        this.userId = userId;
        this.bookId = bookId;
        this.bookVersion = bookVersion;
        this.bookName = bookName;
        this.bookCoverUrl = bookCoverUrl;
        this.bookType = bookType;
        this.bookSource = bookSource;
        this.wordCount = wordCount;
        this.type = type;
        this.chapterId = chapterId;
        this.progress = progress;
        this.paragraphIndex = paragraphIndex;
        this.elementIndex = elementIndex;
        this.updateTime = updateTime;
        this.operateState = operateState;
    }

    public ShelfBook() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUserId() {
        return this.userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getBookId() {
        return this.bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public String getBookVersion() {
        return this.bookVersion;
    }

    public void setBookVersion(String bookVersion) {
        this.bookVersion = bookVersion;
    }

    public String getBookName() {
        return this.bookName;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public String getBookCoverUrl() {
        return this.bookCoverUrl;
    }

    public void setBookCoverUrl(String bookCoverUrl) {
        this.bookCoverUrl = bookCoverUrl;
    }

    public String getBookType() {
        return this.bookType;
    }

    public void setBookType(String bookType) {
        this.bookType = bookType;
    }

    public int getBookSource() {
        return this.bookSource;
    }

    public void setBookSource(int bookSource) {
        this.bookSource = bookSource;
    }

    public int getWordCount() {
        return this.wordCount;
    }

    public void setWordCount(int wordCount) {
        this.wordCount = wordCount;
    }

    public int getType() {
        return this.type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getChapterId() {
        return this.chapterId;
    }

    public void setChapterId(String chapterId) {
        this.chapterId = chapterId;
    }

    public String getProgress() {
        return this.progress;
    }

    public void setProgress(String progress) {
        this.progress = progress;
    }

    public int getParagraphIndex() {
        return this.paragraphIndex;
    }

    public void setParagraphIndex(int paragraphIndex) {
        this.paragraphIndex = paragraphIndex;
    }

    public int getElementIndex() {
        return this.elementIndex;
    }

    public void setElementIndex(int elementIndex) {
        this.elementIndex = elementIndex;
    }

    public long getUpdateTime() {
        return this.updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public byte getOperateState() {
        return this.operateState;
    }

    public void setOperateState(byte operateState) {
        this.operateState = operateState;
    }

}
