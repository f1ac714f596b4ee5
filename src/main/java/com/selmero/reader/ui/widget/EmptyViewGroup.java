/*
 * Vertical, centered stack of a spinner, a grey message and a reload link that stands in for list
 * content. A caller passes one of the CODE_* values and an optional message to handleEmptyView,
 * which either hides the whole group or uses show to pick the visible children and the text. The
 * reload link forwards clicks to the registered OnReloadListener.
 */
package com.selmero.reader.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Empty / error / loading state of a list. handleEmptyView codes: 0 hides it, -1 error (with a
 * reload button), -2 empty, -3 searching (with a spinner).
 */
public class EmptyViewGroup extends LinearLayout {

    public static final int CODE_HIDE = 0;
    public static final int CODE_ERROR = -1;
    public static final int CODE_EMPTY = -2;
    public static final int CODE_SEARCHING = -3;

    public interface OnReloadListener {
        void onReload();
    }

    private final ProgressBar mProgress;
    private final TextView mMessage;
    private final TextView mReload;
    private OnReloadListener mOnReloadListener;

    public EmptyViewGroup(Context context) {
        this(context, null);
    }

    public EmptyViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        // 12dp in pixels; at a density of 2.0 this is 24px, giving the message 24px on every side
        // and the reload link 48px horizontally and 12px vertically.
        int pd = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                getResources().getDisplayMetrics());
        mProgress = new ProgressBar(context);
        addView(mProgress, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        mMessage = new TextView(context);
        mMessage.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        mMessage.setTextColor(Color.GRAY);
        mMessage.setGravity(Gravity.CENTER);
        mMessage.setPadding(pd, pd, pd, pd);
        addView(mMessage, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        mReload = new TextView(context);
        mReload.setText("重新加载");
        mReload.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        mReload.setTextColor(Color.DKGRAY);
        mReload.setPadding(pd * 2, pd / 2, pd * 2, pd / 2);
        // Reads the listener at click time, so a listener set or cleared after construction takes
        // effect without rebuilding the view.
        mReload.setOnClickListener(v -> {
            if (mOnReloadListener != null)
                mOnReloadListener.onReload();
        });
        addView(mReload, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setOnReloadListener(OnReloadListener listener) {
        mOnReloadListener = listener;
    }

    public void handleEmptyView(int code, String msg) {
        switch (code) {
            case CODE_HIDE:
                setVisibility(GONE);
                // Returns before show, so the children keep their previous state while the group
                // is gone.
                return;
            case CODE_ERROR:
                // A null or empty msg falls back to the default failure text; the reload link
                // shows only if a listener is registered when this runs, so set the listener
                // before reporting an error.
                show(false, TextUtils.isEmpty(msg) ? "加载失败" : msg, mOnReloadListener != null);
                break;
            case CODE_EMPTY:
                show(false, TextUtils.isEmpty(msg) ? "暂无数据" : msg, false);
                break;
            case CODE_SEARCHING:
                show(true, TextUtils.isEmpty(msg) ? "搜索中..." : msg, false);
                break;
            // Unknown codes show msg exactly as given, with no default text, spinner or reload
            // link.
            default:
                show(false, msg, false);
                break;
        }
    }

    private void show(boolean loading, String msg, boolean reload) {
        mProgress.setVisibility(loading ? VISIBLE : GONE);
        mMessage.setText(msg);
        mReload.setVisibility(reload ? VISIBLE : GONE);
        setVisibility(VISIBLE);
    }
}
