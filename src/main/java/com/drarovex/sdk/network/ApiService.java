/*
 * Retrofit GET endpoints declared as Kotlin suspend functions. Each takes a trailing Continuation
 * and query parameters from a map, and all but one also take the full request URL from the caller.
 */
package com.drarovex.sdk.network;

import retrofit2.http.GET;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

import java.util.Map;

import okhttp3.ResponseBody;

import kotlin.coroutines.Continuation;

public interface ApiService {

    @GET
    Object getSearchContent(@Url String url, @QueryMap Map<String, String> params, Continuation<? super ResponseBody> continuation);

    @GET("sdk/search/client")
    Object getBookList(@QueryMap Map<String, String> params, Continuation<? super ResponseBody> continuation);

    /**
     * From here on the continuations are typed Object rather than ResponseBody, so callers must
     * cast the result themselves.
     */
    @GET
    Object getWord(@Url String url, @QueryMap Map<String, String> params, Continuation<Object> continuation);

    @GET
    Object getWordByBook(@Url String url, @QueryMap Map<String, String> params, Continuation<Object> continuation);

    @GET
    Object getWordENtoCH(@Url String url, @QueryMap Map<String, String> params, Continuation<Object> continuation);

    @GET
    Object getWordCHtoEN(@Url String url, @QueryMap Map<String, String> params, Continuation<Object> continuation);

    @GET
    Object getAncientAndModernPlace(@Url String url, @QueryMap Map<String, String> params, Continuation<Object> continuation);

    @GET
    Object getHistoricalChronology(@Url String url, @QueryMap Map<String, String> params, Continuation<Object> continuation);
}
