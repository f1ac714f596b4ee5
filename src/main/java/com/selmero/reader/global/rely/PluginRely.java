/*
 * Exposes app-wide services as static calls: platform detection by comparing Device.PLATFORM
 * against fixed codes, feature gating through AccountPermissionManager, navigation and reader
 * opening passed on to APP.manager, and helpers for theme color, dark mode, brightness, dialogs
 * and pickers. Some calls share static state. sendScreensaver must be called again on each reset
 * to restart the countdown, because it reschedules the timeRun task on the global handler and
 * stamps resetTime for that task's log. noNetDialog stores its dialog in APP.dialog so that
 * noNetDialogDismiss can close it later. The two exposure deques are built on first access and
 * reused after that.
 */
package com.selmero.reader.global.rely;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.update.PluginUpdater;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.drarovex.sdk.bean.WordSearchContentInfoBean;
import com.drarovex.sdk.search.JuDianSearchManager;
import com.drarovex.sdk.search.WordSearchInfoCallback;
import com.tencent.bugly.crashreport.CrashReport;
import com.selmero.reader.app.APP;
import com.selmero.reader.app.ActivityStack;
import com.selmero.reader.app.MetaApplication;
import com.selmero.reader.app.PathHelper;
import com.selmero.reader.callback.OnActionClickListener;
import com.selmero.reader.callback.OnDialogClickListener2;
import com.selmero.reader.callback.OnFetchFinishCallback;
import com.selmero.reader.callback.OnVisibleListener;
import com.selmero.reader.common.R;
import com.selmero.reader.dao.AccountPermissionManager;
import com.selmero.reader.dao.ShelfDataManager;
import com.selmero.reader.dao.UserDataManager;
import com.selmero.reader.dao.bean.ShelfBook;
import com.selmero.reader.data.SmallDataManager;
import com.selmero.reader.fetcher.Book;
import com.selmero.reader.global.net.Fetcher;
import com.selmero.reader.global.observer.GlobalObserver;
import com.selmero.reader.interfaces.IReaderBookPayListener;
import com.selmero.reader.main.PhotoActivity;
import com.selmero.reader.main.ScanActivity;
import com.selmero.reader.manager.DeviceFunctionManager;
import com.selmero.reader.model.bean.BookDetail;
import com.selmero.reader.model.bean.MainTabBean;
import com.selmero.reader.model.bean.NetInfo;
import com.selmero.reader.model.bean.TextPosition;
import com.selmero.reader.mvp.BaseActivity;
import com.selmero.reader.mvp.IBaseActivity;
import com.selmero.reader.ui.dialog.BaseDialog;
import com.selmero.reader.ui.dialog.CenterCommentDialog;
import com.selmero.reader.ui.titlebar.StatusBar;
import com.selmero.reader.ui.widget.Quote;
import com.selmero.reader.util.BorrowingManager;
import com.selmero.reader.util.Device;
import com.selmero.reader.util.FileUtil;
import com.selmero.reader.util.FixedLengthFIFOUsingDeque;
import com.selmero.reader.util.Logger;
import com.selmero.reader.util.NetUtil;
import com.selmero.reader.util.ViewUtil;

import crop.CropResult;

import download.DownloadManager;

import app.maintab.MainTabs;

import picker.OptionsPickerPanel;
import picker.TimePickerPanel;

import java.util.List;

import wechat.WxHelper;

public class PluginRely {

    public static int getPageUpdateTime() {
        return 2;
    }

    /**
     * Runs a word lookup through the word-search SDK singleton and turns both SDK outcomes into
     * calls on the caller's OnFetchFinishCallback, passing an empty string as the final argument.
     */
    public static void sdkGetWordInfoByModules(String word, final OnFetchFinishCallback<String> callback) {
        // With no callback nobody could receive the result, so the lookup is not started at all.
        if(callback == null) {
            return;
        }
        JuDianSearchManager.INSTANCE.sdkGetWordInfoByModules(word, new WordSearchInfoCallback() {
            @Override
            public void onFailed(int code, String msg) {
                Logger.E("judian", "失败：code：" + code + ",msg：" + msg);
                callback.onFetchFail(code, msg);
            }

            @Override
            public void onSuccess(WordSearchContentInfoBean resultInfo) {
                Logger.I("judian", resultInfo.getCode() + "," + resultInfo.getCode());
                // A delivered response counts as success only when its code is exactly 200. Any
                // other code, such as 404, goes to onFetchFail with the body as the message, so
                // callers handle both transport and service errors through one failure path.
                if(resultInfo.getCode() != 200) {
                    callback.onFetchFail(resultInfo.getCode(), resultInfo.getBody());
                } else {
                    callback.onFetchSuccess(resultInfo.getBody(), false);
                }
            }
        }, "");
    }

