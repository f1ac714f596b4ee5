package com.selmero.reader.global.net.callback;

import com.selmero.reader.global.net.HttpHandler;

/**
 * HttpHandler 的事件回调,事件号见 HttpRequest.EVENT_ON_*:
 * 0 出错(data 为错误信息), 5 字符串完成(data 为响应文本), 7 文件完成(data 为 File),
 * 8 下载进度(data 为 download.DownloadProgress)
 */
public interface OnHttpCallback {
    void onHttpEvent(HttpHandler sender, int event, Object data);
}
