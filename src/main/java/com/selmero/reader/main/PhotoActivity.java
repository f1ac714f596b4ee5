/*
 * Shows either a screensaver slideshow or a single full-screen image, chosen by the intent's
 * "type" extra. In image mode the bitmap held by APP takes precedence over the href URL. onDestroy
 * then clears that bitmap so a later image page does not reuse it. Screensaver mode never reads or
 * clears the bitmap.
 */
package com.selmero.reader.main;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.selmero.reader.app.APP;
import com.selmero.reader.mvp.BaseActivity;
import com.selmero.reader.ui.view.ScreensaverView;

/**
 * 图片页：type 为 1 时是屏保（ScreensaverView，按键或触摸关闭）；
 * 否则全屏显示一张图片（PluginRely.setPhotoBitmap 设的图，或 href 的图片地址），点击关闭
 */
public class PhotoActivity extends BaseActivity<Object> {
    public static final int TYPE_SCREENSAVER = 1;
    public ScreensaverView screensaverView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        configWindowChanged();
        super.onCreate(savedInstanceState);
        enterFullScreen();
        if (getIntent().getIntExtra("type", 0) == TYPE_SCREENSAVER) {
            screensaverView = new ScreensaverView(this);
            screensaverView.setFocusable(true);
            screensaverView.setFocusableInTouchMode(true);
            setContentView(screensaverView);
            screensaverView.requestFocus();
            screensaverView.startSlideshow();
            return;
        }
        ImageView imageView = new ImageView(this);
        imageView.setBackgroundColor(Color.BLACK);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setOnClickListener(v -> finish());
        setContentView(imageView);
        String href = getIntent().getStringExtra("href");
        // With neither a bitmap nor a non-empty href, the view stays black.
        if (APP.getBitmap() != null) {
            imageView.setImageBitmap(APP.getBitmap());
        } else if (!TextUtils.isEmpty(href)) {
            Glide.with(this).load(href).into(imageView);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the screensaver closes on touch, and only when the finger lifts. Image mode closes
        // through the view's click listener instead.
        if (screensaverView != null && event.getAction() == MotionEvent.ACTION_UP) {
            finish();
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only image mode used APP's bitmap, so only image mode clears it. The screensaver leaves
        // any bitmap set elsewhere in place.
        if (screensaverView == null) {
            APP.setBitmap(null);
        }
    }
}