    /**
     * 10 手机
     * 11 平板
     * 12 I阅 light
     * 13 I阅 smart
     * 14 AppSDK
     * 15 手机漫画版
     * 16 平板漫画版
     * 80 大屏
     */
    private static final String MED_PHONE = "10";
    private static final String MED_PAD = "11";
    private static final String MED_IREADER_LIGHT = "12";
    private static final String MED_IREADER_SMART = "13";
    private static final String MED_APP_SDK = "14";
    private static final String MED_PHONE_COMIC = "15";
    private static final String MED_PAD_COMIC = "16";
    private static final String MED_BIG_SCREEN = "80";

    public static String getVersionName() {
        return "2.4.2";
    }

    public static int getVersionCode() {
        return 10015201;
    }

    public static String getPlatform() {
        return Device.PLATFORM;
    }

    //微信 AppId
    public static String wxAppId() {
        return WxHelper.appId;
    }

    public static String getManagerPs() {
        return "MANAGER_PASSWORD";
    }

    //删除证书
    public static void deleteOne(String bid) {
        // Removes the certificate file that PathHelper maps to this book id. Its return value is
        // dropped, so callers learn nothing about whether a file existed.
        FileUtil.delete(PathHelper.getCertificate(bid));
    }

    //获取数据
    public static String readPathContent(String path) {
        return FileUtil.readPathContent(path);
    }

    public static boolean isDebug() {
        return false;
    }

    public static void readWriteLog(boolean isDebug) {
    }

    public static String gradleCpu() {
        //打印设备返回armeabi-v7a，其他返回null
        return isPrintDevice() ? "armeabi-v7a" : null;
    }

    /**
     * Maps the negative result codes -1 to -5 to fixed user messages, and every other value,
     * including 0 and positive codes, to the generic unknown-error text; for example, -3 yields
     * the missing-certificate message.
     */
    public static String oneMsg(int resultCode) {
        return resultCode == -1 ? "包名异常" :
                resultCode == -2 ? "参数异常" :
                        resultCode == -3 ? "证书不存在" :
                                resultCode == -4 ? "用于状态异常" :
                                        resultCode == -5 ? "证书异常" : "未知异常";
    }

    public static boolean isDemo() {
        return false;
    }

    //更新
    public static boolean isAppExistUpdate() {
        return PluginUpdater.getInstance().hasPendingUpdate();
    }

    public static void appUpdate(int type) {
        PluginUpdater.getInstance().checkUpdate(type);
    }
    public static int oneTwoThere(int resultCode, String data, String md5) {
        return APP.runOneTwoThere100(resultCode, data, md5);
    }

    public static void registerSyncPluginHandler(IBaseActivity activity) {
        PluginUpdater.getInstance().attach(activity);
    }

    public static boolean isPrintDevice() {
        return false;
    }

    public static String oneTwo(String pngPath, String sourceMd5, int width) {
        return APP.runOneTwo(pngPath, sourceMd5, width);
    }

    public static void postThrowable(Throwable throwable) {
        CrashReport.postCatchedException(throwable);
    }

    public static final int QRCODE = 7777;

    public static int oneThere(int w, String path, String src, String dst) {
        return APP.runOneThere(w, path, src, dst);
    }

    public static Resources getResources() {
        return APP.getResources();
    }

    public static Handler getCurrHandler() {
        return APP.getCurrHandler();
    }

    public static void setPhotoBitmap(Bitmap bitmap) {
        APP.setPhotoBitmap(bitmap);
    }

    public static void hideLoading() {
        APP.hideLoading();
    }

    public static void reset() {
        APP.resetNative();
    }

    public static void openBindTenant(boolean isShowAuth) {
        APP.manager.openBindTenant(isShowAuth);
    }

    public static int[] getScreensaverRes() {
        return Quote.screensaver();
    }

    public static void showLoading(String msg) {
        APP.showLoading(msg);
    }

    /**
     * Returns the accent color: platforms where isIReader() is true always use the
     * app_theme_select_color resource, and the others use the user's stored theme color.
     */
    public static int getHighlightColor() {
        if (isIReader()) {
            return MetaApplication.getInstance().getResources().getColor(com.selmero.reader.resources.R.color.app_theme_select_color);
        } else {
            String color = UserDataManager.getInstance().getThemeColor();
            // An empty stored color falls back to the resource. A non-empty value must be a string
            // Color.parseColor accepts, such as "#FF8800", otherwise parseColor throws
            // IllegalArgumentException.
            return TextUtils.isEmpty(color) ? MetaApplication.getInstance().getResources().getColor(com.selmero.reader.resources.R.color.app_theme_select_color) : Color.parseColor(color);
        }
    }

