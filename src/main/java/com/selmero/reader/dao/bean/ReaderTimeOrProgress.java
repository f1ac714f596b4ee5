/*
 * Carries one reading time or progress record for a user and book, and lets Android pass it
 * between components as a Parcelable. writeToParcel flattens the fields in a fixed order, and the
 * Parcel constructor, reached through CREATOR, reads them back in that same order, so the two must
 * change together. The nullable id is written behind a presence byte; every other field is written
 * directly. Plain getters, setters and a full constructor cover the remaining use.
 */
package com.selmero.reader.dao.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class ReaderTimeOrProgress implements Parcelable {

    private Long id;
    private String userId;
    private String bookId;
    private String bookType;
    private String bookVersion;
    private String readerDate;
    private int readerMinute;
    private String readerTime;
    private String progress;
    private long time;
    private int readerState;
    private long updateTime;
    private String chainId;
    private String readerType;

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The flags argument is not used. Fields go out as the id marker, the optional id, then userId
     * through readerType; a new field must be added at the same position in the Parcel
     * constructor.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // A null id writes only the byte 0, while an id of 42 writes byte 1 followed by the long
        // 42, so the reader can tell the two apart.
        if (id == null) {
            parcel.writeByte((byte) 0);
        } else {
            parcel.writeByte((byte) 1);
            parcel.writeLong(id);
        }
        parcel.writeString(this.userId);
        parcel.writeString(this.bookId);
        parcel.writeString(this.bookType);
        parcel.writeString(this.bookVersion);
        parcel.writeString(this.readerDate);
        parcel.writeInt(this.readerMinute);
        parcel.writeString(this.readerTime);
        parcel.writeString(this.progress);
        parcel.writeLong(this.time);
        parcel.writeInt(this.readerState);
        parcel.writeLong(this.updateTime);
        parcel.writeString(this.chainId);
        parcel.writeString(this.readerType);
    }

    public ReaderTimeOrProgress(Parcel in) {
        // Any byte other than 0 means a long follows. The reads after this must match
        // writeToParcel one for one, or every later field takes the wrong value.
        if (in.readByte() == 0) {
            this.id = null;
        } else {
            this.id = in.readLong();
        }
        this.userId = in.readString();
        this.bookId = in.readString();
        this.bookType = in.readString();
        this.bookVersion = in.readString();
        this.readerDate = in.readString();
        this.readerMinute = in.readInt();
        this.readerTime = in.readString();
        this.progress = in.readString();
        this.time = in.readLong();
        this.readerState = in.readInt();
        this.updateTime = in.readLong();
        this.chainId = in.readString();
        this.readerType = in.readString();
    }

    /**
     * Used by the Parcelable machinery to rebuild instances from a Parcel; newArray returns an
     * array whose slots are all null.
     */
    public static final Parcelable.Creator<ReaderTimeOrProgress> CREATOR = new Parcelable.Creator<ReaderTimeOrProgress>() {
        @Override
        public ReaderTimeOrProgress createFromParcel(Parcel in) {
            return new ReaderTimeOrProgress(in);
        }

        @Override
        public ReaderTimeOrProgress[] newArray(int size) {
            return new ReaderTimeOrProgress[size];
        }
    };

    public String getBookId() {
        return this.bookId;
    }

    public String getBookType() {
        return this.bookType;
    }

    public String getBookVersion() {
        return this.bookVersion;
    }

    public String getChainId() {
        return this.chainId;
    }

    public Long getId() {
        return this.id;
    }

    public String getProgress() {
        return this.progress;
    }

    public String getReaderDate() {
        return this.readerDate;
    }

    public int getReaderMinute() {
        return this.readerMinute;
    }

    public int getReaderState() {
        return this.readerState;
    }

    public String getReaderTime() {
        return this.readerTime;
    }

    public String getReaderType() {
        return this.readerType;
    }

    public long getTime() {
        return this.time;
    }

    public long getUpdateTime() {
        return this.updateTime;
    }

    public String getUserId() {
        return this.userId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public void setBookType(String bookType) {
        this.bookType = bookType;
    }

    public void setBookVersion(String bookVersion) {
        this.bookVersion = bookVersion;
    }

    public void setChainId(String chainId) {
        this.chainId = chainId;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setProgress(String progress) {
        this.progress = progress;
    }

    public void setReaderDate(String readerDate) {
        this.readerDate = readerDate;
    }

    public void setReaderMinute(int readerMinute) {
        this.readerMinute = readerMinute;
    }

    public void setReaderState(int readerState) {
        this.readerState = readerState;
    }

    public void setReaderTime(String readerTime) {
        this.readerTime = readerTime;
    }

    public void setReaderType(String readerType) {
        this.readerType = readerType;
    }

    public void setTime(long time) {
        this.time = time;
    }

    /**
     * An int argument is widened into the long field. A call with an int value picks this
     * overload, and a call with a long value picks the one below.
     */
    public void setUpdateTime(int updateTime) {
        this.updateTime = updateTime;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    /**
     * Assigns every argument to the same-named field; id may be null.
     */
    public ReaderTimeOrProgress(Long id, String userId, String bookId,
                                String bookType, String bookVersion,
                                String readerDate, int readerMinute,
                                String readerTime, String progress, long time,
                                int readerState, long updateTime, String chainId,
                                String readerType) {
        this.id = id;
        this.userId = userId;
        this.bookId = bookId;
        this.bookType = bookType;
        this.bookVersion = bookVersion;
        this.readerDate = readerDate;
        this.readerMinute = readerMinute;
        this.readerTime = readerTime;
        this.progress = progress;
        this.time = time;
        this.readerState = readerState;
        this.updateTime = updateTime;
        this.chainId = chainId;
        this.readerType = readerType;
    }

    /**
     * Leaves object fields null and numeric fields 0, so a fresh instance parcels with the null-id
     * marker.
     */
    public ReaderTimeOrProgress() {
    }

}
