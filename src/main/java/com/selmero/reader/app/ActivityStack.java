/*
 * Keeps weak references to activities in the order they were pushed, so the last element is the
 * top of the stack. `push` appends, `remove` drops the newest matching entry, and `finishAll` and
 * `finishAbove` walk from the top down, finishing live activities. `exitApp` sets the shared
 * `exiting` flag before `finishAll`; from then on `remove` returns at once, so the list is changed
 * only by the final `clear`. All state is static, but each constructor call replaces `activities`,
 * so the instance from `getInstance` is the one to use.
 */
package com.selmero.reader.app;

import android.app.Activity;

import com.selmero.reader.mvp.BaseActivity;
import com.selmero.reader.util.Util;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * activity 堆栈管理
 */

public class ActivityStack {
    /**
     * Static, yet reassigned by every constructor call; it holds entries from `push` until
     * `remove` or `clear`.
     */
    public static List<WeakReference<Activity>> activities;
    public static boolean                       exiting;

    public static ActivityStack instance;


    public ActivityStack() {
        activities = new ArrayList<>();
    }

    public static ActivityStack getInstance() {
        if (instance == null) {
            synchronized (ActivityStack.class) {
                if (instance == null) {
                    instance = new ActivityStack();
                }
            }
        }
        return instance;
    }

    /**
     * Looks only at the last entry, so if that activity was collected it returns null even when
     * live activities lie below it.
     */
    public Activity getTopActivity() {
        if (activities.size() > 0) {
            WeakReference<Activity> weak = activities.get(activities.size() - 1);
            if (weak != null && weak.get() != null) {
                return weak.get();
            }
        }
        return null;
    }

    public void exitApp() {
        // The flag makes repeat calls no-ops, so `finishAll` runs once.
        if (!exiting) {
            exiting = true;
            finishAll();
        }
    }

    //从栈顶依次销毁Activity，遇到首页时停止
    public void finishAbove() {
        // The loop stops before index 0, so the bottom activity is never finished. It also returns
        // at the first home `BaseActivity`: for [A, B, C] with B home, only C is finished.
        for (int i = activities.size() - 1; i > 0; --i) {
            WeakReference<Activity> weak = activities.get(i);
            if (weak != null && weak.get() != null && !weak.get().isFinishing()) {
                if (weak.get() instanceof BaseActivity) {
                    if (((BaseActivity) weak.get()).isHome()) {
                        return;
                    }
                }
                weak.get().finish();
                Util.overridePendingTransition(weak.get(), 0, 0);
            }
        }
    }

    public void remove(Activity a) {
        if (exiting) {
            return;
        }
        // Searches from the top and removes only the newest entry for `a`. Entries whose activity
        // was collected are left in place.
        for (int i = activities.size() - 1; i >= 0; --i) {
            WeakReference<Activity> weak = activities.get(i);
            if (weak != null && weak.get() == a) {
                activities.remove(i);
                break;
            }
        }
        activities.size();
    }

    public int getSize() {
        return activities.size();
    }

    public void finishAll() {
        for (int i = activities.size() - 1; i >= 0; --i) {
            WeakReference<Activity> weak = activities.get(i);
            if (weak != null && weak.get() != null && !weak.get().isFinishing()) {
                weak.get().finish();
                Util.overridePendingTransition(weak.get(), 0, 0);
            }
        }
        // Drops every entry, including ones already finishing or collected, so the stack is empty
        // after an exit.
        activities.clear();
    }

    public void push(Activity a) {
        if (a != null) {
            WeakReference<Activity> weak = new WeakReference<Activity>(a);
            activities.add(weak);
        }
    }

}
