/*
 * The wheel's position is one float, offset, where item i sits at the centre when offset equals i
 * times itemHeight (text size times 2). Drags move offset directly, clamped to between 0 and
 * (count-1) times itemHeight. Flings and taps start the OverScroller, which computeScroll advances
 * frame by frame. Once motion stops, settle animates to the nearest item, then fixes offset on it
 * and tells the listener only if the index changed. setCurrentItem and setTextSize recompute
 * offset from selectedItem without notifying.
 */
package com.contrarywind.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.OverScroller;

import com.contrarywind.adapter.WheelAdapter;
import com.contrarywind.listener.OnItemSelectedListener;

/**
 * Stand-in for the wheelview library's WheelView: a vertical wheel of text items. The centre row
 * between the two divider lines is the selected one; dragging or flinging scrolls the wheel, a tap
 * scrolls the tapped row to the centre, and when the wheel comes to rest on a new item the listener
 * gets its index.
 */
public class WheelView extends View {

    // row height as a multiple of the text size
    private static final float LINE_SPACING = 2.0f;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final OverScroller scroller;

    private final GestureDetector detector;

    private WheelAdapter adapter;

    private OnItemSelectedListener onItemSelectedListener;

    private int itemsVisible = 5;

    private float textSize;

    private int textColorCenter = 0xFF2A2A2A;

    private final int textColorOut = 0xFFA8A8A8;

    private final int dividerColor = 0xFFD5D5D5;

    // scrolled distance in pixels: item i is at the centre when offset == i * itemHeight()
    private float offset;

    private int selectedItem;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textSize = 20 * context.getResources().getDisplayMetrics().density;
        paint.setTextAlign(Paint.Align.CENTER);
        scroller = new OverScroller(context);
        detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                scroller.forceFinished(true);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                offset = clamp(offset + distanceY);
                invalidate();
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                scroller.fling(0, Math.round(offset), 0, Math.round(-velocityY), 0, 0, 0, Math.round(maxOffset()));
                postInvalidateOnAnimation();
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                int rows = Math.round((e.getY() - getHeight() / 2f) / itemHeight());
                scrollToItem(clampIndex(getCurrentItem() + rows));
                return true;
            }
        });
    }

    public void setAdapter(WheelAdapter adapter) {
        this.adapter = adapter;
        scroller.forceFinished(true);
        setCurrentItem(selectedItem);
        requestLayout();
    }

    /**
     * Moves the wheel to the item at once, without telling the listener.
     */
    public void setCurrentItem(int currentItem) {
        selectedItem = clampIndex(currentItem);
        offset = selectedItem * itemHeight();
        invalidate();
    }

    public int getCurrentItem() {
        return clampIndex(Math.round(offset / itemHeight()));
    }

    public void setOnItemSelectedListener(OnItemSelectedListener onItemSelectedListener) {
        this.onItemSelectedListener = onItemSelectedListener;
    }

    /**
     * Rows shown at once; an even count gets one more so a row sits at the centre.
     */
    public void setItemsVisibleCount(int visibleCount) {
        itemsVisible = visibleCount % 2 == 0 ? visibleCount + 1 : visibleCount;
        requestLayout();
    }

    /**
     * Size in dp.
     */
    public void setTextSize(float size) {
        textSize = size * getResources().getDisplayMetrics().density;
        offset = selectedItem * itemHeight();
        requestLayout();
        invalidate();
    }

    public void setTextColorCenter(int textColorCenter) {
        this.textColorCenter = textColorCenter;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        paint.setTextSize(textSize);
        float widest = 0;
        for (int i = 0; i < count(); i++) {
            widest = Math.max(widest, paint.measureText(textOf(i)));
        }
        int width = (int) Math.ceil(widest + textSize) + getPaddingLeft() + getPaddingRight();
        int height = (int) Math.ceil(itemHeight() * itemsVisible) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float itemHeight = itemHeight();
        float centerY = getHeight() / 2f;
        float centerX = getWidth() / 2f;
        paint.setColor(dividerColor);
        canvas.drawLine(0, centerY - itemHeight / 2, getWidth(), centerY - itemHeight / 2, paint);
        canvas.drawLine(0, centerY + itemHeight / 2, getWidth(), centerY + itemHeight / 2, paint);

        paint.setTextSize(textSize);
        int center = Math.round(offset / itemHeight);
        int half = (int) Math.ceil(getHeight() / itemHeight / 2);
        for (int i = Math.max(0, center - half); i <= Math.min(count() - 1, center + half); i++) {
            float y = centerY + i * itemHeight - offset;
            paint.setColor(Math.abs(y - centerY) < itemHeight / 2 ? textColorCenter : textColorOut);
            canvas.drawText(textOf(i), centerX, y - (paint.descent() + paint.ascent()) / 2, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (count() == 0) {
            return false;
        }
        detector.onTouchEvent(event);
        int action = event.getActionMasked();
        // a tap or a fling has started the scroller, which settles by itself in computeScroll
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && scroller.isFinished()) {
            settle();
        }
        return true;
    }

    @Override
    public void computeScroll() {
        if (!scroller.computeScrollOffset()) {
            return;
        }
        offset = clamp(scroller.getCurrY());
        if (scroller.isFinished()) {
            settle();
        } else {
            postInvalidateOnAnimation();
        }
    }

    // brings the nearest item to the centre, then reports it
    private void settle() {
        int target = getCurrentItem();
        float dy = target * itemHeight() - offset;
        if (Math.abs(dy) >= 1) {
            scrollToItem(target);
            return;
        }
        offset = target * itemHeight();
        invalidate();
        if (target != selectedItem) {
            selectedItem = target;
            if (onItemSelectedListener != null) {
                onItemSelectedListener.onItemSelected(target);
            }
        }
    }

    private void scrollToItem(int index) {
        int from = Math.round(offset);
        scroller.startScroll(0, from, 0, Math.round(index * itemHeight()) - from, 200);
        postInvalidateOnAnimation();
    }

    private String textOf(int index) {
        return String.valueOf(adapter.getItem(index));
    }

    private int count() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    private float itemHeight() {
        return textSize * LINE_SPACING;
    }

    private float maxOffset() {
        return Math.max(0, count() - 1) * itemHeight();
    }

    private float clamp(float value) {
        return Math.max(0, Math.min(maxOffset(), value));
    }

    private int clampIndex(int index) {
        return Math.max(0, Math.min(count() - 1, index));
    }
}
