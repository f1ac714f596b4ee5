package com.selmero.reader.interfaces;

/**
 * 以 SDK 方式嵌入时由宿主传入的参数
 */
public interface ISDKParam {
}
