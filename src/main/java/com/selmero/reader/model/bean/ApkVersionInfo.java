/*
 * Plain holder for an app or plugin version from an update check: getters and setters only, with
 * no checks or defaults beyond Java's own.
 */
package com.selmero.reader.model.bean;

/**
 * 升级检测中的应用或插件版本
 * title、updateContent、progress 由本地填写，供升级弹窗显示
 */
public class ApkVersionInfo {

    private String uniqueKey; //插件名，应用为包名
    private String url; //下载地址
    /**
     * Kept as a string, so no version comparison happens in this class.
     */
    private String version;
    /**
     * Stored as given; this class fixes no unit.
     */
    private long fileSize;
    /**
     * Only stored; nothing here acts on the flag.
     */
    private boolean forceUpdate;
    private String title;
    private String updateContent;
    /**
     * No range is enforced; the value is 0 until a caller sets it.
     */
    private int progress;

    public String getUniqueKey() {
        return uniqueKey;
    }

    public void setUniqueKey(String uniqueKey) {
        this.uniqueKey = uniqueKey;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public boolean isForceUpdate() {
        return forceUpdate;
    }

    public void setForceUpdate(boolean forceUpdate) {
        this.forceUpdate = forceUpdate;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUpdateContent() {
        return updateContent;
    }

    public void setUpdateContent(String updateContent) {
        this.updateContent = updateContent;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }
}
