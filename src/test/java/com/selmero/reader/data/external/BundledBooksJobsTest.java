/*
 * Imports book files found in a directory onto the signed-in user's shelf through
 * ExternalImportManager, InnerDataManager and UsbInsertionManager, and checks the once-a-day inner
 * update. Each test starts from an emptied database and a fresh sign-in. The first test creates
 * files in the external book directory, gets progress messages through a main-looper Handler,
 * imports the files, moves them onto the shelf and checks that a second move adds nothing. The
 * second test passes a USB directory URI, waits for the import to run in the background, then
 * checks that the daily update starts a service on its first call and not on the next.
 */
package com.selmero.reader.data.external;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.selmero.reader.ShelfTestSupport;
import com.selmero.reader.TestBackend;
import com.selmero.reader.app.PathHelper;
import com.selmero.reader.dao.InnerDataManager;
import com.selmero.reader.dao.ShelfDataManager;
import com.selmero.reader.dao.bean.ShelfBook;
import com.selmero.reader.dao.config.ShelfBookDao;
import com.selmero.reader.util.FileUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** Bundled books, USB import, daily inner update. */
@RunWith(RobolectricTestRunner.class)
public class BundledBooksJobsTest {

    @Before
    public void setUp() {
        // The database is emptied before the sign-in, so every test's shelf counts start from zero
        // for the user that userShelf filters on.
        ShelfTestSupport.freshDatabase();
        ShelfTestSupport.signIn(TestBackend.use(), "bundled");
    }

    /**
     * Only rows whose user id matches the current user are counted, so books held under any other
     * user id are left out.
     */
    private static List<ShelfBook> userShelf() {
        return ShelfDataManager.getInstance().shelfBookDao.queryBuilder()
                .where(ShelfBookDao.Properties.UserId.eq(ShelfDataManager.getInstance().getUserId())).list();
    }

    /**
     * Deletes dir, recreates it and makes one empty file per name; createNewFile answers false
     * when the file exists, so the assert fails on a duplicate name; dir is returned so the caller
     * can keep using it.
     */
    private static File books(File dir, String... names) throws IOException {
        FileUtil.delete(dir.getAbsolutePath());
        dir.mkdirs();
        for (String name : names) assertTrue(new File(dir, name).createNewFile());
        return dir;
    }

    @Test
    public void bundledBooksAreImportedOnceWithProgressAndPutOnTheShelf() throws IOException {
        // Three files are made, but the final progress below is {2, 2}: the jpg is not counted,
        // and only the epub and the txt end up on the shelf.
        books(new File(PathHelper.getExternalBookDir()), "诗选.epub", "笔记.txt", "封面.jpg");
        List<int[]> progress = new ArrayList<>();
        // The handler is bound to the main looper, so its messages arrive only when the test idles
        // that looper below; each progress message carries an int[] in obj.
        Handler listener = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == ExternalImportManager.MSG_IMPORT_PROGRESS) progress.add((int[]) msg.obj);
            }
        };
        // as WelcomeActivity.scanInnerBooks does it
        assertTrue(ExternalImportManager.getInstance().scanning());
        ExternalImportManager.getInstance().setImportListener(listener);
        ExternalImportManager.getInstance().importInnerBooks();
        InnerDataManager.getInstance().innerBookToShelf();
        // Runs the queued messages and posted work; without it the progress list stays empty and
        // progress.get(size - 1) throws.
        shadowOf(Looper.getMainLooper()).idle();

        assertArrayEquals(new int[]{2, 2}, progress.get(progress.size() - 1));
        assertFalse(ExternalImportManager.getInstance().scanning());
        assertEquals(2, userShelf().size());
        // A second move onto the shelf must not duplicate rows, so the count stays at 2.
        InnerDataManager.getInstance().innerBookToShelf();
        assertEquals(2, userShelf().size());
    }

    @Test
    public void usbBooksAndTheDailyInnerUpdate() throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        File usb = books(new File(app.getCacheDir(), "usb"), "报告.pdf");
        // The import runs off the test thread, which is why the test waits for the shelf row
        // instead of checking it at once.
        UsbInsertionManager.getInstance().call(Uri.fromFile(usb));
        TestBackend.waitFor(() -> userShelf().size() == 1);
        assertEquals("pdf", userShelf().get(0).getBookType());

        // as MainActivity.importBooksInBackground does it: at most once a day
        ExternalImportManager.getInstance().resetUpdateMark();
        ExternalImportManager.getInstance().netUpdateInnerBook();
        // Robolectric records started services instead of running them; the update request is
        // recognised by its "download" extra.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals("update_inner_book", started.getStringExtra("download"));
        // A second call after the mark is set starts nothing, so the next started service is null.
        ExternalImportManager.getInstance().netUpdateInnerBook();
        assertNull(shadowOf(app).getNextStartedService());
    }
}
