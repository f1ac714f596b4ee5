/*
 * Control surface for read-aloud playback that a screen drives: it takes its data from a Bundle
 * and registers IAudioPlayerListener objects for feedback. It starts, pauses, seeks and steps
 * through a chapter list, and changes speed and voice. Positions and durations are long values,
 * and chapter choices use int indexes or tags.
 */
package com.selmero.reader.interfaces;

import android.os.Bundle;

import com.selmero.reader.dao.bean.User;
import com.selmero.reader.model.bean.Chapter;

import java.util.List;

/**
 * 朗读控件
 * 包括角色、开始、暂停、停止、播放列表、跳转阅读等
 */
public interface IReadVoicedControl {
    /**
     * 初始化朗读控件
     */
    void setData(Bundle bundle);
    /**
     * 注册播放监听
     */
    void registerPlayerListener(IAudioPlayerListener audioPlayerListener);
    /**
     * 取消注册播放监听
     */
    void unRegisterPlayerListener(IAudioPlayerListener audioPlayerListener);

    /**
     * 从指定位置开始朗读
     */
    void startPlayPosition(int position, long timestamp);
    /**
     * 获取总播放时长
     */
    long getDuration();
    /**
     * 获取当前播放位置
     */
    long getCurrentDuration();
    /**
     * 获取播放列表
     */
    List<Chapter> getPlayerList();
    /**
     * 播放列表中选定某项进行播放
     */
    void seekToTAG(int tag);
    /**
     * 播放或者暂停
     */
    void playerOrPause(boolean isContinueList);
    /**
     * 跳转到阅读页面
     */
    void jumpReader();
    /**
     * 播放速度改变
     */
    void setSpeed(float speed);
    /**
     * 获取播放速度
     */
    float getSpeed();
    /**
     * 播放器是否准备完成
     */
    boolean isPrepare();
    /**
     * 播放器是否播放中
     */
    boolean isPlaying();
    /**
     * 是否是清空播放
     */
    boolean isRelease();
    /**
     * 跳播到
     */
    void seekToIndex(int position, long timestamp);

    /**
     * Voices offered to switchAudioUser; the listener's updateAudioUsers callback signals that
     * this list changed.
     */
    List<User> getAudioUsers();
    /**
     * 切换音色
     */
    void switchAudioUser(User readUser);
    /**
     * 播放器准备
     */
    void prepare();

    void close(boolean closeDialog);
    void next();
    void previous();
    void seekTo(long timestamp);

    long getBufferedDuration();

    void jumpPlayer(boolean useApiPlayer);
}
