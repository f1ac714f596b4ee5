/*
 * Lazily created singleton whose prepareExit tears down in a fixed order. It finishes every
 * activity in the stack, then stops the core service, and destroys the logger last, after its own
 * log line.
 */
package com.selmero.reader.app;

import com.selmero.reader.util.Logger;

import core.CoreService;

/**
 * 结束进程前的清理：关闭页面、停止后台服务、停止写日志文件
 */
public class ProcessController {
    private static volatile ProcessController instance;

    public static ProcessController getInstance() {
        if (instance == null) {
            synchronized (ProcessController.class) {
                if (instance == null) {
                    instance = new ProcessController();
                }
            }
        }
        return instance;
    }

    public void prepareExit() {
        Logger.I("ProcessController", "prepareExit");
        ActivityStack.getInstance().finishAll();
        CoreService.stop();
        Logger.destroy();
    }
}
