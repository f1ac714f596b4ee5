/*
 * Routes scanner output and tenant binding. A scan result comes in through `handleActivityResult`
 * with request code 7777, goes to `parseScanIntent`, and then to `handleScanContent`. There, links
 * on two known hosts are routed by path to a book page or a web view, 192.168.0.x links open in a
 * web view, other links are refused, and plain text is posted to the server as a book code.
 * `dispatchScanResult` turns the server's answer into a book page or a recommend page. Binding
 * runs through the `BindListener` callbacks: `judgeNet` calls `bindTenant` with `pendingTenant`,
 * which calls `switchTenant`. `clear` resets `activity` and `pendingTenant` after each failure or
 * completion.
 */
package com.selmero.reader.app;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.selmero.reader.dao.bean.Tenant;
import com.selmero.reader.data.action.BuryingPointAPI;
import com.selmero.reader.data.action.JsonObject;
import com.selmero.reader.fetcher.Account;
import com.selmero.reader.global.net.Fetcher;
import com.selmero.reader.global.net.path.UrlManager;
import com.selmero.reader.global.rely.PluginRely;
import com.selmero.reader.model.bean.NetInfo;
import com.selmero.reader.mvp.BaseActivity;
import com.selmero.reader.router.Router;
import com.selmero.reader.util.BindTenantHelp;
import com.selmero.reader.util.Logger;

public class ScanBindController implements BindTenantHelp.BindListener {
    /**
     * Created lazily on the first `getInstance` call.
     */
    public static ScanBindController instance;
    /**
     * Target for the progress-dialog callbacks and `getActivity`. It must be set before any
     * binding callback runs, because those methods call it without a null check.
     */
    public BaseActivity<?> activity;
    public Tenant          pendingTenant;
    public BindTenantHelp  bindHelper;

    public static ScanBindController getInstance() {
        if (instance == null) {
            instance = new ScanBindController();
        }
        return instance;
    }

    public ScanBindController() {

    }

    public final void clear() {
        this.activity = null;
        this.pendingTenant = null;
    }

    public void handleScanContent(BaseActivity<?> activity, String content) {
        // `content` must be non-null. The trimmed text is used only for this test, and the
        // untrimmed text is parsed. The "http" prefix also matches https links.
        if (content.trim().startsWith("http")) {
            Uri uri = Uri.parse(content);
            String host = uri.getHost();
            Logger.I("扫描分享", "host=" + host + ",url=" + uri.toString());
            if ("h5.bookapp.example".equals(host) || "test.bookapp.example".equals(host)) {
                String path = uri.getPath();
                // Paths are tested in this order: fusion, then detail, then audio. A missing id
                // falls back to the web view. For example, `.../bookcity/fusion?id=12` leads to
                // `openBookById("12")`.
                if (path != null && path.contains("bookcity/fusion")) {
                    //打开书籍，需要根据数据参数跳转
                    String bookId = uri.getQueryParameter("id");
                    if (TextUtils.isEmpty(bookId)) {
                        //没有核验条件，直接在网页中打开
                        openInWebView(content);
                        return;
                    }
                    openBookById(bookId);
                } else if (path != null && path.contains("book/detail")) {
                    //epub
                    String bookId = uri.getQueryParameter("bid");
                    if (TextUtils.isEmpty(bookId)) {
                        openInWebView(content);
                        return;
                    }
                    openBookDetail(bookId, "epub");
                } else if (path != null && path.contains("book/audio")) {
                    //audio
                    String bookId = uri.getQueryParameter("bid");
                    if (TextUtils.isEmpty(bookId)) {
                        openInWebView(content);
                        return;
                    }
                    openBookDetail(bookId, "mp3");
                } else {
                    openInWebView(content);
                }

            } else {
                //192.168.0
                if (isLanHost(host)) {
                    openInWebView(content);
                } else {
                    PluginRely.showToast("禁止打开外部链接！");
                }
            }
        } else {
            //图书编码
            submitScanCode(activity, content);
        }

    }

