/*
 * A WebView subclass whose two constructors both apply the same settings right after the
 * superclass constructor. These settings turn on JavaScript, DOM and database storage, use a wide
 * viewport scaled to fit, allow media autoplay without a gesture, and hide both scroll bars.
 */
package com.selmero.reader.web.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * The app's WebView: scripts, DOM storage and wide viewports on.
 */
public class BaseWebView extends WebView {

    public BaseWebView(Context context) {
        super(context);
        initSettings();
    }

    public BaseWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initSettings();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initSettings() {
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setUseWideViewPort(true);
        // Together with the wide viewport, this zooms out on first display so the page's full
        // width fits the view.
        settings.setLoadWithOverviewMode(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setMediaPlaybackRequiresUserGesture(false);
        // Lets an HTTPS page load some HTTP subresources, such as images, while others stay
        // blocked.
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        // Caching follows the responses' HTTP headers. WebPageView.setWebViewCacheMode can replace
        // this later.
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        setVerticalScrollBarEnabled(false);
        setHorizontalScrollBarEnabled(false);
    }
}
