package com.selmero.reader.model.bean;

/**
 * 播放器当前播放的书籍
 */
public class PlayerInfo {
}
