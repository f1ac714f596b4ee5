/*
 * Checks the status bar's clock and volume controls under a big-screen platform and a
 * non-big-screen one. showBar stores the platform string, re-runs Device.initFundation so the
 * device state picks it up, and only then attaches a fresh StatusBar to a PhotoActivity, so the
 * platform must be set before the bar is built. Volume changes go through PluginRely.updateVolume
 * and the bar's down button, and the progress view and StatusUtil's stream volume are expected to
 * move together.
 */
package com.selmero.reader.ui.titlebar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.TextView;

import com.selmero.reader.R;
import com.selmero.reader.data.SmallDataManager;
import com.selmero.reader.global.rely.PluginRely;
import com.selmero.reader.main.PhotoActivity;
import com.selmero.reader.ui.view.ApiProgressView;
import com.selmero.reader.util.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The big-screen status bar with its clock and volume. */
@RunWith(RobolectricTestRunner.class)
public class StatusBarJobsTest {

    private static StatusBar showBar(String platform) {
        SmallDataManager.getInstance().putString("platform", platform);
        // Re-derives the device state from the platform just stored; without it, the setting left
        // by an earlier test would apply.
        Device.initFundation();
        Activity activity = Robolectric.buildActivity(PhotoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PhotoActivity.class)).setup().get();
        StatusBar bar = new StatusBar(activity);
        activity.setContentView(bar);
        // Lets the bar's posted startup work run, such as filling in the first clock text.
        shadowOf(Looper.getMainLooper()).idle();
        return bar;
    }

    @Test
    public void clockAndVolumeKeysOnBigScreen() {
        // Platform "80" is the big-screen case here; the other test uses "10".
        StatusBar bar = showBar("80");
        TextView clock = bar.findViewById(R.id.tv_ttime);
        // The clock shows a morning or afternoon marker and then a two-digit HH:mm time.
        assertTrue(clock.getText().toString(), clock.getText().toString().matches("(上午|下午) \\d\\d:\\d\\d"));
        clock.setText("");
        // The static refreshTime rewrites the cleared text, which shows that the helper reaches
        // the attached bar.
        StatusBar.StatusUtil.refreshTime();
        assertTrue(clock.getText().toString().matches("(上午|下午) \\d\\d:\\d\\d"));

        ApiProgressView progress = bar.findViewById(R.id.pb_volume_progress);
        // The stream and the bar both start at 3, so the next step has a known base.
        StatusBar.StatusUtil.setStreamVolume(3);
        progress.setProgress(3);
        // On big screen, volume up is consumed (it returns true) and raises both values by one,
        // from 3 to 4.
        assertTrue(PluginRely.updateVolume(KeyEvent.KEYCODE_VOLUME_UP));
        assertEquals(4, progress.getProgress());
        assertEquals(4, StatusBar.StatusUtil.getSteamVolume());
        // Two clicks on the down button bring 4 down to 2.
        bar.findViewById(R.id.bt_volume_down).performClick();
        bar.findViewById(R.id.bt_volume_down).performClick();
        assertEquals(2, progress.getProgress());
        assertEquals(2, StatusBar.StatusUtil.getSteamVolume());
        // the volume stops at the stream's maximum
        int max = StatusBar.StatusUtil.getMaxVolume();
        progress.setProgress(max);
        // At the maximum, volume up is still consumed, but the value stays at max.
        assertTrue(PluginRely.updateVolume(KeyEvent.KEYCODE_VOLUME_UP));
        assertEquals(max, progress.getProgress());
        // Keys other than volume keys are not consumed.
        assertFalse(PluginRely.updateVolume(KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void volumeKeysLeftAloneOffBigScreen() {
        StatusBar bar = showBar("10");
        ApiProgressView progress = bar.findViewById(R.id.pb_volume_progress);
        int before = progress.getProgress();
        // Off big screen, the key is not consumed and the bar is left untouched.
        assertFalse(PluginRely.updateVolume(KeyEvent.KEYCODE_VOLUME_UP));
        assertEquals(before, progress.getProgress());
    }
}
