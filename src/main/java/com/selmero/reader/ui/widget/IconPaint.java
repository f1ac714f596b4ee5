/*
 * A Paint that uses FontManager's icon typeface; each constructor calls init(), so the copy
 * constructor replaces the typeface it copied from the given Paint.
 */
package com.selmero.reader.ui.widget;

import android.graphics.Paint;

import com.selmero.reader.app.APP;
import com.selmero.reader.font.FontManager;

public class IconPaint extends Paint {

    public IconPaint() {
        init();
    }

    public void init() {
        setTypeface(FontManager.getIconTypeface(APP.getResources()));
    }

    public IconPaint(int flags) {
        super(flags);
        init();
    }

    public IconPaint(Paint paint) {
        super(paint);
        init();
    }
}
