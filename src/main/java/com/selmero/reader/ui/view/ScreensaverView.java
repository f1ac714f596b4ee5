/*
 * Draws a full-screen screensaver slideshow that slides each image in from the right. Any key, or
 * a touch press, closes the host activity. Images come from the on-device screensaver folder, or
 * from its v-numbered subfolder when ssv is above 0; if no files are found it falls back to
 * bundled resource images. A background HandlerThread starts each slide after the configured
 * interval and preloads the next bitmap. On the UI thread, computeScroll advances the offset,
 * swaps the bitmaps when the slide ends and schedules the next slide. Bitmaps are scaled to fit
 * the screen and shared through BitmapCache, and every scheduled slide also sends a config request
 * to the server.
 */
package com.selmero.reader.ui.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.Scroller;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSON;
import com.selmero.reader.app.PathHelper;
import com.selmero.reader.data.SmallDataManager;
import com.selmero.reader.global.net.Fetcher;
import com.selmero.reader.global.net.HttpHandler;
import com.selmero.reader.global.net.model.CacheMode;
import com.selmero.reader.global.net.path.UrlManager;
import com.selmero.reader.model.bean.NetInfo;
import com.selmero.reader.model.bean.ScreensaverServiceInfo;
import com.selmero.reader.resources.R;
import com.selmero.reader.ui.widget.Quote;
import com.selmero.reader.util.Device;
import com.selmero.reader.util.Logger;
import com.selmero.reader.util.ThreadUtils;

import cache.BitmapCache;

import java.io.File;

/**
 * 屏保界面
 */
public class ScreensaverView extends View {

    public Scroller scroller;// 滚动效果
    public final Matrix matrix = new Matrix();
    public Bitmap currentBitmap, nextBitmap;
    public Handler handler;
    /**
     * Pixels the current image has moved left. At 0 no transition is running and onDraw skips the
     * next image.
     */
    public int scrollOffset = 0;//滚动量
    public int currentIndex = 0; // 当前显示的图片索引
    /**
     * Stays -1 when there is at most one image, because no slide is ever scheduled then.
     */
    public int nextIndex = -1; // 正在加载的图片索引

    /**
     * Read from ssit in seconds and converted to milliseconds, so the default of 5 gives 5000.
     */
    public int intervalMillis;// 图片切换间隔，默认5秒
    public float screenWidth,screenHeight;// 屏幕宽高
    public final int[] resourceIds = Quote.screensaver();
    /**
     * Null when the folder is missing; otherwise holds only png, jpg, jpeg and webp files. Either
     * null or empty makes every lookup use resourceIds instead.
     */
    public File[] imageFiles = null;

    public ScreensaverView(Context context) {
        super(context);
        init(context);
    }

    public final void init(Context context) {

        //设置资源图片背景
        setBackgroundColor(getResources().getColor(R.color.app_theme_color));

        // Message 2 decodes on this thread, which keeps decoding off the UI thread; release quits
        // this looper.
        HandlerThread serverThread = new HandlerThread("t_screensaver");
        serverThread.start();

        handler = new Handler(serverThread.getLooper()) {
            @Override
            public void handleMessage(@NonNull Message msg) {
                // Message 1 starts a 1000 ms linear scroll across one screen width and asks for a
                // redraw. Message 2 decodes the next bitmap only if it is not loaded yet.
                if (msg.what == 1) {
                    scroller.startScroll(0, 0, (int) screenWidth, 0, 1000);
                    postInvalidate();
                }
                if (msg.what==2){
                    if (nextBitmap==null){
                        nextBitmap=getBitmapAt(nextIndex);
                    }
                }
            }
        };

        scroller = new Scroller(context,new LinearInterpolator());

        //资源图片展示时间
        intervalMillis = SmallDataManager.getInstance().getInt("ssit", 5) * 1000;

        // 确定屏保资源目录
        int ssv = SmallDataManager.getInstance().getInt("ssv", 0);//初始值给0
        String screensaverPath = PathHelper.getScreensaverPath();
        // A positive ssv selects a versioned subfolder; for example ssv 3 gives the screensaver
        // path plus /v3. Any value of 0 or below keeps the base folder.
        if (ssv > 0) {
            screensaverPath = PathHelper.getScreensaverPath() + "/v" + ssv;
        }

        //获取屏保文件夹中的资源目录
        File folder = new File(screensaverPath);

        if (folder.isDirectory()){
            imageFiles=folder.listFiles(file -> file.getName().endsWith(".png") || file.getName().endsWith(".jpg") || file.getName().endsWith(".jpeg") || file.getName().endsWith(".webp"));
        }

        //初始化
        currentIndex = 0;
        // A next index is prepared only when there are two or more images.
        if (getImageCount() > 1) {
            nextIndex = computeNextIndex();
        }
        //得到实际屏幕宽高，包括虚拟按键
        screenWidth = Device.DisplayRealWidth();
        // The real screen size must be known before the first bitmap is decoded just below,
        // because decoding scales to it.
        screenHeight = Device.DisplayRealHeight();

        // With no image at all there is nothing to show but the background.
        currentBitmap = getImageCount() > 0 ? getBitmapAt(currentIndex) : null;
    }

