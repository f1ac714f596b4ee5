/*
 * A TextureView that reports real size changes to one optional listener. The standard
 * onSizeChanged runs first, and the listener is told only when the width or height differs from
 * the old value.
 */
package com.selmero.reader.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.selmero.reader.callback.OnSizeChangedListener;

public class ExtTextureView extends TextureView {
    public ExtTextureView(@NonNull Context context) {
        super(context);
    }

    public ExtTextureView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ExtTextureView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ExtTextureView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }


    private OnSizeChangedListener onSizeChangedListener;


    @Override
    public void onSizeChanged(int w, int h, int oldW, int oldH) {
        super.onSizeChanged(w, h, oldW, oldH);
        // Calls where both dimensions match, such as a repeat layout at the same size, are
        // skipped, and nothing is reported while no listener is set.
        if (onSizeChangedListener != null && (w != oldW || h != oldH))
            onSizeChangedListener.onSizeChanged(w, h, oldW, oldH);
    }

    public void setOnSizeChangedListener(OnSizeChangedListener onSizeChangedListener) {
        this.onSizeChangedListener = onSizeChangedListener;
    }
}
