/*
 * Writes request-trace lines through Logger, at info level on success and error level on failure.
 * It also copies a throwable's message and class name into a JSON object.
 */
package z2;

import com.selmero.reader.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 请求追踪日志
 */
public class NetTrace {
    private static final String TAG = "网络追踪";

    public static void log(String trace, boolean success, String msg) {
        if (success) {
            Logger.I(TAG, trace + " " + msg);
        } else {
            Logger.E(TAG, trace + " " + msg);
        }
    }

    /**
     * 把异常写入 json 的 error_detail(信息)与 error_name(类型)
     */
    public static void fillError(Throwable e, JSONObject json) {
        try {
            // String.valueOf turns a null message into the text "null", so the key is still
            // written.
            json.put("error_detail", String.valueOf(e.getMessage()));
            json.put("error_name", e.getClass().getName());
        } catch (JSONException ignored) {
        }
    }
}
