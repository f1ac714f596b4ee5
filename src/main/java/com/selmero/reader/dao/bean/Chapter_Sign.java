/*
 * A plain mutable holder with no logic: values enter through the ten-argument constructor or
 * through setters after the empty constructor, and the getters hand them back unchanged, with no
 * checks on any of them.
 */
package com.selmero.reader.dao.bean;

/**
 * A bookmark or note of a chapter, written by the comment user commentUserId.
 */
public class Chapter_Sign {

    /**
     * Boxed Long, unlike the other numbers, so it can be null before an id is assigned; the empty
     * constructor leaves it null, and unboxing it into a long then throws NullPointerException.
     */
    private Long id;
    private long commentUserId;
    private String bookId;
    private String bookVersion;
    private String chapterId;
    private String chapterVersion;
    private int type;
    /**
     * A byte holds only -128 to 127, so a value such as 200 passed as (byte) 200 is stored and
     * read back as -56.
     */
    private byte state;
    private long noteId;
    private long clientTime;

    /**
     * Arguments are positional, and bookId, bookVersion, chapterId and chapterVersion are all
     * Strings, so swapping two of them still compiles; keep every call matched to this exact
     * order.
     */
    public Chapter_Sign(Long id, long commentUserId, String bookId, String bookVersion, String chapterId, String chapterVersion, int type, byte state, long noteId, long clientTime) {
        this.id = id;
        this.commentUserId = commentUserId;
        this.bookId = bookId;
        this.bookVersion = bookVersion;
        this.chapterId = chapterId;
        this.chapterVersion = chapterVersion;
        this.type = type;
        this.state = state;
        this.noteId = noteId;
        this.clientTime = clientTime;
    }

    public Chapter_Sign() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public long getCommentUserId() {
        return this.commentUserId;
    }

    public void setCommentUserId(long commentUserId) {
        this.commentUserId = commentUserId;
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

    public String getChapterId() {
        return this.chapterId;
    }

    public void setChapterId(String chapterId) {
        this.chapterId = chapterId;
    }

    public String getChapterVersion() {
        return this.chapterVersion;
    }

    public void setChapterVersion(String chapterVersion) {
        this.chapterVersion = chapterVersion;
    }

    public int getType() {
        return this.type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public byte getState() {
        return this.state;
    }

    public void setState(byte state) {
        this.state = state;
    }

    public long getNoteId() {
        return this.noteId;
    }

    public void setNoteId(long noteId) {
        this.noteId = noteId;
    }

    public long getClientTime() {
        return this.clientTime;
    }

    public void setClientTime(long clientTime) {
        this.clientTime = clientTime;
    }

}
