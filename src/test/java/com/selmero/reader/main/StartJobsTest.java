/*
 * Robolectric tests for app start. They check what the application object has set up once the
 * process is running, and they drive the welcome screen through the agreement dialog until an
 * intent for MainActivity is started. They also cover start after boot, toasts, Settings routing
 * and the density resource swap. startToHome and waitForHome are package-visible statics, so other
 * tests can reach home the same way. The welcome field and tearDown share cleanup: tearDown
 * destroys any launcher a test left open and restores the platform that platform() may have
 * changed.
 */
package com.selmero.reader.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;

import com.selmero.reader.R;
import com.selmero.reader.TestBackend;
import com.selmero.reader.account.NetState;
import com.selmero.reader.app.APP;
import com.selmero.reader.app.DensityResources;
import com.selmero.reader.app.MetaApplication;
import com.selmero.reader.app.PathHelper;
import com.selmero.reader.dao.UserDataManager;
import com.selmero.reader.data.SmallDataManager;
import com.selmero.reader.global.net.path.UrlManager;
import com.selmero.reader.util.Device;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import app.jump.JumpRouter;
import app.update.PluginRegistry;
import server.BackendServer;

/** Process start, splash, agreement, startup gate. */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {
    /**
     * Set only by tests that leave the launcher running after their own body ends. tearDown
     * destroys it unless the activity is already destroyed.
     */
    private ActivityController<WelcomeActivity> welcome;

    @After
    public void tearDown() {
        // platform() changes a process-wide value through a stored setting, so it is reset here to
        // keep one test's platform from reaching the next.
        Device.PLATFORM = Device.DEFAULT_PLATFORM;
        if (welcome != null && !welcome.get().isDestroyed()) {
            welcome.pause().stop().destroy();
        }
    }

    /**
     * The setting is written before Device.initFundation runs again, and the tests rely on this
     * order to switch platform.
     */
    private static void platform(String platform) {
        SmallDataManager.getInstance().putString(Device.PLATFORM_KEY, platform);
        Device.initFundation();
    }

    /** Starts the launcher, accepts the agreement, returns the intent that opens home. */
    static Intent startToHome(Application app) {
        ActivityController<WelcomeActivity> welcome = Robolectric.buildActivity(WelcomeActivity.class).setup();
        // setup() has already run create, start and resume, so the agreement dialog is showing.
        // bt_right is the accept button, as agreementAcceptRunsStartupGateToHome shows when it
        // finds "u_a" stored after the click.
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_right).performClick();
        Intent home = waitForHome(app);
        // This controller is local and never stored in the field, so it has to be destroyed here
        // rather than in tearDown.
        welcome.pause().stop().destroy();
        return home;
    }

    /**
     * Polls the started activities until one targets MainActivity. getNextStartedActivity removes
     * each intent it returns, so intents for other screens are consumed and dropped along the way.
     */
    static Intent waitForHome(Application app) {
        // A one-element array lets the lambda hand its result back to this method.
        Intent[] home = new Intent[1];
        TestBackend.waitFor(() -> {
            Intent next = shadowOf(app).getNextStartedActivity();
            // Intents that carry only an action have no component, and the null check skips them.
            if (next != null && next.getComponent() != null
                    && MainActivity.class.getName().equals(next.getComponent().getClassName())) {
                home[0] = next;
            }
            // Once found, the intent stays in home[0], so later polls cannot lose it.
            return home[0] != null;
        });
        return home[0];
    }

    @Test
    public void processStartInitsInOrder() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof MetaApplication);
        assertEquals(app, APP.application);
        assertTrue(MetaApplication.getInstance().getHandler() instanceof MetaApplication.MetaHandler);
        assertTrue(APP.manager instanceof JumpRouter);
        assertTrue(PluginRegistry.isInstalled("meta_mine"));
        assertTrue(new File(PathHelper.getFontDirs()).isDirectory());
        // the web view cache is a folder inside the cache folder
        assertEquals(PathHelper.getExternalCacheDir(), new File(PathHelper.getWebViewCacheDir()).getParent());
        // the account is ready while no screen is in front (a background start): no welcome flag
        APP.topActivity = null;
        // The flag is cleared first, so the assertion below shows that handling this message with
        // no screen in front leaves it false, rather than that it was already false.
        MetaApplication.getInstance().accountEnd = false;
        // handleMessage is called directly, so the message is handled at once without going
        // through the looper.
        MetaApplication.getInstance().getHandler().handleMessage(android.os.Message.obtain(null, 6));
        assertFalse(MetaApplication.getInstance().accountEnd);
    }

    // first run agreement, accept stores "u_a", messages 10/5/16/6/11 open home
    @Test
    public void agreementAcceptRunsStartupGateToHome() {
        // TestBackend.use runs before the launcher is built, so the requests made after the
        // agreement have a server to reach.
        TestBackend.use();
        Application app = RuntimeEnvironment.getApplication();
        welcome = Robolectric.buildActivity(WelcomeActivity.class).setup();
        Dialog agreement = ShadowDialog.getLatestDialog();
        assertTrue(agreement.isShowing());
        agreement.findViewById(R.id.bt_right).performClick();
        // The flag is stored during the click itself, before any waiting.
        assertTrue(SmallDataManager.getInstance().getBoolean("u_a"));
        Intent next = waitForHome(app);
        assertTrue(MetaApplication.getInstance().permitStart());
        // The home intent carries innerType 0; a missing extra would read as -1.
        assertEquals(0, next.getIntExtra("innerType", -1));
        assertNotNull(UserDataManager.getInstance().getCurrentUser());
        // After starting home, the welcome screen finishes itself.
        assertTrue(welcome.get().isFinishing());
        // the H5 addresses follow the backend_host setting once the agreement is given
        assertTrue(UrlManager.PRIVACY_DETAILS, UrlManager.PRIVACY_DETAILS.startsWith(
                SmallDataManager.getInstance().getString(UrlManager.BACKEND_HOST, "-")));
    }

    // an agreement given once is not asked again
    @Test
    public void storedAgreementSkipsDialog() {
        TestBackend.use();
        // The flag is set before the launcher is built, because the launcher decides whether to
        // show the dialog during setup.
        SmallDataManager.getInstance().setBoolean("u_a", true);
        welcome = Robolectric.buildActivity(WelcomeActivity.class).setup();
        Dialog latest = ShadowDialog.getLatestDialog();
        // getLatestDialog may return nothing or a dialog left from an earlier test, so either case
        // passes as long as no dialog is showing.
        assertTrue(latest == null || !latest.isShowing());
        // pluginEnd becoming true shows that start went on without the agreement step.
        TestBackend.waitFor(() -> MetaApplication.getInstance().pluginEnd);
    }

    // error path: no backend at start still reaches home, the user load is marked for retry,
    // and home's start sync loads the user once the backend answers
    @Test
    public void failedAccountLoadIsRetriedFromHome() throws Exception {
        BackendServer server = TestBackend.use();
        Application app = RuntimeEnvironment.getApplication();
        // The backend host is pointed at a local address the test expects to fail, so the user
        // load during start fails.
        SmallDataManager.getInstance().putString(UrlManager.BACKEND_HOST, "http://127.0.0.1:9");
        Intent home = startToHome(app);
        // Home is reached even though the load failed, and USER_STATE is left at 1. The retry
        // further down must bring it back to 0.
        assertEquals(1, NetState.USER_STATE);
        // The real host is restored before MainActivity is built, so the sync it runs at start
        // reaches the server.
        SmallDataManager.getInstance().putString(UrlManager.BACKEND_HOST, server.getBaseUrl());
        // Building MainActivity from the captured home intent gives it the same extras the
        // launcher sent.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, home).setup();
        TestBackend.waitFor(() -> NetState.USER_STATE == 0 && UserDataManager.getInstance().getCurrentUser() != null);
        main.pause().stop().destroy();
    }

    @Test
    public void bootStartsAppOnlyWhereAllowed() {
        Application app = RuntimeEnvironment.getApplication();
        Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED);
        // With the default platform and no "s_b" flag, the boot broadcast starts nothing.
        new BootReceive().onReceive(app, boot);
        assertNull(shadowOf(app).getNextStartedActivity());
        // Both the platform and the "s_b" flag are set before the second broadcast, so the test
        // does not tell which one alone is enough.
        platform("80");
        SmallDataManager.getInstance().setBoolean("s_b", true);
        new BootReceive().onReceive(app, boot);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(WelcomeActivity.class.getName(), started.getComponent().getClassName());
        // A receiver has no activity to start from, and Android requires FLAG_ACTIVITY_NEW_TASK
        // when an activity is started from such a context.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    // toasts through the application handler and the screen's handler
    @Test
    public void toastMessagesReachToast() {
        // sendToTarget only queues the message, so the main looper must be idled before the toast
        // text can be read.
        MetaApplication.getInstance().getHandler().obtainMessage(2, "来自全局").sendToTarget();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("来自全局", ShadowToast.getTextOfLatestToast());
        ActivityController<Settings> settings = settingsWithRoute();
        // The screen's own handler is given the same message code and a String obj, and it is
        // expected to show a toast the same way.
        Message msg = settings.get().getHandler().obtainMessage(2, "来自页面");
        msg.sendToTarget();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("来自页面", ShadowToast.getTextOfLatestToast());
        settings.pause().stop().destroy();
    }

    /**
     * "Settings" under the "extra" key is the route this screen accepts. Any other value makes it
     * close, as the next test shows.
     */
    private static ActivityController<Settings> settingsWithRoute() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Settings.class);
        intent.putExtra("extra", "Settings");
        return Robolectric.buildActivity(Settings.class, intent).setup();
    }

    // Settings opens its routed page; without a route it closes
    @Test
    public void settingsOpensRoutedPageOrCloses() {
        ActivityController<Settings> settings = settingsWithRoute();
        assertEquals(1, settings.get().getCustomFragmentManager().getFragmentCount());
        assertFalse(settings.get().isFinishing());
        settings.pause().stop().destroy();
        Intent bad = new Intent(RuntimeEnvironment.getApplication(), Settings.class);
        bad.putExtra("extra", "Other");
        // Only create() is run, because the activity is already finishing inside onCreate when it
        // gets an unknown route.
        ActivityController<Settings> none = Robolectric.buildActivity(Settings.class, bad).create();
        assertTrue(none.get().isFinishing());
        assertEquals(0, none.get().getCustomFragmentManager().getFragmentCount());
    }

    // open home from another screen starts MainActivity by its action
    @Test
    public void startMainActivityStartsHomeByAction() {
        ActivityController<Settings> settings = settingsWithRoute();
        // Settings is registered as the current screen before startMainActivity is called.
        APP.setActivity(settings.get());
        MetaApplication.getInstance().startMainActivity();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The intent is matched by its action, not by an explicit component.
        assertEquals("com.selmero.reader.main.MainActivity", started.getAction());
        settings.pause().stop().destroy();
    }

    // density fix on e-ink readers and the resource swap of the application
    @Test
    public void densityFixAndResourceSwap() {
        // Platform "12" is chosen first. With it, a DensityResources built from metrics of density
        // 1 reports 1.5.
        platform("12");
        Resources base = RuntimeEnvironment.getApplication().getBaseContext().getResources();
        DisplayMetrics dm = new DisplayMetrics();
        dm.setTo(base.getDisplayMetrics());
        // Forcing density and scaledDensity to 1 keeps the expected 1.5 independent of the default
        // screen Robolectric provides.
        dm.density = 1f;
        dm.scaledDensity = 1f;
        DensityResources res = new DensityResources(base.getAssets(), dm, base.getConfiguration());
        assertEquals(1.5f, res.getDisplayMetrics().density, 0.001f);
        // setNowResources gives getResources a base to wrap, and the finally block clears it so
        // later tests see plain resources.
        MetaApplication.setNowResources(base);
        try {
            Resources swapped = MetaApplication.getInstance().getResources();
            assertTrue(swapped instanceof DensityResources);
            // the swap is made once: later calls and the theme keep the same object
            Resources.Theme theme = MetaApplication.getInstance().getTheme();
            // assertSame shows that the wrapper is cached, not rebuilt on each call.
            assertSame(swapped, MetaApplication.getInstance().getResources());
            assertSame(theme, MetaApplication.getInstance().getTheme());
        } finally {
            MetaApplication.setNowResources(null);
        }
    }
}
