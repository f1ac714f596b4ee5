/*
 * Specialises ActivityMessageHandler for a screen hosting a MetaWebView. It holds the web view
 * weakly next to the activity, sets webMode, and keeps in resumed whether onResume or onPause ran
 * last. The configuration hook does nothing, and onBackPressedHandled always reports false.
 */
package com.selmero.reader.app;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;

import com.selmero.reader.web.view.MetaWebView;

import java.lang.ref.WeakReference;

public class WebActivityHandler<T> extends ActivityMessageHandler<T> {
    /**
     * False until onResume runs for the first time.
     */
    public boolean resumed;
    public boolean pendingReload = false;

    public WebActivityHandler(Activity activity, MetaWebView webView, Handler.Callback callback, T data) {
        super(activity, callback, data);
        webViewRef = new WeakReference<>(webView);
        webMode = true;
    }


    public void onConfigurationChanged(Configuration newConfig) {
    }

    public boolean onBackPressedHandled() {
        return false;
    }

    public boolean enabled = true;
    public WeakReference<MetaWebView> webViewRef;

    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
    }

    @Override
    public void onResume() {
        resumed = true;
    }

    @Override
    public void onPause() {
        resumed = false;
    }

}