    /**
     * Stores the new dark-mode type in APP.darkMode, notifies observers only on the transitions
     * handled below, and persists the type. Calling it with the current value changes nothing and
     * sends no notification.
     */
    public static void setDarkMode(int type) {
        int current = APP.darkMode;
        if (current == type) {
            return;
        }
        // Leaving a mode other than 1 or 2 always notifies with true (for example 0 to 2).
        // Switching within 1 and 2 (1 to 2) sends nothing, and leaving 1 or 2 for 0 notifies with
        // false.
        if (current != 1 && current != 2) {
            APP.darkMode = type;
            GlobalObserver.getInstance().notifyNightChange(true);
        } else {
            APP.darkMode = type;
            if (type == 0) {
                GlobalObserver.getInstance().notifyNightChange(false);
            }
        }
        // Persisting after the in-memory change keeps the stored value in step with APP.darkMode
        // under the DARK_MODE key.
        SmallDataManager.getInstance().putInt(DARK_MODE, type);
    }

    /**
     * True on every platform where isIReader() holds, and otherwise only when the stored theme
     * color is exactly the string "#000000". A different spelling of the same color, such as
     * "#000", does not match.
     */
    public static boolean isOpenMourn() {
        return isIReader() || "#000000".equals(UserDataManager.getInstance().getThemeColor());
    }

    public static int getScreenBrightness() {
        return DeviceFunctionManager.getScreenBrightness();
    }

    /**
     * Same resource color as getHighlightColor on isIReader() platforms. Elsewhere the highlight
     * color is passed with 166 to ViewUtil.alphaColor.
     */
    public static int getHighlightGradientColor() {
        if (isIReader()) {
            return MetaApplication.getInstance().getResources().getColor(com.selmero.reader.resources.R.color.app_theme_select_color);
        } else {
            return ViewUtil.alphaColor(getHighlightColor(), 166);
        }
    }

    public static int getScreenBrightnessMax() {
        return DeviceFunctionManager.getScreenBrightnessMax();
    }

    public static void setLcdBackLight(int brightness) {
        DeviceFunctionManager.setLcdBackLight(brightness);
    }

    public static int getLcdLightStatus() {
        return DeviceFunctionManager.getLcdLightStatus();
    }

    public static void showToast(String msg) {
        APP.showToast(msg);
    }

    public static void showToast(int resId) {
        APP.showResToast(resId);
    }

    /**
     * Runs the permission function that matches a detail-menu item id and returns the negation of
     * its result. Ids 0 to 2 share the share check, 12 and 14 have their own checks, and any other
     * id returns false without a check.
     */
    public static boolean detailMoreClick(BaseDialog dialog, int id, View v, BookDetail bookDetail) {
        boolean run;

        switch (id) {
            case 0:
            case 1:
            case 2: //分享
                run = AccountPermissionManager.getInstance().runFunction("meta_home/shareSdk");
                break;
            case 12:
                run = AccountPermissionManager.getInstance().runFunction("meta_home/bookRange");
                break;
            case 14://下载
                run = AccountPermissionManager.getInstance().runFunction("meta_home/downloadBook");
                break;
            default:
                return false;
        }

        // For a handled id, a false answer from runFunction makes this return true, and a true
        // answer makes it return false.
        return !run;
    }


    /**
     * Only BaseActivity instances can report being the home screen; any other Context, including
     * null, yields false.
     */
    public static boolean isHomeActivity(Context context) {
        if (context instanceof BaseActivity) {
            return ((BaseActivity) context).isHome();
        }
        return false;
    }

    //==============================================================
    public static int[] getDetailShareList() {
        // Phones (codes 10 and 15) get share ids 1 and 2, which detailMoreClick routes to the
        // share check. Every other platform gets null, so callers must handle a null array.
        if (isPhone()) {
            return new int[]{1, 2};
        }
        return null;
    }

    /**
     * Id 14 is always offered and reaches the download check in detailMoreClick. Id 13 is added
     * only when the booklist entry is shown, and detailMoreClick returns false for it.
     */
    public static int[] getDetailFunctionList() {
        if (AccountPermissionManager.getInstance().show("meta_home/booklist",
                false)) {
            return new int[]{13, 14};
        }

        return new int[]{14};
    }

    /**
     * 跳转扫描二维码界面
     */
    public static void openScan(int requestCode) {
        // startActivityForResult needs an activity that will receive the result, so nothing
        // happens unless the current activity is a BaseActivity. The result arrives there with the
        // given requestCode.
        if (!(APP.getCurrentActivity() instanceof BaseActivity)) {
            return;
        }
        Intent intent = new Intent(APP.getCurrentActivity(), ScanActivity.class);
        APP.getCurrentActivity().startActivityForResult(intent, requestCode);
    }

    public static void openScan() {
        openScan(QRCODE);
    }

