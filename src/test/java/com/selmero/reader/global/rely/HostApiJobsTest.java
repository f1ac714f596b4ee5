/*
 * Tests the host functions that PluginRely exposes, running on Robolectric's application. Download
 * and Wi-Fi jumps are checked through the shadow's queues of started services and activities.
 * Dialogs are checked through ShadowDialog or APP.dialog, and toasts after idling the main looper.
 * Several tests switch the platform with AccountJobsTest.platform and set it back to 10, since the
 * platform decides which branch PluginRely takes. find and lookUp are helpers: one is a
 * depth-first search for a view by its text, the other a word lookup that must answer before it
 * returns.
 */
package com.selmero.reader.global.rely;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Spanned;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.update.PluginManager;
import app.update.PluginUpdater;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.selmero.reader.R;
import com.selmero.reader.account.AccountJobsTest;
import com.selmero.reader.app.APP;
import com.selmero.reader.callback.OnFetchFinishCallback;
import com.selmero.reader.data.SmallDataManager;
import com.selmero.reader.global.observer.GlobalObserver;
import com.selmero.reader.global.observer.IWatched;
import com.selmero.reader.global.observer.Watcher;
import com.selmero.reader.main.Settings;
import com.selmero.reader.model.bean.NetInfo;
import com.selmero.reader.mvp.IBaseActivity;
import com.selmero.reader.service.BookDownloadService;
import com.selmero.reader.util.BorrowingManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Arrays;

