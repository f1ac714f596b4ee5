package com.selmero.reader.ui.drawable;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Two colours laid one over the other: an opaque base and a (usually translucent) tint on top,
 * e.g. white under the theme colour at low alpha.
 */
public class TwoColorDrawable extends Drawable {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int mBaseColor;
    private final int mTopColor;
    private int mAlpha = 255;

    public TwoColorDrawable(int baseColor, int topColor) {
        mBaseColor = baseColor;
        mTopColor = topColor;
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        fill(canvas, mBaseColor);
        fill(canvas, mTopColor);
    }

    private void fill(Canvas canvas, int color) {
        mPaint.setColor(color);
        mPaint.setAlpha((color >>> 24) * mAlpha / 255);
        canvas.drawRect(getBounds(), mPaint);
    }

    @Override
    public void setAlpha(int alpha) {
        mAlpha = alpha;
        invalidateSelf();
    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {
        mPaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return (mBaseColor >>> 24) == 0xFF ? PixelFormat.OPAQUE : PixelFormat.TRANSLUCENT;
    }
}
