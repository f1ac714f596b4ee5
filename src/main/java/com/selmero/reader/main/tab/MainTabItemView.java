/*
 * Builds one bottom tab view whose look follows its selected state. The icon area stacks a 24 dp
 * IconView glyph and an ImageView of the same size, and only one of them is shown at a time. Every
 * setter and setSelected stores its values and then calls updateState, so the setters can be
 * called in any order and the view always reflects the latest values.
 */
package com.selmero.reader.main.tab;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.selmero.reader.ui.widget.IconView;
import com.selmero.reader.util.Logger;
import com.selmero.reader.util.Util;

/**
 * One bottom tab: an icon above a title. The icon is the configured image URL when there is one,
 * otherwise the icon-font glyph; both have a normal and a selected form. The title colours are the
 * configured ones when they parse, otherwise the defaults.
 */
public class MainTabItemView extends LinearLayout {

    private static final String TAG = "MainTabItemView";

    private final IconView mIconView;
    private final ImageView mImageView;
    private final TextView mTitleView;
    private int mNormalResIcon;
    private int mSelectedResIcon;
    private String mNormalIconUrl;
    private String mSelectedIconUrl;
    private int mDefaultSelectedColor = Color.BLACK;
    private int mDefaultNormalColor = Color.GRAY;
    /**
     * Null means there is no usable configured colour, so updateState falls back to the default.
     */
    private Integer mSelectedColor;
    private Integer mNormalColor;

    public MainTabItemView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        int iconSize = Util.dipToPixel(getResources(), 24);
        FrameLayout iconLayout = new FrameLayout(context);
        mIconView = new IconView(context);
        mIconView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
        iconLayout.addView(mIconView, new FrameLayout.LayoutParams(iconSize, iconSize, Gravity.CENTER));
        mImageView = new ImageView(context);
        mImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        mImageView.setVisibility(GONE);
        iconLayout.addView(mImageView, new FrameLayout.LayoutParams(iconSize, iconSize, Gravity.CENTER));
        addView(iconLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        mTitleView = new TextView(context);
        mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        mTitleView.setSingleLine(true);
        mTitleView.setGravity(Gravity.CENTER);
        LayoutParams titleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        titleParams.topMargin = Util.dipToPixel(getResources(), 2);
        addView(mTitleView, titleParams);
    }

    /**
     * Glyph string ids (icon_main_tab_*).
     */
    public void setResIcons(int normal, int selected) {
        mNormalResIcon = normal;
        mSelectedResIcon = selected;
        updateState();
    }

    public void setIconUrls(String normal, String selected) {
        mNormalIconUrl = normal;
        mSelectedIconUrl = selected;
        updateState();
    }

    public void setDefaultTextColors(int selected, int normal) {
        mDefaultSelectedColor = selected;
        mDefaultNormalColor = normal;
        updateState();
    }

    /**
     * Colour strings such as "#FF6600"; an empty or unreadable one keeps the default.
     */
    public void setTextColors(String selected, String normal) {
        // A bad or empty string clears an earlier configured colour back to null, so the default
        // returns.
        mSelectedColor = parseColor(selected);
        mNormalColor = parseColor(normal);
        updateState();
    }

    private static Integer parseColor(String color) {
        if (TextUtils.isEmpty(color))
            return null;
        try {
            // The string is trimmed first, so " #FF6600 " parses; Color.parseColor throws
            // IllegalArgumentException for a string it can't read, such as "#FF66".
            return Color.parseColor(color.trim());
        } catch (IllegalArgumentException e) {
            Logger.E(TAG, "bad color " + color);
            return null;
        }
    }

    /**
     * The configured name, or the string resource when there is none.
     */
    public void setTitle(String name, int resId) {
        // The resource only fills in for an empty name; if both are missing, the title is set to
        // the empty or null name.
        if (TextUtils.isEmpty(name) && resId != 0)
            name = getResources().getString(resId);
        mTitleView.setText(name);
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        updateState();
    }

    private void updateState() {
        boolean selected = isSelected();
        // When selected, a configured selected colour wins, otherwise mDefaultSelectedColor, which
        // starts as black.
        int color = selected
                ? (mSelectedColor != null ? mSelectedColor : mDefaultSelectedColor)
                : (mNormalColor != null ? mNormalColor : mDefaultNormalColor);
        mTitleView.setTextColor(color);
        String url = selected ? mSelectedIconUrl : mNormalIconUrl;
        // A selected tab without its own image URL reuses the normal one; a normal tab never
        // borrows the selected URL.
        if (TextUtils.isEmpty(url) && selected)
            url = mNormalIconUrl;
        if (!TextUtils.isEmpty(url)) {
            mIconView.setVisibility(GONE);
            mImageView.setVisibility(VISIBLE);
            try {
                // Any failure while starting the load is logged, and the image view stays shown.
                Glide.with(mImageView).load(url).into(mImageView);
            } catch (Throwable th) {
                Logger.e(th);
            }
            // Returning here leaves the glyph hidden and its colour untouched, since an image icon
            // is not tinted.
            return;
        }
        mImageView.setVisibility(GONE);
        // A selected tab with no selected glyph falls back to the normal glyph; when that is 0 as
        // well, the icon is hidden.
        int glyph = selected && mSelectedResIcon != 0 ? mSelectedResIcon : mNormalResIcon;
        if (glyph != 0) {
            mIconView.setVisibility(VISIBLE);
            mIconView.setText(getResources().getString(glyph));
            // The glyph takes the same colour as the title.
            mIconView.setTextColor(color);
        } else {
            mIconView.setVisibility(View.GONE);
        }
    }
}
