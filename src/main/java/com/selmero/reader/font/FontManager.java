/*
 * Loads the icon font from assets on first request and scans the font directory in the background
 * for .ttf and .otf files, keeping each loaded Typeface in a concurrent map keyed by file name.
 * The icon font uses double-checked locking on a volatile field. A failed load returns
 * Typeface.DEFAULT without caching it, so the next call tries again.
 */
package com.selmero.reader.font;

import android.content.res.Resources;
import android.graphics.Typeface;

import com.selmero.reader.app.PathHelper;
import com.selmero.reader.util.Logger;
import com.selmero.reader.util.ThreadUtils;

import java.io.File;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 图标字体（assets/fonts/iconfont.ttf）与字体目录里的阅读字体
 */
public class FontManager {

    public static final String ICON_FONT_ASSET = "fonts/iconfont.ttf";

    private static volatile Typeface iconTypeface;
    /**
     * Keyed by bare file name, so a name loaded once is skipped on later scans even if the file
     * has changed.
     */
    private static final Map<String, Typeface> fonts = new ConcurrentHashMap<>();

    public static Typeface getIconTypeface(Resources resources) {
        if (iconTypeface == null) {
            synchronized (FontManager.class) {
                if (iconTypeface == null) {
                    try {
                        iconTypeface = Typeface.createFromAsset(resources.getAssets(), ICON_FONT_ASSET);
                    } catch (Throwable e) {
                        Logger.E("FontManager", "图标字体加载失败：" + e);
                        return Typeface.DEFAULT;
                    }
                }
            }
        }
        return iconTypeface;
    }

    /**
     * 登录后在后台加载字体目录（PathHelper.getFontDirs）中的 ttf/otf 字体
     */
    public static void requestTypeface() {
        ThreadUtils.getStartThreadPool().execute(() -> {
            // listFiles returns null when the directory is missing or unreadable, and the scan
            // then ends quietly.
            File[] files = new File(PathHelper.getFontDirs()).listFiles();
            if (files == null) {
                return;
            }
            for (File file : files) {
                String name = file.getName();
                String lower = name.toLowerCase(Locale.ROOT);
                // The extension test ignores case, e.g. "Song.TTF" passes; directories and other
                // files are skipped.
                if (!file.isFile() || !(lower.endsWith(".ttf") || lower.endsWith(".otf")) || fonts.containsKey(name)) {
                    continue;
                }
                try {
                    fonts.put(name, Typeface.createFromFile(file));
                } catch (Throwable e) {
                    Logger.E("FontManager", "字体加载失败：" + name + "," + e);
                }
            }
            Logger.I("FontManager", "已加载字体数：" + fonts.size());
        });
    }
}
