/*
 * Runs the app end to end under Robolectric. It finds the single launcher activity in the
 * manifest, starts it, accepts the agreement dialog, waits until MainActivity is started, builds
 * that activity and taps the second tab. At each stop, screen() lays out and draws the activity's
 * decor view, plus any showing dialog over a dimmed backdrop, into a 480x800 bitmap. It saves that
 * as a numbered PNG and prints every visible text. TestBackend's single server and the static
 * last-tap time are shared with other tests in the JVM.
 */
package com.selmero.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selmero.reader.app.APP;
import com.selmero.reader.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import app.maintab.MainTabFragment;
import app.maintab.MainTabs;

/**
 * The start command (README): runs the app from the manifest's launcher activity with the backend
 * stand-in on loopback, through the user agreement to the home screen, and writes a PNG of each
 * screen it reaches to target/screens/ while printing the texts on it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class StartAppRun {
    /**
     * Relative to the working directory of the test run; created on the first screen.
     */
    private static final File SCREENS = new File("target/screens");
    /**
     * Numbers the screens so file names sort in visit order: 01_splash, 02_agreement, 03_home,
     * then 04_tab_ followed by the second tab's route.
     */
    private int shot;

    @Test
    public void startsFromLauncherToHome() throws Exception {
        TestBackend.use();
        // Boolean.getBoolean reads the JVM system property start.log, so -Dstart.log=true sends
        // Robolectric's log and the app's logger to standard out.
        if (Boolean.getBoolean("start.log")) {
            org.robolectric.shadows.ShadowLog.stream = System.out;
            com.selmero.reader.util.Logger.setDebuggable(true);
        }
        Application app = RuntimeEnvironment.getApplication();

        // 1. the launcher activity of the manifest
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        // Exactly one launcher activity must match; its class name comes from the manifest, not
        // from the test.
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(launch, 0);
        assertEquals(1, found.size());
        String launcher = found.get(0).activityInfo.name;
        System.out.println("launcher: " + launcher);
        launch.setClassName(app.getPackageName(), launcher);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcherClass = (Class<? extends Activity>) Class.forName(launcher);
        ActivityController<? extends Activity> welcome = Robolectric.buildActivity(launcherClass, launch).setup();
        // Idling runs work the launcher posted, which is where the agreement dialog comes from.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        screen("splash", welcome.get(), null);

        // 2. the user agreement (first run)
        Dialog agreement = ShadowDialog.getLatestDialog();
        assertNotNull("agreement dialog", agreement);
        screen("agreement", welcome.get(), agreement);
        View accept = agreement.findViewById(R.id.bt_right);
        assertNotNull(accept);
        // Accepting starts the flow that ends in MainActivity being started.
        accept.performClick();

        // 3. privacy, plugins, account (messages 10, 5, 16, 6, 11) end in MainActivity
        Intent home = waitForStarted(app, MainActivity.class.getName());
        // The launcher activity is torn down before MainActivity is built, so only one of them
        // runs at a time.
        welcome.pause().stop().destroy();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, home).setup();
        // The home fragment and its current tab appear asynchronously; waitFor idles the looper
        // for up to ten seconds until both exist.
        TestBackend.waitFor(() -> main.get().homeFragment != null && main.get().homeFragment.getCurrentTab() != null);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // latestShowing gives null when no dialog is up, so the home shot may have no overlay.
        screen("home", main.get(), latestShowing());

        MainTabFragment tabs = main.get().homeFragment;
        ViewGroup strip = main.get().findViewById(R.id.main_tab_item_parent);
        assertNotNull("tab strip", strip);
        assertTrue("tabs", strip.getChildCount() > 1);
        assertTrue(APP.getCurrentActivity() instanceof MainActivity);

        // 4. close the home popup and go to the second tab
        Dialog popup = latestShowing();
        if (popup != null) {
            popup.dismiss();
        }
        // Half a second of looper time lets work posted by the dismissal run before the tap.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        // Util.inQuickClick keeps its last tap in a static: a tap from an earlier test in this JVM
        // must not swallow this one
        java.lang.reflect.Field lastTap = com.selmero.reader.util.Util.class.getDeclaredField("lastClickTime");
        lastTap.setAccessible(true);
        // The field is static, so the receiver is null; zero makes the next tap count as a new
        // click.
        lastTap.setLong(null, 0L);
        strip.getChildAt(1).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // MainTabs.selectedIndex is static and counts from 0, so 1 is the tab at child 1 that was
        // tapped.
        assertEquals(1, MainTabs.selectedIndex);
        screen("tab_" + tabs.tabs.get(1).route, main.get(), latestShowing());
        main.pause().stop().destroy();
    }

    /**
     * A dismissed dialog is still the latest one, so only a showing dialog is returned to be
     * drawn.
     */
    private static Dialog latestShowing() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : null;
    }

    /**
     * Each poll drains every started intent, printing each one, and keeps the last whose component
     * matches. getNextStartedActivity removes what it returns, so intents started before the match
     * are used up here.
     */
    private Intent waitForStarted(Application app, String className) {
        // A one-element array because the lambda can only capture effectively final locals.
        Intent[] hit = new Intent[1];
        TestBackend.waitFor(() -> {
            Intent next;
            while ((next = shadowOf(app).getNextStartedActivity()) != null) {
                System.out.println("started: " + next);
                if (next.getComponent() != null && className.equals(next.getComponent().getClassName())) {
                    hit[0] = next;
                }
            }
            return hit[0] != null;
        });
        return hit[0];
    }

    /** Draws the activity (and a dialog over it) at 480x800 into target/screens/NN_name.png. */
    private void screen(String name, Activity activity, Dialog dialog) throws Exception {
        // 480x800 pixels matches the configured w480dp-h800dp screen at mdpi, where one dp is one
        // pixel.
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        System.out.println("== screen " + name + " (" + activity.getClass().getSimpleName() + ")");
        draw(activity.getWindow().getDecorView(), canvas, false);
        if (dialog != null) {
            // 0x66000000 is black at alpha 0x66 (about 40%), drawn over the activity as the dim
            // behind a dialog.
            canvas.drawColor(0x66000000);
            draw(dialog.getWindow().getDecorView(), canvas, true);
        }
        SCREENS.mkdirs();
        // %02d pads the counter, so the first screen is 01_splash.png.
        File file = new File(SCREENS, String.format("%02d_%s.png", ++shot, name));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   -> " + file);
    }

    private static void draw(View root, Canvas canvas, boolean centered) {
        int w = View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY);
        // An activity is measured exactly 800 tall; a dialog gets AT_MOST 800 so it keeps its own
        // height.
        int h = View.MeasureSpec.makeMeasureSpec(800, centered ? View.MeasureSpec.AT_MOST : View.MeasureSpec.EXACTLY);
        root.measure(w, h);
        root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
        canvas.save();
        if (centered) {
            // A dialog 300 px tall moves down (800 - 300) / 2 = 250 px to sit in the middle; save
            // and restore undo the shift.
            canvas.translate(0, (800 - root.getMeasuredHeight()) / 2f);
        }
        root.draw(canvas);
        canvas.restore();
        printTexts(root);
    }

    private static void printTexts(View view) {
        // A view that is not visible is skipped with all its children, so hidden text is not
        // printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Also matches TextView subclasses such as buttons and edit fields.
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                System.out.println("   text: " + text);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
