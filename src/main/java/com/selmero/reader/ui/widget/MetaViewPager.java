/*
 * A ViewPager that replaces its page scroller to set how long page animations take, and on every
 * touch reports two flags to APP. flagP is set when the pager cannot scroll further toward later
 * pages and the finger is moving left; flagQ is set when it cannot scroll toward earlier pages and
 * the finger is moving right. Both touch handlers clear the flags on ACTION_DOWN and recompute
 * them on each ACTION_MOVE from x minus mLastMotionX. setCanScroll(false) makes both handlers
 * refuse every event, and setIntercept(false) passes events to ViewPager without touching the
 * flags.
 */
package com.selmero.reader.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.AnimationUtils;

import androidx.viewpager.widget.ViewPager;

import com.selmero.reader.app.APP;
import com.selmero.reader.common.R;
import com.selmero.reader.global.rely.PluginRely;

import java.lang.reflect.Field;

public class MetaViewPager extends ViewPager {

    private boolean mCanScroll = true;
    protected float mLastMotionX;
    private boolean isIntercept;
    private MetaViewPagerScroller mMetaScroller;

    public MetaViewPager(Context context) {
        super(context);
        initScroller(context);
    }

    public MetaViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        initScroller(context);
    }

    /**
     * Installs the scroller by reflection on ViewPager's private mScroller field, before the first
     * layout. If reflection throws, the exception is printed and the default scroller stays, but
     * isIntercept is still set to true below.
     */
    private void initScroller(Context context) {
        try {
            // 通过反射替换ViewPager的Scroller,以控制翻页动画时长
            Field mScroller = ViewPager.class.getDeclaredField("mScroller");
            mScroller.setAccessible(true);
            mMetaScroller = new MetaViewPagerScroller(context,
                    AnimationUtils.loadInterpolator(context, R.anim.interpolator_decelerate));
            mScroller.set(this, mMetaScroller);
            mMetaScroller.setMetaDuration(400);
        } catch (Exception e) {
            e.printStackTrace();
        }
        isIntercept = true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!mCanScroll) {
            return false;
        }
        if (!isIntercept) {
            return super.onInterceptTouchEvent(ev);
        }
        final float x = ev.getX();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A new gesture starts with both flags cleared, so a value left over from the last
                // gesture is not reused.
                APP.setFlagP(false);
                APP.setFlagQ(false);
                mLastMotionX = x;
                break;
            case MotionEvent.ACTION_MOVE:
                // Example: the pager is on its last page, the touch went down at x=300 and now
                // moves to x=280. The delta is -20 and canScrollHorizontally(1) is false, so flagP
                // becomes true and flagQ false.
                boolean flagP = !canScrollHorizontally(1) && (x - mLastMotionX) < 0;
                boolean flagQ = !canScrollHorizontally(-1) && (x - mLastMotionX) > 0;
                APP.setFlagP(flagP);
                APP.setFlagQ(flagQ);
                break;
            default:
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!mCanScroll) {
            return false;
        }
        if (!isIntercept) {
            return super.onTouchEvent(ev);
        }
        final float x = ev.getX();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                APP.setFlagP(false);
                APP.setFlagQ(false);
                break;
            case MotionEvent.ACTION_MOVE:
                boolean flagP = !canScrollHorizontally(1) && (x - mLastMotionX) < 0;
                boolean flagQ = !canScrollHorizontally(-1) && (x - mLastMotionX) > 0;
                APP.setFlagP(flagP);
                APP.setFlagQ(flagQ);
                break;
            default:
        }
        // Updated after every event here, so a move delta in this handler is measured from the
        // previous event. In onInterceptTouchEvent, mLastMotionX is set only on ACTION_DOWN, so
        // deltas there are measured from the down point.
        mLastMotionX = x;
        return super.onTouchEvent(ev);
    }


    @Override
    public void requestLayout() {
        super.requestLayout();
    }


    public void setScrollIndex(int position) {

    }

    public void setCanScroll(boolean canScroll) {
        mCanScroll = canScroll;
    }

    public void setIntercept(boolean intercept) {
        isIntercept = intercept;
    }

    @Override
    public void setCurrentItem(int item) {
        // Without an explicit flag, the move is animated unless PluginRely.isIReader() returns
        // true.
        super.setCurrentItem(item, !PluginRely.isIReader());
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        super.setCurrentItem(item, smoothScroll);
    }
}
