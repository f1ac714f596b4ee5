package callback;

import android.webkit.ValueCallback;

/**
 * evaluateJavascript 的结果回调，lambda 需强转为此类型
 */
public interface JsResultCallback<T> extends ValueCallback<T> {
}
