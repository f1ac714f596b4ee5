/*
 * Static facade through which the app reaches the Application, the top activity, message handlers,
 * native routines and crypto helpers. Startup runs in stages: initApp attaches the core service;
 * initAll sets the application, then initialises storage, paths, the SDK and plugins;
 * onPrivacyAgreed finishes device, URL and update setup once consent is given. UI requests such as
 * toasts and loading indicators are not run directly. They are posted as numbered messages to the
 * current activity's handler, with the main-thread handler as the fallback. Native calls load the
 * library lazily and turn Exceptions into fixed fallback results.
 */
package com.selmero.reader.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ViewConfiguration;

import app.crash.CrashHandler;

import app.jump.JumpRouter;

import app.update.PluginRegistry;
import app.update.PluginUpdater;

import app.webpage.WebPageFragment;

import core.CoreService;

import download.DownloadManager;

import com.selmero.reader.account.Account;
import com.selmero.reader.dao.UserDataManager;
import com.selmero.reader.dao.bean.BookRes;
import com.selmero.reader.dao.bean.Tenant;
import com.selmero.reader.dao.bean.User;
import com.selmero.reader.data.SmallDataManager;
import com.selmero.reader.data.action.BuryingPointAPI;
import com.selmero.reader.data.action.JsonObject;
import com.selmero.reader.global.net.NetConfig;
import com.selmero.reader.global.net.path.UrlManager;
import com.selmero.reader.global.rely.PluginRely;
import com.selmero.reader.interfaces.ISDKParam;
import com.selmero.reader.main.FragmentContainerActivity;
import com.selmero.reader.mvp.IBaseActivity;
import com.selmero.reader.ui.dialog.BaseDialog;
import com.selmero.reader.util.Device;
import com.selmero.reader.util.Logger;

