package com.selmero.reader.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Flat rounded progress bar between a min and a max (the status bar's volume bar).
 */
public class ApiProgressView extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private int mProgressColor = Color.BLUE;
    private int mProgressBgColor = Color.LTGRAY;
    private int mMin = 0;
    private int mMax = 100;
    private int mProgress = 0;

    public ApiProgressView(Context context) {
        super(context);
    }

    public ApiProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ApiProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public int getProgress() {
        return mProgress;
    }

    /**
     * Kept within [min, max].
     */
    public void setProgress(int progress) {
        mProgress = Math.max(mMin, Math.min(mMax, progress));
        invalidate();
    }

    public void setMax(int max) {
        mMax = max;
        setProgress(mProgress);
    }

    public void setMin(int min) {
        mMin = min;
        setProgress(mProgress);
    }

    public void setProgressColor(int color) {
        mProgressColor = color;
        invalidate();
    }

    public void setProgressBgColor(int color) {
        mProgressBgColor = color;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float left = getPaddingLeft();
        float right = getWidth() - getPaddingRight();
        float top = getPaddingTop();
        float bottom = getHeight() - getPaddingBottom();
        if (right <= left || bottom <= top)
            return;
        float radius = (bottom - top) / 2;
        mRect.set(left, top, right, bottom);
        mPaint.setColor(mProgressBgColor);
        canvas.drawRoundRect(mRect, radius, radius, mPaint);
        int range = mMax - mMin;
        if (range <= 0 || mProgress <= mMin)
            return;
        mRect.right = left + (right - left) * (mProgress - mMin) / range;
        mPaint.setColor(mProgressColor);
        canvas.drawRoundRect(mRect, radius, radius, mPaint);
    }
}
