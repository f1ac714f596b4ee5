/*
 * Drives PermissionHelper, BaseDialog and CenterCommentDialog on a Settings activity built through
 * Robolectric. Permission answers are fed back by calling onRequestPermissionsResult on the
 * activity with the request code Robolectric recorded. That is how the screen routes an answer to
 * the waiting callback or to the dialog on top. tearDown puts APP.darkMode back to 0 before
 * destroying the screen, because that value outlives the test. The main looper is idled after show
 * and dismiss, so queued window work runs before the assertions.
 */
package com.selmero.reader.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Looper;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selmero.reader.R;
import com.selmero.reader.global.observer.Watcher;
import com.selmero.reader.ui.dialog.BaseDialog;
import com.selmero.reader.ui.dialog.CenterCommentDialog;
import com.selmero.reader.ui.widget.DarkView;
import com.selmero.reader.util.Util;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

/** Runtime permissions and the dialog kit on a BaseActivity screen. */
@RunWith(RobolectricTestRunner.class)
public class PermissionJobsTest {
    /**
     * One-element result arrays, matching the single-permission requests below.
     */
    private static final int[] GRANTED = {PackageManager.PERMISSION_GRANTED};
    private static final int[] DENIED = {PackageManager.PERMISSION_DENIED};
    /**
     * Fully qualified to avoid a clash with android.provider.Settings, which is imported for the
     * details intent action.
     */
    private ActivityController<com.selmero.reader.main.Settings> screen;

