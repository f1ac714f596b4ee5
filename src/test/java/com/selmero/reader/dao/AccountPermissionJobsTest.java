/*
 * Checks that a tenant's feature switches, once stored in the local permission table, gate
 * PluginRely's feature checks and AccountPermissionManager.runFunction. Each stage waits until
 * switch rows exist for the current user and tenant, because the fetch is asynchronous. Sharing is
 * open under tenant 101001; after carsiLoginAccount moves the user to tenant 101002, sharing and
 * whole-book reading are off.
 */
package com.selmero.reader.dao;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.selmero.reader.TestBackend;
import com.selmero.reader.account.Account;
import com.selmero.reader.account.AccountJobsTest;
import com.selmero.reader.dao.config.PermissionDao;
import com.selmero.reader.global.rely.PluginRely;
import com.selmero.reader.model.bean.BookDetail;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The tenant's feature switches, fetched from /api/front/tenant/permission of the backend
 * stand-in, behind PluginRely's gates.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountPermissionJobsTest {

    @Before
    public void setUp() {
        AccountJobsTest.prepare();
        AccountJobsTest.loadTourist();
    }

    private static void awaitSwitches(long tenantId) {
        long userId = UserDataManager.getInstance().getUserId();
        // Rows are matched on both user id and tenant id, so rows left from the previous tenant
        // cannot end the wait.
        TestBackend.waitFor(() -> AccountPermissionManager.getInstance().permissionDao.queryBuilder()
                .where(PermissionDao.Properties.UserId.eq(userId), PermissionDao.Properties.TenantId.eq(tenantId))
                .count() > 0);
    }

    // a tenant that turns sharing and whole-book reading off; exclusive books still open
    @Test
    public void tenantSwitchesGateTheFeatures() {
        awaitSwitches(101001L);
        assertTrue(PluginRely.openShare(false));

        AccountJobsTest.Reply reply = new AccountJobsTest.Reply();
        Account.getInstance().carsiLoginAccount("stu74", "101002", reply);
        // Blocks until the login reply arrives; only then are the new tenant's switches awaited.
        reply.await();
        awaitSwitches(101002L);
        assertFalse(PluginRely.openShare(false));
        // Detail "more" clicks and reader state stay allowed although sharing is off.
        assertTrue(PluginRely.detailMoreClick(null, 0, null, null));
        assertFalse(PluginRely.openReaderAll(true, "b1001"));
        assertTrue(PluginRely.openReaderState(false));

        BookDetail exclusive = new BookDetail();
        exclusive.setId("b1001");
        // Marking b1001 as exclusive overrides the whole-book switch for that id.
        PluginRely.addTenantExclusiveBooks(exclusive);
        assertTrue(PluginRely.openReaderAll(true, "b1001"));

        boolean[] opened = {false, false};
        // runFunction calls back only when the named feature is allowed: reader runs, shareSdk
        // does not.
        AccountPermissionManager.getInstance().runFunction("meta_home/reader", true, (res, key, data) -> opened[0] = true);
        AccountPermissionManager.getInstance().runFunction("meta_home/shareSdk", false, (res, key, data) -> opened[1] = true);
        assertTrue(opened[0]);
        assertFalse(opened[1]);
    }
}
