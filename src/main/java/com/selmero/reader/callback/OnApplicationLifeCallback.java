package com.selmero.reader.callback;

/**
 * 应用前后台切换回调
 */
public interface OnApplicationLifeCallback {
    //进入后台
    void onApplicationBackground();

    //回到前台
    void onApplicationForeground();
}
