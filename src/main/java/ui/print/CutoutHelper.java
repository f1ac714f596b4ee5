/*
 * Sets a window's display-cutout mode; does nothing below Android P.
 */
package ui.print;

import android.os.Build;
import android.view.WindowManager;

/**
 * 刘海屏显示模式（Android P 及以上）
 */
public class CutoutHelper {

    public static void setCutoutMode(WindowManager.LayoutParams params, int mode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            params.layoutInDisplayCutoutMode = mode;
        }
    }
}
