/*
 * Application for the main process that installs multidex, records startup timing and hands
 * initialization to APP, then serves contexts from a replaceable Resources object held in a static
 * field. getResources, getAssets, getTheme and onConfigurationChanged all go through that shared
 * object and rewrite the base context by reflection when it changes. A main-looper MetaHandler
 * gates the move from the welcome screen on two volatile flags, pluginEnd and accountEnd, which
 * permitStart combines. Call order matters: attachBaseContext sets instance, and onCreate creates
 * mHandler and records mUiThread, so handler-based helpers need onCreate to have run.
 */
package com.selmero.reader.app;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Spanned;
import android.view.LayoutInflater;

import androidx.annotation.NonNull;
import androidx.multidex.MultiDex;

import plugin.ReflectUtil;
import plugin.ResourcesProxy;

import io.noties.markwon.Markwon;

import toast.ToastUtil;

import com.selmero.reader.data.action.BuryingPointAPI;
import com.selmero.reader.data.action.JsonObject;
import com.selmero.reader.main.update.PUManager;
import com.selmero.reader.mvp.BaseActivity;
import com.selmero.reader.router.Router;
import com.selmero.reader.util.Logger;

public class MetaApplication extends ReaderApplication {
    /**
     * Assigned only in attachBaseContext of the main process, so it stays null in any other
     * process.
     */
    protected static MetaApplication instance;
    /**
     * Created in onCreate of the main process; null before that and in other processes.
     */
    public static Handler mHandler;
    private ReflectHelper mAppContext;
    private Thread mUiThread;
    /**
     * Source of configuration and display metrics that onConfigurationChanged copies onto the
     * replacement resources.
     */
    public volatile Resources mOrgResources;

    /**
     * When non-null this loader is returned by getClassLoader in place of the default one.
     */
    public volatile ClassLoader mClassLoader = null;
    public Resources mHostResources = null;

    public ClassLoader mHostClassLoader = null;

    /**
     * Last Resources that getTheme pushed into the contexts; compared by identity so the
     * reflective rewrite runs only when the object changes.
     */
    public Resources mMyResources = null;
    private Markwon markwon;

    /**
     * Replacement resources; when non-null, getResources, getAssets and onConfigurationChanged use
     * it, reached through the synchronized static getter and setter.
     */
    private static volatile Resources mNowResources;
    public String mHostPackageName = null;
    /**
     * Current time as a string, taken once per main-process start in attachBaseContext; empty
     * until then.
     */
    private static String sProcessVersion = "";
    /**
     * Reset at each startup mark so every timing log shows the gap since the previous mark.
     */
    public static long startTime = 0;
    /**
     * Both flags must be true before permitStart allows the welcome screen to move on.
     */
    public volatile boolean pluginEnd = false;
    public volatile boolean accountEnd = false;

