/*
 * Carries fourteen values that can be built positionally, filled through setters, or rebuilt from
 * a Parcel. writeToParcel flattens them one after another, prefixing the nullable _id with a flag
 * byte, and the Parcel constructor, reached through CREATOR, takes them back out. A Parcel stores
 * no field names, so each read simply takes whatever the write at the same position put there.
 */
package com.selmero.reader.dao.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A handwritten note of a book, handed to the note view as a Parcelable. The write order in
 * writeToParcel and the read order in the Parcel constructor must stay identical.
 */
public class Note implements Parcelable {

    /**
     * Boxed so it can be null, which is why only this field needs a marker byte when parcelled:
     * writeLong takes a primitive, and unboxing null would throw.
     */
    private Long _id;
    private long noteId;
    private String noteName;
    private String bookId;
    private String bookVersion;
    private String bookType;
    private int bookSource;
    private String chapterId;
    private String chapterName;
    private String chapterVersion;
    private int startParagraph;
    private int startIndex;
    private int noteType;
    private long updateTime;

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written into the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // _id may be null, so a marker byte comes first.
        if (_id == null) {
            parcel.writeByte((byte) 0);
        } else {
            parcel.writeByte((byte) 1);
            // Example: _id 7 writes byte 1 and then the long 7, while _id null writes only byte 0;
            // either way the next value in the parcel is noteId.
            parcel.writeLong(_id);
        }
        parcel.writeLong(this.noteId);
        // writeString accepts null and readString gives null back, so the null Strings survive the
        // round trip without marker bytes.
        parcel.writeString(this.noteName);
        parcel.writeString(this.bookId);
        parcel.writeString(this.bookVersion);
        parcel.writeString(this.bookType);
        // Writes and reads must also match in type: bookSource goes out with writeInt, and reading
        // it with readLong would take more bytes and shift every field read after it.
        parcel.writeInt(this.bookSource);
        parcel.writeString(this.chapterId);
        parcel.writeString(this.chapterName);
        parcel.writeString(this.chapterVersion);
        parcel.writeInt(this.startParagraph);
        parcel.writeInt(this.startIndex);
        parcel.writeInt(this.noteType);
        parcel.writeLong(this.updateTime);
    }

    public Note(Parcel in) {
        // Any byte other than 0 counts as present, so only the value 0 yields a null _id.
        this._id = in.readByte() == 0 ? null : in.readLong();
        this.noteId = in.readLong();
        this.noteName = in.readString();
        this.bookId = in.readString();
        this.bookVersion = in.readString();
        this.bookType = in.readString();
        this.bookSource = in.readInt();
        this.chapterId = in.readString();
        this.chapterName = in.readString();
        this.chapterVersion = in.readString();
        this.startParagraph = in.readInt();
        this.startIndex = in.readInt();
        this.noteType = in.readInt();
        this.updateTime = in.readLong();
    }

    /**
     * The framework looks up this public static field by the name CREATOR to rebuild a Note;
     * renaming or removing it makes unparcelling fail at run time.
     */
    public static final Parcelable.Creator<Note> CREATOR = new Parcelable.Creator<Note>() {
        @Override
        public Note createFromParcel(Parcel in) {
            return new Note(in);
        }

        @Override
        public Note[] newArray(int size) {
            // Creates no Note objects; every slot of the returned array starts null.
            return new Note[size];
        }
    };

    /**
     * Positional, with runs of Strings and of ints (startParagraph, startIndex, noteType), so
     * swapped arguments compile. The order matches the parcel order, though nothing ties the two
     * together.
     */
    public Note(Long _id, long noteId, String noteName, String bookId, String bookVersion, String bookType, int bookSource, String chapterId, String chapterName, String chapterVersion, int startParagraph, int startIndex, int noteType, long updateTime) {
        this._id = _id;
        this.noteId = noteId;
        this.noteName = noteName;
        this.bookId = bookId;
        this.bookVersion = bookVersion;
        this.bookType = bookType;
        this.bookSource = bookSource;
        this.chapterId = chapterId;
        this.chapterName = chapterName;
        this.chapterVersion = chapterVersion;
        this.startParagraph = startParagraph;
        this.startIndex = startIndex;
        this.noteType = noteType;
        this.updateTime = updateTime;
    }

    public Note() {
    }

    /**
     * Returns the boxed value; assigning it to a long unboxes it and throws NullPointerException
     * when _id is null.
     */
    public Long get_id() {
        return this._id;
    }

    public void set_id(Long _id) {
        this._id = _id;
    }

    public long getNoteId() {
        return this.noteId;
    }

    public void setNoteId(long noteId) {
        this.noteId = noteId;
    }

    public String getNoteName() {
        return this.noteName;
    }

    public void setNoteName(String noteName) {
        this.noteName = noteName;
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

    public String getChapterId() {
        return this.chapterId;
    }

    public void setChapterId(String chapterId) {
        this.chapterId = chapterId;
    }

    public String getChapterName() {
        return this.chapterName;
    }

    public void setChapterName(String chapterName) {
        this.chapterName = chapterName;
    }

    public String getChapterVersion() {
        return this.chapterVersion;
    }

    public void setChapterVersion(String chapterVersion) {
        this.chapterVersion = chapterVersion;
    }

    public int getStartParagraph() {
        return this.startParagraph;
    }

    public void setStartParagraph(int startParagraph) {
        this.startParagraph = startParagraph;
    }

    public int getStartIndex() {
        return this.startIndex;
    }

    public void setStartIndex(int startIndex) {
        this.startIndex = startIndex;
    }

    public int getNoteType() {
        return this.noteType;
    }

    public void setNoteType(int noteType) {
        this.noteType = noteType;
    }

    public long getUpdateTime() {
        return this.updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

}
