/*
 * Shows one short toast at a time. show, showSpanned and showRes drop empty text. showText moves
 * the work to the main thread if needed, cancels the previous toast held in the static field, and
 * then shows the new one.
 */
package toast;

import android.os.Looper;
import android.text.Spanned;
import android.text.TextUtils;
import android.widget.Toast;

import com.selmero.reader.app.APP;

/**
 * 应用唯一的 toast 出口（消息 2/20/21），新的提示会替换还在显示的旧提示
 */
public class ToastUtil {

    /**
     * Last toast shown, kept so the next call can cancel it first.
     */
    private static Toast toast;

    public static void show(String msg) {
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        showText(msg);
    }

    public static void showSpanned(Spanned spanned) {
        if (spanned == null || spanned.length() == 0) {
            return;
        }
        showText(spanned);
    }

    public static void showRes(int resId) {
        show(APP.getContext().getString(resId));
    }

    private static void showText(CharSequence text) {
        // When called from another thread, the same text is re-posted to the main looper and this
        // call returns.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            APP.getMainHandler().post(() -> showText(text));
            return;
        }
        if (toast != null) {
            toast.cancel();
        }
        toast = Toast.makeText(APP.getContext(), text, Toast.LENGTH_SHORT);
        toast.show();
    }
}