    /**
     * 重置屏保计时
     */
    public static void sendScreensaver() {
        //未开启直接走
        if (PluginRely.isBigScreen()
                && SmallDataManager.getInstance().getBoolean("sso",
                false)) {
            // 分钟为单位
            int time = SmallDataManager.getInstance().getInt("ssst", 1);
            // Removing the pending task before posting keeps at most one countdown queued, so
            // repeated resets restart the delay instead of stacking screensaver launches.
            PluginRely.getGlobalHandler().removeCallbacks(timeRun);
            // The stored interval is in minutes and defaults to 1, so a stored 5 gives 5 * 60 *
            // 1000 = 300000 ms before timeRun fires.
            PluginRely.getGlobalHandler().postDelayed(timeRun, time * 60 * 1000);
            Logger.I("发送消息", "重置，开启屏保=" + time);
            resetTime = System.currentTimeMillis();
        }
    }

    public static void jump(String type, int id, String msg) {
        APP.manager.jumpWithExtras(type, id, msg);
    }

    /**
     * Preference key under which setDarkMode persists the chosen mode.
     */
    private static final String DARK_MODE = "m_m_i0";

    public static void jump(int type, Intent intent, OnActionClickListener listener) {
        APP.manager.jumpByType(type, intent, listener);
    }

    public static void jump(int type, Intent intent) {
        APP.manager.jump(type, intent);
    }

    public static MainTabBean getMainTab(String type) {
        return MainTabs.findTab(type);
    }

    public static Bundle loginBundle(int id) {
        return APP.manager.makeLoginBundle(id);
    }

    public static void openLogin(int id) {
        APP.manager.openLoginPage(id);
    }

    public static String getUid() {
        return "";
    }

    /**************************************************************************/
    public static boolean addShelf(BookDetail bookDetail) {
        // Converts the detail to a ShelfBook and adds it. The method always reports true, whatever
        // the shelf manager did.
        ShelfBook book = bookDetail.toShelfBook();
        //往书架添加
        ShelfDataManager.getInstance().addShelf(book);
        return true;
    }

    /**
     * A shelf entry matches on both id and version, so another version of the same book counts as
     * not shelved.
     */
    public static boolean isShelf(BookDetail bookDetail) {
        return ShelfDataManager.getInstance().isShelf(bookDetail.getId(), bookDetail.getVersion());
    }

    public static void openBook(long id, String bookId, String bookName, String bookType, String pressDiscovery,
                                String chinaLibraryBookTypeDiscovery, int version, String coverUrl, int wordCount,
                                boolean isGratis,
                                int gratisChapter) {

        // All openBook overloads funnel into openReaderChecked and fill the arguments they do not
        // take with null or 0. The trailing slots are pageId, formPageType, dialogPageType,
        // textPosition, seek and extra, in that order.
        APP.manager.openReaderChecked(id, bookId, bookName, bookType, pressDiscovery, chinaLibraryBookTypeDiscovery,
                version,
                coverUrl, wordCount, isGratis, gratisChapter, null, 0, 0, null, 0, null);
    }

    public static void openBook(long id, String bookId, String bookName, String bookType, String pressDiscovery, String chinaLibraryBookTypeDiscovery,
                                int version, String coverUrl, int wordCount, boolean isGratis, int gratisChapter, String pageId) {

        APP.manager.openReaderChecked(id, bookId, bookName, bookType, pressDiscovery, chinaLibraryBookTypeDiscovery,
                version,
                coverUrl, wordCount, isGratis, gratisChapter, pageId, 0, 0, null, 0, null);
    }

    public static void openBook(long id, String bookId, String bookName, String bookType, String pressDiscovery, String chinaLibraryBookTypeDiscovery,
                                int version, String coverUrl, int wordCount, boolean isGratis, int gratisChapter, int seek) {

        APP.manager.openReaderChecked(id, bookId, bookName, bookType, pressDiscovery, chinaLibraryBookTypeDiscovery,
                version,
                coverUrl, wordCount, isGratis, gratisChapter, null, 0, 0, null, seek, null);
    }

    public static void openBook(long id, String bookId, String bookName, String bookType, String pressDiscovery, String chinaLibraryBookTypeDiscovery,
                                int version, String coverUrl, int wordCount, boolean isGratis, int gratisChapter, int seek, String extra) {

        APP.manager.openReaderChecked(id, bookId, bookName, bookType, pressDiscovery, chinaLibraryBookTypeDiscovery,
                version,
                coverUrl, wordCount, isGratis, gratisChapter, null, 0, 0, null, seek, extra);
    }

    public static void openBook(long id, String bookId, String bookName, String bookType, String pressDiscovery, String chinaLibraryBookTypeDiscovery,
                                int version, String coverUrl, int wordCount, boolean isGratis, int gratisChapter, String pageId, int formPageType) {

        APP.manager.openReaderChecked(id, bookId, bookName, bookType, pressDiscovery, chinaLibraryBookTypeDiscovery,
                version,
                coverUrl, wordCount, isGratis, gratisChapter, pageId, formPageType, 0, null, 0, null);
    }


