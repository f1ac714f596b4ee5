/*
 * Exercises the big-screen screensaver: the idle timer that launches it, the slideshow view that
 * plays images from a versioned folder, and the sync that fetches a new config and images from
 * TestBackend. bigScreen runs before each test, sets the platform, and routes network calls to the
 * test backend. Settings live in SmallDataManager under short keys that are written before the
 * screensaver activity is built, and the tests then read ScreensaverView fields directly. NATIVE
 * graphics mode lets Bitmap encode and decode real PNG data.
 */
package com.selmero.reader.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.KeyEvent;

import com.selmero.reader.TestBackend;
import com.selmero.reader.app.PathHelper;
import com.selmero.reader.data.SmallDataManager;
import com.selmero.reader.global.rely.PluginRely;
import com.selmero.reader.main.PhotoActivity;
import com.selmero.reader.util.Device;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/** The screensaver on big screen, and the screensaver config sync with the stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreensaverJobsTest {
    /**
     * Holds the screensaver keys that the tests write and that the app reads.
     */
    private final SmallDataManager store = SmallDataManager.getInstance();

    @Before
    public void bigScreen() {
        // each slide asks the stand-in for the config again
        TestBackend.use();
        // The platform has to be stored before initFundation so that the big-screen behaviour is
        // on.
        store.putString("platform", "80");
        Device.initFundation();
    }

    private static void png(File file, int color) throws Exception {
        // Builds a 64x48 bitmap filled with one colour and writes it out as PNG.
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The quality argument is ignored for PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static PhotoActivity screensaver() {
        // Opens PhotoActivity with type 1, which the tests below rely on to get a populated
        // screensaverView.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoActivity.class).putExtra("type", 1);
        return Robolectric.buildActivity(PhotoActivity.class, intent).setup().get();
    }

    @Test
    public void timerOpensSlideshowFromFolderAndKeyCloses() throws Exception {
        // The images go in a folder named for config version 7, which the "ssv" key selects below.
        File folder = new File(PathHelper.getScreensaverPath() + "/v7");
        assertTrue(folder.isDirectory() || folder.mkdirs());
        png(new File(folder, "000.png"), Color.RED);
        // The second file has a .jpg name but PNG content, and both files are counted as images.
        png(new File(folder, "001.jpg"), Color.BLUE);
        store.putInt("ssv", 7);
        store.setBoolean("sso", true);
        store.putInt("ssst", 2);

        Intent hostIntent = new Intent(RuntimeEnvironment.getApplication(), PhotoActivity.class);
        PhotoActivity host = Robolectric.buildActivity(PhotoActivity.class, hostIntent).setup().get();
        // Starts the idle timer, which with these settings fires at 120 seconds.
        PluginRely.sendScreensaver();
        // One second short of that delay, nothing has started yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(119));
        assertNull(shadowOf(host).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The next second crosses the delay, and the host starts a screensaver PhotoActivity.
        Intent started = shadowOf(host).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(PhotoActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(PhotoActivity.TYPE_SCREENSAVER, started.getIntExtra("type", 0));

        ActivityController<PhotoActivity> controller = Robolectric.buildActivity(PhotoActivity.class, started).setup();
        PhotoActivity activity = controller.get();
        ScreensaverView view = activity.screensaverView;
        // Both files are loaded and the first one is shown, so the next index is 1.
        assertEquals(2, view.getImageCount());
        assertEquals(1, view.nextIndex);
        assertNotNull(view.currentBitmap);
        // With no "ssit" stored, the interval is 5000 ms; the sync test stores 10 and gets 10000.
        assertEquals(5000, view.intervalMillis);
        // Any key press finishes the screensaver activity.
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
        assertTrue(activity.isFinishing());
        // closing ends the slideshow thread
        Thread slides = view.handler.getLooper().getThread();
        controller.pause().stop().destroy();
        slides.join(2000);
        assertFalse(slides.isAlive());
    }

    @Test
    public void emptyFolderShowsBackgroundOnly() {
        // Version 404 names a folder the tests never create, so no images are found.
        store.putInt("ssv", 404);
        PhotoActivity activity = screensaver();
        ScreensaverView view = activity.screensaverView;
        assertEquals(0, view.getImageCount());
        assertNull(view.currentBitmap);
        assertEquals(-1, view.nextIndex);
    }

    @Test
    public void configSyncDownloadsNewVersion() {
        // Version 0 and an "sssk" of "0" make the backend's config look new.
        store.putInt("ssv", 0);
        store.putString("sssk", "0");
        // The fetch runs in the background, so the next line polls until "sssk" becomes "1".
        ScreensaverView.fetchScreensaverConfig();
        TestBackend.waitFor(() -> "1".equals(store.getString("sssk", "0")));
        assertEquals(1, store.getInt("ssv", 0));
        // The backend's "ssit" of 10 becomes the 10000 ms interval checked below.
        assertEquals(10, store.getInt("ssit", 5));
        // Downloaded images are stored under a folder named for the new version.
        File image = new File(PathHelper.getScreensaverPath() + "/v1/000.png");
        assertTrue(image.length() > 0);

        // the view now plays the synced folder
        PhotoActivity activity = screensaver();
        assertEquals(1, activity.screensaverView.getImageCount());
        assertNotNull(activity.screensaverView.currentBitmap);
        assertEquals(10000, activity.screensaverView.intervalMillis);
    }
}