    @Before
    public void setUp() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), com.selmero.reader.main.Settings.class)
                .putExtra("extra", "Settings");
        // setup() runs create, start and resume, so the activity is the foreground screen that
        // PermissionHelper requests from.
        screen = Robolectric.buildActivity(com.selmero.reader.main.Settings.class, intent).setup();
    }

    @After
    public void tearDown() {
        APP.darkMode = 0;
        screen.pause().stop().destroy();
    }

    // a missing permission is requested on the screen; its answer decides doNext
    @Test
    public void cameraCheckRequestsAndWaitsForTheAnswer() {
        com.selmero.reader.main.Settings activity = screen.get();
        // An array holder lets the lambdas count runs, since a lambda can only capture effectively
        // final locals.
        int[] ran = {0};
        // false means the permission is not held and a request was started; doNext waits for the
        // answer.
        assertFalse(PermissionHelper.checkCameraPermissionIfNotRequest(() -> ran[0]++));
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, asked.requestedPermissions);
        // A denial must not run the callback, so the count stays 0.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, DENIED);
        assertEquals(0, ran[0]);

        assertFalse(PermissionHelper.checkCameraPermissionIfNotRequest(() -> ran[0]++));
        asked = shadowOf(activity).getLastRequestedPermission();
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, GRANTED);
        assertEquals(1, ran[0]);
        // a second answer to the same request runs nothing
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, GRANTED);
        assertEquals(1, ran[0]);

        // Once the application holds CAMERA, the check returns true and runs doNext at once,
        // taking the count from 1 to 2.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        assertTrue(PermissionHelper.checkCameraPermissionIfNotRequest(() -> ran[0]++));
        assertEquals(2, ran[0]);

        // The details screen is the system app-info page, addressed by a package: URI.
        PermissionHelper.showInstalledAppDetails(activity, APP.getPackageName());
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        assertEquals("package:" + APP.getPackageName(), details.getData().toString());
    }

    /** A dialog that takes permission answers and configuration changes while it is on top. */
    static class Probe extends BaseDialog {
        /**
         * Holds request codes (as Integer) and Configuration objects in arrival order, so after
         * one answer and one broadcast the configuration sits at index 1.
         */
        final List<Object> seen = new ArrayList<>();

        Probe(android.content.Context context) {
            super(context);
            setContentView(new TextView(context));
        }

        @Override
        public boolean supportDark() {
            // true lets the dark-mode cover apply to this dialog.
            return true;
        }

        @Override
        public boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            seen.add(requestCode);
            // true reports the answer as handled.
            return true;
        }

        @Override
        public void onConfigurationChanged(Configuration configuration) {
            seen.add(configuration);
        }
    }

    // the dialog on top gets the screen's permission answers and configuration changes;
    // in dark mode its content is covered by a DarkView
    @Test
    public void baseDialogOnTopOfTheScreen() {
        com.selmero.reader.main.Settings activity = screen.get();
        // Dark mode is set before the dialog is built, because the DarkView is checked right after
        // the constructor, before show.
        APP.darkMode = 2;
        Probe probe = new Probe(activity);
        ViewGroup content = probe.findViewById(android.R.id.content);
        // The content frame's first child is a wrapper whose second child is the DarkView, layered
        // over the dialog's own view.
        assertTrue(((ViewGroup) content.getChildAt(0)).getChildAt(1) instanceof DarkView);
        probe.show();
        shadowOf(Looper.getMainLooper()).idle();
        // BaseDialog windows sit at the bottom; CenterCommentDialog below expects center.
        assertEquals(Gravity.BOTTOM, probe.getWindow().getAttributes().gravity);

        // The dialog asks through its host activity, so the request shows up on the activity's
        // shadow with code 42.
        probe.requestPermission(new String[]{Manifest.permission.CAMERA}, 42);
        assertEquals(42, shadowOf(activity).getLastRequestedPermission().requestCode);
        activity.onRequestPermissionsResult(42, new String[]{Manifest.permission.CAMERA}, GRANTED);
        Configuration config = new Configuration();
        // Configuration changes reach the dialog through the Watcher broadcast, not through the
        // activity.
        Watcher.getInstance().notifyWatcher(Watcher.TYPE_CONFIGURATION_CHANGED, config);
        // One request code plus one configuration gives two entries.
        assertEquals(2, probe.seen.size());
        assertEquals(config, probe.seen.get(1));

        probe.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        // After dismiss the dialog is no longer reached: a new answer and a new broadcast add
        // nothing, so the size stays 2.
        activity.onRequestPermissionsResult(43, new String[0], GRANTED);
        Watcher.getInstance().notifyWatcher(Watcher.TYPE_CONFIGURATION_CHANGED, config);
        assertEquals(2, probe.seen.size());
    }

    // content set with layout params keeps them out of dark mode; null params are allowed
    @Test
    public void baseDialogContentKeepsItsLayoutParams() {
        // Built but never shown; only content handling is checked here.
        BaseDialog dialog = new BaseDialog(screen.get());
        TextView text = new TextView(screen.get());
        dialog.setContentView(text, new ViewGroup.LayoutParams(120, 80));
        assertEquals(120, text.getLayoutParams().width);
        // null layout params must not throw.
        dialog.setContentView(new TextView(screen.get()), null);
    }

    // CenterCommentDialog texts, size and which-button codes 0/1/5
    @Test
    public void centerDialogReportsWhichButton() {
        List<Integer> which = new ArrayList<>();
        // The listener gets the dialog, a which code and the view; the codes are collected so
        // their order can be checked.
        CenterCommentDialog dialog = new CenterCommentDialog(screen.get())
                .setTitle("提示").setContent("确定删除？").setLeft("取消").setRight("删除")
                .setOnDialogClickListener((d, w, v) -> which.add(w));
        dialog.show();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Gravity.CENTER, dialog.getWindow().getAttributes().gravity);
        // The width is 300dp converted to pixels for the test display's density.
        assertEquals(Util.dipToPixel(screen.get(), 300), dialog.getWindow().getAttributes().width);
        assertEquals("确定删除？", ((TextView) dialog.findViewById(R.id.content_text)).getText().toString());
        assertEquals("删除", dialog.getSubmit().getText().toString());
        // Cancel reports 0 and submit reports 1, the first two entries.
        dialog.getCancel().performClick();
        dialog.getSubmit().performClick();
        // CLEAR_ICON_TOP switches to the second layout and hides type1; its clear button reports 5
        // and its submit reports 1, giving 0, 1, 5, 1.
        dialog.showType(CenterCommentDialog.CLEAR_ICON_TOP).showType2Clear(true, true);
        assertEquals(View.GONE, dialog.findViewById(R.id.type1).getVisibility());
        dialog.findViewById(R.id.type2_clear1).performClick();
        dialog.findViewById(R.id.type2_submit).performClick();
        assertEquals(List.of(0, 1, 5, 1), which);
    }
}
