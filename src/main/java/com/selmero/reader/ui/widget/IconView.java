/*
 * TextView that renders its text in the typeface FontManager returns for icons; every constructor
 * runs init, which also centers the glyph and turns off font padding so the icon has no extra
 * space above and below it.
 */
package com.selmero.reader.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

import com.selmero.reader.font.FontManager;

/**
 * TextView that draws icon-font glyph strings (the icon_* strings) with the icon typeface.
 */
public class IconView extends AppCompatTextView {

    public IconView(Context context) {
        super(context);
        init();
    }

    public IconView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public IconView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setTypeface(FontManager.getIconTypeface(getResources()));
        setGravity(Gravity.CENTER);
        setIncludeFontPadding(false);
    }
}
