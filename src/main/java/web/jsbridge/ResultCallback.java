/*
 * Callback contract receiving a MetaWebView, an integer code and a payload object.
 */
package web.jsbridge;

import com.selmero.reader.web.view.MetaWebView;

/**
 * H5调用原生获取结果后，H5回调
 */

public interface ResultCallback {

    void onResult(MetaWebView metaView, int code, Object data);

}