    public static void openBook(long id, String bookId, String bookName, String bookType, String pressDiscovery, String chinaLibraryBookTypeDiscovery,
                                int version, String coverUrl, int wordCount, boolean isGratis, int gratisChapter, String pageId, int formPageType
            , int dialogPageType) {

        APP.manager.openReaderChecked(id, bookId, bookName, bookType, pressDiscovery, chinaLibraryBookTypeDiscovery,
                version,
                coverUrl, wordCount, isGratis, gratisChapter, pageId, formPageType, dialogPageType,
                null, 0, null);
    }


    public static void openBook(long id, String bookId, String bookName, String bookType, String pressDiscovery, String chinaLibraryBookTypeDiscovery,
                                int version, String coverUrl, int wordCount, boolean isGratis, int gratisChapter, String pageId, int formPageType
            , int dialogPageType, TextPosition textPosition) {

        APP.manager.openReaderChecked(id, bookId, bookName, bookType, pressDiscovery, chinaLibraryBookTypeDiscovery,
                version, coverUrl, wordCount, isGratis, gratisChapter, pageId, formPageType, dialogPageType, textPosition, 0, null);
    }

    /**
     * Opens a book from minimal data. An "mp3" type opens at once, and any other type first
     * fetches the full BookDetail so that name, cover and word count come from the server. A null
     * bookType throws NullPointerException at the equals call.
     */
    public static void openBook(String bookId, String bookName, String bookType, String pressDiscovery, int version) {
        if (bookType.equals("mp3")) {
            APP.manager.openReaderChecked(-1L, bookId, bookName, null, bookType, null, 0, null, 0, true, 0, pressDiscovery, version, 0, null, 0, null);
        } else {
            // The detail request is asynchronous, so the reader opens later in showView and not
            // before this method returns.
            Book.bookDetail(false, false, bookId, new Fetcher.OnFetchFinishListener<NetInfo<BookDetail>>() {

                @Override
                public void showError(int code, String msg) {
                    PluginRely.showToast(msg);
                }

                @Override
                public void showView(NetInfo<BookDetail> netInfo, boolean preloadStatus) {
                    BookDetail bookDetail = netInfo.getData();
                    // A successful response without data is reported as a network problem and
                    // nothing is opened.
                    if (bookDetail == null) {
                        PluginRely.showToast("检查网络");
                        return;
                    }
                    APP.manager.openReaderChecked(-1L, bookDetail.getId(), bookDetail.getName(),
                            bookDetail.getAuthors(), bookDetail.getBookType(),
                            bookDetail.getVersion(),
                            0,
                            bookDetail.getCoverUrl(), bookDetail.getWordCount(), bookDetail.isGratis(), bookDetail.getGratisChapter(), pressDiscovery, version, 0, null, 0, null);

                }
            });
        }
    }

    public static void openBookDetail(String bookId, String bookName, String bookType, String discovery, String coverUrl) {
        APP.manager.openBookDetailDefault(bookId, bookName, bookType, discovery, coverUrl);
    }

    public static void openBookDetail(String bookId, String bookName, String bookType, String discovery) {
        APP.manager.openBookDetail(bookId, bookName, bookType, discovery);
    }

    public static void openBookDetail(String bookId, String bookName, int version) {
        openBookDetail(bookId, bookName, version, null);
    }

    public static void openBookDetail(String bookId, String bookName, String url) {
        APP.manager.openBookDetail(bookId, bookName, null, url);
    }

    /**
     * Opens the detail page through openBookDetailByType with the fixed "1.0" argument. The
     * three-argument int overload reaches this path with a null cover.
     */
    public static void openBookDetail(String bookId, String bookName, int version, String coverUrl) {
        APP.manager.openBookDetailByType(bookId, "1.0", null, bookName, version, coverUrl);
    }

    public static void openShelfBook(ShelfBook book, OnActionClickListener listener) {
        // Any exception from opening is caught and shown as an "open failed" toast, so the caller
        // never sees it and cannot tell the book did not open.
        try {
            APP.manager.openShelfBook(book, listener);
        } catch (Exception ex) {
            showToast("打开失败");
        }
    }

    public static void setBrightness(int value) {
        DeviceFunctionManager.setBrightness(value);
    }

    //书籍状态
    public static boolean openReaderState(boolean run) {
        return AccountPermissionManager.getInstance().runFunction("meta_bookDetails/readState", run);
    }

    public static boolean isForceLandscape() {
        return false;
    }

    public static boolean isConfigShelf() {
        return MainTabs.shelfVisible;
    }

    /**********************************************************************/
    //微信相关
    public static boolean openShare(boolean run) {
        return AccountPermissionManager.getInstance().runFunction("meta_home/shareSdk", run);
    }

    public static boolean openCommunity(boolean run) {
        // Comic platforms (codes 15 and 16) always return false without consulting the permission
        // manager.
        if (isComic()) {
            return false;
        }
        return AccountPermissionManager.getInstance().runFunction("meta_home/comment", run);
    }

