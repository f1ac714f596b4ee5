/*
 * Callback contract through which a player reports to a screen: errors as a code and message pair,
 * position and length, the current chapter with its index and count, play or pause state, loading
 * state, list changes and release.
 */
package com.selmero.reader.interfaces;

import android.util.Pair;

import com.selmero.reader.model.bean.Chapter;
import com.selmero.reader.model.bean.PlayerInfo;

public interface IAudioPlayerListener {

    boolean isListener();

    void playerError(Pair<Integer, String> errorInfo);
    /**
     * 更新进度
     */
    void updateProgress(long currentDuration,long duration);

    /**
     * 更新媒体信息
     */
    void updateMediaItem(int mediaIndex,int mediaSum,Chapter chapter);

    /**
     * 更新播放按钮的状态 true=播放中状态，false=暂停状态
     */
    void updatePlayPauseButton(boolean isPlaying);
    /**
     * 音色列表更新接口
     */
    void updateAudioUsers();
    /**
     * 播放速度列表更新接口
     */
    void updatePlaybackSpeedList();
    /**
     * 释放播放器接口
     */
    void release(boolean isFullRelease);

    void onIsLoadingChanged(boolean isLoading);

    void playerInfo(PlayerInfo info);
}
