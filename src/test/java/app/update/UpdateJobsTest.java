/*
 * Runs the update flow under Robolectric against the backend's versions data. The cases are a
 * newer app shown in a CenterCommentDialog and then downloaded and handed to the installer,
 * nothing new, a failed forced app download, a forced plugin update, a plugin update confirmed on
 * a screen, and a pending install retried. RecordingHost records each message the updater sends
 * and passes it back to PluginUpdater. The before and after methods save and restore the versions
 * JSON and the book base path, clear FileProvider's root cache, and detach the updater.
 */
package app.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selmero.reader.TestBackend;
import com.selmero.reader.app.PathHelper;
import com.selmero.reader.dao.UserDataManager;
import com.selmero.reader.dao.bean.User;
import com.selmero.reader.global.rely.PluginRely;
import com.selmero.reader.main.PhotoActivity;
import com.selmero.reader.model.bean.ApkVersionInfo;
import com.selmero.reader.model.bean.NetInfo;
import com.selmero.reader.mvp.IBaseActivity;
import com.selmero.reader.ui.dialog.CenterCommentDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import server.BackendServer;

/** Update check against the stand-in's version endpoint, downloads, install, pending action. */
@RunWith(RobolectricTestRunner.class)
public class UpdateJobsTest {
    private BackendServer server;
    /**
     * The versions JSON as text, parsed back in restore so that edits such as versionCode do not
     * reach later tests.
     */
    private String savedVersions;
    /**
     * PathHelper.BOOK_BASE_PATH before this test, put back in restore.
     */
    private String savedBase;

