/*
 * Abstract base that holds a log handler and a network handler, each exposed through an abstract
 * getter.
 */
package com.selmero.reader.global.net.callback;

/**
 * 网络框架的抽象父类
 */
public abstract class NetworkHandler {
    // 2.日志实现类
    protected ILog mLog;
    // 1.网络实现类
    protected INetWork mNetWork;

    public abstract ILog getLogHandler();

    public abstract INetWork getNetWorkHandler();
}
