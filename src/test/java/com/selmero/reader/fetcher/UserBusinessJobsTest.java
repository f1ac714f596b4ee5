/*
 * Tests UserBusiness, the profile request whose answers reach registered listeners and whose flags
 * can raise dialogs on a bound activity, against a BackendServer from TestBackend. setUp prepares
 * accounts through AccountJobsTest and registers a listener that records the bean and the
 * requested types; tearDown removes it, since UserBusiness is reached through getInstance and
 * would keep it for later tests. Each test logs in, binds a screen, calls request with type
 * numbers and waits either for the listener or for a dialog found by its content text.
 */
package com.selmero.reader.fetcher;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.selmero.reader.R;
import com.selmero.reader.TestBackend;
import com.selmero.reader.account.Account;
import com.selmero.reader.account.AccountJobsTest;
import com.selmero.reader.dao.UserDataManager;
import com.selmero.reader.main.FragmentContainerActivity;
import com.selmero.reader.main.MainActivity;
import com.selmero.reader.router.Router;
import com.selmero.reader.model.bean.UserBusinessBean;
import com.selmero.reader.mvp.BaseActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.BackendServer;

/**
 * The "mine" profile request (UserBusiness) against the backend stand-in on loopback, with
 * its deleted-account and tenant-group dialogs.
 */
@RunWith(RobolectricTestRunner.class)
public class UserBusinessJobsTest {
    private BackendServer server;
    private UserBusinessBean got;
    private int[] gotTypes;
    private boolean updated;
    /**
     * Sets the fields that waitFor polls; a test resets updated before a request it wants to
     * observe.
     */
    private final UserBusiness.IUserBusinessListener listener = (bean, types) -> {
        got = bean;
        gotTypes = types;
        updated = true;
    };

    @Before
    public void setUp() {
        AccountJobsTest.prepare();
        server = TestBackend.use();
        AccountJobsTest.loadTourist();
        UserBusiness.getInstance().addListener(listener);
    }

    @After
    public void tearDown() {
        UserBusiness.getInstance().removeListener(listener);
    }

    /** A page of the "mine" plugin, as the profile's callers show it. */
    private static BaseActivity<?> screen() {
        // Opens the mine plugin's SettingFragment in a FragmentContainerActivity through the url
        // extra; setup() takes the activity to resumed, so dialogs can show on it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FragmentContainerActivity.class);
        intent.putExtra("url", Router.makePluginUrl("meta_mine") + "/SettingFragment");
        return Robolectric.buildActivity(FragmentContainerActivity.class, intent).setup().get();
    }

    /** The shown dialog with this content text. */
    private static Dialog awaitDialog(String content) {
        // The match is kept in an array because the lambda cannot assign a local variable.
        Dialog[] found = new Dialog[1];
        TestBackend.waitFor(() -> {
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                // Dismissed dialogs stay in the shown list, so only those still showing are
                // searched; contentEquals compares the CharSequence without converting it.
                TextView text = dialog.isShowing() ? dialog.findViewById(R.id.content_text) : null;
                if (text != null && content.contentEquals(text.getText())) {
                    found[0] = dialog;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    // the profile updates the user and the tenant flags and reaches the listeners
    @Test
    public void profileUpdatesTheUserAndTellsTheListeners() {
        AccountJobsTest.login("reader72", "Reader#2024x");
        UserBusiness.getInstance().bindActivity(screen());
        // Types 1, 6 and 7 come back to the listener in the same order, as the assertion checks.
        UserBusiness.getInstance().request(1, 6, 7);
        TestBackend.waitFor(() -> updated);
        assertArrayEquals(new int[]{1, 6, 7}, gotTypes);
        assertEquals(0, got.getReadingProgressCount());
        assertEquals(1, UserDataManager.getInstance().getCurrentUser().getTenantNum());
        assertEquals("reader72", UserDataManager.getInstance().getCurrentUser().getNickName());
    }

    // an account the administrator deleted gets the warning, whose button logs out
    @Test
    public void deletedAccountIsLoggedOut() {
        AccountJobsTest.login("reader72d", "Reader#2024x");
        // The account is marked deleted in the server store after login, so the next profile
        // answer carries the flag.
        server.store.findAccount("acc:reader72d").put("deleted", true);
        UserBusiness.getInstance().bindActivity(screen());
        UserBusiness.getInstance().request(1);
        Dialog dialog = awaitDialog("此账号已被管理员删除！");
        // The confirm button logs out; the test waits for the logout toast, then checks that the
        // current user is the base user.
        dialog.findViewById(R.id.type1_submit).performClick();
        TestBackend.waitFor(() -> "退出成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(UserDataManager.getInstance().getCurrentUser().isBase());

        // the next session's request without type 1 reaches the listeners again
        AccountJobsTest.login("reader72", "Reader#2024x");
        // Reset so that the wait below passes only on an answer to this request.
        updated = false;
        UserBusiness.getInstance().request(7);
        TestBackend.waitFor(() -> updated);
    }

    // in a tenant with user groups and none bound, the home screen asks to pick one
    @Test
    public void unboundGroupOpensTheTenantGroupPage() {
        AccountJobsTest.Reply reply = new AccountJobsTest.Reply();
        Account.getInstance().carsiLoginAccount("stu72", "101002", reply);
        // Blocks until the login answers, so the home screen is built for the tenant user.
        reply.await();
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs the main-thread work posted during MainActivity's setup before the activity is
        // bound.
        shadowOf(Looper.getMainLooper()).idle();
        UserBusiness.getInstance().bindActivity(home);
        UserBusiness.getInstance().request(1);
        Dialog dialog = awaitDialog("请选择分组后操作！");
        assertTrue(UserDataManager.getInstance().getCurrentTenant().getUserGroupEnabled() > 0);
        dialog.findViewById(R.id.type1_submit).performClick();
        // Started activities are recorded, not run; peek leaves the intent in place, so
        // getNextStartedActivity below returns that same intent.
        TestBackend.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("plugin://meta_mine/tenantGroup", next.getStringExtra("url"));
    }
}
