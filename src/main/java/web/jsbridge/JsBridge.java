/*
 * Exposes native app functions to script running in a BaseWebView: each @JavascriptInterface
 * method is called from the page on the bridge thread. Most either return a value at once (install
 * checks, clipboard text, network type, user and session fields, a JSON profile in getUserSign) or
 * post work to the UI thread to touch the WebView, a dialog or the hosting fragment. Results go
 * back to the page by loading "javascript:" URLs or through evaluateJavascript. The constructor
 * registers the bridge with PagerNotifyManager so call() can push authorization codes into the
 * page. release() unregisters it and clears webView, and several methods use webView without a
 * null check, so release() must come after the page's last call.
 */
package web.jsbridge;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebStorage;

import com.alibaba.fastjson.JSON;
import com.sensorsdata.analytics.android.sdk.jsbridge.JSHookAop;
import com.selmero.reader.app.APP;
import com.selmero.reader.callback.PagerNotifyManager;
import com.selmero.reader.dao.AccountPermissionManager;
import com.selmero.reader.dao.UserDataManager;
import com.selmero.reader.global.rely.PluginRely;
import com.selmero.reader.main.update.PUManager;
import com.selmero.reader.manager.DeviceFunctionManager;
import com.selmero.reader.ui.dialog.ShareOrMoreDialog;
import com.selmero.reader.util.ApkUtil;
import com.selmero.reader.util.BitmapUtil;
import com.selmero.reader.util.DefaultThemeColorUtil;
import com.selmero.reader.util.Device;
import com.selmero.reader.util.Logger;
import com.selmero.reader.web.view.BaseWebView;
import com.selmero.reader.web.view.MetaWebView;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import wechat.WxAuthHelper;

/**
 * web和native交互，H5调用安卓，安卓把结果回调给h5
 */
public class JsBridge implements PagerNotifyManager.INotify {

    /**
     * The page this bridge serves; read inside posted UI-thread tasks and set to null by
     * release(), which is why printImage and call() test it before use.
     */
    public BaseWebView webView;

    /**
     * The manager singleton keeps a reference to this bridge until release() removes it.
     */
    public JsBridge(BaseWebView webView) {
        this.webView = webView;
        PagerNotifyManager.getInstance().addListener(this);

    }

    //取消绑定
    public void release() {
        // Unregister first so call() stops arriving, then drop the view reference.
        PagerNotifyManager.getInstance().removeListener(this);
        this.webView = null;
    }


    //标记所在页面已跳转到详情
    public final void markDetailLoaded() {
        // Only a MetaWebView has a hosting fragment; the fragment is flagged to run "loadDetail"
        // later, and the flag is set on the bridge thread right after openBookDetail or openLogin
        // queues its navigation.
        if (webView instanceof MetaWebView) {
            ((MetaWebView) webView).getFragment().pendingJsCall = true;
            ((MetaWebView) webView).getFragment().pendingJsFunction = "loadDetail";
        }
    }

    @Override
    public boolean isResume() {
        // Returns false for every query from the notify manager.
        return false;
    }

    @JavascriptInterface
    public void clearMMAppKey() {

    }

    @JavascriptInterface
    public void setMMAppKey(String value) {
    }

    @JavascriptInterface
    public void clearMsg(String url) {
    }

    /**
     * 检测应用是否安装
     */

    @JavascriptInterface
    public int do_checkAppInstalled(String packageName) {
        // Maps installed to 1 and not installed to 0.
        return ApkUtil.isInstalled(APP.getAppContext(), packageName) ? 1 : 0;
    }

    //复制到剪切板
    @JavascriptInterface
    public void setClipboardText(String text) {
        // Uses the text-only ClipboardManager API on the application context; any failure, such as
        // a null service, is swallowed so the page sees no exception.
        try {
            ClipboardManager clipboard = (ClipboardManager) APP.getAppContext().getSystemService(Activity.CLIPBOARD_SERVICE);
            clipboard.setText(text);
        } catch (Exception e) {

        }
    }

