package com.drarovex.sdk.network;

import http.Endpoint;
import http.ParamMap;
import http.FullUrl;

import java.util.Map;

import okhttp3.ResponseBody;

import coroutine.ResumeCallback;

public interface ApiService {

    @Endpoint
    Object getSearchContent(@FullUrl String str, @ParamMap Map<String, String> map, ResumeCallback<? super ResponseBody> continuation);

    @Endpoint("sdk/search/client")
    Object getBookList(@ParamMap Map<String, String> map, ResumeCallback<? super ResponseBody> continuation);

    @Endpoint
    Object getWord(@FullUrl String str, @ParamMap Map<String, String> map, ResumeCallback<Object> continuation);

    @Endpoint
    Object getWordByBook(@FullUrl String str, @ParamMap Map<String, String> map, ResumeCallback<Object> continuation);

    @Endpoint
    Object getWordENtoCH(@FullUrl String str, @ParamMap Map<String, String> map, ResumeCallback<Object> continuation);

    @Endpoint
    Object getWordCHtoEN(@FullUrl String str, @ParamMap Map<String, String> map, ResumeCallback<Object> continuation);

    @Endpoint
    Object getAncientAndModernPlace(@FullUrl String str, @ParamMap Map<String, String> map, ResumeCallback<Object> continuation);

    @Endpoint
    Object getHistoricalChronology(@FullUrl String str, @ParamMap Map<String, String> map, ResumeCallback<Object> continuation);
}
