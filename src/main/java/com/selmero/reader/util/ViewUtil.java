/*
 * Builds GradientDrawable backgrounds (rounded fills, theme gradients, transparent outlines and
 * per-corner radii) and replaces the alpha of ARGB colors. The theme variants read the highlight
 * colors from PluginRely on each call rather than caching them.
 */
package com.selmero.reader.util;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.Window;

import com.selmero.reader.global.rely.PluginRely;

/**
 * 背景与颜色工具，半径、描边均为像素
 */
public class ViewUtil {

    public static Drawable normalDrawable(int radius, int color) {
        GradientDrawable drawable = new GradientDrawable();
        // One radius for all four corners. A radius of 0 gives square corners.
        drawable.setCornerRadius(radius);
        drawable.setColor(color);
        return drawable;
    }

    // 主题色到主题渐变色
    public static Drawable gradientThemeDrawable(GradientDrawable.Orientation orientation, int radius) {
        // Colors run from the highlight color to the highlight gradient color along the given
        // orientation.
        GradientDrawable drawable = new GradientDrawable(orientation,
                new int[]{PluginRely.getHighlightColor(), PluginRely.getHighlightGradientColor()});
        drawable.setCornerRadius(radius);
        return drawable;
    }

    // 透明底色的描边
    public static Drawable frameDrawable(int stroke, int radius, int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(radius);
        drawable.setColor(Color.TRANSPARENT);
        // With a transparent fill, only the outline of width stroke is drawn.
        drawable.setStroke(stroke, color);
        return drawable;
    }

    // 四角分别为左上、右上、右下、左下
    public static Drawable radiusThemeDrawable(int topLeft, int topRight, int bottomRight, int bottomLeft, int color) {
        GradientDrawable drawable = new GradientDrawable();
        // setCornerRadii takes an x and y radius per corner, so each value is given twice to keep
        // that corner circular.
        drawable.setCornerRadii(new float[]{topLeft, topLeft, topRight, topRight,
                bottomRight, bottomRight, bottomLeft, bottomLeft});
        drawable.setColor(color);
        return drawable;
    }

    public static int alphaThemeColor(int alpha) {
        return alphaThemeColor(PluginRely.getHighlightColor(), alpha);
    }

    public static int alphaThemeColor(int color, int alpha) {
        return alphaColor(color, alpha);
    }

    // 替换颜色的透明度（0-255）
    public static int alphaColor(int color, int alpha) {
        // The RGB channels are kept and only alpha is replaced. For example, 0xFF336699 with alpha
        // 128 gives 0x80336699.
        return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
    }

    public static View getDecorView(Window window) {
        return window.getDecorView();
    }
}
