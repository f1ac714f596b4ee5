/*
 * Each URL is first offered to the owning ProgressWebView, which passes it to its
 * LoadUrlProcesser. http, file and data links load in place, and other schemes go to the system
 * through an ACTION_VIEW intent. mPageLoading and mLoadPrepared are changed by the page callbacks,
 * the URL routing and prepareLoad, and are read by isRedirecting and shouldOpenNewPage, so those
 * answers depend on where in a load they are asked. File-chooser and location requests keep their
 * callbacks in fields until the host forwards results to handleActivityResult or
 * handleRequestPermissionsResult. release drops the bridge and the outward references.
 */
package com.selmero.reader.web.view;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;
import android.webkit.GeolocationPermissions;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.selmero.reader.app.APP;
import com.selmero.reader.util.Logger;

import app.webpage.WebPageFragment;
import web.jsbridge.JsBridge;
import web.jsbridge.ResultCallback;

/**
 * Web view of a web page: registers the JsBridge under JS_INTERFACE_NAME, reports page start (0),
 * finish (3) and title (4) to its ResultCallback, and keeps the navigation flags the page asks
 * for (redirects, first load, going back, clearing history).
 */
public class MetaWebView extends BaseWebView {

    private static final String TAG = "MetaWebView";
    /**
     * Name page scripts use to reach mJsBridge. Both addJavascriptInterface and
     * removeJavascriptInterface use it, so they stay in step.
     */
    public static final String JS_INTERFACE_NAME = "JsBridge";
    /**
     * The host must pass these codes back unchanged. Each handle method ignores any other code.
     */
    public static final int REQUEST_FILE_CHOOSER = 10401;
    public static final int REQUEST_LOCATION = 10402;

    /**
     * When set, the file chooser is launched from this fragment so the result returns to it.
     * Otherwise the Activity context is used.
     */
    private WebPageFragment mFragment;
    private final JsBridge mJsBridge;
    private ResultCallback mResultCallback;
    /**
     * Set by ProgressWebView when it creates this view. Every use is null-checked because release
     * clears it.
     */
    private ProgressWebView mOwner;
    private boolean mIsNeedShowProgress = true;
    private boolean mIsCanGoBack = true;
    /**
     * Set by markClearHistory, then consumed and reset in onPageFinished.
     */
    private boolean mClearHistory = false;
    /**
     * Cleared by the first onPageFinished and never set again.
     */
    private boolean mInitialLoad = true;
    /**
     * True from onPageStarted until onPageFinished.
     */
    private boolean mPageLoading = false;
    /**
     * Set by prepareLoad. Cleared when a page starts or when a URL is taken by the router or the
     * system.
     */
    private boolean mLoadPrepared = false;
    /**
     * Only one chooser callback is pending at a time.
     */
    private ValueCallback<Uri[]> mFileCallback;
    private GeolocationPermissions.Callback mGeoCallback;
    /**
     * Kept next to mGeoCallback until the permission result arrives.
     */
    private String mGeoOrigin;

    public MetaWebView(Context context) {
        super(context);
        mJsBridge = new JsBridge(this);
        // init must run after mJsBridge is assigned, because it registers that object.
        init();
    }