    //从剪切板取数据
    @JavascriptInterface
    public String getClipboardText() {
        try {
            ClipboardManager clipboard = (ClipboardManager) APP.getAppContext().getSystemService(Activity.CLIPBOARD_SERVICE);
            // getText() is null on an empty clipboard; the resulting exception lands in the catch,
            // so the page receives "" rather than an error.
            return clipboard.getText().toString();
        } catch (Exception e) {
            return "";
        }
    }

    @JavascriptInterface
    public void do_event(String name, String paras) {
    }

    @JavascriptInterface
    public void do_clear_history() {

    }

    /**
     * H5页面回到顶部
     */
    @JavascriptInterface
    public void do_top() {
        // JS 在 JavaBridge 线程调用，网页操作放到主线程
        PluginRely.runOnUiThread(() -> {
            // The JSHookAop hook gets the same URL before the WebView loads it; this pairing
            // repeats wherever the bridge runs script in the page.
            JSHookAop.loadUrl(webView, "javascript:scroll(0, 0)");
            webView.loadUrl("javascript:scroll(0, 0)");
        });
    }

    /**
     * 获取手机网络状态
     */
    @JavascriptInterface
    public int do_getNetwork() {
        // Returns Device's network type code unchanged.
        return Device.getNetType();
    }

    /**
     * H5页面alert
     */
    @JavascriptInterface
    public void do_alert(String msg) {
        // Shows the message as a toast, not a modal dialog.
        APP.showToast(msg);

    }

    @JavascriptInterface
    public void modal_dialog(String msg) {
    }


    @JavascriptInterface
    public String do_debug(String data) {
        Activity context;
        // Prefers the WebView's own Activity and falls back to the app's current activity.
        if (webView != null && webView.getContext() instanceof Activity)
            context = (Activity) webView.getContext();
        else context = APP.getCurrentActivity();

        Activity parent = context.getParent();
        if (parent != null) parent = context.getParent();

        try {
            // data must be JSON object text: any other value fails the cast, and that or a missing
            // "Action" key is logged by the catch.
            JSONTokener tokener = new JSONTokener(data);
            JSONObject jsonObject = (JSONObject) tokener.nextValue();//封装成具体的类型对象

            String actionName = jsonObject.getString("Action");
            Logger.I("js", "actionName:" + actionName);

            // Actions are matched ignoring case; UpdateApp, NetworkDiagnose and any other action
            // all end with an empty string.
            if (actionName.equalsIgnoreCase("UpdateApp")) {
                return "";
            }
            if (actionName.equalsIgnoreCase("NetworkDiagnose")) {
                return "";
            }

        } catch (Exception e) {
            Logger.e("do_debug error", e);
        }

        return "";
    }


    @JavascriptInterface
    public void gotoRouter(String href) {
        Logger.I("测试web调用", "href=" + href);
        // Navigation runs on the UI thread through PluginRely.jump with type 7, the href and no
        // context.
        PluginRely.runOnUiThread(() -> PluginRely.jump(null, 7, href));
    }


    //初始化H5
    @JavascriptInterface
    public void init() {
        // The device parameters are inlined in single quotes; for example "a=1&b=2" becomes
        // javascript:getParam('a=1&b=2'), sent as message 100.
        APP.postMessage(100, "javascript:getParam('" + Device.getUrlParam() + "')");
    }

    @JavascriptInterface
    public String platform() {
        // Always returns "{}".
        JSONObject json = new JSONObject();
        return json.toString();
    }

    //是否登陆
    @JavascriptInterface
    public boolean isLogin() {
        return UserSession.isLogin();
    }

    //是否游客登录：true为游客，false为非游客
    @JavascriptInterface
    public boolean isVisitorLogin() {
        //返回true是游客
        return UserSession.isVisitorLogin();

    }


    @JavascriptInterface
    public void printUserCamera() {
        DeviceFunctionManager.printUserCamera();
    }

    /**
     * 打印图片
     * 需要回调
     */
    @JavascriptInterface
    public void printImage(final String data) {
        // The print runs synchronously on the bridge thread; only its code is handed to the UI
        // thread, and it reaches the page quoted, so code 0 becomes YuanJSPrintStatus('0').
        final int code = DeviceFunctionManager.printImage(data);
        PluginRely.runOnUiThread(() -> {
            // Tested because release() may clear the field before this posted task runs.
            if (webView != null) {
                String url = "javascript:YuanJSPrintStatus('" + code + "')";
                JSHookAop.loadUrl(webView, url);
                webView.loadUrl(url);
            }
        });
    }

