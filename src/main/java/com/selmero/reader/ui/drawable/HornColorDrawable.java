/*
 * Draws a speech-bubble shape: a rounded rectangle pushed down by hornHeight, with a small
 * triangle (the horn) rising above its top edge. The shape is filled with bgColor and then
 * outlined in strokeColor. resetBounds rebuilds the combined path whenever the bounds or the
 * offset change, and draw only replays that cached path. dir sets where the horn sits: TOP_LEFT
 * measures offset from the left, TOP_RIGHT measures it from the right, and every other value
 * centers the horn. setBgColor and setStrokeColor change only the paint values used at the next
 * draw.
 */
package com.selmero.reader.ui.drawable;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;

import androidx.annotation.NonNull;

public class HornColorDrawable extends ColorDrawable {

    /**
     * 方向, 上中
     */
    public static final int TOP_CENTER = 0;
    /**
     * 方向, 上左
     */
    public static final int TOP_LEFT = 1;
    /**
     * 方向, 上右
     */
    public static final int TOP_RIGHT = 2;
    /**
     * 方向, 下中
     */
    public static final int BOTTOM_CENTER = 3;
    /**
     * 方向, 下左
     */
    public static final int BOTTOM_LEFT = 4;
    /**
     * 方向, 下右
     */
    public static final int BOTTOM_RIGHT = 5;

    /**
     * A single Paint is reused for both passes, and draw resets its style and color before each
     * one.
     */
    private final Paint paint;
    private int strokeColor;
    private int strokeWidth = 1;
    // 内容背景
    private int bgColor;

    /**
     * hornHeight is the triangle's height and half its base width. It is also how far the
     * rectangle's top is lowered.
     */
    private int hornHeight = 10;
    private float rxy = 10;
    private int dir;
    /**
     * This is the horn's distance in pixels from the left or right edge. The centered case ignores
     * it.
     */
    private int offset;
    private final Path path;
    private final Path hornPath;
    private final Path roundRectPath;

    public HornColorDrawable(int bgColor, int strokeColor, int dir, int offset) {
        this.bgColor = bgColor;
        this.strokeColor = strokeColor;
        this.dir = dir;
        this.offset = offset;
        this.path = new Path();
        this.hornPath = new Path();
        this.roundRectPath = new Path();
        this.paint = new Paint();
    }

    public HornColorDrawable(int bgColor, int strokeColor, int dir,
                             int hornHeight, int rxy, int offset) {
        this.bgColor = bgColor;
        this.strokeColor = strokeColor;
        this.dir = dir;
        this.hornHeight = hornHeight;
        this.rxy = rxy;
        this.offset = offset;
        this.path = new Path();
        this.hornPath = new Path();
        this.roundRectPath = new Path();
        this.paint = new Paint();
    }

    /**
     * Nothing here requests a redraw, so the new color shows only at the next draw.
     */
    public HornColorDrawable setBgColor(int bgColor) {
        this.bgColor = bgColor;
        return this;
    }

    public HornColorDrawable setStrokeColor(int color, int width) {
        this.strokeColor = color;
        this.strokeWidth = width;
        return this;
    }

    public HornColorDrawable setOffset(int offset) {
        this.offset = offset;
        // The paths are rebuilt with the current bounds, so a new offset takes effect at once.
        resetBounds();
        return this;
    }

    private void buildHornPath(Rect bounds) {
        switch (dir) {
            case TOP_LEFT:
                int leftC = offset;
                // With offset 20 and hornHeight 10, the triangle's corners are (20,10), (30,0) and
                // (40,10).
                hornPath.moveTo(leftC, hornHeight);
                hornPath.lineTo(leftC + hornHeight, 0);
                hornPath.lineTo(leftC + hornHeight * 2, hornHeight);
                hornPath.close();
                break;
            case TOP_RIGHT:
                // rightC is the apex x. For example, width 200, offset 20 and hornHeight 10 put
                // the apex at 170, with the base running from 160 to 180. The path then runs along
                // y=10 out to x=200 before it closes.
                int rightC = bounds.width() - offset - hornHeight;
                hornPath.moveTo(rightC - hornHeight, hornHeight);
                hornPath.lineTo(rightC, 0);
                hornPath.lineTo(rightC + hornHeight, hornHeight);
                hornPath.lineTo(bounds.width(), hornHeight);
                hornPath.close();
                break;
            default:
                // For example, width 200 puts the apex at 100, with the base running from 90 to
                // 110.
                int centerX = bounds.width() / 2;
                hornPath.moveTo(centerX - hornHeight, hornHeight);
                hornPath.lineTo(centerX, 0);
                hornPath.lineTo(centerX + hornHeight, hornHeight);
                hornPath.close();
                break;
        }
    }

    @Override
    public void draw(Canvas canvas) {
        // restoreToCount sits in finally, so the canvas returns to this save point even if a draw
        // call throws.
        int checkPoint = canvas.save();
        try {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(bgColor);
            canvas.drawPath(path, paint);

            //画笔
            paint.setStyle(Paint.Style.STROKE);
            // The outline uses the same path as the fill, so the border follows the filled area,
            // horn included.
            paint.setStrokeWidth(strokeWidth);
            paint.setColor(strokeColor);
            canvas.drawPath(path, paint);
        } finally {
            canvas.restoreToCount(checkPoint);
        }
    }

    @Override
    public void setBounds(@NonNull Rect bounds) {
        super.setBounds(bounds);
        resetBounds();
    }

    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        super.setBounds(left, top, right, bottom);
        resetBounds();
    }

    private void resetBounds() {
        Rect bounds = getBounds();
        // moveTo, addRoundRect and addPath all add to whatever is already in a path. Without these
        // resets, shapes would pile up on each bounds change.
        path.reset();
        hornPath.reset();
        roundRectPath.reset();
        // For example, bounds (0,0,200,60) with hornHeight 10 give RectF(1,10,200,59), inset by
        // one pixel on the left and bottom.
        roundRectPath.addRoundRect(
                new RectF(
                        bounds.left + 1,
                        bounds.top + hornHeight,
                        bounds.right,
                        bounds.bottom - 1),
                rxy, rxy, Path.Direction.CW);
        buildHornPath(bounds);

        path.addPath(roundRectPath);
        // The triangle spans y 0 to hornHeight, and the rectangle starts at top + hornHeight. With
        // top 0 they share only an edge, so XOR acts as a union. Any area where they overlap would
        // be cut out instead.
        path.op(hornPath, Path.Op.XOR);
        path.close();
    }
}
