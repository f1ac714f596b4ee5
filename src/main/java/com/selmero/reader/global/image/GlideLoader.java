/*
 * Loads images into Android views through Glide, mostly book covers whose string is first passed
 * through CoverUrl.build. Each view-bound method finds the hosting Activity by unwrapping the
 * view's Context and skips the load when that Activity is finishing or destroyed. It then clears
 * any pending Glide request on the view and starts a new one with its own placeholder, error, size
 * and transform choices. Most of these methods finish with setMourn, which applies or removes a
 * grayscale filter. downloadImage instead fetches a Bitmap through the application context and
 * reports to a listener, and a static list records up to three cover strings passed to one
 * setBookCover overload.
 */
package com.selmero.reader.global.image;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.BitmapTransitionOptions;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.selmero.reader.app.APP;
import com.selmero.reader.app.MetaApplication;
import com.selmero.reader.callback.GlideLoadListener;
import com.selmero.reader.global.rely.PluginRely;
import com.selmero.reader.plugin.PluginContentProvider;
import com.selmero.reader.resources.R;
import com.selmero.reader.ui.widget.CoverView;
import com.selmero.reader.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import imageurl.CoverUrl;

public class GlideLoader {
    /**
     * Filled only by saveCover and capped at three entries; null and repeated strings are accepted
     * because nothing checks for them.
     */
    private static final List<String> covers = new ArrayList<>();


    /**
     * Returns the live static list itself, so callers see later additions and can change its
     * contents.
     */
    public static List<String> getCovers() {
        return covers;
    }

    /**
     * Passes -1 for both sizes, which the five-argument overload turns into Target.SIZE_ORIGINAL,
     * and asks for RGB_565 decoding.
     */
    public static void downloadImage(String url, GlideLoadListener<Bitmap> listener) {
        downloadImage(url, listener, -1, -1, Bitmap.Config.RGB_565);
    }

    @Deprecated
    public static <T extends View> void get(@Nullable RequestManager glide, ImageLoadTarget<T> target, String url, int width, int height, Bitmap.Config format) {
        if (StringUtil.isEmptyNull(url)) {
            return;
        }
    }

    /**
     * Starts an asynchronous Bitmap load tied to no view or Activity, since it uses
     * APP.getContext(). Results and failures reach the listener only through
     * GlideListenerAdapter.adapt, and an empty or null url reports a NullPointerException together
     * with the url.
     */
    public static void downloadImage(String url, GlideLoadListener<Bitmap> listener, int width, int height, Bitmap.Config format) {
        if (StringUtil.isEmptyNull(url)) {
            if (listener != null) {
                listener.onError(new NullPointerException("url为null"), url);
            }
            return;
        }
        // Each non-positive size means no bound on that side. For example, width 0 and height 300
        // become SIZE_ORIGINAL by 300, so only the height constrains decoding.
        if (width <= 0) {
            width = Target.SIZE_ORIGINAL;
        }
        if (height <= 0) {
            height = Target.SIZE_ORIGINAL;
        }
        // skipMemoryCache keeps this bitmap out of Glide's memory cache. The future returned by
        // submit is discarded, so the listener is the only way to receive the bitmap.
        Glide.with(APP.getContext())
                .asBitmap()
                .load(url)
                .skipMemoryCache(true)
                .format(GlideListenerAdapter.toDecodeFormat(format))
                .dontAnimate()
                .addListener(GlideListenerAdapter.adapt(listener))
                .submit(width, height);
    }

    @Deprecated
    public static <T extends View> void loadBitmapWithCallback(@Nullable RequestManager glide, ImageLoadTarget<T> target, GlideLoadListener loadListener, String url, String logKey, int width, int height, Drawable placeholder) {

    }

    /**
     * Only the first three covers seen are kept; once the list holds three entries, later calls
     * return without adding anything.
     */
    private static void saveCover(String cover) {
        if (covers.size() == 3) {
            return;
        }
        covers.add(cover);
    }

    /**
     * Uses the default book image as placeholder and error image, and catches any Throwable from
     * the load setup by printing its stack trace.
     */
    public static void setCover(ImageView view, String cover) {
        try {
            setCover(view, cover, R.mipmap.defualt_book);
        } catch (Throwable e) {
            e.printStackTrace();
        }


    }