    public static void wxAuthorization(Context context) {
        new WxHelper(context).authorizationTask().execute();
    }

    public static void wxPay(Context context, String orderId, String packageId, IReaderBookPayListener listener) {
        new WxHelper(context).pay(orderId, packageId, listener);
    }

    public static void registerDownloadListener(Handler handler) {
        DownloadManager.getInstance().registerListener(handler);
    }

    public static void unregisterDownloadListener() {
        DownloadManager.getInstance().unregisterListener();
    }

    public static void finishAllActivity() {
        ActivityStack.getInstance().finishAll();
    }

    /**
     * Only print devices get the time-switch dialog. The return value says whether it was started,
     * and since isPrintDevice() returns false here, the result is false.
     */
    public static boolean startTimeSwitchDialog() {
        if (!isPrintDevice()) {
            return false;
        }

        DeviceFunctionManager.startTimeSwitchDialog();
        return true;
    }

    public static void gotoWifiSetting() {
        // On isIReader() platforms the Wi-Fi screen is reached through an explicit external
        // settings component with Type set to "wifi". Elsewhere the system Wi-Fi picker action is
        // used.
        if (isIReader()) {
            Intent intent = new Intent();
            intent.setClassName("com.szzy.iReader.setting",
                    "com.szzy.iReader.setting.ActivityLunch");
            intent.putExtra("Type", "wifi");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getAppContext().startActivity(intent);
        } else {
            // On big screens a flag is stored before leaving the app so the app can tell, once it
            // is back in front, that it was sent to the background on purpose.
            if (isBigScreen()) {
                SmallDataManager.getInstance().setBoolean("app_to_back", true);
            }
            Intent intent = new Intent();
            intent.setAction("android.net.wifi.PICK_WIFI_NETWORK");
            intent.putExtra("extra_prefs_show_button_bar", true);
            intent.putExtra("extra_prefs_set_next_text", "完成");
            intent.putExtra("extra_prefs_set_back_text", "返回");
            // The activity is started from the application context and not from an activity, so
            // Android requires FLAG_ACTIVITY_NEW_TASK here, as in the branch above.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getAppContext().startActivity(intent);
        }
    }


    /**
     * Time of the last countdown reset, read only by timeRun to log how many minutes passed before
     * the screensaver opened.
     */
    private static long resetTime = 0L;
    /**
     * Posted by sendScreensaver after the configured delay, it opens PhotoActivity in screensaver
     * mode on top of the current activity.
     */
    private static final Runnable timeRun = () -> {
        // The setting is checked again when the task fires, because it may have been switched off
        // after the countdown was scheduled.
        if (SmallDataManager.getInstance().getBoolean("sso",
                false)) {
            Intent intent = new Intent(APP.getCurrentActivity(), PhotoActivity.class);
            intent.putExtra("type", PhotoActivity.TYPE_SCREENSAVER);
            APP.getCurrentActivity().startActivity(intent);
            APP.getCurrentActivity().overridePendingTransition(com.selmero.reader.common.R.anim.push_left_in, 0);
            Logger.I("发送消息", "开启屏保=" + (System.currentTimeMillis() - resetTime) / 1000 / 60f);
        }
    };

    public static Context getAppContext() {
        return APP.getAppContext();
    }

    /**
     * Platform checks compare the code from getPlatform with the MED_ constants. Comic builds are
     * the phone-comic and pad-comic codes.
     */
    public static boolean isComic() {
        return PluginRely.getPlatform().equals(MED_PHONE_COMIC) || PluginRely.getPlatform().equals(MED_PAD_COMIC);
    }

    public static boolean isPad() {
        return PluginRely.getPlatform().equals(MED_PAD) || PluginRely.getPlatform().equals(MED_PAD_COMIC);
    }

    public static boolean isPhone() {
        return PluginRely.getPlatform().equals(MED_PHONE) || PluginRely.getPlatform().equals(MED_PHONE_COMIC);
    }

    /**
     * Because && binds tighter than ||, this is true for any pad code, and also for a phone code
     * whose deviceScreenType is not 0, such as a phone build running on a tablet-class screen.
     */
    public static boolean isRealPad() {
        return isPad() || isPhone() && Device.deviceScreenType() != 0;
    }

    /**
     * The phone counterpart of isRealPad: a phone code together with deviceScreenType 0. For phone
     * codes the two are therefore exclusive.
     */
    public static boolean isRealPhone() {
        return isPhone() && Device.deviceScreenType() == 0;
    }

    public static boolean isBigScreen() {
        return PluginRely.getPlatform().equals(MED_BIG_SCREEN);
    }

    public static boolean isAppSdk() {
        return PluginRely.getPlatform().equals(MED_APP_SDK);
    }


    public static Handler getGlobalHandler() {
        return MetaApplication.getInstance().getHandler();
    }

    public static void startHomeActivity() {
        MetaApplication.getInstance().startMainActivity();
    }

