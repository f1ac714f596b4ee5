/*
 * Supplies ShareOrMoreDialog's colours: background, text and divider come from the given
 * Resources, while the accent is read from PluginRely on each call, so a highlight change shows on
 * the next lookup.
 */
package com.selmero.reader.util;

import android.content.res.Resources;

import com.selmero.reader.global.rely.PluginRely;
import com.selmero.reader.resources.R;
import com.selmero.reader.ui.dialog.ShareOrMoreDialog;

/**
 * 分享面板的默认配色：背景、文字、分割线取资源颜色，强调色取当前主题色
 */
public class DefaultThemeColorUtil implements ShareOrMoreDialog.OnThemeListener {

    private final Resources resources;

    public DefaultThemeColorUtil(Resources resources) {
        this.resources = resources;
    }

    @Override
    public int getBackgroundColor() {
        return resources.getColor(R.color.bg_center_dialog_color);
    }

    @Override
    public int getTextColor() {
        return resources.getColor(R.color.text_one_level_color);
    }

    @Override
    public int getLineColor() {
        return resources.getColor(R.color.segment_line_color);
    }

    @Override
    public int getThemeColor() {
        return PluginRely.getHighlightColor();
    }
}
