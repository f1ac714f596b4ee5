/*
 * Generic wrapper for a server reply or a local result: status code, typed data, error text,
 * success flag and timestamp, plus path and extra for local use. reset lets one instance be reused
 * between results.
 */
package com.selmero.reader.model.bean;

/**
 * 服务器返回的外层结构 {code,data,errorMsg,path,extra,success,timestamp}
 * 也用作本地处理结果的载体
 */
public class NetInfo<T> {

    /**
     * The code is 0 both when unset and after reset, so it alone does not show whether a reply
     * arrived.
     */
    private int code;
    private T data;
    private String errorMsg;
    private String path; //本地结果的路径或提示
    private Object extra; //本地结果的附加数据
    private boolean success;
    private long timestamp;

    public NetInfo() {
    }

    /**
     * 复用前清空所有字段
     */
    public void reset() {
        // Returns every field to the value a new instance has, so nothing from the previous result
        // leaks into the next.
        code = 0;
        data = null;
        errorMsg = null;
        path = null;
        extra = null;
        success = false;
        timestamp = 0;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public Object getExtra() {
        return extra;
    }

    public void setExtra(Object extra) {
        this.extra = extra;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
