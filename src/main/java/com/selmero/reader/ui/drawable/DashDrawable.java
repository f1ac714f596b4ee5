/*
 * Draws a single dashed stroke along the longer side of its bounds, with the stroke width set to
 * the shorter side. The dash and gap lengths are fixed when the drawable is built. Each setBounds
 * call recomputes the orientation and the width through reset, so both overloads must call it.
 */
package com.selmero.reader.ui.drawable;

import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;

import androidx.annotation.NonNull;

public class DashDrawable extends ColorDrawable {

    boolean isHorizontal;
    private final Paint mPaint;

    public DashDrawable(int color, int lineLength, int lineSpace) {
        super(color);
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setColor(color);
        mPaint.setStyle(Paint.Style.STROKE);
        // The intervals are {on, off} with phase 0, so the pattern begins with a dash at the
        // origin.
        mPaint.setPathEffect(new DashPathEffect(new float[]{lineLength, lineSpace}, 0));
    }

    @Override
    public void draw(Canvas canvas) {
        if (getBounds() == null) return;
        // The line starts at (0,0), not at the bounds' left and top corner.
        if (isHorizontal) {
            canvas.drawLine(0, 0,
                    getBounds().width(), 0,
                    mPaint);
        } else {
            canvas.drawLine(0, 0,
                    0, getBounds().height(),
                    mPaint);
        }
    }

    private void reset() {
        // For example, 200x4 bounds give a horizontal stroke 4 pixels wide. A square is not wider
        // than it is tall, so it draws vertically.
        isHorizontal = getBounds().width() > getBounds().height();
        // 宽度设定为最小的那一边
        mPaint.setStrokeWidth(Math.min(getBounds().width(), getBounds().height()));
    }

    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        super.setBounds(left, top, right, bottom);
        reset();
    }

    @Override
    public void setBounds(@NonNull Rect bounds) {
        super.setBounds(bounds);
        reset();
    }
}
