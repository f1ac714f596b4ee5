package com.selmero.reader.global.image;

import android.view.View;

/**
 * The view an image is loaded for, with the key its request was made under.
 */
public class ImageLoadTarget<T extends View> {

    private final T mView;
    private final String mKey;

    public ImageLoadTarget(T view, String key) {
        mView = view;
        mKey = key;
    }

    public T getView() {
        return mView;
    }

    public String getKey() {
        return mKey;
    }
}
