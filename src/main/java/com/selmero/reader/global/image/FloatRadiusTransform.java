/*
 * A Glide bitmap transformation that centre-crops to the requested size, then draws the crop as a
 * rounded rectangle with a float corner radius in pixels onto a fresh ARGB_8888 bitmap from the
 * pool. equals, hashCode and updateDiskCacheKey depend only on the radius, so Glide treats
 * transforms with the same radius as one for memory and disk caching.
 */
package com.selmero.reader.global.image;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * Centre-crops to the target size and rounds the corners with a float radius in pixels.
 */
public class FloatRadiusTransform extends BitmapTransformation {

    private static final String ID = "com.selmero.reader.global.image.FloatRadiusTransform";
    private static final byte[] ID_BYTES = ID.getBytes(Charset.forName("UTF-8"));

    private final float mRadius;

    public FloatRadiusTransform(float radius) {
        mRadius = radius;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        Bitmap cropped = TransformationUtils.centerCrop(pool, toTransform, outWidth, outHeight);
        int width = cropped.getWidth();
        int height = cropped.getHeight();
        // ARGB_8888 with alpha switched on keeps the cut corners transparent even when the source
        // has no alpha, e.g. an RGB_565 cover.
        Bitmap result = pool.get(width, height, Bitmap.Config.ARGB_8888);
        result.setHasAlpha(true);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The CLAMP shader maps the crop 1:1 onto the result because both have the same width and
        // height.
        paint.setShader(new BitmapShader(cropped, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        Canvas canvas = new Canvas(result);
        canvas.drawRoundRect(new RectF(0, 0, width, height), mRadius, mRadius, paint);
        canvas.setBitmap(null);
        // The crop goes back to the pool only when centerCrop made a new bitmap; when the source
        // already had the target size, the crop is the input itself, which stays with Glide.
        if (cropped != toTransform)
            pool.put(cropped);
        return result;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof FloatRadiusTransform && ((FloatRadiusTransform) o).mRadius == mRadius;
    }

    @Override
    public int hashCode() {
        return ID.hashCode() * 31 + Float.floatToIntBits(mRadius);
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update(ID_BYTES);
        messageDigest.update(ByteBuffer.allocate(4).putFloat(mRadius).array());
    }
}
