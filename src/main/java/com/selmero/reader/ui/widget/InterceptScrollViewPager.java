/*
 * A view pager that can be frozen against touch, given a fixed height, and shifted vertically. In
 * spread mode its translation follows mOffset; otherwise it follows mScroll, which setScrollTo
 * keeps between 0 and mScrollTag and which switches spread mode on once it reaches that threshold.
 * resetTranslationY, getOffset and getScrollOffset all read the same mode and values, so callers
 * can query the shift that is applied.
 */
package com.selmero.reader.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.selmero.reader.global.rely.PluginRely;
import com.selmero.reader.util.Util;

/**
 * 拦截滚动Viewpager
 */
public class InterceptScrollViewPager extends XViewPager {

    private boolean mIsCanSpread = true;//是否全屏 为true时Y=mOffset表示已上划距离 否则表示Y轴保持位置
    private float mOffset;//向上移动距离
    public int mScrollTag;//需要划到指定位置才拦截
    private float mScroll;//滚动到配置高度
    private int configHeight;//configHeight不等于0时，按此高度测量
    private boolean isCanScroll = true;//是否可以滚动

    public InterceptScrollViewPager(Context context) {
        super(context);
        init(context);
    }

    public InterceptScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // Threshold for setScrollTo and isScrollTop: one less than the pixel value Util.dipToPixel
        // gives for 50.
        mScrollTag = Util.dipToPixel(getResources(), 50) - 1;
    }

    private void resetTranslationY() {
        // Spread mode uses mOffset and non-spread mode uses mScroll; any other case resets the
        // translation to 0 so a stale shift is cleared.
        if (mOffset > 0 && mIsCanSpread)
            setTranslationY(mOffset);//重置偏移高度
        else if (mScroll > 0 && !mIsCanSpread)
            setTranslationY(mScroll);
        else
            setTranslationY(0);
    }

    @Override
    public boolean addViewInLayout(View child, int index, ViewGroup.LayoutParams params, boolean preventRequestLayout) {
        return super.addViewInLayout(child, index, params, preventRequestLayout);
    }

    @Override
    public void attachViewToParent(View child, int index, ViewGroup.LayoutParams params) {
        super.attachViewToParent(child, index, params);
    }

    @Override
    public boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
        // Always returning false reports that no child can scroll, leaving drags to the pager.
        return false;
    }

    @Override
    public void detachViewFromParent(View child) {
        super.detachViewFromParent(child);
    }

    public float getOffset() {
        // Returns the same value resetTranslationY would apply.
        if (mOffset > 0 && mIsCanSpread)
            return mOffset;
        else if (mScroll > 0 && !mIsCanSpread)
            return mScroll;
        return 0;
    }

    /**
     * 获得应该设置的Y
     *
     * @return y
     */
    public float getScrollOffset() {
        if (!mIsCanSpread)
            return mScroll;
        return 0;
    }

    /**
     * 是否全屏
     */
    public boolean isCanSpread() {
        return mIsCanSpread;
    }

    /**
     * 当前是否可以滚动ScrollView
     */
    public boolean isScrollTop() {
        // True only outside spread mode while mScroll is still below mScrollTag.
        return !mIsCanSpread && !(mScroll >= mScrollTag);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            // With isCanScroll off every event is refused, and a Throwable from the pager is
            // printed and the event reported as not handled.
            return isCanScroll && super.onInterceptTouchEvent(ev);
        } catch (Throwable e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A configHeight of 0 keeps normal measuring; any other value is forced as the exact
        // height.
        if (configHeight == 0)
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        else
            super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(configHeight, View.MeasureSpec.EXACTLY));
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            return isCanScroll && super.onTouchEvent(ev);
        } catch (Throwable e) {
            e.printStackTrace();
            return false;
        }
    }

    public void setCanScroll(boolean canScroll) {
        isCanScroll = canScroll;
    }

    /**
     * 设置skim高度
     */
    public void setConfigHeight(int height) {
        this.configHeight = height;
        requestLayout();
    }

    @Override
    public void setCurrentItem(int item) {
        // Animates the page change unless PluginRely.isIReader() returns true.
        super.setCurrentItem(item, !PluginRely.isIReader());
    }

    /**
     * 设置是否全屏
     */
    public void setIsCanSpread(boolean canSpread) {
        this.mIsCanSpread = canSpread;
        // Entering spread mode clears mScroll; leaving it keeps mScroll, so the translation falls
        // back to mScroll, or to 0 when it is not positive.
        if (canSpread)
            mScroll = 0f;
        resetTranslationY();
    }

    /**
     * 设置全屏时Y轴位置
     */
    public void setOffset(float offset) {
        mOffset = offset;
        // mOffset is stored either way, but the translation changes only for a positive offset in
        // spread mode.
        if (mOffset > 0 && mIsCanSpread)
            setTranslationY(mOffset);
    }

    /**
     * 设置skim时，Y轴位置
     */
    public void setScrollTo(float scroll) {
        mScroll = scroll;
        // Clamped to the range 0 to mScrollTag. For example, with a tag of 149, a scroll of 200
        // becomes 149, mOffset also becomes 149, spread mode turns on, and the translation is 149.
        if (mScroll < 0)
            mScroll = 0f;
        if (mScroll >= mScrollTag) {
            mScroll = mScrollTag;
            mOffset = mScrollTag;
            mIsCanSpread = true;
        }
        resetTranslationY();
    }

    /**
     * {@inheritDoc}
     *
     * @param item The new item to select.
     */
    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        // Only passes through to the pager; the one-argument overload chooses the smoothScroll
        // value.
        super.setCurrentItem(item, smoothScroll);
    }
}
