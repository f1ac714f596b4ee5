package wechat;

import android.content.Context;

/**
 * Stand-in for WeChat sign-in from the JS bridge: the same service as WxHelper (WeChat is not
 * available), under the name JsBridge uses.
 */
public class WxAuthHelper extends WxHelper {

    public WxAuthHelper(Context context) {
        super(context);
    }

    public Task createTask() {
        return authorizationTask();
    }
}
