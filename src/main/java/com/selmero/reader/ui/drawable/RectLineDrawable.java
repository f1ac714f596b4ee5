/*
 * Outlines its bounds with a 1-pixel rounded rectangle whose corner radius is 2. The rectangle is
 * cached when the bounds are set, with its right and bottom edges pulled in by one pixel.
 */
package com.selmero.reader.ui.drawable;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;

import androidx.annotation.NonNull;

public class RectLineDrawable extends ColorDrawable {

    private final Paint paint;
    private final RectF rect;

    public RectLineDrawable(int color) {
        paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(color);
        paint.setStrokeWidth(1);
        rect = new RectF();
        // At construction the bounds are still empty, so rect stays zero-sized until setBounds is
        // called.
        rect.set(getBounds());
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawRoundRect(rect, 2, 2, paint);
    }

    @Override
    public void setBounds(@NonNull Rect bounds) {
        super.setBounds(bounds);
        // For example, bounds (0,0,100,40) give rect (0,0,99,39), so the 1-pixel stroke on the
        // right and bottom edges stays inside the bounds.
        rect.set(bounds.left, bounds.top, bounds.right - 1, bounds.bottom - 1);
    }

    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        super.setBounds(left, top, right, bottom);
        rect.set(left, top, right - 1, bottom - 1);
    }
}
