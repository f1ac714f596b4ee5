/*
 * Keeps pages in a list whose last entry is the top page, and maps each page to the container its
 * view was added to. Lifecycle is replayed by hand: every page follows the activity's start and
 * stop, but only the top page is resumed. Closing a page tears it down and drops its pending
 * activity requests. Its result then goes to the page now on top, or, if it was the last page,
 * becomes the activity's result and the activity finishes. While a slide runs, a cover flag is set
 * that callers can read.
 */
package com.selmero.reader.mvp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;

import com.selmero.reader.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

/**
 * The activity's own page stack: adds BaseFragment pages as views inside a container, drives
 * their lifecycle by hand, slides them in and out, and carries results between pages and from
 * started activities back to the page that asked.
 */
public class CustomFragmentManager {

    private static final String TAG = "CustomFragmentManager";
    /**
     * Length of both the entry and exit slides, in milliseconds.
     */
    private static final int ANIM_DURATION = 250;
    // 同一个Activity内最多叠加的页面数
    private static final int MAX_LAYER = 10;

    private final BaseActivity<?> mActivity;
    private final ArrayList<BaseFragment<?>> mFragments = new ArrayList<>();
    /**
     * The container is recorded per page, so a page's view is removed from the same parent it was
     * added to.
     */
    private final HashMap<BaseFragment<?>, ViewGroup> mContainers = new HashMap<>();
    /**
     * Only pages started for a result pass their result to the new top page when they close.
     */
    private final HashSet<BaseFragment<?>> mForResult = new HashSet<>();
    /**
     * Pages in their exit slide; a second close request for one of them is ignored while the slide
     * runs.
     */
    private final HashSet<BaseFragment<?>> mExiting = new HashSet<>();
    /**
     * Maps each activity request code to the page that asked; an entry is removed when the result
     * arrives or when that page closes.
     */
    private final SparseArray<BaseFragment<?>> mActivityRequests = new SparseArray<>();
    /**
     * These flags mirror the activity's started and resumed state, so a page added later is
     * brought to the same state.
     */
    private boolean mStarted = false;
    private boolean mResumed = false;
    private boolean mCoverShow = false;

    public CustomFragmentManager(BaseActivity<?> activity) {
        mActivity = activity;
    }

    public Context getContext() {
        return mActivity;
    }

    public int getFragmentCount() {
        return mFragments.size();
    }

    public BaseFragment<?> getTopFragment() {
        if (mFragments.isEmpty())
            return null;
        return mFragments.get(mFragments.size() - 1);
    }

    public boolean isEnableAddLayer() {
        return mFragments.size() < MAX_LAYER;
    }

    /**
     * True while a page slides in or out over the one below it.
     */
    public boolean isCoverViewShow() {
        return mCoverShow;
    }

    public boolean hasSurfaceView() {
        for (BaseFragment<?> fragment : mFragments) {
            if (fragment.hasSurfaceView())
                return true;
        }
        return false;
    }

    public void startFragment(BaseFragment<?> fragment) {
        BaseFragment<?> top = getTopFragment();
        // The new page goes into the same container as the current top page and is added after it,
        // so it draws above. With no pages, or no recorded container, the activity's content view
        // is used.
        ViewGroup container = top == null ? null : mContainers.get(top);
        if (container == null)
            container = mActivity.findViewById(android.R.id.content);
        startFragment(fragment, container);
    }

    /**
     * Places the page directly in the given activity's content view, ignoring the top page's
     * container.
     */
    public void startFragment(BaseFragment<?> fragment, Activity activity) {
        startFragment(fragment, (ViewGroup) activity.findViewById(android.R.id.content));
    }

    public void startFragmentForResult(BaseFragment<?> fragment, int requestCode) {
        // The request code is stored on the page so it comes back with the result when the page
        // closes.
        fragment.setRequestCode(requestCode);
        mForResult.add(fragment);
        startFragment(fragment);
    }

    public void startDyncFragmentForResult(boolean forResult, BaseFragment<?> fragment, int requestCode) {
        if (forResult)
            startFragmentForResult(fragment, requestCode);
        else
            startFragment(fragment);
    }