    /**
     * Wraps after the last image: with 3 images and currentIndex 2, index 3 exceeds 2 and becomes
     * 0.
     */
    public final int computeNextIndex() {//计算给下一张图使用
        int index = currentIndex + 1;
        if (index > getImageCount() - 1) {
            index = 0;//循环结束，老索引则直接归零
        }
        return index;
    }

    // 关闭屏保界面
    public final void finishActivity() {
        ((Activity) getContext()).finish();
    }

    /**
     * Nothing animates until this is called; with one image or none it returns at once.
     */
    public void startSlideshow() {
        scheduleNextSlide();
    }

    @Override
    public void computeScroll() {
        // While the scroller runs, its x value is copied into scrollOffset and the view redraws.
        // When x reaches the final value (one screen width), the next image becomes current, both
        // indices advance and the next slide is scheduled, which keeps the slideshow going.
        if (scroller.computeScrollOffset()) {
            scrollOffset = scroller.getCurrX();
            Logger.I("测试动画编制","value0="+scrollOffset);
            invalidate();

            //滚动到终点
            if (scrollOffset == scroller.getFinalX()) {
                //终止动画
                scroller.abortAnimation();
                //0偏移
                scrollOffset = 0;
                currentBitmap = nextBitmap;
                nextBitmap = null;
                currentIndex = nextIndex;
                nextIndex = computeNextIndex();
                scheduleNextSlide();
            }
        }
    }

    /**
     * Replaces any pending slide start with one due after intervalMillis. It asks the worker to
     * preload the next bitmap at once and starts a server config request on every call.
     */
    public final void scheduleNextSlide() {
        if (getImageCount() <= 1) {//无轮播
            return;
        }
        handler.removeMessages(1);
        handler.sendEmptyMessageDelayed(1, intervalMillis);
        handler.removeMessages(2);
        handler.sendEmptyMessage(2);
        fetchScreensaverConfig();
    }

    //资源数量
    public final int getImageCount() {
        // Files take priority as soon as at least one matched. getBitmapAt uses the same rule, so
        // an index always refers to the same source.
        if (imageFiles != null && imageFiles.length > 0) {
            return imageFiles.length;
        } else {
            return resourceIds.length;
        }
    }

    /**
     * quitSafely still handles messages that are already due but drops delayed ones. The bitmaps
     * are only dereferenced, not recycled.
     */
    public final void release() {
        if (scroller.computeScrollOffset()) {
            scroller.abortAnimation();
            scroller = null;
        }
        handler.removeMessages(1);
        handler.removeCallbacksAndMessages(null);
        handler.getLooper().quitSafely();
        scrollOffset = 0;
        currentBitmap=null;
        nextBitmap = null;
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        release();
    }

