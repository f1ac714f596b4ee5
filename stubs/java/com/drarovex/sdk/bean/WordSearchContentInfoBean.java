package com.drarovex.sdk.bean;

/**
 * Stand-in for the word-search SDK's result bean: a status code (200 = found) and the body text.
 */
public class WordSearchContentInfoBean {

    private final int code;

    private final String body;

    public WordSearchContentInfoBean(int code, String body) {
        this.code = code;
        this.body = body;
    }

    public int getCode() {
        return code;
    }

    public String getBody() {
        return body;
    }
}