    public void startFragment(BaseFragment<?> fragment, ViewGroup container) {
        // A null page, a null container, or a page already in the stack makes this call do
        // nothing.
        if (fragment == null || container == null || mFragments.contains(fragment))
            return;
        // Read before the new page is added, so this is the page that gets paused.
        BaseFragment<?> below = getTopFragment();
        // A new page: there is no saved state to hand on.
        BaseFragment.configFragment(mActivity, fragment, null, container);
        View view = fragment.getView();
        mFragments.add(fragment);
        mContainers.put(fragment, container);
        // A page whose view is the container itself is not added to it again.
        if (view != null && view != container) {
            container.addView(view, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        // The window's soft-input mode follows the newest page.
        mActivity.getWindow().setSoftInputMode(fragment.getInputMode());
        // A page is started and resumed only as far as the activity is, so a page added while the
        // activity is stopped waits for its onStart.
        if (mStarted)
            fragment.onStart();
        if (mResumed) {
            // Only one page is resumed at a time, so the page below pauses before the new one
            // resumes.
            if (below != null && below.isResume())
                below.onPause();
            fragment.onResume();
        }
        // 第一个页面不做进入动画
        if (view != null && below != null && fragment.onCreateAnimation(true) == 0)
            slideIn(fragment, view);
        Logger.I(TAG, "startFragment " + fragment.getClass().getSimpleName() + " count=" + mFragments.size());
    }

    /**
     * Places the view one screen width to the right and slides it to 0; for example, on a
     * 1080-pixel-wide screen it starts at translationX 1080 and reaches 0 after 250 ms. The cover
     * flag and the page's animating flag stay set until the slide ends.
     */
    private void slideIn(final BaseFragment<?> fragment, View view) {
        int width = view.getResources().getDisplayMetrics().widthPixels;
        mCoverShow = true;
        fragment.setIsAnimating(true);
        view.setTranslationX(width);
        view.animate().translationX(0).setDuration(ANIM_DURATION)
                .setInterpolator(new DecelerateInterpolator())
                .withEndAction(() -> {
                    mCoverShow = false;
                    fragment.setIsAnimating(false);
                }).start();
    }

    /**
     * Slides the page off to the right and then closes it. A page without a view, or one whose
     * onCreateAnimation(false) is non-zero, closes at once. A page that is not in the stack, or is
     * already exiting, is ignored.
     */
    public void finishFragmentWithAnimation(final BaseFragment<?> fragment) {
        if (!mFragments.contains(fragment) || mExiting.contains(fragment))
            return;
        View view = fragment.getView();
        if (view != null && fragment.isAnimating()) {
            // 进入动画未结束时直接停在终点再退出
            view.animate().cancel();
            view.setTranslationX(0);
            fragment.setIsAnimating(false);
            mCoverShow = false;
        }
        if (view == null || fragment.onCreateAnimation(false) != 0) {
            finishFragment(fragment);
            return;
        }
        // Marked as exiting so repeated calls during the slide do nothing until finishFragment
        // runs.
        mExiting.add(fragment);
        mCoverShow = true;
        fragment.setIsFinishing(true);
        fragment.setIsAnimating(true);
        // The slide distance is the view's own width, so the view ends just past the right edge.
        view.animate().translationX(view.getWidth()).setDuration(ANIM_DURATION)
                .withEndAction(() -> {
                    mCoverShow = false;
                    fragment.setIsAnimating(false);
                    mExiting.remove(fragment);
                    finishFragment(fragment);
                }).start();
    }

    /**
     * Closes a page at once. A page not in the stack is ignored, so an exit slide ending after an
     * earlier direct close does nothing.
     */
    public void finishFragment(BaseFragment<?> fragment) {
        if (!mFragments.contains(fragment))
            return;
        // Read before removal, because only closing the top page resumes the page below; closing a
        // lower page leaves the top page as it is.
        boolean wasTop = fragment == getTopFragment();
        mExiting.remove(fragment);
        // Cancelling drops a pending end action, since ViewPropertyAnimator runs it only when the
        // animation ends normally, so an earlier slide cannot close the page a second time.
        if (fragment.getView() != null)
            fragment.getView().animate().cancel();
        fragment.setIsFinishing(true);
        destroyFragment(fragment);
        mFragments.remove(fragment);
        ViewGroup container = mContainers.remove(fragment);
        if (container != null && fragment.getView() != null)
            container.removeView(fragment.getView());
        // The loop walks backwards so removeAt does not shift entries that are still to be
        // checked.
        for (int i = mActivityRequests.size() - 1; i >= 0; i--) {
            if (mActivityRequests.valueAt(i) == fragment)
                mActivityRequests.removeAt(i);
        }
        boolean forResult = mForResult.remove(fragment);
        BaseFragment<?> top = getTopFragment();
        if (top == null) {
            // 最后一个页面关闭时Activity随之关闭，页面的结果就是Activity的结果
            mActivity.setResult(fragment.getResultCode(), fragment.getResultData());
            // Checked so the activity is not finished twice while it is already closing.
            if (!mActivity.isFinishing())
                mActivity.finish();
            return;
        }
        // The result goes to whichever page is now on top, which is not necessarily the page that
        // started this one.
        if (forResult)
            top.onFragmentResult(fragment.getRequestCode(), fragment.getResultCode(), fragment.getResultData());
        // Resumed only while the activity is resumed and only if the page is not resumed already.
        if (wasTop && mResumed && !top.isResume())
            top.onResume();
    }

    /**
     * Runs the rest of the teardown in order, pausing only a resumed page and stopping it only
     * while the activity is started. Any exception is logged, so the caller still removes the
     * page.
     */
    private void destroyFragment(BaseFragment<?> fragment) {
        try {
            if (fragment.isResume())
                fragment.onPause();
            if (mStarted)
                fragment.onStop();
            fragment.onDestroyView();
            fragment.onDestroy();
            fragment.onDetach();
        } catch (Throwable th) {
            Logger.e(th);
        }
    }

    /**
     * Starts an activity for a page; the result comes back to that page.
     */
    public void startActivityForResult(BaseFragment<?> fragment, Intent intent, int requestCode) {
        // Negative codes are not recorded; Android returns no result for them anyway.
        if (requestCode >= 0)
            mActivityRequests.put(requestCode, fragment);
        mActivity.startActivityForResult(intent, requestCode);
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // An unknown code returns false, so BaseActivity offers the result to the next handler.
        // Each code maps to one page, so a later request with the same code replaces the earlier
        // page.
        BaseFragment<?> fragment = mActivityRequests.get(requestCode);
        if (fragment == null)
            return false;
        mActivityRequests.remove(requestCode);
        fragment.onActivityResult(requestCode, resultCode, data);
        return true;
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the top page hears permission answers.
        BaseFragment<?> top = getTopFragment();
        if (top != null)
            top.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * @return true if the top page took the back key or was closed
     */
    public boolean onBackPressed() {
        BaseFragment<?> top = getTopFragment();
        if (top == null)
            return false;
        if (top.onBackPress())
            return true;
        // The last page is never closed here; returning false lets the activity's own back
        // handling run.
        if (mFragments.size() > 1) {
            finishFragmentWithAnimation(top);
            return true;
        }
        return false;
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        BaseFragment<?> top = getTopFragment();
        return top != null && top.onKeyDown(keyCode, event);
    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {
        BaseFragment<?> top = getTopFragment();
        return top != null && top.onKeyUp(keyCode, event);
    }

    public void onNewIntent(Intent intent) {
        BaseFragment<?> top = getTopFragment();
        if (top != null)
            top.onNewIntent(intent);
    }

    public void onConfigurationChanged(Configuration newConfig) {
        // The loop runs over a copy, so a page that opens or closes pages during the call cannot
        // break it.
        for (BaseFragment<?> fragment : new ArrayList<>(mFragments))
            fragment.onConfigurationChanged(newConfig);
    }

    public void onStart() {
        mStarted = true;
        // Every page in the stack is started, not just the top one.
        for (BaseFragment<?> fragment : new ArrayList<>(mFragments))
            fragment.onStart();
    }

    public void onResume() {
        // Only the top page resumes; the pages under it stay paused.
        mResumed = true;
        BaseFragment<?> top = getTopFragment();
        if (top != null && !top.isResume())
            top.onResume();
    }

    public void onPause() {
        mResumed = false;
        BaseFragment<?> top = getTopFragment();
        if (top != null && top.isResume())
            top.onPause();
    }

    public void onStop() {
        mStarted = false;
        for (BaseFragment<?> fragment : new ArrayList<>(mFragments))
            fragment.onStop();
    }

    public void onDestroy() {
        // Pages are torn down from the top down. Unlike finishFragment, their views stay in their
        // containers, and no result is sent and nothing is finished.
        for (int i = mFragments.size() - 1; i >= 0; i--) {
            BaseFragment<?> fragment = mFragments.get(i);
            fragment.setIsFinishing(true);
            destroyFragment(fragment);
        }
        mFragments.clear();
        mContainers.clear();
        mForResult.clear();
        mExiting.clear();
        mActivityRequests.clear();
    }
}
