/*
 * Tests IpLocalDialog on the current tenant, which is loaded by signing in as a tourist, and then
 * on tenants built in the test and bound through bindTenant. Each case checks the tip, address and
 * hint texts for a channel version, and the last case checks that the action view shows, reports 0
 * on a tap and dismisses the dialog.
 */
package com.selmero.reader.pager.register.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.view.View;

import com.selmero.reader.account.AccountJobsTest;
import com.selmero.reader.dao.bean.Tenant;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The IP/location-not-authorised dialog over the current tenant loaded from the backend
 * stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class IpLocalDialogJobsTest {
    private Activity activity;

    @Before
    public void setUp() {
        // The tourist load happens before the dialog is built, because the constructor fills the
        // name from the current tenant.
        AccountJobsTest.prepare();
        AccountJobsTest.loadTourist();
        // A plain host activity gives the dialog a window to show in.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    // the tenant's channel picks IP or coordinates; channels 3/4 offer the action
    @Test
    public void showsTheTenantAndItsChannel() {
        IpLocalDialog dialog = new IpLocalDialog(activity);
        assertEquals("示例图书馆", dialog.nameText.getText().toString());
        assertEquals("您的 地理位置 不在授权范围内", dialog.locationTip.getText().toString());
        assertEquals(View.GONE, dialog.actionText.getVisibility());

        Tenant ipTenant = new Tenant();
        ipTenant.setName("示例学校");
        ipTenant.setChannelVersion(1);
        // For channel version 1, the address keeps the IP text even though showCoordinates is
        // called afterwards.
        dialog.bindTenant(ipTenant).showIp("10.0.0.7").showCoordinates("116.3,39.9", "海淀");
        assertEquals("您的IP不在授权范围内", dialog.locationTip.getText().toString());
        assertEquals("您的Ip:10.0.0.7", dialog.addressText.getText().toString());

        Tenant areaTenant = new Tenant();
        areaTenant.setName("示例学校");
        areaTenant.setChannelVersion(4);
        int[] which = {-1};
        // Each binder call returns the dialog, so the calls chain. The listener records the second
        // argument it receives.
        dialog.bindTenant(areaTenant).showCoordinates("116.3,39.9", "海淀").setClickListener((d, w, v) -> which[0] = w);
        assertEquals("您的经纬度:116.3,39.9", dialog.addressText.getText().toString());
        assertEquals("请在图书馆服务辖区 [海淀]内注册", dialog.registerHint.getText().toString());
        dialog.show();
        // The action view was GONE before; it becomes visible only once channel 4 is bound and the
        // dialog is shown.
        assertEquals(View.VISIBLE, dialog.actionText.getVisibility());
        dialog.actionText.performClick();
        assertEquals(0, which[0]);
        assertFalse(dialog.isShowing());
    }
}
