/*
 * A plain mutable holder like Chapter_Sign but with twelve values, adding signTag, relationNoteId
 * and bookType; it has no logic, and every value is stored and returned unchecked.
 */
package com.selmero.reader.dao.bean;

/**
 * A comment on a note; signTag and relationNoteId tie it to the note it belongs to.
 */
public class Chapter_Sign_Comment {

    /**
     * Boxed Long, so it can be null until an id is set; the empty constructor leaves it null while
     * every primitive starts at 0 and every String at null.
     */
    private Long id;
    private long signTag;
    /**
     * Only -128 to 127 fit in a byte, so (byte) 130 is stored and read back as -126.
     */
    private byte state;
    /**
     * Of the long fields only id is boxed; relationNoteId and noteId start at 0 on the empty
     * constructor, so 0 cannot be told apart from a value that was never set.
     */
    private long relationNoteId;
    private long commentUserId;
    private long noteId;
    private String bookId;
    private String bookType;
    private String bookVersion;
    private String chapterId;
    private String chapterVersion;
    private long clientTime;

    /**
     * Twelve positional arguments with runs of one type: three longs after state and five Strings
     * from bookId to chapterVersion. A swapped pair therefore compiles silently, so keep every
     * call matched to this order.
     */
    public Chapter_Sign_Comment(Long id, long signTag, byte state, long relationNoteId, long commentUserId, long noteId, String bookId, String bookType, String bookVersion, String chapterId, String chapterVersion, long clientTime) {
        this.id = id;
        this.signTag = signTag;
        this.state = state;
        this.relationNoteId = relationNoteId;
        this.commentUserId = commentUserId;
        this.noteId = noteId;
        this.bookId = bookId;
        this.bookType = bookType;
        this.bookVersion = bookVersion;
        this.chapterId = chapterId;
        this.chapterVersion = chapterVersion;
        this.clientTime = clientTime;
    }

    public Chapter_Sign_Comment() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public long getSignTag() {
        return this.signTag;
    }

    public void setSignTag(long signTag) {
        this.signTag = signTag;
    }

    public byte getState() {
        return this.state;
    }

    public void setState(byte state) {
        this.state = state;
    }

    public long getRelationNoteId() {
        return this.relationNoteId;
    }

    public void setRelationNoteId(long relationNoteId) {
        this.relationNoteId = relationNoteId;
    }

    public long getCommentUserId() {
        return this.commentUserId;
    }

    public void setCommentUserId(long commentUserId) {
        this.commentUserId = commentUserId;
    }

    public long getNoteId() {
        return this.noteId;
    }

    public void setNoteId(long noteId) {
        this.noteId = noteId;
    }

    public String getBookId() {
        return this.bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public String getBookType() {
        return this.bookType;
    }

    public void setBookType(String bookType) {
        this.bookType = bookType;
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

    public long getClientTime() {
        return this.clientTime;
    }

    public void setClientTime(long clientTime) {
        this.clientTime = clientTime;
    }

}
