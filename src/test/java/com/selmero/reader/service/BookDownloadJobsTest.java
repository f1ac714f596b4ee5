/*
 * Tests BookDownloadService against shelf rows in a fresh database with a signed-in user. Each
 * test writes ShelfBook rows with an operate state and starts the service with a "download" extra.
 * It then polls until the rows reach the expected states and the chapter files exist. Fully
 * downloaded books end at state 4, failed ones at 0, and inner-update books carry 5. The
 * controller field ties each started service to tearDown.
 */
package com.selmero.reader.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.selmero.reader.ShelfTestSupport;
import com.selmero.reader.TestBackend;
import com.selmero.reader.app.PathHelper;
import com.selmero.reader.dao.InnerDataManager;
import com.selmero.reader.dao.ShelfDataManager;
import com.selmero.reader.dao.bean.ShelfBook;
import com.selmero.reader.data.SmallDataManager;
import com.selmero.reader.data.key.KEY;
import com.selmero.reader.global.rely.PluginRely;
import com.selmero.reader.request.RequestManager;
import com.selmero.reader.util.FileUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Offline book download, resume and stop, inner-book update (BookDownloadService). */
@RunWith(RobolectricTestRunner.class)
public class BookDownloadJobsTest {
    /**
     * Kept so tearDown can destroy the service even when a test fails partway through.
     */
    private ServiceController<BookDownloadService> controller;

    @Before
    public void setUp() {
        ShelfTestSupport.freshDatabase();
        ShelfTestSupport.signIn(TestBackend.use(), "reader");
        // The book folders are deleted so the chapter-file checks only see files written in this
        // test.
        FileUtil.delete(PathHelper.getBookPath("b1001"));
        FileUtil.delete(PathHelper.getBookPath("b1002"));
    }

    @After
    public void tearDown() {
        if (controller != null) controller.destroy();
    }

    /**
     * Writes the row through updateShelfBook under the current user id. The state is stored as a
     * byte, so values must fit in one.
     */
    private static ShelfBook shelfBook(String bookId, String version, int state) {
        ShelfBook book = new ShelfBook();
        book.setBookId(bookId);
        book.setBookVersion(version);
        book.setBookName(bookId);
        book.setBookType("epub");
        book.setOperateState((byte) state);
        book.setUserId(ShelfDataManager.getInstance().getUserId());
        ShelfDataManager.getInstance().updateShelfBook(book);
        return book;
    }

    private static int state(String bookId, String version) {
        return ShelfDataManager.getInstance().queryShelf_book(bookId, version).getOperateState();
    }

    /**
     * The service is created and given one command with flags 0 and start id 1. The controller is
     * stored for tearDown.
     */
    private BookDownloadService start(String download) {
        Intent intent = new Intent().putExtra("download", download);
        controller = Robolectric.buildService(BookDownloadService.class, intent).create().startCommand(0, 1);
        return controller.get();
    }

    private static boolean chapterFile(String bookId, String chapterId) {
        return new File(PathHelper.getChapterPath(bookId, chapterId, "epub")).isFile();
    }

    @Test
    public void downloadIntentFetchesCatalogueAndEveryChapter() {
        shelfBook("b1001", "1", 0);
        start("b1001_7");
        TestBackend.waitFor(() -> state("b1001", "1") == 4);
        assertTrue(chapterFile("b1001", "c1"));
        assertTrue(chapterFile("b1001", "c2"));
        assertTrue(chapterFile("b1001", "c3"));
    }

    @Test
    public void failedChapterOrBadCatalogueLeavesStateZero() {
        // c2's temporary file can't be written: that chapter fails, the others arrive
        shelfBook("b1001", "1", 4);
        // A directory is made at c2's temporary path, so a file cannot be written there.
        assertTrue(new File(PathHelper.getChapterPath("b1001", "c2", "epub") + ".tmp").mkdirs());
        // a book the server doesn't know: the catalogue request is answered with an error
        shelfBook("b9999", "1", 4);
        // more waiting books than both queues hold, which the server doesn't know either
        for (int i = 0; i < 40; i++) shelfBook("b90" + i, "1", 1);
        // A second command reaches the same service instance with start id 2 while the first book
        // is still in progress.
        start("b1001_7").onStartCommand(new Intent().putExtra("download", "b9999_0"), 0, 2);
        TestBackend.waitFor(() -> ShelfDataManager.getInstance().queryShelf_operate_state_books(0).size() == 42);
        assertTrue(chapterFile("b1001", "c1"));
        assertFalse(chapterFile("b1001", "c2"));
    }

