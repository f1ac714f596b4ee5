/*
 * Controller for a web page that keeps its web view through a weak reference, so the controller
 * does not keep the view alive. It tracks whether the app is in the background through `onPause`
 * and `onResume`, and marks itself as a web page for the base class. Activity results, dialog
 * hiding, configuration changes and back handling are empty hooks here.
 */
package com.selmero.reader.app;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;

import com.selmero.reader.web.view.MetaWebView;

import java.lang.ref.WeakReference;

public class WebPageController<T> extends HandlerController<T> {
    public  boolean        loading = false;
    public  boolean        paused;//app是否在后台
    public  boolean        enabled = true;
    /**
     * `get()` returns null once the web view is collected, so callers must check it.
     */
    public  WeakReference<MetaWebView> webViewRef;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    public WebPageController(Activity activity, MetaWebView webView, Handler.Callback callback, T data) {
        super(activity, callback, data);
        this.webViewRef = new WeakReference<MetaWebView>(webView);
        // Flag inherited from `HandlerController`, set so the base class can tell this controller
        // is a web page.
        this.isWebPage = true;
    }

    @Override
    public void onPause() {
        this.paused = true;
    }

    @Override
    public void onResume() {
        this.paused = false;
    }

    @Override
    public void hideProgressDialog() {
    }

    public void applyConfiguration(Configuration newConfig) {

    }

    /**
     * Returning false leaves back presses to the default handling.
     */
    public boolean shouldInterceptBack() {
        return false;
    }
}
