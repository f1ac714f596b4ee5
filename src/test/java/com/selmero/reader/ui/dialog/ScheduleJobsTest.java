/*
 * Drives the power-schedule dialog reached from the print test screen through Robolectric, and
 * checks the countdown helper that dialogs use. openSchedule sets up a host PhotoActivity, routes
 * to the print test page, builds whatever activity that start produced, and clicks bt4 to get the
 * TimingDialog. pick then opens a TimeSwitchDialog from a day-row time field and commits a chosen
 * hour and minute. The tests rely on ShadowDialog.getLatestDialog returning the dialog just
 * opened, and they idle the main looper after clicks so posted work runs before any assertion.
 */
package com.selmero.reader.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selmero.reader.R;
import com.selmero.reader.main.PhotoActivity;
import com.selmero.reader.router.Router;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The power schedule from the print test screen, and the countdown helper. */
@RunWith(RobolectricTestRunner.class)
public class ScheduleJobsTest {

    /**
     * Builds and fully sets up a PhotoActivity, which serves as the host for routing and for
     * dialogs.
     */
    private static Activity host() {
        return Robolectric.buildActivity(PhotoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PhotoActivity.class)).setup().get();
    }

    /** Opens the print test screen by its class name, as the router opens host pages. */
    private static TimingDialog openSchedule() {
        Activity host = host();
        // The router may start a new activity or show the page in place, so both outcomes are
        // handled below.
        Router.startActivityOrFragment(host, Router.PAGE_SCHEME + "ui.print.PrintTestFragment", new Bundle());
        // Runs posted main-looper work so that any activity start is recorded before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        // Defaults to the host in case the router showed the page without starting an activity.
        Activity screen = host;
        Intent next = shadowOf(host).getNextStartedActivity();
        if (next != null) {
            // The started intent only names the class, so the class is loaded by name to let
            // Robolectric build it.
            Class<? extends Activity> cls = loadClass(next.getComponent().getClassName());
            screen = Robolectric.buildActivity(cls, next).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
        }
        // A null here means the print test page never appeared, which fails with a message instead
        // of a later NullPointerException.
        View bt4 = screen.findViewById(R.id.bt4);
        assertNotNull("print test screen shown", bt4);
        bt4.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof TimingDialog);
        assertTrue(dialog.isShowing());
        return (TimingDialog) dialog;
    }

    /**
     * The cast from Class<?> is unchecked, so a class of the wrong kind only surfaces when
     * Robolectric builds it.
     */
    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> loadClass(String name) {
        try {
            return (Class<? extends Activity>) Class.forName(name);
        } catch (ClassNotFoundException e) {
            // Turns a missing class into a test failure rather than a checked exception.
            throw new AssertionError(e);
        }
    }

    /** Taps a time of a day row (1 start, 3 end) and picks hour:minute in the wheel dialog. */
    private static TextView pick(TimingDialog dialog, int row, int child, int hour, int minute) {
        // content_day holds one ViewGroup per day slot, and row is the index of the slot within
        // it.
        ViewGroup rows = dialog.rootView().findViewById(R.id.content_day);
        TextView time = (TextView) ((ViewGroup) rows.getChildAt(row)).getChildAt(child);
        time.performClick();
        // Tapping the time field is expected to open the wheel picker as the newest dialog.
        Dialog picker = ShadowDialog.getLatestDialog();
        assertTrue(picker instanceof TimeSwitchDialog);
        ((TimeSwitchDialog) picker).setHour(hour).setMinute(minute);
        ((TimeSwitchDialog) picker).rootView().findViewById(R.id.bt_commit).performClick();
        // Idles so the commit's effect on the field, or a refusal toast, is applied before
        // returning.
        shadowOf(Looper.getMainLooper()).idle();
        // Returns the tapped field so callers can read what it now shows, including the
        // placeholder after a refusal.
        return time;
    }

    @Test
    public void daySlotSavedFromPrintTestScreen() {
        TimingDialog dialog = openSchedule();
        ViewGroup rows = dialog.rootView().findViewById(R.id.content_day);
        // The layout is expected to have five day slots and seven week-day entries.
        assertEquals(5, rows.getChildCount());
        assertEquals(7, ((ViewGroup) dialog.rootView().findViewById(R.id.content_week)).getChildCount());

        // Fills slot 0 from 8:00 to 8:30; times are shown zero-padded as HH:mm.
        assertEquals("08:00", pick(dialog, 0, 1, 8, 0).getText().toString());
        assertEquals("08:30", pick(dialog, 0, 3, 8, 30).getText().toString());
        // Once the started slot is complete, confirming closes the dialog.
        dialog.rootView().findViewById(R.id.bt_confirm).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void badScheduleIsRefused() {
        TimingDialog dialog = openSchedule();
        pick(dialog, 0, 1, 8, 0);
        // less than five minutes after the start
        TextView end = pick(dialog, 0, 3, 8, 3);
        // 8:00 to 8:03 is three minutes, which is under the minimum, so the end time is refused
        // with a toast.
        assertEquals("关机时间和开机时间不能小于5分钟！", ShadowToast.getTextOfLatestToast());
        // A refused pick leaves the placeholder in the field instead of the chosen time.
        assertEquals("_ _:_ _", end.getText().toString());
        // a second slot may not start before the first one ends
        pick(dialog, 0, 3, 9, 0);
        TextView start2 = pick(dialog, 1, 1, 8, 30);
        assertEquals("开机时间不能小于上一时段的关机时间！", ShadowToast.getTextOfLatestToast());
        assertEquals("_ _:_ _", start2.getText().toString());
        // a half-filled slot keeps the dialog open
        pick(dialog, 2, 1, 12, 0);
        dialog.rootView().findViewById(R.id.bt_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("请填写完信息后提交！", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
    }

    @Test
    public void pickerCommitsWithoutWheelMove() {
        // Array cells let the lambda record its arguments, because captured locals must be
        // effectively final.
        int[] picked = {-1, -1};
        TimeSwitchDialog picker = new TimeSwitchDialog(host())
                .setOnITimeSwitchListener((hour, minute) -> { picked[0] = hour; picked[1] = minute; });
        picker.show();
        // Committing without moving the wheel reports 0:00 and closes the picker.
        picker.rootView().findViewById(R.id.bt_commit).performClick();
        assertEquals(0, picked[0]);
        assertEquals(0, picked[1]);
        assertFalse(picker.isShowing());
    }

    @Test
    public void countdownHelperCanBeReused() {
        Activity activity = host();
        TextView button = new TextView(activity);
        int[] finished = {0};
        DialogCountDownHelper helper = new DialogCountDownHelper(button, "取消", () -> finished[0]++);
        helper.setTotalTime(3000).init().startCountDown();
        // After about one second the button shows the label followed by a full-width parenthesis
        // and the remaining count.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertTrue(button.getText().toString().startsWith("取消（"));
        // Past the three-second total, the finish callback has run exactly once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(1, finished[0]);
        // once more with the same helper: runs out without calling back again
        helper.init().startCountDown();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(1, finished[0]);
        // Stops any timer that is still pending so it does not outlive the test.
        helper.cancelCountDown();
    }
}
