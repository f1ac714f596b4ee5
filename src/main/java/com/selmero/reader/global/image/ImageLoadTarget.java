package com.selmero.reader.global.image;

import android.view.View;

/**
 * The view an image is loaded for.
 */
public class ImageLoadTarget<T extends View> {
}