    @Override
    public void call(int eventCode, String msg) {
        // Only event code 0 is handled, and only while the bridge is attached; msg carries the
        // authorization code and other codes are ignored.
        if (eventCode == 0 && webView != null) {
            //授权成功
            try {
                // Builds {"type":"wx","appId":…,"code":msg} and inlines it as an object literal;
                // JSONObject.toString escapes the values, so the argument stays valid script.
                JSONObject json = new JSONObject();
                json.put("type", "wx");
                json.put("appId", WxAuthHelper.appId);
                json.put("code", msg);

                JSHookAop.loadUrl(webView, "javascript:authorizationResult(" + json + ")");
                webView.loadUrl("javascript:authorizationResult(" + json + ")");

            } catch (JSONException e) {
                // Any JSONException is rethrown unchecked and propagates to whoever invoked
                // call().
                throw new RuntimeException(e);
            }
        }
    }

    //openBookDetail 打开图书详情
    @JavascriptInterface
    public void openBookDetail(String bookId, String version, String title) {

        // Opening is deferred to the UI thread, while markDetailLoaded runs at once on this
        // thread, so the fragment flag is set before navigation starts.
        Logger.i("jsopenBookDetail=" + "bookId=" + bookId + ",v=" + version + ",t=" + title);
        PluginRely.runOnUiThread(() -> PluginRely.openBookDetail(bookId, version, title, null));
        markDetailLoaded();

    }

    @JavascriptInterface
    public void openLogin() {
        // Opens the login page with mode 1 on the UI thread and flags the fragment, as
        // openBookDetail does.
        PluginRely.runOnUiThread(() -> PluginRely.openLogin(1));
        markDetailLoaded();
    }

    @JavascriptInterface
    public void openURL(String url) {

    }

    @JavascriptInterface
    public String getSeatPosition() {
        return UserSession.getSeatPosition();
    }


    /**
     * 打开阅读器
     */
    @JavascriptInterface
    public void openBook(long bookId, String BookName, String Author, String staticcover, String staticurl, String chapurl, int chapIndex, String point, int payState, boolean fee, int source, String publisher, int endHours, int mEnType) {

        // Passes all fourteen arguments straight through on the bridge thread; the page must
        // supply them in this order, with bookId a number that fits a long.
        PluginRely.openBook(bookId, BookName, Author, staticcover, staticurl, chapurl, chapIndex, point, payState, fee, source, publisher, endHours, mEnType);
    }


    /**
     * 获得当前登陆用户的借阅状况
     */
    @JavascriptInterface
    public String getBorStatus() {
        return UserSession.getBorStatus();
    }


    @JavascriptInterface
    public String getUserInfor() {
        // Always returns an empty string.
        return "" ;
    }

    /**
     * 关闭页面，可返回数据（可回调）
     */
    @JavascriptInterface
    public void finish(String content) {
        // The content goes under the extra key "content" and the fragment finishes with RESULT_OK,
        // so the opener receives it in the result Intent; a non-Meta view does nothing.
        PluginRely.runOnUiThread(() -> {
            if (webView instanceof MetaWebView) {
                Intent data = new Intent();
                data.putExtra("content", content);
                ((MetaWebView) webView).getFragment().setResult(Activity.RESULT_OK, data);
                ((MetaWebView) webView).getFragment().finish();

            }
        });
    }

    /**
     * 关闭当前页面
     */
    @JavascriptInterface
    public void finish() {
        // Finishes with RESULT_OK and no data Intent.
        PluginRely.runOnUiThread(() -> {
            if (webView instanceof MetaWebView) {
                ((MetaWebView) webView).getFragment().setResult(Activity.RESULT_OK);
                ((MetaWebView) webView).getFragment().finish();

            }
        });
    }

    /**
     * 设置当前页面的请求结果
     */
    @JavascriptInterface
    public void notice(int result) {
        // Sets the result without finishing, so a later finish() call replaces it with RESULT_OK.
        PluginRely.runOnUiThread(() -> {
            if (webView instanceof MetaWebView) {
                ((MetaWebView) webView).getFragment().setResult(result);
            }
        });
    }

