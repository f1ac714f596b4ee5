package com.selmero.reader.global.net.callback;

/**
 * 网络框架的日志实现(NetworkHandler.getLogHandler 的返回类型)
 */
public interface ILog {
}
