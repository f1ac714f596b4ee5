/*
 * A video inside a post, holding its address, cover and length, that can travel in an Intent or
 * Bundle as a Parcelable. The Parcel constructor reads url, cover and duration in exactly the
 * order writeToParcel writes them. A new field must be added at the same position in both methods,
 * or every later value shifts. Android rebuilds single instances and arrays through CREATOR.
 */
package com.selmero.reader.model.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 动态中的视频
 */
public class VideoInfo implements Parcelable {

    private String url;
    private String cover; //封面
    private long duration; //时长，毫秒

    public VideoInfo() {
    }

    protected VideoInfo(Parcel in) {
        this.url = in.readString();
        this.cover = in.readString();
        this.duration = in.readLong();
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written into the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.url);
        dest.writeString(this.cover);
        dest.writeLong(this.duration);
    }

    public static final Creator<VideoInfo> CREATOR = new Creator<VideoInfo>() {
        @Override
        public VideoInfo createFromParcel(Parcel source) {
            return new VideoInfo(source);
        }

        @Override
        public VideoInfo[] newArray(int size) {
            return new VideoInfo[size];
        }
    };
}