    public static boolean isHideDetailsComment() {
        return AccountPermissionManager.getInstance().hide("meta_hide_comments", false);
    }

    public static Drawable getLogo() {
        if (isComic()) {
            return ContextCompat.getDrawable(MetaApplication.getInstance(), R.drawable.logo_comic);
        }
        return ContextCompat.getDrawable(MetaApplication.getInstance(), R.drawable.logo);
    }

    //I阅 light
    public static boolean isIReaderLight() {
        return PluginRely.getPlatform().equals(MED_IREADER_LIGHT);
    }

    //I阅 smart
    public static boolean isIReaderSmart() {
        return PluginRely.getPlatform().equals(MED_IREADER_SMART);
    }

    public static boolean isIReader() {
        return isIReaderLight() || isIReaderSmart();
    }

    public static boolean isZyIReader() {
        return false;
    }

    public static boolean isTeenMode() {
        return SmallDataManager.getInstance().getBoolean("teen_mode");
    }

    public static void setTeenMode(boolean teenMode) {
        SmallDataManager.getInstance().setBoolean("teen_mode", teenMode);
    }

    public static void setTeenModeDialog(int clickItem) {
        SmallDataManager.getInstance().putInt("teen_mode_dialog", clickItem);
    }

    public static void setMarkDown(TextView textView, String data) {
        // A null TextView is ignored. Otherwise the markdown renderer held by the application
        // turns the text into what the view displays.
        if (textView == null) {
            return;
        }

        textView.setText(MetaApplication.getInstance().getMarkDown().toMarkdown(data));
    }

    /**
     * Only big screens consume volume keys here, passing up or down to the status-bar volume
     * helper. A true return tells the caller the key was handled, and other keys or platforms
     * return false.
     */
    public static boolean updateVolume(int keyCode) {
        if (!PluginRely.isBigScreen()) {
            return false;
        }

        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            StatusBar.StatusUtil.addVolume(keyCode == KeyEvent.KEYCODE_VOLUME_UP);
            return true;
        }

