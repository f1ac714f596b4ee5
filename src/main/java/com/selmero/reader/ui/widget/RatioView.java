/*
 * Makes a plain View whose height is always its width divided by ratio; with ratio at 1 and no
 * setter, the view is square.
 */
package com.selmero.reader.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

public class RatioView extends View {
    private float ratio = 1;

    public RatioView(Context context) {
        super(context);
    }

    public RatioView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public RatioView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    public RatioView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // Replaces the parent's height spec with EXACTLY width / ratio: width 300 gives height
        // 300, and a width size of 0 gives height 0.
        heightMeasureSpec = MeasureSpec.makeMeasureSpec((int)(MeasureSpec.getSize(widthMeasureSpec) / ratio), MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