    public MetaWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mJsBridge = new JsBridge(this);
        init();
    }

    private void init() {
        // Registered in the constructor, before any URL is loaded, so the first page can already
        // reach the bridge.
        addJavascriptInterface(mJsBridge, JS_INTERFACE_NAME);
        setWebViewClient(new MetaWebViewClient());
        setWebChromeClient(new MetaChromeClient());
    }

    public JsBridge getJsBridge() {
        return mJsBridge;
    }

    public WebPageFragment getFragment() {
        return mFragment;
    }

    public void setFragment(WebPageFragment fragment) {
        mFragment = fragment;
    }

    public void setResultCallback(ResultCallback callback) {
        mResultCallback = callback;
    }

    void setOwner(ProgressWebView owner) {
        mOwner = owner;
    }

    public void setmIsNeedShowProgress(boolean need) {
        mIsNeedShowProgress = need;
    }

    /**
     * The next navigation is one the page itself starts (loads in place, no redirect).
     */
    public void prepareLoad() {
        mLoadPrepared = true;
    }

    public void scrollToTop() {
        scrollTo(0, 0);
    }

    /**
     * History is cleared when the next page has finished loading.
     */
    public void markClearHistory() {
        mClearHistory = true;
    }

    /**
     * A navigation while a page is still loading and not asked for by the page is a redirect.
     */
    public boolean isRedirecting() {
        // Example: a page is still loading, no prepareLoad was called, and a new URL arrives, so
        // this returns true.
        return mPageLoading && !mLoadPrepared;
    }

    public void setIsCanGoBack(boolean canGoBack) {
        mIsCanGoBack = canGoBack;
    }

    public boolean isCanGoBack() {
        return mIsCanGoBack;
    }

    /**
     * True until the first page has finished loading.
     */
    public boolean isInitialLoad() {
        return mInitialLoad;
    }

    /**
     * A link followed from a loaded page opens a new page.
     */
    public boolean shouldOpenNewPage() {
        // Example: after the first page finishes, a tap with no prepareLoad returns true. Once
        // prepareLoad is called, it returns false until the next page starts.
        return !mInitialLoad && !mPageLoading && !mLoadPrepared;
    }

    public void handleRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Ignores other request codes, and results that arrive when no prompt is pending, such as
        // a second delivery after the first cleared the callback.
        if (requestCode != REQUEST_LOCATION || mGeoCallback == null)
            return;
        // An empty result array, which the platform delivers when the request is interrupted,
        // counts as denied.
        boolean granted = grantResults != null && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED;
        // The last argument false tells WebView not to remember the decision for later prompts.
        mGeoCallback.invoke(mGeoOrigin, granted, false);
        // Cleared so a repeated result cannot invoke the same callback twice.
        mGeoCallback = null;
        mGeoOrigin = null;
    }

    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_FILE_CHOOSER || mFileCallback == null)
            return;
        // parseResult gives null when the result is not RESULT_OK, which tells the page no file
        // was chosen. The callback is dropped afterwards so it is answered only once.
        mFileCallback.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data));
        mFileCallback = null;
    }

    public void release() {
        // The bridge is released and unregistered first. Later WebView events still run, but
        // report to nobody because the callback and owner are cleared.
        mJsBridge.release();
        removeJavascriptInterface(JS_INTERFACE_NAME);
        mResultCallback = null;
        mFragment = null;
        mOwner = null;
    }

    private void notifyResult(int code, Object data) {
        // Null-checked since release clears the callback while the WebView may still deliver
        // events.
        if (mResultCallback != null)
            mResultCallback.onResult(this, code, data);
    }

    private class MetaWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // The request form delegates to the string form, so both platform entry points share
            // one routing path.
            return shouldOverrideUrlLoading(view, request.getUrl().toString());
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Null and javascript: URLs are left to WebView without routing.
            if (url == null || url.startsWith("javascript:"))
                return false;
            // 页面（路由）先处理
            if (mOwner != null && mOwner.processUrl(url)) {
                // The navigation will not load in this view, so a prepareLoad made for it must not
                // carry over to a later, unrelated one.
                mLoadPrepared = false;
                return true;
            }
            // Returning false lets WebView load web, file and data URLs itself.
            if (url.startsWith("http") || url.startsWith("file:") || url.startsWith("data:"))
                return false;
            // 应用内没有页面接手的非http链接交给系统处理
            mLoadPrepared = false;
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                // NEW_TASK is required because getContext() need not be an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getContext().startActivity(intent);
            } catch (Throwable th) {
                // When no app handles the scheme, the failure is logged. The method still returns
                // true, so WebView does not try to load the scheme itself.
                Logger.E(TAG, "no activity for " + url);
            }
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            mPageLoading = true;
            // Starting a page consumes any prepareLoad, so further navigations before it finishes
            // count as redirects in isRedirecting.
            mLoadPrepared = false;
            if (mIsNeedShowProgress)
                APP.showLoading(null);
            if (mOwner != null)
                mOwner.onPageStarted();
            notifyResult(0, url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            mPageLoading = false;
            mInitialLoad = false;
            // Clearing waits until the new page has finished, so it becomes the current entry when
            // older history is dropped.
            if (mClearHistory) {
                mClearHistory = false;
                clearHistory();
            }
            if (mIsNeedShowProgress)
                APP.hideLoading();
            if (mOwner != null)
                mOwner.onPageFinished();
            notifyResult(3, url);
        }
    }

    private class MetaChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // Forwards WebView's 0–100 progress to the owner's bar.
            if (mOwner != null)
                mOwner.onProgressChanged(newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            notifyResult(4, title);
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                         FileChooserParams fileChooserParams) {
            // An earlier pending callback is answered with null first, so that request is closed
            // before the new one replaces it.
            if (mFileCallback != null)
                mFileCallback.onReceiveValue(null);
            mFileCallback = filePathCallback;
            try {
                Intent intent = fileChooserParams.createIntent();
                // The fragment is preferred so its onActivityResult receives the result. If
                // neither a fragment nor an Activity context is available, nothing launches, yet
                // the method still returns true and keeps the callback.
                if (mFragment != null)
                    mFragment.startActivityForResult(intent, REQUEST_FILE_CHOOSER);
                else if (getContext() instanceof Activity)
                    ((Activity) getContext()).startActivityForResult(intent, REQUEST_FILE_CHOOSER);
                return true;
            } catch (Throwable th) {
                // If building or starting the intent fails, the callback is dropped and false is
                // returned, so WebView does not wait on it.
                Logger.e(th);
                mFileCallback = null;
                return false;
            }
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
            Context context = getContext();
            // Coarse location already granted answers the page at once.
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED) {
                callback.invoke(origin, true, false);
                return;
            }
            // Without an Activity, the system permission dialog cannot be requested, so the origin
            // is refused.
            if (!(context instanceof Activity)) {
                callback.invoke(origin, false, false);
                return;
            }
            // Kept for handleRequestPermissionsResult, which the host must call with
            // REQUEST_LOCATION. A second prompt before that result overwrites the first pending
            // callback.
            mGeoOrigin = origin;
            mGeoCallback = callback;
            ActivityCompat.requestPermissions((Activity) context,
                    new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_LOCATION);
        }
    }
}