    private static boolean isLanHost(String host) {
        String prefix = "192.168.0.";
        if (host == null || !host.startsWith(prefix)) {
            return false;
        }
        String last = host.substring(prefix.length());
        if (last.isEmpty() || last.length() > 3) {
            return false;
        }
        for (int i = 0; i < last.length(); i++) {
            char c = last.charAt(i);
            if (c < '0' || c > '9') {
                return false;
            }
        }
        return Integer.parseInt(last) <= 255;
    }

    /**
     * Both the success and the error path hide the dialog and call `dispatchScanResult`; an error
     * passes a null item. The tracking event below is sent as soon as the request starts, whatever
     * its outcome.
     */
    public final void submitScanCode(final BaseActivity<?> activity, final String code) {
        //提交图书code到服务器
        activity.showProgressDialog("加载中...");
        final JSONObject params = new JSONObject();
        params.put("code", code);
        new Fetcher.Build<NetInfo<JSONObject>>()
                .setDefHeadContent()
                .setOnFetchListener(new Fetcher.OnFetchFinishListener<NetInfo<JSONObject>>() {
                    @Override
                    public void showError(int errorCode, String msg) {
                        activity.hideProgressDialog();
                        dispatchScanResult(activity, null, code);
                    }

                    @Override
                    public void showView(NetInfo<JSONObject> result, boolean fromCache) {
                        activity.hideProgressDialog();
                        // A response with no data reaches the same null-item branch as an error.
                        dispatchScanResult(activity, result.getData(), code);
                    }

                })
                .setJsonParams(params.toJSONString())
                .build(new Fetcher.JsonTransfer<NetInfo<JSONObject>>() {
                    @Override
                    public NetInfo<JSONObject> bind(String json) {
                        // Parsing through the type reference makes the response data a
                        // `JSONObject`.
                        return JSON.parseObject(json, new NetInfoTypeReference(ScanBindController.this));
                    }
                })
                .fetch_Post(UrlManager.getBasePath() + "/api/front/book/scan");
        BuryingPointAPI.trackShow(new JsonObject()
                .put("page", "bookScanPage")
                .put("data", "effectiveScanning"));
    }

    public final void dispatchScanResult(BaseActivity<?> activity, JSONObject item, String code) {
        // A server item of type 20 opens the detail page with last argument 4; any other type uses
        // 0.
        if (item != null) {
            //打开书籍
            if (item.getIntValue("type") == 20) {
                PluginRely.openBookDetail(item.getString("id"), item.getString("bookType"), 4);
            } else {
                PluginRely.openBookDetail(item.getString("id"), item.getString("bookType"), 0);
            }
            BuryingPointAPI.trackShow(new JsonObject()
                    .put("page", "bookScanPage")
                    .put("data", "bookEffectiveScanning"));
        } else {
            // With no item, opens the bookstore plugin's "/recommend" page in a new activity. The
            // scanned code is passed along with type 1.
            String url = Router.makePluginUrl("meta_bookstore");
            url += "/recommend";
            Bundle arg = new Bundle();
            arg.putString("url", url);
            arg.putInt("type", 1);
            arg.putString("code", code);
            arg.putBoolean("newActivity", true);
            Router.startActivityOrFragment(activity, url, arg);
        }
    }

    public final void openInWebView(String url) {
        //直接打开web的地址
        Intent intent = new Intent();
        intent.putExtra("href", url);
        // The href is handed to `PluginRely.jump` with code 6; `openBookById` below uses code 20
        // with an "id" extra.
        PluginRely.jump(6, intent);
    }

    public final void openBookById(String bookId) {
        Intent intent = new Intent();
        intent.putExtra("id", bookId);
        PluginRely.jump(20, intent);
        BuryingPointAPI.trackShow(new JsonObject()
                .put("page", "bookScanPage")
                .put("data", "effectiveScanning"));
    }

