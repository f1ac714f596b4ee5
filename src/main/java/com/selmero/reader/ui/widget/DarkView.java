package com.selmero.reader.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

/**
 * Dim overlay laid over content in dark mode. It lets touches through to the content below.
 */
public class DarkView extends View {

    // 夜间模式遮罩
    private static final int DARK_COLOR = Color.argb(0x80, 0, 0, 0);

    public DarkView(Context context) {
        super(context);
        init();
    }

    public DarkView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setBackgroundColor(DARK_COLOR);
        setClickable(false);
        setFocusable(false);
    }
}