    @JavascriptInterface
    public void closeCurrActivity(String code, String content) {
    }


    /**
     * 获取手机相关参数
     */
    @JavascriptInterface
    public String getParam2() {
        // The same parameter string that init() pushes, returned directly.
        return Device.getUrlParam();
    }


    @JavascriptInterface
    public String getUserName() {
        return UserSession.getUserName();
    }


    @JavascriptInterface
    public String getUserGender() {
        return UserSession.getUserGender();
    }

    @JavascriptInterface
    public String getUserBorId() {
        return UserSession.getUserBorId();
    }

    @JavascriptInterface
    public String getUserCard() {
        return UserSession.getUserCard();
    }

    @JavascriptInterface
    public int getUserAge() {
        return UserSession.getUserAge();
    }

    @JavascriptInterface
    public String getUserAvatar() {
        return UserSession.getUserAvatar();
    }

    @JavascriptInterface
    public void updateStore() {

        // Requests update kind 2 with no Bundle.
        PUManager.getInstance().update(null, 2);
    }

    @JavascriptInterface
    public void updateShelf() {
        // Requests update kind 1 with a Bundle whose "type" is 2.
        Bundle bundle = new Bundle();
        bundle.putInt("type", 2);
        PUManager.getInstance().update(bundle, 1);
    }

    @JavascriptInterface
    public void uploadTaskList(String callback) {

    }

    @JavascriptInterface
    public void uploadMonitorLog(String data) {
    }

    @JavascriptInterface
    public void cancelAllAutoOrder() {
    }

    @JavascriptInterface
    public void cancelAutoOrder(int bookId) {
    }

    // 视频付费后回调
    @JavascriptInterface
    public void videoFeeCallBack(boolean result, String missionId) {

    }

    // 退出登录
    @JavascriptInterface
    public void exitLogin() {
        UserSession.logout();

    }

    @JavascriptInterface
    public void closeOrder(String obj, boolean success) {

    }

    @JavascriptInterface
    public void openAdPage(String url) {
        APP.getCurrentActivity();
    }

    @JavascriptInterface
    public void openUpdateReminder(String result, int widthWeight) {
        // Packs the result as obj and widthWeight as arg1 under what=173, then hands the message
        // to APP.sendMessage.
        Message msg = new Message();
        msg.what = 173;
        msg.obj = result;
        msg.arg1 = widthWeight;
        APP.sendMessage(msg);
    }

    //设置手势开启和关闭
    @JavascriptInterface
    public void setEnableGesture(String data) {
        // Both gesture switches get the same value, so a missing key or unparsable text disables
        // both.
        boolean result = parseEnable(data);
        APP.setGestureEnabled(result);
        APP.setScreenGestureEnabled(result);
    }

    //设置手势开启和关闭
    @JavascriptInterface
    public void guestureLayoutScreen(String data) {
        // Behaves exactly like setEnableGesture.
        boolean result = parseEnable(data);
        APP.setGestureEnabled(result);
        APP.setScreenGestureEnabled(result);
    }

    // JS 只能传字符串：{"isenable":true}
    private static boolean parseEnable(String data) {
        try {
            // Example: {"isenable":true} gives true; {} gives false through the default;
            // non-object text such as "true", or null, throws and the catch also gives false.
            return new JSONObject(data).optBoolean("isenable", false);
        } catch (Exception e) {
            Logger.e("gesture error", e);
            return false;
        }
    }

    @JavascriptInterface
    public int getSeatNumber() {
        return UserSession.getSeatNumber();
    }