    /** A host that is no BaseActivity: PluginUpdater handles its own results; messages are recorded. */
    static class RecordingHost implements IBaseActivity {
        final Activity activity;
        final List<Message> messages = new ArrayList<>();
        final Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // A copy is made because the looper recycles the original message after
                // handleMessage returns. The copy is both recorded and handed on.
                Message copy = Message.obtain(msg);
                messages.add(copy);
                PluginUpdater.getInstance().handleMessage(copy);
            }
        };

        RecordingHost(Activity activity) {
            this.activity = activity;
        }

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

        /**
         * Returns the NetInfo of the first message with what 5, or null while no such message has
         * arrived.
         */
        NetInfo<?> result() {
            for (Message m : messages) {
                if (m.what == 5) return (NetInfo<?>) m.obj;
            }
            return null;
        }
    }

    @Before
    public void backend() throws Exception {
        server = TestBackend.use();
        savedVersions = server.data.versions.toJSONString();
        // PathHelper keeps the first test's folders; the installer's FileProvider reads this test's
        savedBase = PathHelper.BOOK_BASE_PATH;
        // The app's external files dir becomes both the book base path and the external storage
        // root. The downloaded APK then lies under a root that FileProvider serves.
        File base = RuntimeEnvironment.getApplication().getExternalFilesDir("");
        PathHelper.BOOK_BASE_PATH = base.getAbsolutePath();
        // the FileProvider's external-path root; Robolectric puts it apart from the app's files
        ShadowEnvironment.setExternalStorageDirectory(base.toPath());
        // FileProvider keeps the roots it read first in a static cache: read them for this test
        java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        // The field is private, so reflection opens it; the map is cleared in place.
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
        // A fixed user with id, tenant and token is set only when none is current; an existing
        // user is kept.
        if (UserDataManager.getInstance().getCurrentUser() == null) {
            User user = new User();
            user.setId(7001L);
            user.setTenantId(101001L);
            user.setToken("t7001");
            UserDataManager.getInstance().setCurrentUser(user);
        }
    }

    @After
    public void restore() {
        JSONObject saved = JSONObject.parseObject(savedVersions);
        // Clearing and refilling restores the same object the server holds, instead of replacing
        // it.
        server.data.versions.clear();
        server.data.versions.putAll(saved);
        PathHelper.BOOK_BASE_PATH = savedBase;
        // Detaches the host so the shared updater keeps no activity from this test.
        PluginUpdater.getInstance().attach(null);
    }

    private JSONObject app() {
        return server.data.versions.getJSONObject("app");
    }

    private static PhotoActivity activity() {
        return Robolectric.buildActivity(PhotoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PhotoActivity.class)).setup().get();
    }

    @Test
    public void newerAppShowsDialogThenDownloadsAndInstalls() {
        // Setting the app's versionCode to 10015300 makes the check report a newer app.
        app().put("versionCode", 10015300L);
        PhotoActivity host = activity();
        // Granting install permission lets the installer open directly after the download.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setCanRequestPackageInstalls(true);
        // The screen is registered with PluginRely before appUpdate(1) starts the check.
        PluginRely.registerSyncPluginHandler(host);
        PluginRely.appUpdate(1);
        // Waits until the update dialog is both the latest dialog and showing.
        TestBackend.waitFor(() -> ShadowDialog.getLatestDialog() instanceof CenterCommentDialog
                && ShadowDialog.getLatestDialog().isShowing());
        CenterCommentDialog dialog = (CenterCommentDialog) ShadowDialog.getLatestDialog();
        assertTrue(PluginUpdater.getInstance().hasPendingUpdate());

        // 立即更新: the APK comes from the stand-in, then the installer opens on it
        dialog.getSubmit().performClick();
        TestBackend.waitFor(() -> {
            // The install intent is started on the application, not the host. peek leaves it
            // queued for the get below.
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
            return next != null && Intent.ACTION_VIEW.equals(next.getAction());
        });
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The APK file is named after the version, here 2.4.2.apk, and must be as long as the
        // fileSize the backend lists.
        File apk = new File(PathHelper.getApkDownloadPath() + "2.4.2.apk");
        assertEquals(app().getLongValue("fileSize"), apk.length());
    }

    @Test
    public void nothingNewPostsResultZero() {
        // An empty plugin list, with the app entry unchanged, gives the check nothing to update.
        server.data.versions.put("plugins", new JSONArray());
        RecordingHost host = new RecordingHost(activity());
        PluginUpdater.getInstance().attach(host);
        PluginUpdater.getInstance().checkUpdate(1);
        TestBackend.waitFor(() -> host.result() != null);
        assertEquals(0, host.result().getCode());
        assertTrue(host.result().isSuccess());
        for (Message m : host.messages) assertFalse(m.what == 8);
    }

    @Test
    public void forcedUpdateWithFailedDownloadReportsFailure() {
        // A forced update pointing at a missing APK must end in code -1 with 下载失败 and leave no
        // 2.4.2.apk behind.
        app().put("versionCode", 10015300L);
        app().put("forceUpdate", true);
        app().put("url", "/assets/prod/apk/missing.apk");
        RecordingHost host = new RecordingHost(activity());
        PluginUpdater.getInstance().attach(host);
        PluginUpdater.getInstance().checkUpdate(1);
        TestBackend.waitFor(() -> host.result() != null);
        assertEquals(-1, host.result().getCode());
        assertEquals("下载失败", host.result().getErrorMsg());
        assertFalse(new File(PathHelper.getApkDownloadPath() + "2.4.2.apk").exists());
    }

    @Test
    public void forcedPluginUpdateDownloadsAndLoads() {
        // The first plugin is raised to 9.5 and forced, so the update goes ahead with no click on
        // this recording host.
        JSONObject plugin = server.data.versions.getJSONArray("plugins").getJSONObject(0);
        plugin.put("version", "9.5");
        plugin.put("forceUpdate", true);
        RecordingHost host = new RecordingHost(activity());
        PluginUpdater.getInstance().attach(host);
        PluginUpdater.getInstance().checkUpdate(1);
        TestBackend.waitFor(() -> host.result() != null);
        // The final result must carry code 3, and the file length and stored version 9.5 confirm
        // the download and load.
        assertEquals(3, host.result().getCode());
        File file = new File(PluginPaths.getDownloadPath("meta_bookstore"));
        assertEquals(plugin.getLongValue("fileSize"), file.length());
        assertEquals(Double.valueOf(9.5), PluginVersions.getVersion("meta_bookstore"));
        // the progress reached 100
        ApkVersionInfo last = null;
        // Progress comes in messages with what 3; the last one must report 100.
        for (Message m : host.messages) if (m.what == 3) last = (ApkVersionInfo) m.obj;
        assertNotNull(last);
        assertEquals(100, last.getProgress());
    }

    // on a screen that is a BaseActivity, a finished plugin update asks for no install permission
    @Test
    public void pluginUpdateConfirmedOnAScreenLoadsWithoutPermissionDialog() {
        // Only the first plugin is raised, to 9.6, so the confirmed update is a plugin load.
        server.data.versions.getJSONArray("plugins").getJSONObject(0).put("version", "9.6");
        PhotoActivity screen = activity();
        PluginRely.registerSyncPluginHandler(screen);
        PluginRely.appUpdate(1);
        TestBackend.waitFor(() -> ShadowDialog.getLatestDialog() instanceof CenterCommentDialog
                && ShadowDialog.getLatestDialog().isShowing());
        Dialog update = ShadowDialog.getLatestDialog();
        ((CenterCommentDialog) update).getSubmit().performClick();
        // Waits for version 9.6 to be stored; idling then lets any follow-up dialog appear before
        // the check.
        TestBackend.waitFor(() -> Double.valueOf(9.6).equals(PluginVersions.getVersion("meta_bookstore")));
        shadowOf(Looper.getMainLooper()).idle();
        // Any dialog other than the update dialog that is still showing fails the test.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog != update && dialog.isShowing());
        }
    }

    @Test
    public void pendingInstallRetriedOnResumeOnce() throws Exception {
        RecordingHost host = new RecordingHost(activity());
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setCanRequestPackageInstalls(true);
        PluginUpdater updater = PluginUpdater.getInstance();
        updater.attach(host);
        File apk = new File(PathHelper.getApkDownloadPath() + "2.4.3.apk");
        apk.getParentFile().mkdirs();
        // Two bytes are enough because the installer is only started, never run on the file.
        java.nio.file.Files.write(apk.toPath(), new byte[]{'P', 'K'});
        NetInfo<Object> info = new NetInfo<>();
        // Code 2 plus the APK path make up the pending info that the retried install reads.
        info.setCode(2);
        info.setPath(apk.getAbsolutePath());
        // back from the "install unknown apps" settings: the install is retried
        updater.pendingAction = 3;
        updater.pendingInfo = info;
        updater.runPendingAction();
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(install);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(2, updater.pendingAction);
        // back from the installer: message 5 once, then nothing is pending
        updater.runPendingAction();
        assertEquals(0, updater.pendingAction);
        updater.runPendingAction();
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // Idling lets messages posted by these runs be handled before the test ends.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