    @Test
    public void restartResumesInterruptedBooksAndStopEndsTheWorkers() {
        // Rows at states 3 and 2 are what the automatic request picks up as unfinished.
        shelfBook("b1002", "2", 3);
        shelfBook("b1001", "1", 2);
        // the app's starter for unfinished downloads (MainActivity.onPostCreate)
        RequestManager.getInstance().sendRequest(RequestManager.TYPE_AUTO_DOWNLOAD);
        Application app = RuntimeEnvironment.getApplication();
        // peekNextStartedService waits without consuming the intent, so getNextStartedService can
        // still take it afterwards.
        TestBackend.waitFor(() -> shadowOf(app).peekNextStartedService() != null);
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(BookDownloadService.class.getName(), intent.getComponent().getClassName());
        // The service is built from the captured intent, so it runs with exactly what the app
        // sent.
        controller = Robolectric.buildService(BookDownloadService.class, intent).create().startCommand(0, 1);
        BookDownloadService service = controller.get();
        TestBackend.waitFor(() -> state("b1002", "2") == 4 && state("b1001", "1") == 4);
        assertTrue(chapterFile("b1002", "c2"));

        controller.destroy();
        // Set to null so tearDown does not destroy the same service a second time.
        controller = null;
        // Destroying must shut down both the download pool and the work handler's thread.
        TestBackend.waitFor(() -> service.downloadPool.isTerminated()
                && !service.workHandler.getLooper().getThread().isAlive());
    }

    @Test
    public void innerUpdateStoresMetaPackagesWithTheirCovers() {
        // The inner folder is removed so the meta file and cover checked below must come from this
        // update.
        FileUtil.delete(PathHelper.getInnerBookDir());
        start(BookDownloadService.innerUpdateBookId);
        TestBackend.waitFor(() -> InnerDataManager.getInstance().queryBook_bookId("b1001") != null);
        ShelfBook inner = InnerDataManager.getInstance().queryBook_bookId("b1001");
        assertEquals(5, inner.getOperateState());
        assertTrue(new File(PathHelper.getInnerBookDir() + "春江花月夜.meta").isFile());
        assertNotNull(inner.getBookCoverUrl());
        assertTrue(new File(inner.getBookCoverUrl()).isFile());
        // The update also creates shelf group 9001, which appears on its own schedule and is
        // therefore polled for.
        TestBackend.waitFor(() -> ShelfDataManager.getInstance().queryShelf_group(9001L) != null);
    }

    // the registered listener hears the update as it goes; the next one asks with the key
    @Test
    public void innerUpdateReportsToTheListenerAndAsksOnlyForNewerBooks() {
        List<String> heard = new ArrayList<>();
        // The listener handler runs on the main looper and records each message as what:obj.
        PluginRely.registerDownloadListener(new Handler(Looper.getMainLooper(), msg -> heard.add(msg.what + ":" + msg.obj)));
        FileUtil.delete(PathHelper.getInnerBookDir());
        // A stored key of 0 makes the first update fetch everything. Afterwards the key holds the
        // value the server returned.
        SmallDataManager.getInstance().putLong(KEY.INNER_UPDATE_KEY, 0);
        start(BookDownloadService.innerUpdateBookId);
        TestBackend.waitFor(() -> SmallDataManager.getInstance().getLong(KEY.INNER_UPDATE_KEY) == 1765929600000L);
        // The listener's messages are queued on the main looper, which is idled so they are
        // delivered before the list is compared.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[3:1, 4:null, 17:更新完成！, 13:1]", heard.toString());
        heard.clear();
        // The second run sends the stored key, gets nothing newer, and reports a single message.
        controller.get().onStartCommand(new Intent().putExtra("download", BookDownloadService.innerUpdateBookId), 0, 2);
        TestBackend.waitFor(() -> !heard.isEmpty());
        assertEquals("[17:当前无更新！]", heard.toString());
        // The listener is removed so later tests do not keep feeding this list.
        PluginRely.unregisterDownloadListener();
    }
}