    /**
     * Loads the Uri as given, with no CoverUrl.build, placeholder or size override.
     */
    public static void setCover(ImageView view, Uri uri) {
        if (view == null) {
            return;
        }
        Activity activity = getRealActivity(view);

        // Glide.with throws for a destroyed Activity, so a finishing or destroyed host skips the
        // load and the view keeps whatever it already showed.
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        // Clearing first cancels the earlier request bound to this view, so a slow older load
        // cannot overwrite the new image afterwards.
        Glide.with(activity)
                .clear(view);
        Glide.with(activity)
                .load(uri)
                .into(view);

        setMourn(view);

    }

    public static void setCover(ImageView view, String cover, int placeholder) {
        if (view == null) {
            return;
        }
        Activity activity = getRealActivity(view);

        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        Glide.with(activity)
                .clear(view);
        // Only a positive resource id is used as placeholder and error image; with 0 or a negative
        // id, a failed load shows no fallback image.
        if (placeholder > 0) {
            // SIZE_ORIGINAL on both sides decodes the image at its full source size rather than at
            // the view's measured size.
            Glide.with(activity)
                    .load(CoverUrl.build(cover))
                    .apply(new RequestOptions()
                            .override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                            .error(placeholder)
                            .placeholder(placeholder))
                    .into(view);
        } else {
            Glide.with(activity)
                    .load(CoverUrl.build(cover))
                    .apply(new RequestOptions()
                            .override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL))
                    .into(view);
        }

