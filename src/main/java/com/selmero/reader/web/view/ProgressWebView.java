/*
 * Stacks a MetaWebView under a horizontal ProgressBar. The MetaWebView calls back through the
 * package-private onPageStarted, onProgressChanged, onPageFinished and processUrl methods, which
 * drive the bar and route URLs to the LoadUrlProcesser. Touch handling takes over a downward drag
 * once it passes the touch slop while the page is scrolled to its top. It then moves the web view
 * down by half the drag and, on release, calls the refresh listener if that half reaches the
 * threshold. While the public refreshing flag is true, no new pull starts; onPageFinished clears
 * it.
 */
package com.selmero.reader.web.view;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import web.jsbridge.ResultCallback;

/**
 * Web view with a thin progress bar on top and pull-down-to-refresh: a downward drag that starts
 * at the top of the page and goes past the threshold calls the refresh listener.
 */
public class ProgressWebView extends FrameLayout {

    public interface LoadUrlProcesser {
        boolean shouldOverrideUrlLoading(ProgressWebView progressWebView, String url);
    }

    public interface OnRefreshListener {
        void onRefresh();
    }

    /**
     * Converted once in the constructor. For example, 80 dp at density 3 is 240 px.
     */
    private static final int PULL_THRESHOLD_DP = 80;

    /**
     * Read by onInterceptTouchEvent and cleared in onPageFinished.
     */
    public boolean refreshing = false;
    private final MetaWebView mWebView;
    private final ProgressBar mProgressBar;
    private LoadUrlProcesser mLoadUrlProcesser;
    private OnRefreshListener mOnRefreshListener;
    private boolean mPullEnabled = true;
    private boolean mShowProgressBar = true;
    /**
     * Distance a finger must travel before a move counts as a drag, scaled for the device.
     */
    private final int mTouchSlop;
    private final int mPullThreshold;
    private float mDownY;
    private boolean mPulling = false;

    public ProgressWebView(Context context) {
        super(context);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mPullThreshold = (int) (PULL_THRESHOLD_DP * getResources().getDisplayMetrics().density);
        mWebView = new MetaWebView(context);
        // Set before any load, so page events and URL routing reach this view.
        mWebView.setOwner(this);
        addView(mWebView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // A determinate horizontal bar. A maximum of 100 matches WebView's progress range.
        mProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        mProgressBar.setMax(100);
        mProgressBar.setVisibility(GONE);
        // Added after the web view so it draws on top, 3 dp tall.
        addView(mProgressBar, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (int) (3 * getResources().getDisplayMetrics().density)));
    }

    public MetaWebView getWebView() {
        return mWebView;
    }

    public void setWebListener(ResultCallback callback) {
        mWebView.setResultCallback(callback);
    }

    public void setLoadUrlProcesser(LoadUrlProcesser processer) {
        mLoadUrlProcesser = processer;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mOnRefreshListener = listener;
    }

    public void disablePull() {
        mPullEnabled = false;
    }

    public void setShowProgressBar(boolean show) {
        mShowProgressBar = show;
        // Hiding takes effect at once. Re-enabling shows the bar only from the next page start or
        // progress update.
        if (!show)
            mProgressBar.setVisibility(GONE);
    }

    public boolean goBack() {
        // False when there is no history, which leaves the caller to close the page.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        return false;
    }

    public void release() {
        // Clears the MetaWebView's references. The WebView itself is not destroyed here.
        mWebView.release();
        mLoadUrlProcesser = null;
        mOnRefreshListener = null;
    }

    boolean processUrl(String url) {
        // False when no processer is set, so the web view handles the URL itself.
        return mLoadUrlProcesser != null && mLoadUrlProcesser.shouldOverrideUrlLoading(this, url);
    }

    void onPageStarted() {
        if (mShowProgressBar) {
            mProgressBar.setProgress(0);
            mProgressBar.setVisibility(VISIBLE);
        }
    }

    void onPageFinished() {
        // Runs whether or not the bar is enabled, so refreshing always ends with a finished page.
        refreshing = false;
        mProgressBar.setVisibility(GONE);
    }

    void onProgressChanged(int progress) {
        if (!mShowProgressBar)
            return;
        mProgressBar.setProgress(progress);
        // Example: 45 shows the bar at 45%, and 100 hides it.
        mProgressBar.setVisibility(progress >= 100 ? GONE : VISIBLE);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When a pull cannot happen, the default behaviour leaves every touch to the web view.
        if (!mPullEnabled || refreshing || mOnRefreshListener == null)
            return super.onInterceptTouchEvent(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Returning false on DOWN lets the web view still receive the gesture's start.
                mDownY = ev.getY();
                mPulling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // The page must be at its top at move time, and the finger must be more than the
                // slop below the down point. Once mPulling is true, returning true takes the rest
                // of the gesture away from the web view.
                if (mWebView.getScrollY() == 0 && ev.getY() - mDownY > mTouchSlop)
                    mPulling = true;
                break;
            default:
                break;
        }
        return mPulling;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mPulling)
            return super.onTouchEvent(event);
        float dy = event.getY() - mDownY;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // Half the drag, clamped to 0..threshold. With a 240 px threshold, a 300 px drag
                // gives 150, a 600 px drag gives 240, and an upward drag gives 0.
                mWebView.setTranslationY(Math.max(0, Math.min(dy / 2, mPullThreshold)));
                return true;
            case MotionEvent.ACTION_UP:
                mPulling = false;
                mWebView.setTranslationY(0);
                // Uses the same halved distance, so with a 240 px threshold the finger must travel
                // at least 480 px.
                if (dy / 2 >= mPullThreshold && mOnRefreshListener != null)
                    mOnRefreshListener.onRefresh();
                return true;
            // A cancelled gesture snaps back without refreshing.
            case MotionEvent.ACTION_CANCEL:
                mPulling = false;
                mWebView.setTranslationY(0);
                return true;
            default:
                return true;
        }
    }
}
