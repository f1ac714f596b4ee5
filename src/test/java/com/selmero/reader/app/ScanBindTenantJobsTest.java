/*
 * Runs ScanBindController's tenant-bind flow against a loopback backend after an account has
 * signed in. setUp prepares account state, signs in a tourist and then a named user, and gives the
 * controller a FragmentContainerActivity opened on the plugin bind page. The controller is a
 * singleton, so its activity and pendingTenant fields carry state across calls; the tests check
 * that they are cleared afterwards. Outcomes are observed by waiting for the latest toast text,
 * because the bind completes asynchronously.
 */
package com.selmero.reader.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;

import com.selmero.reader.TestBackend;
import com.selmero.reader.account.AccountJobsTest;
import com.selmero.reader.dao.UserDataManager;
import com.selmero.reader.dao.bean.Tenant;
import com.selmero.reader.main.FragmentContainerActivity;
import com.selmero.reader.router.Router;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.BackendServer;

/**
 * Binding a tenant after a scan (ScanBindController → fetcher.Account.requestBind →
 * Account.switchTenant), against the backend stand-in on loopback.
 */
@RunWith(RobolectricTestRunner.class)
public class ScanBindTenantJobsTest {
    private BackendServer server;
    private ScanBindController controller;

    @Before
    public void setUp() {
        AccountJobsTest.prepare();
        server = TestBackend.use();
        AccountJobsTest.loadTourist();
        AccountJobsTest.login("reader73", "Reader#2024x");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FragmentContainerActivity.class);
        intent.putExtra("url", Router.makePluginUrl("meta_mine") + "/bindTenant");
        controller = ScanBindController.getInstance();
        // The field is set directly, so the flow has a live screen to report on and to release.
        controller.activity = Robolectric.buildActivity(FragmentContainerActivity.class, intent).setup().get();
    }

    private static void toast(String text) {
        // waitFor polls until the condition holds, because the server reply and its toast arrive
        // asynchronously.
        TestBackend.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    // the located tenant is bound on the server and switched to
    @Test
    public void locatedTenantIsBoundAndSwitchedTo() {
        Tenant school = new Tenant();
        school.setTenantId(101002L);
        // judgeNet binds the pending tenant, here id 101002.
        controller.pendingTenant = school;
        controller.judgeNet(1, 116.3, 39.9);
        toast("切换完成");
        assertEquals("示例学校", UserDataManager.getInstance().getCurrentTenant().getName());
        // The server's account row now carries the new tenant, not just local state.
        assertEquals(101002L, server.store.findAccount("acc:reader73").getLongValue("tenantId"));
        // A finished switch releases the activity reference.
        assertNull(controller.activity);
    }

    // a tenant the server does not know is refused with its message
    @Test
    public void unknownTenantIsRefused() {
        Tenant unknown = new Tenant();
        unknown.setTenantId(808L);
        // bindTenant is called directly, skipping judgeNet and the pending tenant.
        controller.bindTenant(unknown, 0, 0, "1.2.3.4");
        toast("机构不存在");
        // The current tenant still equals the tenant the server holds for the account, so no local
        // switch happened.
        assertEquals(server.store.findAccount("acc:reader73").getLongValue("tenantId"),
                UserDataManager.getInstance().getCurrentTenant().getTenantId().longValue());
        // pendingTenant is cleared on a refusal too.
        assertNull(controller.pendingTenant);
    }
}