    public static class MetaHandler extends Handler {
        /**
         * Holds the object from message 10 until message 5 hands it to APP.loginFlow and clears
         * it; if 5 comes first, loginFlow gets whatever is stored, possibly null.
         */
        public Object pendingData;
        public MetaHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            Logger.I("启动测试","MetaHandler收到消息 what:" + msg.what + "," + this);
            switch (msg.what) {
                case 5:     //插件初始化完成
                    Logger.I("启动测试","application收到 插件完成的消息=");
                    // The plugin flag is set without calling sendWelcome, so the move to home
                    // waits for message 6 or 14.
                    MetaApplication.getInstance().pluginEnd = true;
                    Router.initPlugin();
                    APP.loginFlow(pendingData);
                    BuryingPointAPI.trackLog(new JsonObject().put("action",hashCode() +",插件完成初始化=" + MetaApplication.getInstance().accountEnd));
                    pendingData = null;
                    break;
                case 6://账号完成初始化
                    // The account flag is set only while a WelcomeActivity is in front. Anywhere
                    // else, or with no activity in front, this message only triggers the update check.
                    if(APP.getCurrentActivity() != null && APP.getCurrentActivity().getClass().getSimpleName().contains("WelcomeActivity")){
                        MetaApplication.getInstance().accountEnd = true;
                        // Type only labels the tracking log; the current activity gets message 11
                        // only if pluginEnd is already true.
                        MetaApplication.sendWelcome(MetaApplication.getInstance(),1);
                        Logger.I("启动测试","application收到 账号完成的消息=");
                        BuryingPointAPI.trackLog(new JsonObject().put("action",hashCode() +"账号初始化完成=" + MetaApplication.getInstance().pluginEnd));
                    }else{
                        PUManager.getInstance().update(null,0);
                    }
                    break;
                case 10:
                    // The payload is stored before onPrivacyAgreed runs so it is in place for the
                    // later plugin-complete message.
                    pendingData = msg.obj;
                    APP.onPrivacyAgreed();
                    break;
                case 14:
                    MetaApplication.sendWelcome(MetaApplication.getInstance(),2);
                    break;
                case 2:
                    // A non-String payload is ignored and no toast is shown.
                    if(msg.obj instanceof String){
                        ToastUtil.show((String) msg.obj);
                    }
                    break;
                case 20:
                    // Messages 20 and 21 cast without a check, so obj must be a Spanned or an
                    // Integer respectively.
                    ToastUtil.showSpanned((Spanned) msg.obj);
                    break;
                case 21:
                    ToastUtil.showRes((Integer) msg.obj);
                    break;
                default:
                    break;
            }
            Logger.I("启动测试","MetaHandler收到消息执行完毕 what:" + msg.what + "," + this);
        }
    }
    public static void sendWelcome(MetaApplication metaApplication,int type) {
        metaApplication.sendWelcomeActivity(type);
    }
    private void sendWelcomeActivity(int type) {
        // The log records the permitStart value before the check decides whether to send.
        BuryingPointAPI.trackLog(new JsonObject().put("action","启动home="+ permitStart() + ",type=" + type));
        if(permitStart())
        APP.sendEmptyToCurrent(11);
    }

    public static MetaApplication getInstance() {
        return instance;
    }

    public static synchronized Resources getNowResources() {
        return mNowResources;
    }
    public static String getProcessVersion() {
        return sProcessVersion;
    }
    public static synchronized void setNowResources(
            Resources newAppResources) {
        mNowResources = newAppResources;
    }
    @Override
    public void attachBaseContext(Context base) {
        Logger.I("测试启动问题","MetaApplication-attachBaseContext==1");
        super.attachBaseContext(base);
        // A secondary process, for example one whose name has a suffix after the package name,
        // returns early and leaves instance, timing and APP setup untouched.
        String currentProcessName = getProcessName(android.os.Process.myPid());
        if (!getPackageName().equals(currentProcessName)) {
            Logger.i("attachBaseContext-不是主进程=" + currentProcessName);
            return;
        }

        // Multidex is installed before APP.initAll so classes from secondary dex files can load
        // during that setup.
        MultiDex.install(this);
        startTime = System.currentTimeMillis();
        instance = this;
        sProcessVersion = String.valueOf(System.currentTimeMillis());
        APP.initAll(this);
        Logger.I("测试启动问题","MetaApplication-attachBaseContext==2");
        // Reset after initAll so the onCreate log measures only the gap between the two callbacks.
        startTime = System.currentTimeMillis();
    }
    public Context getAppContext() {
        return mAppContext;
    }

    public AssetManager getAssets() {
        // Assets follow the replacement resources when one is set.
        if (getNowResources() != null) {
            return getNowResources().getAssets();
        } else {
            return super.getAssets();
        }
    }

    public ClassLoader getClassLoader() {
        if (mClassLoader != null) {
            return mClassLoader;
        }
        return super.getClassLoader();
    }

    public Handler getHandler() {
        return mHandler;
    }
    public Markwon getMarkDown(){
        // Built on first call with the application context and reused afterwards.
        if(markwon == null) markwon = Markwon.create(getApplicationContext());
        return markwon;
    }
    public String getProcessName(int pid) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo processInfo : manager.getRunningAppProcesses()) {
            if (processInfo.pid == pid) {
                return processInfo.processName;
            }
        }
        // An unmatched pid yields an empty name, which never equals the package name, so callers
        // treat the process as secondary.
        return "";
    }
    @Override
    public Resources getResources() {
        // A replacement that is neither a ResourcesProxy nor a DensityResources already is
        // rewrapped, once, as DensityResources with the same assets, metrics and configuration.
        if (getNowResources() != null) {
            if (!(getNowResources() instanceof ResourcesProxy) && !(getNowResources() instanceof DensityResources)) {
                setNowResources(new DensityResources(getNowResources().getAssets(), getNowResources().getDisplayMetrics(), getNowResources().getConfiguration()));
            }
            // Identity check; the base context's mResources field is overwritten so lookups
            // through it return the same object.
            if (super.getResources() != getNowResources()) {
                ReflectUtil.setField(getBaseContext(), "mResources", getNowResources());
            }
            return getNowResources();
        } else {
            return super.getResources();
        }
    }

    public Object getSystemService(String name) {
        if (Context.LAYOUT_INFLATER_SERVICE.equals(name)) {
            LayoutInflater inflater = (LayoutInflater) super.getSystemService(name);
            // Each inflater request gets a fresh clone bound to this application, with its
            // mContext field forced to this object by reflection.
            inflater = inflater.cloneInContext(this);
            ReflectUtil.setField(inflater, "mContext", this);
            return inflater;
        } else {
            try {
                return super.getSystemService(name);
            } catch (Throwable e) {
                return null;
            }
        }
    }
    public Resources.Theme getTheme() {
        // Locked so the compare and rewrite happen as one step; mTheme is cleared in both the base
        // context and this wrapper so super.getTheme rebuilds the theme from the new resources.
        synchronized (this) {
            Resources before = getResources();
            if (before != null && mMyResources != before) {
                mMyResources = before;
                ReflectUtil.setField(getBaseContext(), "mResources", before);
                ReflectUtil.setField(getBaseContext(), "mTheme", null);
                ReflectUtil.setField(this, "mResources", before);
                ReflectUtil.setField(this, "mTheme", null);
            }
            return super.getTheme();
        }
    }
    public ClassLoader getmHostClassLoader() {
        return mHostClassLoader;
    }
    public String getmHostPackageName() {
        // Falls back to this application's own package name when no host name was set.
        return mHostPackageName == null ? getPackageName() : mHostPackageName;
    }

    public Resources getmHostResources() {
        return mHostResources;
    }
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Skipped when either object is null or the replacement is the original itself.
        if (getNowResources() != null && mOrgResources != null && getNowResources() != mOrgResources) {
            getNowResources().updateConfiguration(mOrgResources.getConfiguration(), mOrgResources.getDisplayMetrics());
        }
    }
    public void onCreate() {
        super.onCreate();
        String currentProcessName = getProcessName(android.os.Process.myPid());
        if (!getPackageName().equals(currentProcessName)) {
            Logger.i("onCreate-不是主进程=" + currentProcessName);
            return;
        }
        Logger.I("测试时长", "attachBaseContext--onCreate==" + (System.currentTimeMillis()-startTime));
        startTime = System.currentTimeMillis();
        // Bound to the main looper, so messages run on the main thread whichever thread sends
        // them.
        mHandler = new MetaHandler(Looper.getMainLooper());
        mAppContext = new ReflectHelper(this);
        // Recorded here because onCreate runs on the main thread; runOnUiThread compares against
        // it.
        mUiThread = Thread.currentThread();
        APP.initApp(this);
        Logger.I("测试时长", "onCreate==" + (System.currentTimeMillis()-startTime));
        Logger.I("测试启动问题","MetaApplication-onCreate==");
    }
    public boolean permitStart() {
        return pluginEnd && accountEnd;
    }

    /**
     * 重新启动应用
     */
    public void restartApplication() {
        // With no launch intent nothing happens; otherwise activities are closed, a new task is
        // started, then the process exits.
        Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
        if (intent != null) {
            ActivityStack.getInstance().exitApp();
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            System.exit(0);
        }
    }
    public final void runOnUiThread(Runnable r) {
        // Runs inline on the UI thread and posts otherwise, which needs mHandler from onCreate.
        if (Thread.currentThread() != mUiThread) {
            mHandler.post(r);
        } else {
            r.run();
        }
    }

    public void setHostInfo(final Resources hostRes, final ClassLoader hostClassLoader, String hostPackageName) {
        mHostResources = hostRes;
        mHostClassLoader = hostClassLoader;
        mHostPackageName = hostPackageName;
    }
    public  void startMainActivity() {
        // Without a foreground activity nothing is started.
        if (APP.getCurrentActivity() == null) return;
        if (APP.getCurrentActivity().getClass().getSimpleName().contains("MainActivity")) {
            ((BaseActivity) APP.getCurrentActivity()).onExtNewIntent(null);
            return;
        }
        Intent intent = new Intent();
        // Targets the main screen by explicit class name and also sets a package-prefixed action.
        intent.setClassName(getPackageName(), "com.selmero.reader.main.MainActivity");
        intent.setAction(getPackageName() + ".main.MainActivity");
        APP.getCurrentActivity().startActivity(intent);
    }
}
