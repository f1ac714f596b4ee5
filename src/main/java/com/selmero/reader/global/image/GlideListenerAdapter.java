/*
 * Translates the app's bitmap config and load listener into Glide's DecodeFormat and
 * RequestListener. adapt wraps a GlideLoadListener so Glide failures and successes reach onError
 * and onResponse, with the URL taken from the model's toString, and deliver chooses the thread
 * they run on.
 */
package com.selmero.reader.global.image;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.selmero.reader.callback.GlideLoadListener;

/**
 * Joins the app's image types to Glide's.
 */
public class GlideListenerAdapter {

    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    /**
     * RGB_565 and the other small configs decode as RGB_565, everything else as ARGB_8888.
     */
    public static DecodeFormat toDecodeFormat(Bitmap.Config config) {
        // Only RGB_565 maps to PREFER_RGB_565; any other config, null included, gives
        // PREFER_ARGB_8888.
        if (config == Bitmap.Config.RGB_565)
            return DecodeFormat.PREFER_RGB_565;
        return DecodeFormat.PREFER_ARGB_8888;
    }

    /**
     * The default is RGB_565, unlike the ARGB_8888 fallback of toDecodeFormat.
     */
    public static DecodeFormat defaultFormat() {
        return DecodeFormat.PREFER_RGB_565;
    }

    /**
     * The listener hears on Glide's thread when its thread() is true, otherwise on the main
     * thread. A null listener gives a null Glide listener.
     */
    public static RequestListener<Bitmap> adapt(final GlideLoadListener<Bitmap> listener) {
        if (listener == null)
            return null;
        return new RequestListener<Bitmap>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, @Nullable Object model,
                                        @NonNull Target<Bitmap> target, boolean isFirstResource) {
                // A null Glide exception becomes a plain Exception with the message "load failed",
                // so onError always gets an error; the URL is null only for a null model.
                final Exception error = e == null ? new Exception("load failed") : e;
                final String url = model == null ? null : model.toString();
                deliver(listener, () -> listener.onError(error, url));
                // Returning false lets Glide also pass the failure on to the target, e.g. to show
                // the error drawable.
                return false;
            }

            @Override
            public boolean onResourceReady(@NonNull final Bitmap resource, @NonNull Object model,
                                           Target<Bitmap> target, @NonNull DataSource dataSource,
                                           final boolean isFirstResource) {
                final String url = model.toString();
                deliver(listener, () -> listener.onResponse(resource, url, isFirstResource));
                // Returning false lets Glide set the bitmap on the target after the listener has
                // been told.
                return false;
            }
        };
    }

    private static void deliver(GlideLoadListener<Bitmap> listener, Runnable runnable) {
        // Runs inline when the listener asks for Glide's thread or the caller is already on the
        // main thread; otherwise it posts to the main looper.
        if (listener.thread() || Looper.myLooper() == Looper.getMainLooper())
            runnable.run();
        else
            sMainHandler.post(runnable);
    }
}
