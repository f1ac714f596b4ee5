/*
 * Stacks, top to bottom, a FrameLayout holding the TitleBar with the cover row overlaid at its
 * bottom start, a thin shadow line, and the ProgressWebView filling the remaining height. The
 * cover starts hidden. showCoverView reveals it, and its buttons report through
 * CoverViewOperationListener. The other public methods only forward settings to the
 * ProgressWebView or its MetaWebView, or toggle child visibility.
 */
package com.selmero.reader.web.view;

import android.app.Activity;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.selmero.reader.resources.R;
import com.selmero.reader.ui.titlebar.TitleBar;
import com.selmero.reader.ui.widget.IconView;
import com.selmero.reader.util.Util;

/**
 * A whole web page: the title bar with a shadow line below it, the progress web view, and a cover
 * over the title bar's left end with a back (operation 1) and a close (operation 2) button.
 */
public class WebPageView extends LinearLayout {

    public interface CoverViewOperationListener {
        // 1 返回, 2 关闭
        void onOperation(WebPageView view, int operation, Object data);
    }

    private final TitleBar mTitleBar;
    private final View mTitleShadow;
    private final ProgressWebView mProgressWebView;
    private final LinearLayout mCoverView;
    private final IconView mHomeIcon;
    /**
     * May be null, in which case cover taps do nothing.
     */
    private CoverViewOperationListener mCoverListener;

    public WebPageView(Activity activity, boolean showTitle) {
        super(activity);
        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);

        FrameLayout titleLayout = new FrameLayout(activity);
        mTitleBar = new TitleBar(activity);
        titleLayout.addView(mTitleBar, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // Each cover button is 48 dp square, which is also the cover's height.
        int size = Util.dipToPixel(getResources(), 48);
        mCoverView = new LinearLayout(activity);
        mCoverView.setOrientation(HORIZONTAL);
        mCoverView.setGravity(Gravity.CENTER_VERTICAL);
        // Stays hidden until showCoverView.
        mCoverView.setVisibility(GONE);
        IconView backIcon = createIcon(activity, R.string.icon_arrow_left);
        backIcon.setOnClickListener(v -> notifyOperation(1));
        mCoverView.addView(backIcon, new LayoutParams(size, size));
        mHomeIcon = createIcon(activity, R.string.icon_close);
        mHomeIcon.setOnClickListener(v -> notifyOperation(2));
        mCoverView.addView(mHomeIcon, new LayoutParams(size, size));
        // WRAP_CONTENT width covers only the two buttons, so the rest of the title bar still
        // receives touches.
        titleLayout.addView(mCoverView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, size, Gravity.BOTTOM | Gravity.START));
        addView(titleLayout, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // showTitle false hides the title bar and the cover together. Because the cover lives
        // inside titleLayout, showCoverView cannot make it appear then.
        titleLayout.setVisibility(showTitle ? VISIBLE : GONE);

        mTitleShadow = new View(activity);
        // Black at alpha 0x1A, roughly 10% opacity.
        mTitleShadow.setBackgroundColor(0x1A000000);
        mTitleShadow.setVisibility(showTitle ? VISIBLE : GONE);
        // Half a dip with a floor of one pixel. At density 3, 3 / 2 gives 1 px. At density 1.5,
        // dipToPixel gives 1 and 1 / 2 gives 0, which is raised to 1.
        addView(mTitleShadow, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Math.max(1, Util.dipToPixel(getResources(), 1) / 2)));

        mProgressWebView = new ProgressWebView(activity);
        // Height 0 with weight 1 gives the web view all height left after the title and the
        // shadow.
        addView(mProgressWebView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
    }

    private IconView createIcon(Activity activity, int glyph) {
        IconView icon = new IconView(activity);
        // glyph is a string resource whose text becomes the IconView's content.
        icon.setText(activity.getString(glyph));
        icon.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        icon.setTextColor(Color.BLACK);
        return icon;
    }

    private void notifyOperation(int operation) {
        // data is always null for cover operations.
        if (mCoverListener != null)
            mCoverListener.onOperation(this, operation, null);
    }

    public TitleBar getTitleBar() {
        return mTitleBar;
    }

    public ProgressWebView getProgressWebView() {
        return mProgressWebView;
    }

    public void setLoadUrlProcesser(ProgressWebView.LoadUrlProcesser processer) {
        mProgressWebView.setLoadUrlProcesser(processer);
    }

    public void setCoverViewOperationListener(CoverViewOperationListener listener) {
        mCoverListener = listener;
    }

    public void setWebViewCacheMode(int mode) {
        // Goes straight to the inner WebView's settings and replaces BaseWebView's LOAD_DEFAULT.
        mProgressWebView.getWebView().getSettings().setCacheMode(mode);
    }

    public void setShouldShowProgressBar(boolean show) {
        mProgressWebView.setShowProgressBar(show);
    }

    public void setTitleShadowVisible(boolean visible) {
        mTitleShadow.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setHomeIconVisiable(int visibility) {
        // Takes a View visibility constant and affects only the close button.
        mHomeIcon.setVisibility(visibility);
    }

    /**
     * The cover's back button takes the place of the title bar's navigation icon. It sits in the
     * title bar's bar area, below an immersive status-bar padding.
     */
    public void showCoverView() {
        mTitleBar.setNavigationIcon(null);
        mCoverView.setVisibility(VISIBLE);
    }
}