        setMourn(view);

    }

    /**
     * Unlike setCover, an empty cover returns before anything is cleared, so the previous image
     * stays in the view.
     */
    public static void setCoverCircleRadius(ImageView view, String cover, int radius) {
        if (view == null || TextUtils.isEmpty(cover)) {
            return;
        }
        Activity activity = getRealActivity(view);

        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        Glide.with(activity)
                .clear(view);
        // RoundedCorners rounds only the decoded bitmap by radius pixels; the default book
        // placeholder and error image are shown unrounded.
        Glide.with(activity).load(CoverUrl.build(cover)).apply(RequestOptions
                .bitmapTransform(new RoundedCorners(radius)))
                .placeholder(R.mipmap.defualt_book).error(R.mipmap.defualt_book).into(view);

        setMourn(view);

    }

    /**
     * Same as the three-argument version except that the caller's placeholder id goes to Glide
     * without the positive check used in setCover.
     */
    public static void setCoverCircleRadius(ImageView view, String cover, int placeholder, int radius) {
        if (view == null || TextUtils.isEmpty(cover)) {
            return;
        }
        Activity activity = getRealActivity(view);

        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        Glide.with(activity)
                .clear(view);
        Glide.with(activity).load(CoverUrl.build(cover)).apply(RequestOptions
                .bitmapTransform(new RoundedCorners(radius)))
                .placeholder(placeholder).error(placeholder).into(view);

        setMourn(view);

    }


    public static void setBookCover(ImageView view, String cover, boolean useMemoryCache, boolean instantAnim) {
        if (view == null) {
            return;
        }
        Activity activity = getRealActivity(view);

        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        // An empty cover shows the default book image at once and returns, skipping setMourn.
        if (TextUtils.isEmpty(cover)) {
            view.setImageDrawable(ContextCompat.getDrawable(activity, R.mipmap.defualt_book));
            return;
        } else {
            try {
                RequestOptions options = new RequestOptions();
                // With useMemoryCache false, both the memory cache and the disk cache are
                // bypassed, so each call fetches and decodes the cover again.
                if (!useMemoryCache) {
                    options.skipMemoryCache(true);
                    options.diskCacheStrategy(DiskCacheStrategy.NONE);
                }

                Glide.with(activity)
                        .clear(view);
                // instantAnim selects the branch without a cross-fade. Both branches otherwise use
                // RGB_565 decoding, the default book placeholder and an override of the view's
                // width and height as read at call time.
                if (instantAnim) {
                    Glide.with(activity)
                            .asBitmap()
                            .format(DecodeFormat.PREFER_RGB_565)
                            .load(CoverUrl.build(cover))
                            .apply(options)
                            .placeholder(R.mipmap.defualt_book)
                            .error(R.mipmap.defualt_book)
                            .override(view.getWidth(), view.getHeight())
                            .into(view);
                    // Applies the filter and returns here, so the setMourn call after the try
                    // block does not run a second time.
                    setMourn(view);
                    return;
                } else {
                    Glide.with(activity)
                            .asBitmap()
                            .format(DecodeFormat.PREFER_RGB_565)
                            .load(CoverUrl.build(cover))
                            .apply(options)
                            .transition(BitmapTransitionOptions.withCrossFade())
                            .placeholder(R.mipmap.defualt_book)
                            .error(R.mipmap.defualt_book)
                            .override(view.getWidth(), view.getHeight()).into(view);

                }
            } catch (Throwable throwable) {
                // A failure while building or starting the request is only printed, and the method
                // still goes on to setMourn.
                throwable.printStackTrace();


            }
        }
        setMourn(view);

    }

    /**
     * Passes instantAnim as false, so covers loaded this way always cross-fade.
     */
    @SuppressLint("CheckResult")
    public static void setBookCover(ImageView view, String cover, boolean useMemoryCache) {
        setBookCover(view, cover, useMemoryCache, false);
    }

    /**
     * The cover is recorded before any check, so a null view or an empty string is still saved
     * while fewer than three entries are held.
     */
    public static void setBookCover(ImageView view, String cover) {
        saveCover(cover);
        if (view == null) {
            return;
        }
        Activity activity = getRealActivity(view);

        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        if (TextUtils.isEmpty(cover)) {
            view.setImageDrawable(ContextCompat.getDrawable(activity, R.mipmap.defualt_book));
            return;
        }
        try {

            Glide.with(activity)
                    .clear(view);
            // Same request as the four-argument overload with caching left on and a cross-fade
            // transition.
            Glide.with(activity)
                    .asBitmap()
                    .format(DecodeFormat.PREFER_RGB_565)
                    .load(CoverUrl.build(cover))
                    .apply(new RequestOptions())
                    .transition(BitmapTransitionOptions.withCrossFade())
                    .placeholder(R.mipmap.defualt_book)
                    .error(R.mipmap.defualt_book)
                    .override(view.getWidth(), view.getHeight())
                    .into(view);
        } catch (Throwable throwable) {
            throwable.printStackTrace();

        }
        setMourn(view);

    }

    /**
     * Loads the string as given, without CoverUrl.build, and bypasses both caches. The placeholder
     * and error image are the banner image rather than the book image, and an empty cover returns
     * with the view untouched.
     */
    public static void setFileCover(ImageView view, String cover) {

        if (view == null || TextUtils.isEmpty(cover)) {
            return;
        }
        Activity activity = getRealActivity(view);

        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        try {

            Glide.with(activity)
                    .clear(view);
            Glide.with(activity)
                    .load(cover)
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .placeholder(R.mipmap.defualt_banner)
                    .error(R.mipmap.defualt_banner)
                    .override(view.getWidth(), view.getHeight())
                    .into(view);
        } catch (Throwable throwable) {
            throwable.printStackTrace();

        }
        setMourn(view);

    }

    public static void setBookCover(ImageView view, String url, final float radius) {
        if (view == null) {
            return;
        }
        Activity activity = getRealActivity(view);

        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }

        // An empty url shows the default book image and returns without calling setMourn.
        if (TextUtils.isEmpty(url)) {
            view.setImageDrawable(ContextCompat.getDrawable(activity, R.mipmap.defualt_book));
            return;
        } else {
            try {

                Glide.with(activity)
                        .clear(view);
                // FloatRadiusTransform receives the float radius as passed and is the only
                // transform applied to the bitmap; the placeholder and error images are not
                // transformed.
                Glide.with(activity)
                        .asBitmap()
                        .format(DecodeFormat.PREFER_RGB_565)
                        .load(CoverUrl.build(url))
                        .apply(RequestOptions.bitmapTransform(new FloatRadiusTransform(radius)))
                        .transition(BitmapTransitionOptions.withCrossFade())
                        .placeholder(R.mipmap.defualt_book)
                        .error(R.mipmap.defualt_book)
                        .override(view.getWidth(), view.getHeight())
                        .into(view);
            } catch (Throwable throwable) {
                throwable.printStackTrace();

            }
        }
        setMourn(view);

    }

    /**
     * The filter is cleared first, so a view styled while the flag was on returns to full color
     * once PluginRely.isOpenMourn() returns false.
     */
    public static void setMourn(ImageView view) {
        view.setColorFilter(null);
        if (PluginRely.isOpenMourn()) {
            //将ImageView设置为黑白
            ColorMatrix cm = new ColorMatrix();
            // With saturation 0 the matrix maps each pixel to its luminance, so the image is drawn
            // in grayscale.
            cm.setSaturation(0); //设置饱和度
            //设置ImageView的滤镜
            view.setColorFilter(new ColorMatrixColorFilter(cm));
        }
    }

    /**
     * GIF requests are bound to MetaApplication rather than the Activity, so they are not paused
     * or cancelled with the Activity's lifecycle; the Activity check only decides whether to
     * start. There is no setMourn here, so any earlier filter on the view stays.
     */
    public static void setCoverGif(ImageView view, int resId) {

        if (view == null) {
            return;
        }
        Activity activity = getRealActivity(view);

        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        Glide.with(MetaApplication.getInstance())
                .clear(view);

        Glide.with(MetaApplication.getInstance())
                .asGif()
                .load(resId)
                .into(view);


    }

    public static void setCoverPluginGif(ImageView view, int resId) {
        if (view == null) {
            return;
        }
        Activity activity = getRealActivity(view);

        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        Glide.with(MetaApplication.getInstance())
                .clear(view);
        Resources pluginResources = activity.getApplicationContext()
                .getResources();
        final String packageName = pluginResources.getResourcePackageName(resId);
        final String typeName = pluginResources.getResourceTypeName(resId);
        final String entryName = pluginResources.getResourceEntryName(resId);
        Uri uri = Uri.parse("content://" + PluginContentProvider.AUTHORITY + "/" + packageName + "/" + typeName + "/" + entryName);

        Glide.with(MetaApplication.getInstance())
                .asGif()
                .load(uri)
                .into(view);


    }

    /**
     * Follows getBaseContext through nested ContextWrappers until an Activity is found. It returns
     * null when the chain reaches a context that is not a ContextWrapper, such as the base of a
     * view inflated with the application context.
     */
    public static Activity getRealActivity(View view) {
        Context context = view.getContext();
        if (context == null) {
            return null;
        }
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;

    }

    /**
     * An empty cover returns with the view untouched. The result goes into a CoverViewTarget
     * wrapping the view, with the decode format from GlideListenerAdapter.defaultFormat and the
     * transition from CrossFadeTransitionFactory; this method does not call setMourn.
     */
    public static void setCover(final CoverView view, String cover) {
        if (view == null) {
            return;
        }
        if (TextUtils.isEmpty(cover)) {
            return;
        }
        Activity activity = getRealActivity(view);

        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        Glide.with(activity)
                .clear(view);
        Glide.with(activity)
                .load(CoverUrl.build(cover))
                .placeholder(R.mipmap.defualt_book)
                .error(R.mipmap.defualt_book)
                .format(GlideListenerAdapter.defaultFormat())
                .transition(CrossFadeTransitionFactory.create())
                .into(new CoverViewTarget(view));
    }

    /**
     * CircleCrop applies only to the loaded bitmap; the default_head placeholder and error image
     * are drawn uncropped. A null or empty cover is still passed to CoverUrl.build.
     */
    public static void setCoverCircle(final ImageView view, String cover) {
        if (view == null) {
            return;
        }
        Activity activity = getRealActivity(view);

        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        Glide.with(activity)
                .clear(view);
        Glide.with(activity).load(CoverUrl.build(cover))
                .placeholder(R.mipmap.default_head).error(R.mipmap.default_head)
                .apply(RequestOptions.bitmapTransform(new CircleCrop())).into(view);
        setMourn(view);

    }

    public static void setBookCover(final ImageView view, Bitmap bitmap) {
        // A recycled bitmap is rejected up front because drawing it would throw.
        if (view == null || bitmap == null || bitmap.isRecycled()) {
            return;
        }
        Activity activity = getRealActivity(view);

        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        try {

            Glide.with(activity)
                    .clear(view);
            // Loads an in-memory Bitmap through the same RGB_565, cross-fade and view-size
            // settings as the URL overloads.
            Glide.with(activity)
                    .asBitmap()
                    .format(DecodeFormat.PREFER_RGB_565)
                    .load(bitmap)
                    .apply(new RequestOptions())
                    .transition(BitmapTransitionOptions.withCrossFade())
                    .placeholder(R.mipmap.defualt_book)
                    .error(R.mipmap.defualt_book)
                    .override(view.getWidth(), view.getHeight())
                    .into(view);
        } catch (Throwable throwable) {
            throwable.printStackTrace();

        }
        setMourn(view);

    }

    /**
     * The Drawable serves as both placeholder and error image; with null there is no fallback
     * image. No size override is set, so Glide sizes the request to the view.
     */
    public static void setCover(ImageView view, String cover, Drawable placeholder) {
        if (view == null) {
            return;
        }
        Activity activity = getRealActivity(view);

        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        Glide.with(activity)
                .clear(view);
        if (placeholder != null) {
            Glide.with(activity)
                    .load(CoverUrl.build(cover))
                    .placeholder(placeholder)
                    .error(placeholder)
                    .into(view);
        } else {
            Glide.with(activity)
                    .load(CoverUrl.build(cover))
                    .into(view);
        }
        setMourn(view);

    }

}
