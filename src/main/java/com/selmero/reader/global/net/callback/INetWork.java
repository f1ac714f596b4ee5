package com.selmero.reader.global.net.callback;

/**
 * 网络框架的网络实现(NetworkHandler.getNetWorkHandler 的返回类型)
 */
public interface INetWork {
}