import java.security.Key;
import java.security.KeyFactory;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class APP {

    /**
     * Guards loadNativeLib so System.loadLibrary runs at most once per process.
     */
    public static boolean libLoaded = false;
    public static boolean flagJ;
    public static boolean flagK;
    public static boolean flagL;

    public static interface SearchListener {

    }

    public interface OnCanceledListener {
        void onCanceled(Object object);
    }

    // 网页随配置变化重排、配置变化时关闭弹窗
    public static boolean configChangeEnabled = true;
    public static boolean dismissDialogOnConfigChanged = true;
    // 网页设置的手势开关
    public static boolean gestureEnabled = true;
    public static boolean screenGestureEnabled = true;

    public static boolean searchFlag = false;

    public static boolean enabled = true;
    public static BaseDialog dialog;

    public static void setFlagQ(boolean set) {
    }

    public static void setFlagP(boolean set) {
    }

    private static native String getDeviceId();

    public static native void reset();

    public static native int isRead1(String str, String str2);

    public static native String oneTwoThere(String str, String str2, int i);

    public static native int oneThere(String str, int i, String str2, String str3, String str4);

    public static native int oneTwoThere100(String str, String str2, String str3, int i);

    /**
     * Re-entry guards for initCommon and initSdk; once a flag is true, later calls to that method
     * do nothing.
     */
    public static boolean commonInited = false;
    public static boolean sdkInited = false;

    public static volatile boolean initialized = false;

    public static ISDKParam params;
    public static Bitmap bitmap;
    /**
     * Set only by setActivity and returned by getCurrentActivity; it decides which handler
     * receives messages sent to the current page.
     */
    @SuppressLint("StaticFieldLeak")
    public static Activity topActivity;
    @SuppressLint("StaticFieldLeak")
    public static Activity currentActivity;
    public static Application application;
    public static StringBuffer buffer = new StringBuffer();
    public static boolean debugMode = false;

    public static int getMode() {
        return 3;
    }

    public static void initEmpty() {
    }

    public static void initHook() {
    }

    /**
     * Order matters: application must be set before initSdk and initCommon read the static field,
     * and SmallDataManager must be initialised before initSdk reads the stored dark-mode value.
     */
    public static void initAll(Application application) {
        setApplication(application);
        Device.initFundation();
        SmallDataManager.getInstance().init(application);
        PathHelper.init();
        initSdk();
        initCommon();
        PluginRegistry.afterInit();
    }

    public static void initSdk() {
        if (!sdkInited) {
            // The flag is raised before the work, so a nested or repeated call during
            // initialisation is skipped rather than run twice.
            sdkInited = true;
            CoreService.init(application);
            AppInitializer.getInstance().init(application);
            manager = new JumpRouter();
            darkMode = SmallDataManager.getInstance().getInt("m_m_i0");
            Logger.setDebuggable(false);
            Logger.setWriteFile(true);
            CrashHandler.getInstance().init(application, PluginRely.isAppSdk());
        }
    }

    public static void initDevice() {
        Device.init(application);
        NetConfig.instance().application();
    }

    public static void initCommon() {
        if (commonInited) {
            return;
        }
        PluginRegistry.init(application);
        PluginRegistry.loadPlugins();
        // Set only after the plugins load, so if PluginRegistry throws, the next call retries the
        // whole step.
        commonInited = true;
    }

    public static void initApp(Application application) {
        CoreService.attach(application);
        initEmpty();
        initHook();
        // initViewConfig swallows any Throwable, so a failing ViewConfiguration lookup never stops
        // startup.
        initViewConfig();
    }

    public static synchronized void setActivity(Activity activity) {
        topActivity = activity;
    }

    public static void setApplication(Application application) {
        APP.application = application;
    }

    public static String getPackageName() {
        return getContext().getPackageName();
    }

    /**
     * Does nothing when no top activity is recorded, so the intent is dropped rather than started
     * from the application context.
     */
    public static void startActivity(Intent intent) {
        if (getCurrentActivity() != null) {
            getCurrentActivity().startActivity(intent);
        }
    }

    public static void startService() {
        CoreService.start();
    }

    public static void stopService() {
        CoreService.stop();
    }

    public static void setOne(String msg) {
        Logger.i("证书:" + msg);
    }

    /**
     * Null runnables are ignored; all others run on the main handler whatever page is current.
     */
    public static void postRunnable(Runnable runnable) {
        if (runnable != null) {
            getMainHandler().post(runnable);
        }
    }

    /**
     * 触发空消息
     *
     * @param what
     */
    public static void sendEmptyToCurrent(int what) {
        if (getCurrentHandler() != null) {
            getCurrentHandler().sendEmptyMessage(what);
        }
    }

    /**
     * Takes a Message from the target handler's pool and fills in what and obj; nothing is sent
     * when no handler is available.
     */
    public static void sendToCurrent(int what, Object o) {
        if (getCurrentHandler() != null) {
            Message message = getCurrentHandler().obtainMessage();
            message.what = what;
            message.obj = o;
            getCurrentHandler().sendMessage(message);
        }
    }

    public static void postToCurrent(Message msg) {
        if (getCurrentHandler() != null) {
            getCurrentHandler().sendMessage(msg);
        }
    }

    /**
     * These overloads and postMessage just forward, and all of them end at the current page's
     * handler.
     */
    public static void sendMessage(Message msg) {
        postToCurrent(msg);
    }

    public static void sendMessage(int what, Object o) {
        sendToCurrent(what, o);
    }

    public static void postMessage(int what, String js) {
        sendToCurrent(what, js);
    }

    /**
     * 下载服务的进度：发给当前页面，也发给登记的下载监听
     */
    public static void sendToCurrentAndDownloads(int what, Object o) {
        // The page receives the message first, then DownloadManager.send receives the same what
        // and obj.
        sendToCurrent(what, o);
        DownloadManager.getInstance().send(what, o);
    }

    public static void sendEmptyToCurrentAndDownloads(int what) {
        sendEmptyToCurrent(what);
        DownloadManager.getInstance().send(what, null);
    }

    public static void setGestureEnabled(boolean enabled) {
        gestureEnabled = enabled;
        // Also copies the flag onto the top activity when it is a FragmentContainerActivity, so
        // the visible page picks it up at once; setScreenGestureEnabled does no such push.
        if (getCurrentActivity() instanceof FragmentContainerActivity) {
            ((FragmentContainerActivity) getCurrentActivity()).gestureEnabled = enabled;
        }
    }

    public static void setScreenGestureEnabled(boolean enabled) {
        screenGestureEnabled = enabled;
    }

    /**
     * 发送消息到主线程
     */
    public static void sendToMain(int what, Object o) {
        // Same pattern as sendToCurrent, but it always targets the application's main handler.
        if (getMainHandler() != null) {
            Message msg = getMainHandler().obtainMessage();
            msg.what = what;
            msg.obj = o;
            getMainHandler().sendMessage(msg);
        }
    }

    /**
     * Loaded from SmallDataManager in initSdk; it stays at Java's default 0 until then.
     */
    public static int darkMode;

    public static JumpRouter manager;

    public static boolean isOffline() {
        return false;
    }

    public static String getString2(int resId) {
        return getResources2().getString(resId);
    }

    public static String getString(int resId) {
        return getString2(resId);
    }

    public static void showResToast(int resId) {
        showToast(getString(resId));
    }

    /**
     * 显示toast消息
     *
     * @param message
     */
    public static void showToast(String message) {
        // On API 30 (VERSION_CODES.R) and later the toast goes through the main handler. On older
        // releases it goes to the current page, where HandlerController handles what 2 by showing
        // the string with ToastUtil.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            sendToMain(2, message);
        } else {
            sendToCurrent(2, message);
        }
    }

    public static void showLoading(String title) {
        // Codes 22 and 23 work as a pair: HandlerController shows the loading dialog with this
        // title for 22 and cancels it for 23.
        sendToCurrent(22, title);
    }

    public static void hideLoading() {
        sendEmptyToCurrent(23);
    }

    /**
     * 登录流程
     *
     * @param obj 登录参数
     */
    public static void loginFlow(Object obj) {
        // Third-party SDKs are initialised before the login check on every call, not only the
        // first.
        SdkInitializer.initThirdParty(application);
        checkLogin(obj);


    }

    /**
     * 检查登录
     *
     * @param obj 登录参数
     */
    public static void checkLogin(Object obj) {
        // On big-screen builds with no current user, this opens the login page instead. Every
        // other case sends empty message 16 to the page and calls Account.loadAccount(1, obj),
        // which Account sends as message 1.
        if (PluginRely.isBigScreen()) {
            if (UserDataManager.getInstance().getCurrentUser() == null)
                PluginRely.openLogin(0);
            else {
                sendEmptyToCurrent(16);
                Account.getInstance().loadAccount(1, obj);
            }
        } else {
            sendEmptyToCurrent(16);
            Account.getInstance().loadAccount(1, obj);
        }
    }

    @Deprecated
    public static Activity getCurrentActivity() {
        return topActivity;
    }

    /**
     * The native wrappers call loadNativeLib outside the try, so a link failure (an Error, not an
     * Exception) reaches the caller. Only Exceptions from the native call become -1 or an empty
     * string. The package name is passed as the first native argument.
     */
    public static int runOneThere(int i, String str, String str2, String str3) {
        loadNativeLib();
        try {
            return oneThere(getPackageName(), i, str, str2, str3);
        } catch (Exception e) {
            Logger.E("nativeEx", "oneThere=" + e.getMessage());
            return -1;
        }
    }

    public static String runOneTwo(String str, String str2, int i) {
        loadNativeLib();
        try {
            return oneTwoThere(getPackageName(), str, i);
        } catch (Exception e) {
            Logger.E("nativeEx", "oneTwo=" + e.getMessage());
            return "";
        }
    }

    public static int runOneTwoThere100(int i, String str, String str2) {
        loadNativeLib();
        try {
            // The int argument moves from first place in the wrapper to last place in the native
            // call.
            return oneTwoThere100(getPackageName(), str, str2, i);
        } catch (Exception e) {
            Logger.E("nativeEx", "oneTwoThere=" + e.getMessage());
            return -1;
        }
    }

    public static void resetNative() {
        loadNativeLib();
        try {
            reset();
        } catch (Exception e) {
            Logger.E("nativeEx", "reset=" + e.getMessage());
        }
    }

    public static boolean isMainActivity() {
        // Compares only the simple class name, and throws NullPointerException when no top
        // activity is recorded.
        return getCurrentActivity().getClass().getSimpleName().equals("MainActivity");
    }

    public static Handler getCurrHandler() {
        return getCurrentHandler();
    }

    /**
     * Returns the top activity's own handler only when it implements IBaseActivity and is not
     * finishing; a missing, finishing or plain activity falls back to the main handler. Being
     * synchronized on the class, it cannot interleave with setActivity.
     */
    public static synchronized Handler getCurrentHandler() {
        if (getCurrentActivity() != null) {
            if (getCurrentActivity() instanceof IBaseActivity
                    && !getCurrentActivity().isFinishing()) {
                return ((IBaseActivity) getCurrentActivity()).getHandler();
            } else {
                return getMainHandler();
            }
        } else {
            return getMainHandler();
        }
    }

    public static int getStatus() {
        return 0;
    }

    public static Tenant getTenant() {
        return UserDataManager.getInstance().getCurrentTenant();
    }

    public static Object getTenantId() {
        // Null when no tenant is stored; otherwise the tenant's id.
        return getTenant() == null ? null : getTenant().getTenantId();
    }

    public static User getUser() {
        return UserDataManager.getInstance().getCurrentUser();
    }

    public static ISDKParam getParams() {
        return params;
    }

    public static void setBitmap(Bitmap bit) {
        bitmap = bit;
    }

    public static void setPhotoBitmap(Bitmap bit) {
        setBitmap(bit);
    }

    public static Bitmap getBitmap() {
        return bitmap;
    }

    public static BookRes getBookRes() {
        return null;
    }

    public static String getAppCode() {
        return "101001";
    }

    public static boolean isSupported() {
        return true;
    }

    public static boolean isReadable(String str) {
        loadNativeLib();
        // Readable only when the native check returns exactly 0; any other code, negative values
        // included, gives false.
        if (isRead1(getPackageName(), str) != 0) {
            return false;
        }
        return true;
    }

    public static Context getContext() {
        return MetaApplication.getInstance();
    }

    public static Context getAppContext() {
        return getContext();
    }

    public static Handler getMainHandler() {
        return MetaApplication.getInstance().getHandler();
    }

    public static Resources getResources2() {
        return MetaApplication.getInstance().getResources();
    }

    public static Resources getResources() {
        return getResources2();
    }

    public static Resources getAppResources() {
        return getResources2();
    }

    public static WebPageFragment newFragment(Bundle bundle) {
        WebPageFragment fragment = new WebPageFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Both cipher helpers return null instead of throwing, so callers must check for null; an
     * uninitialised cipher or bad padding also yields null.
     */
    public static byte[] doFinal(Cipher cipher, byte[] data) {
        try {
            return cipher.doFinal(data);
        } catch (Exception e) {
            return null;
        }
    }

    public static byte[] cipherUpdate(Cipher cipher, byte[] data, int of, int len) {
        try {
            return cipher.update(data, of, len);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * sdkMode defaults to 2, and onPrivacyAgreed replaces it with the stored value (again
     * defaulting to 2), so this stays false until a stored 1 is read.
     */
    public static boolean isModeOne() {
        return sdkMode == 1;
    }

    public static int sdkMode = 2;

    public static void initViewConfig() {
        try {
            ViewConfiguration.get(application);
        } catch (Throwable throwable) {

        }
    }

    public static String getHostPackageName() {
        return MetaApplication.getInstance().getmHostPackageName();
    }

    public static Resources getHostResources() {
        return MetaApplication.getInstance().getmHostResources();
    }

    public static void initAppUpdate() {
        PluginUpdater.getInstance().checkUpdate(0);
    }

    /**
     * 用私钥(mode为0)或公钥解密数据，失败时返回"Null"
     */
    public static String twoOne(int mode, String algorithm, String padding, byte[] key, byte[] data) {
        // Mode 0 reads key as a PKCS#8 private key and any other mode as an X.509 public key.
        // algorithm names the KeyFactory and padding is the full Cipher transformation, for
        // example "RSA" with "RSA/ECB/PKCS1Padding". The plaintext becomes a String in the
        // platform default charset; any Throwable leaves the literal "Null".
        String resultData = "Null";
        try {
            Cipher decryptCipher = Cipher.getInstance(padding);
            Key decryptKey;
            if (mode == 0) {
                PKCS8EncodedKeySpec pkcs8EncodedKeySpec = new PKCS8EncodedKeySpec(key);
                KeyFactory keyFactory = KeyFactory.getInstance(algorithm);
                decryptKey = keyFactory.generatePrivate(pkcs8EncodedKeySpec);
            } else {
                X509EncodedKeySpec x509EncodedKeySpec = new X509EncodedKeySpec(key);
                KeyFactory keyFactory = KeyFactory.getInstance(algorithm);
                decryptKey = keyFactory.generatePublic(x509EncodedKeySpec);
            }
            decryptCipher.init(Cipher.DECRYPT_MODE, decryptKey);
            byte[] decry = decryptCipher.doFinal(data);
            resultData = new String(decry);
        } catch (Throwable ee) {
            ee.printStackTrace();
        }
        return resultData;
    }

    public static String getOne() {
        return "";
    }

    public static void loadNativeLib() {
        if (!libLoaded) {
            // If the library cannot be loaded this throws, and the flag stays false so a later
            // call tries again.
            System.loadLibrary("yr-main");
            libLoaded = true;
        }
    }

    public static String fetchDeviceId() {
        loadNativeLib();
        // Returns the native device id after making sure the library is loaded; unlike the other
        // wrappers, it has no exception handling.
        return getDeviceId();
    }

    public static void onPrivacyAgreed() {
        // Sets up device and network config first, then reads sdkMode, builds the H5 URLs, starts
        // an update check with argument 0, and logs the consent event last.
        APP.initDevice();
        sdkMode = SmallDataManager.getInstance().getInt("hjv", 2);
        UrlManager.initH5Urls();
        APP.initAppUpdate();
        BuryingPointAPI.trackLog(new JsonObject().put("action", "同意隐私协议"));
    }

    public static long getCurrentTime() {
        return 0L;
    }
}