    //切换用户
    @JavascriptInterface
    public void switchUser(String params) {
        // params must be a JSON object whose "result" equals changeUser in any case before Data is
        // read.
        try {
            JSONTokener tokener = new JSONTokener(params);
            JSONObject jsonObject = (JSONObject) tokener.nextValue();//封装成具体的类型对象
            String actionResult = jsonObject.getString("result");//结果
            if (actionResult.equalsIgnoreCase("changeUser")) {
                // Data, UserName, Password and Rgt are required, so a missing one throws into the
                // catch; NickName is optional and null when absent.
                JSONObject data = jsonObject.getJSONObject("Data");
                String username = data.getString("UserName");
                String password = data.getString("Password");
                String thirtyDays = data.getString("Rgt");
                String nickName = data.optString("NickName", null);
                TextUtils.isEmpty(nickName);

            }
        } catch (Exception e) {
            Logger.e("switchUser error", e);
        }
    }

    @JavascriptInterface
    public String getUserSign() {

        com.alibaba.fastjson.JSONObject object = new com.alibaba.fastjson.JSONObject();
        // Platform, device and identity fields are written on every call.
        object.put("platform", Device.PLATFORM);
        object.put("appVersion", "2.4.2");
        object.put("deviceBrand", Build.BRAND);
        object.put("deviceModel", Build.MODEL);
        object.put("deviceVersion", Build.VERSION.SDK_INT);
        object.put("identity", AccountPermissionManager.getInstance().identityType());

        // User fields are added only when a user is signed in; getCurrentUser() is read again for
        // each field.
        if (UserDataManager.getInstance().getCurrentUser() != null) {
            object.put("token", UserDataManager.getInstance().getCurrentUser().getToken());
            object.put("role", UserDataManager.getInstance().getCurrentUser().getRole());
            object.put("userId", String.valueOf(UserDataManager.getInstance().getCurrentUser().getId()));
            object.put("secret", UserDataManager.getInstance().getCurrentUser().getSecret());
            object.put("wxNickName", UserDataManager.getInstance().getCurrentUser().getWxNickName());
            object.put("AppId", UserDataManager.getInstance().getCurrentUser().getAppId());

        }
        // With a tenant, TenantId comes from it along with cipher, name and theme colour; without
        // one, TenantId falls back to APP.getTenantId(), so that key is always present.
        if (UserDataManager.getInstance().getCurrentTenant() != null) {
            object.put("cipher", UserDataManager.getInstance().getCurrentTenant().getCipher());
            object.put("TenantId", UserDataManager.getInstance().getCurrentTenant().getTenantId());
            object.put("tenantName", UserDataManager.getInstance().getCurrentTenant().getName());
            object.put("themeColor", UserDataManager.getInstance().getThemeColor());
        } else {
            object.put("TenantId", APP.getTenantId());
        }
        // fastjson's toJSONString omits null values by default, so a field such as wxNickName that
        // is null does not appear at all.
        return object.toJSONString();
    }


    @JavascriptInterface
    public boolean isChildDevice() {
        return UserSession.isChildDevice();
    }

    @JavascriptInterface
    public void oneKeyCall() {
        UserSession.oneKeyCall();
    }

    @JavascriptInterface
    public String getOpenapiAccessToken() {
        return UserSession.getOpenapiAccessToken();
    }

    @JavascriptInterface
    public String getAccessToken() {
        return UserSession.getAccessToken();
    }

    @JavascriptInterface
    public String getTheme() {
        return UserSession.getTheme();
    }


    //分享
    @JavascriptInterface
    public void shareNative(String params) {
        // 弹窗只能在主线程创建
        PluginRely.runOnUiThread(() -> showShare(params));
    }

