package wechat;

import android.content.Context;

import com.selmero.reader.app.APP;
import com.selmero.reader.interfaces.IReaderBookPayListener;
import com.selmero.reader.util.Logger;

/**
 * Stand-in for the WeChat sign-in and pay service (WeChat SDK + WeChat app), which can't be reached
 * here. It answers that WeChat is not available: sign-in returns no code, and pay always reports
 * unpaid.
 */
public class WxHelper {
    public static final String NOT_AVAILABLE = "微信不可用";
    public static String appId = "";

    protected final Context context;

    public WxHelper(Context context) {
        this.context = context;
    }

    public Task authorizationTask() {
        return new Task();
    }

    public void pay(String orderId, String packageId, IReaderBookPayListener listener) {
        Logger.I("WxHelper", "pay " + orderId + "," + packageId + ": " + NOT_AVAILABLE);
        if (listener != null) {
            listener.payResult(false, NOT_AVAILABLE);
        }
    }

    /**
     * The sign-in request: it only tells the user that WeChat is not available.
     */
    public static class Task {
        public void execute() {
            Logger.I("WxHelper", "authorization: " + NOT_AVAILABLE);
            APP.showToast(NOT_AVAILABLE);
        }
    }
}
