/*
 * Holds one reading record for a user and book: the book's identity and metadata, the reading
 * position down to chapter, paragraph and element, progress strings, a time stamp and a reader
 * type. Values are set through the full constructor or the setters and read back through the
 * getters, with no checks on any of them. toShelfBook builds a ShelfBook from the book part of the
 * record and leaves the reading position behind.
 */
package com.selmero.reader.dao.bean;

public class ReadRecord_Book {
    /**
     * Boxed, so it can stay null until a value is assigned; the no-argument constructor leaves it
     * null.
     */
    private Long id;
    private String userId;
    private String bookId;
    private String bookName;
    /**
     * Holds the cover address, as toShelfBook passes it to setBookCoverUrl.
     */
    private String cove;
    private String bookType;
    /**
     * Not carried into the ShelfBook built by toShelfBook.
     */
    private int bookSource;
    private String bookVersion;
    private int wordCount;
    private String chapterId;
    private String chapterName;
    private String chapterVersion;
    /**
     * Together with chapterId and elemIndex this locates the reading position; all int fields
     * default to 0 under the no-argument constructor.
     */
    private int paraIndex;
    private int elemIndex;
    /**
     * progress and realProgress are kept as strings exactly as given; nothing here parses or
     * compares them.
     */
    private String progress;
    private String realProgress;
    private long time;
    private int readRange;
    private String readerType;


    /**
     * Returns a new ShelfBook on each call, copying bookId, bookVersion, bookName, cove, bookType
     * and wordCount. userId, bookSource, the chapter fields, paraIndex, elemIndex, progress, time,
     * readRange and readerType are not copied, so the result carries no reading position.
     */
    public ShelfBook toShelfBook(){
        ShelfBook shelfBook = new ShelfBook();
        shelfBook.setBookId(this.bookId);
        shelfBook.setBookVersion(this.bookVersion);
        shelfBook.setBookName(this.bookName);
        shelfBook.setBookCoverUrl(this.cove);
        shelfBook.setBookType(this.bookType);
        shelfBook.setWordCount(this.wordCount);
        return shelfBook;
    }


    public String getBookId() {
        return this.bookId;
    }

    public String getBookName() {
        return this.bookName;
    }

    public int getBookSource() {
        return this.bookSource;
    }

    public String getBookType() {
        return this.bookType;
    }

    public String getBookVersion() {
        return this.bookVersion;
    }

    public String getChapterId() {
        return this.chapterId;
    }

    public String getChapterName() {
        return this.chapterName;
    }

    public String getChapterVersion() {
        return this.chapterVersion;
    }

    public String getCove() {
        return this.cove;
    }

    public int getElemIndex() {
        return this.elemIndex;
    }

    public Long getId() {
        return this.id;
    }

    public int getParaIndex() {
        return this.paraIndex;
    }

    public String getProgress() {
        return this.progress;
    }

    public int getReadRange() {
        return this.readRange;
    }

    public String getReaderType() {
        return this.readerType;
    }

    public String getRealProgress() {
        return this.realProgress;
    }

    public long getTime() {
        return this.time;
    }

    public String getUserId() {
        return this.userId;
    }

    public int getWordCount() {
        return this.wordCount;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public void setBookSource(int bookSource) {
        this.bookSource = bookSource;
    }

    public void setBookType(String bookType) {
        this.bookType = bookType;
    }

    public void setBookVersion(String bookVersion) {
        this.bookVersion = bookVersion;
    }

    public void setChapterId(String chapterId) {
        this.chapterId = chapterId;
    }

    public void setChapterName(String chapterName) {
        this.chapterName = chapterName;
    }

    public void setChapterVersion(String chapterVersion) {
        this.chapterVersion = chapterVersion;
    }

    public void setCove(String cove) {
        this.cove = cove;
    }

    public void setElemIndex(int elemIndex) {
        this.elemIndex = elemIndex;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setParaIndex(int paraIndex) {
        this.paraIndex = paraIndex;
    }

    public void setProgress(String progress) {
        this.progress = progress;
    }

    public void setReadRange(int readRange) {
        this.readRange = readRange;
    }

    public void setReaderType(String readerType) {
        this.readerType = readerType;
    }

    public void setRealProgress(String realProgress) {
        this.realProgress = realProgress;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setWordCount(int wordCount) {
        this.wordCount = wordCount;
    }

    /**
     * Assigns every argument to the field of the same name. Callers must keep this order, since
     * neighbouring parameters share a type, such as chapterId, chapterName and chapterVersion, and
     * swapping them still compiles.
     */
    public ReadRecord_Book(Long id, String userId,
            String bookId, String bookName, String cove,
            String bookType, int bookSource, String bookVersion,
            int wordCount, String chapterId, String chapterName,
            String chapterVersion, int paraIndex, int elemIndex,
            String progress, String realProgress, long time,
            int readRange, String readerType) {
        this.id = id;
        this.userId = userId;
        this.bookId = bookId;
        this.bookName = bookName;
        this.cove = cove;
        this.bookType = bookType;
        this.bookSource = bookSource;
        this.bookVersion = bookVersion;
        this.wordCount = wordCount;
        this.chapterId = chapterId;
        this.chapterName = chapterName;
        this.chapterVersion = chapterVersion;
        this.paraIndex = paraIndex;
        this.elemIndex = elemIndex;
        this.progress = progress;
        this.realProgress = realProgress;
        this.time = time;
        this.readRange = readRange;
        this.readerType = readerType;
    }

    /**
     * Leaves every object field null and every numeric field 0, to be filled in through the
     * setters.
     */
    public ReadRecord_Book() {
    }
}
