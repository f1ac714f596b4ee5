/*
 * Holds the screensaver settings: sync key, switch interval, version and image addresses, with
 * plain getters and setters.
 */
package com.selmero.reader.model.bean;

import java.util.List;

/**
 * 屏保配置
 * 本地分别存为 "sssk"(synckey)、"ssit"(interval，秒)、"ssv"(version)
 */
public class ScreensaverServiceInfo {

    private String synckey;
    /**
     * 0 until set; nothing here enforces a minimum.
     */
    private int interval; //图片切换间隔，秒
    private int version;
    /**
     * The setter keeps the list it is given, so later changes made through that list show here
     * too.
     */
    private List<String> images; //图片地址

    public String getSynckey() {
        return synckey;
    }

    public void setSynckey(String synckey) {
        this.synckey = synckey;
    }

    public int getInterval() {
        return interval;
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public List<String> getImages() {
        return images;
    }

    public void setImages(List<String> images) {
        this.images = images;
    }
}
