/*
 * A Glide target that writes every state of a cover load into a CoverView: the placeholder while
 * loading or after clearing, the error drawable on failure, and the result when ready. It also
 * serves as the ViewAdapter for Glide transitions, so a cross-fade reads the current drawable from
 * the view and sets frames through setDrawable.
 */
package com.selmero.reader.global.image;

import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.request.target.CustomViewTarget;
import com.bumptech.glide.request.transition.Transition;
import com.selmero.reader.ui.widget.CoverView;

/**
 * Glide target that puts the cover, placeholder and error image into a CoverView.
 */
public class CoverViewTarget extends CustomViewTarget<CoverView, Drawable> implements Transition.ViewAdapter {

    public CoverViewTarget(@NonNull CoverView view) {
        super(view);
    }

    @Override
    protected void onResourceLoading(@Nullable Drawable placeholder) {
        view.setImageDrawable(placeholder);
    }

    @Override
    public void onLoadFailed(@Nullable Drawable errorDrawable) {
        view.setImageDrawable(errorDrawable);
    }

    @Override
    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
        // With no transition, or when the transition declines to run, the resource is set
        // directly; otherwise the transition has already put it on the view through setDrawable.
        if (transition == null || !transition.transition(resource, this))
            view.setImageDrawable(resource);
    }

    @Override
    protected void onResourceCleared(@Nullable Drawable placeholder) {
        view.setImageDrawable(placeholder);
    }

    @Nullable
    @Override
    public Drawable getCurrentDrawable() {
        return view.getDrawable();
    }

    @Override
    public void setDrawable(@Nullable Drawable drawable) {
        view.setImageDrawable(drawable);
    }
}
