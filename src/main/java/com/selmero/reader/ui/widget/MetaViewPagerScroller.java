/*
 * Both startScroll overloads pass mDuration to the five-argument base call, so every scroll lasts
 * that many milliseconds whatever duration a caller requests.
 */
package com.selmero.reader.ui.widget;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * Scroller whose page scrolls take a fixed duration instead of the one ViewPager asks for.
 */
public class MetaViewPagerScroller extends Scroller {

    /**
     * Milliseconds per scroll, 250 until setMetaDuration changes it; only scrolls started
     * afterwards use the new value.
     */
    private int mDuration = 250;

    public MetaViewPagerScroller(Context context) {
        super(context);
    }

    public MetaViewPagerScroller(Context context, Interpolator interpolator) {
        super(context, interpolator);
    }

    public void setMetaDuration(int duration) {
        mDuration = duration;
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        super.startScroll(startX, startY, dx, dy, mDuration);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        super.startScroll(startX, startY, dx, dy, mDuration);
    }
}
