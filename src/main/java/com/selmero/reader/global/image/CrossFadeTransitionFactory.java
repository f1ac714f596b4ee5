/*
 * Builds Glide transition options for a 300 ms drawable cross-fade with cross-fading enabled, so
 * the previous drawable, including a transparent placeholder, fades out while the new one fades
 * in.
 */
package com.selmero.reader.global.image;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.TransitionOptions;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.transition.DrawableCrossFadeFactory;

/**
 * Cross-fade for drawables that also fades over a transparent placeholder.
 */
public class CrossFadeTransitionFactory {

    private static final int DURATION = 300;

    public static TransitionOptions<?, Drawable> create() {
        return DrawableTransitionOptions.with(new DrawableCrossFadeFactory.Builder(DURATION)
                .setCrossFadeEnabled(true).build());
    }
}