    public final void openBookDetail(String bookId, String bookType) {
        PluginRely.openBookDetail(bookId, "1.0", bookType);
        BuryingPointAPI.trackShow(new JsonObject()
                .put("page", "bookScanPage")
                .put("data", "bookEffectiveScanning"));

    }

    public final void bindTenant(Tenant tenant, double longitude, double latitude, String ip) {
        // The dialog stays up on success and is hidden when switchTenant finishes; on error it is
        // hidden, the message is toasted and state is cleared.
        showProgressDialog("绑定中...");
        Account.requestBind(tenant, longitude, latitude, ip, new Fetcher.OnFetchFinishListener<NetInfo<Tenant>>() {
            @Override
            public void showError(int code, String msg) {
                hideProgressDialog();
                PluginRely.showToast(msg);
                clear();
            }

            @Override
            public void showView(NetInfo<Tenant> obj, boolean fromCache) {
                // A successful response without a tenant is sent into `showError` with code -1, so
                // it ends like a failed bind.
                Tenant tenant = obj.getData();
                if (tenant != null) {
                    switchTenant(tenant);
                } else {
                    showError(-1, Fetcher.NO_WEB);
                }
            }

        });
    }

    @Override
    public void judgeNet(int type, double lng, double lat) {
        // Binds `pendingTenant`, which must be set beforehand, with the reported coordinates and
        // no IP.
        bindTenant(pendingTenant, lng, lat, null);
    }

    @Override
    public void gotoRegister(int type, boolean hasPermission) {
        // Ends the flow without binding and resets state.
        PluginRely.showToast("此机构禁止扫码绑定");
        clear();
    }

    @Override
    public void showProgressDialog(String string) {
        // Requires `activity` to be set; after `clear` it is null.
        activity.showProgressDialog(string);
    }

    @Override
    public void hideProgressDialog() {
        activity.hideProgressDialog();
    }

    @Override
    public Activity getActivity() {
        return activity;
    }

    public boolean handleActivityResult(BaseActivity<?> activity, int requestCode, int resultCode, Intent data) {
        // `bindHelper` gets the first chance at the result. Otherwise only a non-cancelled result
        // with code 7777 is treated as scan output.
        if (bindHelper != null && bindHelper.activityResult(requestCode, resultCode, data)) {
            return true;
        }
        if (resultCode != Activity.RESULT_CANCELED && requestCode == 7777) {
            //打开扫描结果
            parseScanIntent(activity, data);
            return true;
        }
        return false;
    }

    public boolean handlePermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (bindHelper != null) {
            // Always returns false, even after `bindHelper` has handled the result.
            bindHelper.permissionsResult(requestCode, permissions, grantResults);
        }
        return false;
    }

    public final void parseScanIntent(BaseActivity<?> activity, Intent data) {
        if (data == null) {
            PluginRely.showToast("未能识别！");
            return;
        }
        // The scanner returns its text in the "resultStr" extra; a missing intent or missing text
        // gets the same toast.
        String content = data.getStringExtra("resultStr");
        if (content == null) {
            PluginRely.showToast("未能识别！");
            return;
        }
        handleScanContent(activity, content);
    }

    public final void switchTenant(Tenant tenant) {
        // Shown while the dialog from `bindTenant` is still up. Both outcomes below hide it and
        // call `clear`, which ends the binding flow.
        showProgressDialog("切换中...");
        com.selmero.reader.account.Account.getInstance().switchTenant(tenant, new Fetcher.OnFetchFinishListener<NetInfo<?>>() {

            @Override
            public void showError(int code, String msg) {
                hideProgressDialog();
                PluginRely.showToast(msg);
                clear();
            }

            @Override
            public void showView(NetInfo<?> obj, boolean fromCache) {
                hideProgressDialog();
                PluginRely.showToast("切换完成");
                clear();
            }
        });
    }
}
