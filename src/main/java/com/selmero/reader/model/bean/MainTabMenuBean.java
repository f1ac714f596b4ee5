/*
 * Holds the main screen's top tab bar settings: a header bean, the list of channel pages, and two
 * flags for showing the channel name and the app name.
 */
package com.selmero.reader.model.bean;

import java.util.List;

/**
 * description:主页顶部标签栏
 */
public class MainTabMenuBean {

    public MainTabMenuHeadBean getHeader() {
        return header;
    }

    public void setHeader(MainTabMenuHeadBean header) {
        this.header = header;
    }

    public List<ChannelPage> getChannels() {
        return channels;
    }

    public void setChannels(List<ChannelPage> channels) {
        this.channels = channels;
    }

    /**
     * Both stay null until set; nothing here supplies an empty list or a default header.
     */
    private MainTabMenuHeadBean header;
    private List<ChannelPage> channels;

    public boolean isShowChannelName() {
        return showChannelName;
    }

    public void setShowChannelName(boolean showChannelName) {
        this.showChannelName = showChannelName;
    }

    public boolean isShowAppName() {
        return showAppName;
    }

    public void setShowAppName(boolean showAppName) {
        this.showAppName = showAppName;
    }

    private boolean showChannelName; //显示频道名称
    private boolean showAppName;     //是否显示 app 名称
}