    @Override
    public void onDraw(Canvas canvas) {

        //绘制当前图片的滚动偏移量
        if (currentBitmap != null&&!currentBitmap.isRecycled()) {
            // Centers each bitmap on the real screen size; the current one is shifted left by
            // scrollOffset and the next one starts one width further right. For example, with
            // width 1080, a 1080-wide image and offset 540, the current image is drawn at x=-540
            // and the next at x=540, meeting edge to edge.
            float translateY = (screenHeight - currentBitmap.getHeight()) / 2f;
            float translateX = (screenWidth - currentBitmap.getWidth()) / 2f + (-scrollOffset);
            matrix.setTranslate(translateX, translateY);
            canvas.drawBitmap(currentBitmap, matrix, null);
        }

        //绘制下一张图片
        if (scrollOffset != 0 && nextBitmap != null&&!nextBitmap.isRecycled()) {
            float translateY = (screenHeight - nextBitmap.getHeight()) / 2f;
            float translateX = (screenWidth - nextBitmap.getWidth()) / 2f + (screenWidth - scrollOffset);
            matrix.setTranslate(translateX, translateY);
            canvas.drawBitmap(nextBitmap, matrix, null);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {//按任意键关闭屏保
        finishActivity();
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        finishActivity();
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Only ACTION_DOWN finishes the host; the event is passed on to super in both branches.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            finishActivity();
            return super.dispatchTouchEvent(event);
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * 从服务器获取最新屏保资源
     */
    public static void fetchScreensaverConfig() {

        // Runs on a pool thread as a synchronous, network-only request that sends the stored sssk
        // sync key, defaulting to "0". The response is parsed with ScreensaverInfoParser and
        // handed to ScreensaverFetchListener. Because the method is static, it keeps no reference
        // to the view.
        ThreadUtils.getStartThreadPool().execute(() -> {
            Fetcher<NetInfo<ScreensaverServiceInfo>> fetcher;
            fetcher = new Fetcher.Build<NetInfo<ScreensaverServiceInfo>>()
                    .setCacheType(CacheMode.NET_ONLY)// 每次都从服务器获取最新数据
                    .setSync(true)// 同步请求
                    .setParams("synckey", SmallDataManager.getInstance().getString("sssk", "0"))
                    .setOnFetchListener(new ScreensaverFetchListener())
                    .build(data -> JSON.parseObject(data, new ScreensaverInfoParser()))
            ;

            fetcher.fetch(UrlManager.getBasePath() + "/api/front/devices/screen/saver");
        });
    }

    //获取资源
    public final Bitmap getBitmapAt(int index) {
        // The cache key is the file's absolute path, or the resource id as text. A cached bitmap
        // that is not recycled is returned as it is; otherwise the image is decoded and, if
        // decoding gave a bitmap, cached under the same key. index must be below getImageCount.
        Bitmap bitmap = null;
        String key;

        if (imageFiles != null && imageFiles.length > 0) {
            File file = imageFiles[index];
            key = file.getAbsolutePath();
            //解码复用
            bitmap = BitmapCache.getInstance().get(key);

            //缓存可用则直接返回
            if (bitmap != null && !bitmap.isRecycled()) {
                return bitmap;
            }
            Logger.I("保存测试屏保", "没有找到缓存中：key="+key);

            bitmap = decodeFileBitmap(key,file);
        } else {
            int resId = resourceIds[index];
            key = String.valueOf(resId);
            //解码复用
            bitmap = BitmapCache.getInstance().get(key);

            //缓存可用则直接返回
            if (bitmap != null && !bitmap.isRecycled()) {
                return bitmap;
            }
            Logger.I("保存测试屏保", "没有找到缓存中：key="+key);
            //解码图片
            bitmap =decodeResourceBitmap(key,resId);
        }

        if(bitmap != null){
            //存储缓存
            BitmapCache.getInstance().put(key, bitmap);
        }

        return bitmap;
    }
    public static void fetchFileToPath(String uri,String path) {
        // Marking the handler sync makes the file request run on the calling thread, writing to
        // path.
        HttpHandler httpHandler = new HttpHandler();
        httpHandler.sync = true;
        httpHandler.sendRequestForFile(uri,path);
    }
    public static void downloadFile(String uri,String path) {
        fetchFileToPath(uri,path);
    }

    public final Bitmap decodeResourceBitmap(String key,int resId) {
        // A bounds-only pass reads the size first. inDensity is then set against inTargetDensity,
        // so the decoder scales by inTargetDensity/inDensity and the image fits inside the screen
        // with its aspect ratio kept.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(getResources(), resId,options);

        // 如果图片尺寸超出屏幕尺寸，计算压缩比例
        if (options.outWidth > screenWidth || options.outHeight > screenHeight) {
            options.inScaled = true;
            float scaleX = options.outWidth / screenWidth;
            float scaleY = options.outHeight / screenHeight;
            float scale = Math.max(scaleX, scaleY);
            options.inDensity = (int) (options.inTargetDensity * scale);
        }

        // 如果图片尺寸小于屏幕尺寸，计算放大比例
        if (options.outWidth < screenWidth && options.outHeight < screenHeight) {
            options.inScaled = true;
            float scaleX = screenWidth / options.outWidth;
            float scaleY = screenHeight / options.outHeight;
            float scale = Math.min(scaleX, scaleY);
            options.inDensity = (int) (options.inTargetDensity / scale);
        }

        //图片复用尝试
        int upWidth = (int) (options.outWidth  * ((float) options.inTargetDensity / options.inDensity));
        int upHeight = (int) (options.outHeight  * ((float) options.inTargetDensity / options.inDensity));
        Bitmap reusedBitmap =  BitmapCache.getInstance().getReusable(upWidth,upHeight);

        if(reusedBitmap != null){
            Logger.I("保存测试屏保","找到回收缓存：bmp="+reusedBitmap.hashCode()+","+key+"使用");
        }

        options.inMutable = true;
        options.inBitmap = reusedBitmap;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(getResources(), resId,options);
    }
    public final Bitmap decodeFileBitmap(String key,File file) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(),options);

        // A target density of 0 would make every scaled size 0, so the screen's densityDpi is used
        // instead.
        if (options.inTargetDensity == 0) {
            options.inTargetDensity  = getResources().getConfiguration().densityDpi;
        }

        // 如果图片尺寸超出屏幕尺寸，计算压缩比例
        if (options.outWidth > screenWidth || options.outHeight > screenHeight) {
            options.inScaled = true;
            float scaleX = options.outWidth / screenWidth;
            float scaleY = options.outHeight / screenHeight;
            float scale = Math.max(scaleX, scaleY);
            options.inDensity = (int) (options.inTargetDensity * scale);
        }

        // 如果图片尺寸小于屏幕尺寸，计算放大比例
        if (options.outWidth < screenWidth && options.outHeight < screenHeight) {
            options.inScaled = true;
            float scaleX = screenWidth / options.outWidth;
            float scaleY = screenHeight / options.outHeight;
            float scale = Math.min(scaleX, scaleY);
            options.inDensity = (int) (options.inTargetDensity / scale);
        }

        // 未计算出缩放密度时按原尺寸处理
        if (options.inDensity == 0) {
            options.inDensity = options.inTargetDensity;
        }

        //图片复用尝试
        int upWidth = (int) (options.outWidth  * ((float) options.inTargetDensity / options.inDensity));
        int upHeight = (int) (options.outHeight  * ((float) options.inTargetDensity / options.inDensity));
        Bitmap reusedBitmap =  BitmapCache.getInstance().getReusable(upWidth,upHeight);

        if(reusedBitmap != null){
            Logger.I("保存测试屏保","找到回收缓存：bmp="+reusedBitmap.hashCode()+","+key+"使用");
        }

        options.inMutable = true;
        options.inBitmap = reusedBitmap;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(file.getAbsolutePath(),options);
    }
}
