package com.sensorsdata.analytics.android.sdk.jsbridge;

import android.view.View;

/**
 * Stand-in for the Sensors Analytics H5 hook that runs before WebView.loadUrl. Analytics are not
 * collected here, so nothing is injected; the caller loads the URL itself right after.
 */
public class JSHookAop {

    public static void loadUrl(View webView, String url) {
    }
}