    /**
     * Runs on the UI thread. A non-empty qrImg wins: it is decoded to a bitmap and offered for
     * friend, moments or saving; otherwise the "share" object feeds a link dialog with only the
     * two share targets.
     */
    private void showShare(String params) {
        Logger.I("分享调用", params);
        // params must be JSON object text.
        com.alibaba.fastjson.JSONObject jsonObject = JSON.parseObject(params);
        String qrImg = jsonObject.getString("qrImg");
        if (!TextUtils.isEmpty(qrImg)) {
            //去掉base64图片的头部
            String base64 = qrImg.trim().replace("data:image/png;base64,", "").trim()
                    .replace("data:image/jpeg;base64,", "");
            ShareOrMoreDialog dialog = new ShareOrMoreDialog(webView.getContext(), BitmapUtil.base64ToBitmap(base64))
                    .setOnThemeListener(new DefaultThemeColorUtil(webView.getContext().getResources()));
            dialog.showShare(ShareOrMoreDialog.SHARE_WX_FRIEND, ShareOrMoreDialog.SHARE_WX_MOMENTS, ShareOrMoreDialog.SAVE_IMAGE);
            dialog.show();
            return;
        }
        com.alibaba.fastjson.JSONObject share = jsonObject.getJSONObject("share");
        // With neither qrImg nor a share object, a toast reports bad parameters.
        if (share == null) {
            PluginRely.showToast("分享参数异常");
            return;
        }
        com.alibaba.fastjson.JSONObject shareData = new com.alibaba.fastjson.JSONObject();
        // Renames the page's keys to the ones the dialog reads: shareTitle to title_txt, desc to
        // share_detail, imgUrl to share_img, and url stays url.
        shareData.put("title_txt", share.getString("shareTitle"));
        shareData.put("share_detail", share.getString("desc"));
        shareData.put("share_img", share.getString("imgUrl"));
        shareData.put("url", share.getString("url"));
        ShareOrMoreDialog dialog = new ShareOrMoreDialog(webView.getContext(), shareData)
                .setOnThemeListener(new DefaultThemeColorUtil(webView.getContext().getResources()));
        dialog.showShare(ShareOrMoreDialog.SHARE_WX_FRIEND, ShareOrMoreDialog.SHARE_WX_MOMENTS);
        dialog.show();
    }


    @JavascriptInterface
    public void updateCarsiParams(final String data) {

        // When data is the literal text "undefined", the value is fetched by evaluating
        // updateCarsiParams() in the page; otherwise data itself is returned.
        if (data.equals("undefined")) {
            PluginRely.runOnUiThread(() -> {
                // evaluateJavascript delivers the script's result JSON-encoded, so a returned JS
                // string arrives wrapped in quotes, and that encoded text is passed on unchanged.
                webView.evaluateJavascript("javascript:updateCarsiParams()", value -> {

                    if (webView instanceof MetaWebView) {
                        // Before finishing with result code 222, all cookies and all WebStorage
                        // data are wiped; flush() persists the cookie removal.
                        CookieManager cookieManager = CookieManager.getInstance();
                        cookieManager.removeAllCookies(null);
                        cookieManager.flush();
                        WebStorage.getInstance().deleteAllData();
                        ((MetaWebView) webView).getFragment().setResult(222, new Intent().putExtra("data", value));
                        ((MetaWebView) webView).getFragment().finish();
                    }
                });
            });
        } else {
            PluginRely.runOnUiThread(() -> {
                if (webView instanceof MetaWebView) {

                    // Same wipe and result as the branch above, using data as given.
                    CookieManager cookieManager = CookieManager.getInstance();
                    cookieManager.removeAllCookies(null);
                    cookieManager.flush();
                    WebStorage.getInstance().deleteAllData();
                    ((MetaWebView) webView).getFragment().setResult(222, new Intent().putExtra("data", data));
                    ((MetaWebView) webView).getFragment().finish();

                }
            });
        }
    }

    @JavascriptInterface
    public void startLoginScan() {
        UserSession.startLoginScan();
    }

    //H5调用安卓，SDK授权
    @JavascriptInterface
    public void sdkAuthorization(String type) {
        // Only the type "wx" is acted on; it starts a WxAuthHelper task built on the WebView's
        // context, so the view must still be attached.
        if ("wx".equals(type)) {
            new WxAuthHelper(webView.getContext()).createTask().execute();
        }
    }


    //图像识别
    @JavascriptInterface
    public void decodeOcr(String imgPath) {

        // The callback keeps a reference to this bridge.
        UserSession.recognize(imgPath, new OcrCallbackImpl(this));
    }


    @JavascriptInterface
    public void do_command(String command) {
        Logger.I("dalongTest", "------------d---------------do_command--------------------------");
        Activity context;
        // Same Activity lookup as do_debug; here the result is checked for null before use.
        if (webView != null && webView.getContext() instanceof Activity)
            context = (Activity) webView.getContext();
        else context = APP.getCurrentActivity();

        if (context != null) {
            Activity parent = context.getParent();
            if (parent != null) parent = context.getParent();
        }
    }

}
