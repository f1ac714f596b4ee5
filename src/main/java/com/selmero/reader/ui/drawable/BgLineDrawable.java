/*
 * Fills the canvas with a background color and draws one anti-aliased line in the border color.
 * The line's endpoints are cached in fields and recomputed from the bounds each time either
 * setBounds overload runs. Only direction 3 sets them, to the bottom edge. Any other direction
 * leaves the endpoints at their previous values, which are zero until set.
 */
package com.selmero.reader.ui.drawable;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;

import androidx.annotation.NonNull;

public class BgLineDrawable extends ColorDrawable {

    int bgColor;
    int lineColor;
    int dir;

    private final Paint paint;

    float sx;
    float sy;
    float ex;
    float ey;

    public BgLineDrawable(int dir, int bgColor, int borderColor) {
        this.bgColor = bgColor;
        this.lineColor = borderColor;
        this.dir = dir;

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(borderColor);
    }

    private void closeLine(Rect bounds) {
        switch (dir) {
            // only dir 3 is handled: a line along the bottom edge
            case 3:
                sx = 0;
                // The chained assignment sets sy, ex and ey to bottom - 1, and the next line then
                // overwrites ex with the right edge. For example, bottom 40 and right 100 give a
                // line from (0,39) to (100,39), one pixel inside the bottom.
                sy = ex = ey = bounds.bottom - 1;
                ex = bounds.right;
                break;
        }
    }

    @Override
    public void draw(Canvas canvas) {
        // drawColor ignores the bounds and fills the whole current clip.
        canvas.drawColor(bgColor);
        canvas.drawLine(sx, sy, ex, ey, paint);
    }

    @Override
    public void setBounds(@NonNull Rect bounds) {
        super.setBounds(bounds);
        closeLine(bounds);
    }

    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        super.setBounds(left, top, right, bottom);
        closeLine(new Rect(left, top, right, bottom));
    }
}
