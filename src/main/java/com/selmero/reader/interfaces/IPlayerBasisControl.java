package com.selmero.reader.interfaces;

/**
 * 插件音频播放器的控制接口，由插件类的静态 getInstance() 返回
 */
public interface IPlayerBasisControl {
}
