package com.drarovex.sdk.search;

import com.drarovex.sdk.bean.WordSearchContentInfoBean;

/**
 * Stand-in for the word-search SDK's result callback.
 */
public interface WordSearchInfoCallback {

    void onFailed(int code, String msg);

    void onSuccess(WordSearchContentInfoBean resultInfo);
}