        return false;
    }

    /**
     * Temporary-data mode is tied to pad codes (11 and 16) only.
     */
    public static boolean isTempData() {
        return PluginRely.isPad();
    }

    /**
     * Maps the platform code to a short name. Codes not listed, including the comic codes 15 and
     * 16, fall through to "phone".
     */
    public static String platformName() {
        switch (PluginRely.getPlatform()) {
            case MED_PHONE:
                return "phone";
            case MED_PAD:
                return "pad";
            case MED_IREADER_LIGHT:
                return "light";
            case MED_IREADER_SMART:
                return "smart";
            case MED_APP_SDK:
                return "appSdk";
            case MED_BIG_SCREEN:
                return "big";
        }
        return "phone";
    }

    public static boolean isConfigGroup() {
        return MainTabs.groupVisible;
    }

    public static Throwable uCrop_getError(Intent intent) {
        return CropResult.getError(intent);
    }

    public static Uri uCrop_getOutput(Intent intent) {
        return CropResult.getOutput(intent);
    }

    public static boolean openReaderAll(boolean run, Object data) {
        return AccountPermissionManager.getInstance().runFunctionExt("meta_home/readerAll", run, data);
    }

    public static void refuseReaderAll(OnDialogClickListener2 listener, Object obj) {
        AccountPermissionManager.getInstance().refuseActionExt("meta_home/readerAll", listener, obj);
    }

    public static boolean noNetDialog(Activity activity) {
        // The dialog appears only when NetUtil reports no usable network. The method then returns
        // true, so callers can stop what needed the network.
        if (NetUtil.isNetInvalid()) {
            CenterCommentDialog netDialog = new CenterCommentDialog(activity)
                    .setTitle("连接网络")
                    .setContent("是否连接网络")
                    .setLeft("取消")
                    .setRight("连接")
                    .setOnDialogClickListener((dialog, button, obj) -> {
                        dialog.dismiss();
                        // Button 1 is the right-hand "connect" button, which leads to
                        // gotoWifiSetting. Any other button just closes the dialog.
                        if (button == 1) {
                            gotoWifiSetting();
                        }
                    });
            // Clearing APP.dialog on dismiss, whether by a button or by the user, stops
            // noNetDialogDismiss from dismissing a dialog that is already gone.
            netDialog.setOnDismissListener(dialog -> {
                APP.dialog = null;
            });
            netDialog.show();
            // Publishing the dialog in APP.dialog lets noNetDialogDismiss close it from elsewhere,
            // for example once the network returns.
            APP.dialog = netDialog;
            openWifi();
            return true;
        }

        return false;
    }

    public static void noNetDialogDismiss() {
        if (APP.dialog != null) {
            // Dismissal is posted to the main handler so callers on other threads can use it.
            // APP.dialog is read again inside the runnable because the dismiss listener may
            // already have cleared it by the time the runnable runs.
            APP.getMainHandler().post(() -> {
                BaseDialog dialog = APP.dialog;
                if (dialog != null) {
                    dialog.dismiss();
                    APP.dialog = null;
                }
            });
        }
    }

    public static void openWifi() {
        isBigScreen();
    }

    public static void onScrollStateChanged(View v, int state) {
    }

    /**
     * Builds the time picker and, when it is shown as a dialog, stretches its content full width
     * at the bottom with the slide animation and a 0.3 dim before showing it.
     */
    public static void showPickerDialog(TimePickerBuilder builder) {
        final TimePickerPanel pickerView = builder.build();
        final Dialog dialog = pickerView.getDialog();
        // A picker built without dialog mode has no Dialog, so the layout and window changes are
        // skipped and it is shown as configured by the builder.
        if(dialog != null) {
            // MATCH_PARENT width with zero side margins and BOTTOM gravity makes the panel span
            // the screen edge to edge along the bottom.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
            params.leftMargin = 0;
            params.rightMargin = 0;
            pickerView.getContentContainer().setLayoutParams(params);

            Window dialogWindow = dialog.getWindow();
            if(dialogWindow != null) {
                dialogWindow.setWindowAnimations(R.style.picker_view_slide_anim);//修改动画样式
                dialogWindow.setGravity(Gravity.BOTTOM);//改成Bottom,底部显示
                dialogWindow.setDimAmount(0.3f);
            }
        }
        pickerView.show();
    }

    /**
     * Same presentation as the time picker. The up to three levels of option data are set on the
     * panel before it is shown, with each inner list matching an item of the level above.
     */
    public static <T>void showPickerDialog(OptionsPickerBuilder builder, List<T> options1Items, List<List<T>> options2Items, List<List<List<T>>> options3Items) {
        final OptionsPickerPanel pickerView = builder.build();
        pickerView.setPicker(options1Items, options2Items, options3Items);
        final Dialog dialog = pickerView.getDialog();
        if(dialog != null) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
            params.leftMargin = 0;
            params.rightMargin = 0;
            pickerView.getContentContainer().setLayoutParams(params);

            Window dialogWindow = dialog.getWindow();
            if(dialogWindow != null) {
                dialogWindow.setWindowAnimations(R.style.picker_view_slide_anim);//修改动画样式
                dialogWindow.setGravity(Gravity.BOTTOM);//改成Bottom,底部显示
                dialogWindow.setDimAmount(0.3f);
            }
        }
        pickerView.show();
    }


    //借阅服务
    public static void startBorrowingService(Context context) {
        // When the permission manager already reports the entry as shown, the service starts at
        // once.
        if(AccountPermissionManager.getInstance().show("meta_min/restitution", false)) {
            BorrowingManager.instance().start(context);
            return;
        }

        // Otherwise the same entry is asked for again with a listener, and the service starts
        // later only if the listener reports it visible, so the start may happen after this method
        // returns.
        AccountPermissionManager.getInstance().show("meta_min/restitution", false, new OnVisibleListener() {
            @Override
            public void visible(boolean flag) {
                if(flag) {
                    BorrowingManager.instance().start(context);
                }
            }
        });
    }

    //重置数据
    public static void resetBorrowingService(Context context) {
        BorrowingManager.instance().reset(context);
    }

    private static FixedLengthFIFOUsingDeque<String> exposureBids;

    /**
     * Created on the first call with room for 400 ids, then the same instance is returned for the
     * life of the process.
     */
    public static FixedLengthFIFOUsingDeque<String> exposureBids() {
        if(exposureBids == null) {
            exposureBids = new FixedLengthFIFOUsingDeque<>(400);
        }
        return exposureBids;
    }

    /**
     * A separate deque of the same size for search results, so search exposures and general
     * exposures are tracked apart.
     */
    private static FixedLengthFIFOUsingDeque<String> exposureSearchBids;

    public static FixedLengthFIFOUsingDeque<String> exposureSearchBids() {
        if(exposureSearchBids == null) {
            exposureSearchBids = new FixedLengthFIFOUsingDeque<>(400);
        }
        return exposureSearchBids;
    }

    public static void addTenantExclusiveBooks(BookDetail bookDetail) {
        AccountPermissionManager.getInstance().addTenantExclusiveBooks(bookDetail);
    }

    /**
     * Only big screens and pads can report this, and only while the stored "s_b" flag is true
     * (default false).
     */
    public static boolean isStartingUp() {
        return (PluginRely.isBigScreen() || PluginRely.isPad()) && SmallDataManager.getInstance().getBoolean("s_b", false);
    }

    /**
     * Hands the runnable to APP.postRunnable, so it runs when that method schedules it, not
     * necessarily before this call returns.
     */
    public static void runOnUiThread(Runnable runnable) {
        APP.postRunnable(runnable);
    }
}