/** Host API that plugins reach through PluginRely. */
@RunWith(RobolectricTestRunner.class)
public class HostApiJobsTest {

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Depth-first search that checks a node before its children and returns the first TextView
     * whose text equals the given string, or null when none matches.
     */
    static View find(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View f = find(((ViewGroup) v).getChildAt(i), text);
            if (f != null) return f;
        }
        return null;
    }

    // jump 110 queues "<bookId>_<authorId>" with the download service
    @Test
    public void downloadJumpQueuesBook() {
        // Jump code 110 starts BookDownloadService and passes the href value on as its download
        // extra.
        PluginRely.jump(110, new Intent().putExtra("href", "b1001_7"));
        Intent service = shadowOf(app()).getNextStartedService();
        assertEquals(BookDownloadService.class.getName(), service.getComponent().getClassName());
        assertEquals("b1001_7", service.getStringExtra("download"));
        // no href (MainActivity's auto-open): the service only resumes what is queued
        PluginRely.jump(110, new Intent());
        assertFalse(shadowOf(app()).getNextStartedService().hasExtra("download"));
    }

    // the settings app on e-ink, the system picker elsewhere
    @Test
    public void wifiSettingsPerPlatform() {
        // Platform 13 counts as both the smart and the plain variant. Its Wi-Fi setting starts a
        // fixed settings activity with Type set to wifi.
        AccountJobsTest.platform("13");
        assertTrue(PluginRely.isIReaderSmart() && PluginRely.isIReader());
        assertEquals("smart", PluginRely.platformName());
        PluginRely.gotoWifiSetting();
        Intent i = shadowOf(app()).getNextStartedActivity();
        assertEquals("com.szzy.iReader.setting.ActivityLunch", i.getComponent().getClassName());
        assertEquals("wifi", i.getStringExtra("Type"));

        // Platform 80 instead fires the system Wi-Fi picker with NEW_TASK, which is needed when
        // starting an activity from a non-activity context. It also stores app_to_back as true.
        AccountJobsTest.platform("80");
        assertFalse(PluginRely.isIReader());
        assertEquals("big", PluginRely.platformName());
        PluginRely.gotoWifiSetting();
        i = shadowOf(app()).getNextStartedActivity();
        assertEquals("android.net.wifi.PICK_WIFI_NETWORK", i.getAction());
        assertTrue((i.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertTrue(SmallDataManager.getInstance().getBoolean("app_to_back", false));
        AccountJobsTest.platform("10");
    }

    // the borrowing service waits for the tenant's "meta_min/restitution" switch
    @Test
    public void borrowingStartsOnceTheSwitchLoads() throws Exception {
        // prepare sets up the account first, and the private started flag is then read by
        // reflection.
        AccountJobsTest.prepare();
        Field started = BorrowingManager.class.getDeclaredField("started");
        started.setAccessible(true);
        // Starting the service before any tenant data has loaded leaves started false.
        PluginRely.startBorrowingService(app());
        assertFalse((Boolean) started.get(BorrowingManager.instance()));
        // Loading the tourist account brings in the tenant data, and the wait polls the flag until
        // it turns true.
        AccountJobsTest.loadTourist();
        com.selmero.reader.TestBackend.waitFor(() -> {
            try {
                return (Boolean) started.get(BorrowingManager.instance());
            } catch (IllegalAccessException e) {
                // The reflection failure is rethrown unchecked so the lambda needs no checked
                // exception.
                throw new AssertionError(e);
            }
        });
        // returned: the device reset tells MainActivity through the broadcast
        BorrowingManager.instance().resetDevice(true);
        // resetDevice(true) sends the return broadcast as the first broadcast and clears started.
        assertEquals(BorrowingManager.BorrowingReturnBroadcast, shadowOf(app()).getBroadcastIntents().get(0).getAction());
        assertFalse((Boolean) started.get(BorrowingManager.instance()));
        // Clears the current activity that APP holds.
        APP.setActivity(null);
    }

    /**
     * The callback's value is read right after the call. A lookup that answers later would leave
     * this returning null.
     */
    private static Object lookUp(String word) {
        Object[] got = new Object[1];
        PluginRely.sdkGetWordInfoByModules(word, new OnFetchFinishCallback<String>() {
            @Override
            public void onFetchFail(int code, String msg) {
                got[0] = code;
            }

            @Override
            public void onFetchSuccess(String data, boolean fromCache) {
                got[0] = data;
            }
        });
        return got[0];
    }

    // word lookup answers the entry of a word the dictionary holds, and fails otherwise
    @Test
    public void wordLookupAnswersTheEntryOrFails() {
        // A known word answers a JSON entry with its pinyin. An unknown word fails with 404, and a
        // blank word fails with 400.
        assertEquals("chūn fēng", com.alibaba.fastjson.JSON.parseObject((String) lookUp("春风")).getString("pinyin"));
        assertEquals(404, lookUp("无此词"));
        assertEquals(400, lookUp(" "));
    }

    // WeChat sign-in and pay are out of reach; each says so
    @Test
    public void unreachableServicesReportFailure() {
        Object[] got = new Object[2];
        // wxPay must report false through its callback before it returns, since got[1] is checked
        // at once. The toast from wxAuthorization only appears after the main looper runs.
        PluginRely.wxPay(app(), "o1", "p1", (paid, msg) -> got[1] = paid);
        assertEquals(false, got[1]);
        PluginRely.wxAuthorization(app());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("微信不可用", ShadowToast.getTextOfLatestToast());
    }

    // the options picker as a bottom sheet; 确定 reports the chosen indexes
    @Test
    public void optionsPickerShowsAsBottomSheet() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        int[] chosen = {-1};
        // The listener stores the first option index. Only the first list is given; the second and
        // third are null.
        PluginRely.showPickerDialog(new OptionsPickerBuilder(activity, (o1, o2, o3, v) -> chosen[0] = o1),
                Arrays.asList("一", "二"), null, null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The picker sits at the bottom of the window with a 0.3 dim behind it.
        assertEquals(Gravity.BOTTOM, dialog.getWindow().getAttributes().gravity);
        assertEquals(0.3f, dialog.getWindow().getAttributes().dimAmount, 0.001f);
        // Clicking the 确定 text reports index 0, the default selection, and closes the dialog.
        find(dialog.getWindow().getDecorView(), "确定").performClick();
        assertEquals(0, chosen[0]);
        assertFalse(dialog.isShowing());
    }

    // offline → "连接网络" dialog; 连接 opens Wi-Fi settings; noNetDialogDismiss closes it
    @Test
    public void noNetworkDialogLeadsToWifi() {
        AccountJobsTest.platform("10");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // With a network present, noNetDialog shows nothing and returns false. Clearing the active
        // network info makes it return true and put its dialog in APP.dialog.
        assertFalse(PluginRely.noNetDialog(activity));
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        assertTrue(PluginRely.noNetDialog(activity));
        Dialog dialog = APP.dialog;
        assertEquals("连接网络", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        // The submit button dismisses the dialog, clears APP.dialog and, on platform 10, starts
        // the system Wi-Fi picker.
        dialog.findViewById(R.id.type1_submit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertNull(APP.dialog);
        assertEquals("android.net.wifi.PICK_WIFI_NETWORK", shadowOf(app()).getNextStartedActivity().getAction());

        assertTrue(PluginRely.noNetDialog(activity));
        dialog = APP.dialog;
        // noNetDialogDismiss closes the dialog without starting any activity, so the
        // started-activity queue stays empty.
        PluginRely.noNetDialogDismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertNull(APP.dialog);
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    // toasts and the loading dialog reach the screen in front
    @Test
    public void toastAndLoadingReachTheScreen() {
        // The toast is posted, so the looper is idled before its text is read.
        PluginRely.showToast("已加入书架");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("已加入书架", ShadowToast.getTextOfLatestToast());
        // A Settings activity is put in front. showLoading and hideLoading toggle its progress
        // dialog once the looper runs.
        Intent intent = new Intent(app(), Settings.class).putExtra("extra", "Settings");
        ActivityController<Settings> c = Robolectric.buildActivity(Settings.class, intent).setup();
        PluginRely.showLoading("同步中");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(c.get().isShowProgressDialog());
        PluginRely.hideLoading();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(c.get().isShowProgressDialog());
        // Runs the Settings activity through to destroy.
        c.pause().stop().destroy();
    }

    // markdown through Markwon; dark mode stored, observed, and mourning on e-ink
    @Test
    public void markdownAndDarkMode() {
        TextView view = new TextView(app());
        // Markwon turns the bold markers into one StrongEmphasisSpan, leaving only the two
        // characters as text.
        PluginRely.setMarkDown(view, "**粗体**");
        Spanned text = (Spanned) view.getText();
        assertEquals("粗体", text.toString().trim());
        assertEquals(1, text.getSpans(0, text.length(), io.noties.markwon.core.spans.StrongEmphasisSpan.class).length);

        Object[] night = {null};
        // Observer that records only night-change data. setDarkMode(1) sets APP.darkMode, stores 1
        // under m_m_i0 and posts true; setDarkMode(0) posts false and stores 0.
        IWatched watched = (type, data) -> {
            if (type == GlobalObserver.TYPE_NIGHT_CHANGE) night[0] = data;
        };
        Watcher.getInstance().registerDataSetObserver(watched);
        PluginRely.setDarkMode(1);
        assertEquals(1, APP.darkMode);
        assertEquals(1, SmallDataManager.getInstance().getInt("m_m_i0"));
        assertEquals(true, night[0]);
        PluginRely.setDarkMode(0);
        assertEquals(false, night[0]);
        assertEquals(0, SmallDataManager.getInstance().getInt("m_m_i0"));
        // Unregistered so that later dark-mode changes don't write into this test's array.
        Watcher.getInstance().unregisterObserver(watched);

        AccountJobsTest.platform("10");
        // Mourning mode is off on platform 10 and on with platform 12.
        assertFalse(PluginRely.isOpenMourn());
        AccountJobsTest.platform("12");
        assertTrue(PluginRely.isOpenMourn());
    }

    // the exposure lists keep the last 400 book ids; the package carries the app's version
    @Test
    public void exposureListsKeepTheLast400() throws Exception {
        android.content.pm.PackageInfo info = app().getPackageManager().getPackageInfo(app().getPackageName(), 0);
        // The reported version name and code must match what the package manager holds for the
        // app.
        assertEquals(PluginRely.getVersionName(), info.versionName);
        assertEquals(PluginRely.getVersionCode(), info.versionCode);
        // 401 adds leave the list at 400 entries, and the search list is separate and stays empty.
        for (int i = 0; i < 401; i++) {
            PluginRely.exposureBids().add("b" + i);
        }
        assertEquals(400, PluginRely.exposureBids().size());
        assertEquals(0, PluginRely.exposureSearchBids().size());
    }
    // the update check cannot reach the backend → plugins loaded anyway, failure posted
    @Test
    public void updateFailureStillLoadsPluginsAndReports() {
        com.selmero.reader.TestBackend.use();
        // Port 1 on loopback has no server, so the update check fails.
        SmallDataManager.getInstance().putString(com.selmero.reader.global.net.path.UrlManager.BACKEND_HOST, "http://127.0.0.1:1");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Message[] result = {null};
        // The handler keeps only message 5 and copies it with Message.obtain, because the original
        // is recycled after dispatch.
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 5) result[0] = Message.obtain(msg);
            }
        };
        // Attaches a minimal host so PluginUpdater can post its result to this handler and reach
        // the activity.
        PluginUpdater.getInstance().attach(new IBaseActivity() {
            @Override
            public Activity getActivity() {
                return activity;
            }

            @Override
            public Handler getHandler() {
                return handler;
            }

            @Override
            public void hideProgressDialog() {
            }
        });
        PluginRely.appUpdate(1);
        com.selmero.reader.TestBackend.waitFor(() -> result[0] != null);
        // Detaches the host so later updater results don't post into this handler.
        PluginUpdater.getInstance().attach(null);
        com.selmero.reader.TestBackend.use();
        NetInfo<?> info = (NetInfo<?>) result[0].obj;
        // The failed result carries success false and timestamp 0, and the meta_media plugin is
        // loaded anyway.
        assertFalse(info.isSuccess());
        assertEquals(0L, info.getTimestamp());
        assertTrue(PluginManager.getPlugin("meta_media").isLoaded());
    }
}
