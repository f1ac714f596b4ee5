/*
 * Tests PlayerService and KillSelfService under Robolectric. The player test drives one service
 * through the state extras 0, 1, 3 and 2 on the same controller and reads the notification posted
 * under id 1 after each step. The kill tests record killed processes through ShadowProcess and
 * advance the main looper by the requested delay to reach the relaunch and the kill.
 */
package com.selmero.reader.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowProcess;

import java.time.Duration;

/** Player notification, and relaunch and kill self. */
@RunWith(RobolectricTestRunner.class)
public class ServiceJobsTest {

    private static Intent player(int state, String book, String chapter) {
        return new Intent(RuntimeEnvironment.getApplication(), PlayerService.class)
                .putExtra("state", state).putExtra("bookName", book).putExtra("chapterName", chapter);
    }

    /**
     * Returns null when the extra is absent, so comparisons need no null handling.
     */
    private static String text(Notification n, String key) {
        CharSequence s = n.extras.getCharSequence(key);
        return s == null ? null : s.toString();
    }

    @Test
    public void playerNotificationFollowsStates() {
        Application app = RuntimeEnvironment.getApplication();
        ServiceController<PlayerService> c = Robolectric.buildService(PlayerService.class, player(0, "三体", "第一章"));
        PlayerService service = c.create().get();
        // create alone already posts a foreground notification, before any command arrives.
        assertNotNull(shadowOf(service).getLastForegroundNotification());

        c.startCommand(0, 1);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getNotification(1);
        assertEquals("三体", text(n, Notification.EXTRA_TITLE));
        assertEquals("正在播放:第一章", text(n, Notification.EXTRA_TEXT));
        assertTrue(service.isPlaying());
        // a tap opens the main screen from the notification
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals("com.selmero.reader.main.MainActivity", tap.getComponent().getClassName());
        assertEquals("notify", tap.getStringExtra("from"));

        // 1: the same notification, marked stopped; no longer counts as playing
        c.withIntent(player(1, "三体", "第二章")).startCommand(0, 2);
        n = shadowOf(nm).getNotification(1);
        assertEquals("停止播放:第二章", text(n, Notification.EXTRA_TEXT));
        assertFalse(service.isPlaying());

        // 3: a restart check 5 s later; the service stays
        c.withIntent(player(3, null, null)).startCommand(0, 3);
        assertFalse(shadowOf(service).isStoppedBySelf());

        // 2: stops itself one second later and removes the notification
        c.withIntent(player(2, null, null)).startCommand(0, 4);
        // The stop is posted on the main looper one second ahead, so the service is still running
        // right after this command and has stopped only after idling for one second.
        assertFalse(shadowOf(service).isStoppedBySelf());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertTrue(shadowOf(service).isForegroundStopped());
        c.destroy();
        // getInstance returns null once the service is destroyed.
        assertNull(PlayerService.getInstance());
    }

    @Test
    public void killSelfRelaunchesPackageThenKills() {
        Application app = RuntimeEnvironment.getApplication();
        // Clearing earlier kills makes wasKilled reflect only this test.
        ShadowProcess.clearKilledProcesses();
        Intent intent = new Intent(app, KillSelfService.class)
                .putExtra("PackageName", app.getPackageName()).putExtra("Delayed", 300L);
        ServiceController<KillSelfService> c = Robolectric.buildService(KillSelfService.class, intent);
        KillSelfService service = c.create().startCommand(0, 1).get();
        // Nothing is launched before the delay given in "Delayed" has passed.
        assertNull(shadowOf(app).getNextStartedActivity());

        // Idling for exactly the 300 ms given in "Delayed" releases both the relaunch and the
        // kill.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        Intent launched = shadowOf(app).getNextStartedActivity();
        assertNotNull(launched);
        // The launched component matches the package's own launch intent.
        assertEquals(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()).getComponent(),
                launched.getComponent());
        assertTrue((launched.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void killSelfWithoutIntentOrLauncherDoesNothing() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowProcess.clearKilledProcesses();
        // a sticky restart delivers no intent
        ServiceController<KillSelfService> c = Robolectric.buildService(KillSelfService.class, null);
        KillSelfService service = c.create().get();
        // A null intent, as a sticky restart delivers, must be accepted without effect and without
        // an exception.
        service.onStartCommand(null, 0, 1);
        // a package with no launch intent is not started, the process still ends
        Intent intent = new Intent().putExtra("PackageName", "com.example.absent").putExtra("Delayed", 10L);
        service.onStartCommand(intent, 0, 2);
        // Even when the package has no launch intent, the process is still killed once the 10 ms
        // delay has passed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
