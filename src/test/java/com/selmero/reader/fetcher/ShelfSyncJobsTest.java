/*
 * Tests shelf sync, shelf and group operations and search tabs against a BackendServer from
 * TestBackend, whose in-memory store the tests read to compare server state with local rows. Each
 * test starts with an empty database and a signed-in user. sync() runs
 * Shelf.requestShelfData_thread and returns what its listener got. Operations are sent as
 * synchronous Fetcher builds; a later sync then pulls the server's changes after the stored sync
 * key into local shelf rows, groups and reading records. The search test puts a ViewPager in an
 * activity, drives the main looper by hand and reads back the texts each tab shows.
 */
package com.selmero.reader.fetcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSONObject;
import com.selmero.reader.ShelfTestSupport;
import com.selmero.reader.TestBackend;
import com.selmero.reader.account.NetState;
import com.selmero.reader.dao.ReaderDataManager;
import com.selmero.reader.dao.ShelfDataManager;
import com.selmero.reader.dao.UserDataManager;
import com.selmero.reader.dao.bean.ShelfBook;
import com.selmero.reader.dao.bean.User;
import com.selmero.reader.data.SmallDataManager;
import com.selmero.reader.global.net.Fetcher;
import com.selmero.reader.global.net.NetConfig;
import com.selmero.reader.global.net.path.UrlManager;
import com.selmero.reader.global.rely.PluginRely;
import com.selmero.reader.model.bean.BookDetail;
import com.selmero.reader.model.bean.NetInfo;
import com.selmero.reader.model.bean.NetPagerInfo;
import com.selmero.reader.pager.search.model.ListBookBean;
import com.selmero.reader.pager.search.model.SearchTabInfo;
import com.selmero.reader.pager.search.model.SearchTypeInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import server.BackendServer;
import x3.SearchPagerAdapter;

/** Shelf sync with the stand-in, shelf operations, add to shelf. */
@RunWith(RobolectricTestRunner.class)
public class ShelfSyncJobsTest {
    /**
     * Both fields are set again in setUp for each test; user is the account whose shelf in
     * server.store the assertions read.
     */
    private BackendServer server;
    private User user;

    @Before
    public void setUp() {
        ShelfTestSupport.freshDatabase();
        server = TestBackend.use();
        user = ShelfTestSupport.signIn(server, "shelf");
    }

    /** Runs a shelf sync and answers what the listener got: the flag, or the error message. */
    private static Object sync() {
        // The value is read right after the call returns, so a listener that is called only later
        // leaves null here.
        AtomicReference<Object> result = new AtomicReference<>();
        Shelf.requestShelfData_thread(new Fetcher.OnFetchFinishListener<Boolean>() {
            @Override
            public void showError(int code, String msg) {
                result.set(msg);
            }

            @Override
            public void showView(Boolean updated, boolean isCache) {
                result.set(updated);
            }
        });
        return result.get();
    }

    /**
     * Only showView is overridden, so an error answer never sets the reference and it stays null.
     */
    private static <T> Fetcher.OnFetchFinishListener<T> into(AtomicReference<T> result) {
        return new Fetcher.OnFetchFinishListener<T>() {
            @Override
            public void showView(T data, boolean isCache) {
                result.set(data);
            }
        };
    }

    private static <T> Fetcher.Build<T> build(AtomicReference<T> result) {
        // The tests read the reference straight after fetch(), so these builds are made
        // synchronous.
        return new Fetcher.Build<T>().setSync(true).setOnFetchListener(into(result));
    }

    /**
     * Finds the local shelf row by book id and version; the tests expect null when the book is not
     * on the local shelf.
     */
    private static ShelfBook local(String bookId, String version) {
        return ShelfDataManager.getInstance().queryShelf_book(bookId, version);
    }

    @Test
    public void addToShelfAndBookListThenSyncBringsServerShelfAndProgressIn() {
        AtomicReference<NetInfo<BookDetail>> detail = new AtomicReference<>();
        Book.bookDetail(true, false, "b1001", into(detail));
        // addShelf answers at once, but the local row only gets the server's id later, so the test
        // polls until the two ids match.
        assertTrue(PluginRely.addShelf(detail.get().getData()));
        // the local row takes the shelf id the stand-in answers
        TestBackend.waitFor(() -> server.store.shelf(user.getId()).find("b1001") != null
                && local("b1001", "1").getId() == server.store.shelf(user.getId()).find("b1001").getLongValue("id"));
        assertTrue(PluginRely.isShelf(detail.get().getData()));

        AtomicReference<NetInfo<Boolean>> added = new AtomicReference<>();
        // Adds the books of list bl1 on the server only; b1002 stays absent locally until the next
        // sync.
        Shelf.booklistAddBookShelf("bl1", into(added));
        TestBackend.waitFor(() -> added.get() != null);
        assertNull(local("b1002", "2"));

        // a reading record newer than the shelf wins; a shelf book without one gets a record
        ReaderDataManager.getInstance().insertReadRecord_book(false, "b1001", "春江花月夜", "epub", "1", 0, 1200, null,
                "c2", "1.0", "第二章", 3, 4, "40", "");
        // A sync with changes answers TRUE, stores the server shelf version as the sync key and
        // sets SHELF_STATE to 0, where a refused sync leaves 1. The record inserted above gives
        // b1001 chapter c2 and progress 40, which its shelf row then carries.
        assertEquals(Boolean.TRUE, sync());
        assertEquals(server.store.shelf(user.getId()).version, UserDataManager.getInstance().getSyncKey());
        assertEquals(0, NetState.SHELF_STATE);
        assertEquals("c2", local("b1001", "1").getChapterId());
        assertEquals("40", local("b1001", "1").getProgress());
        assertNotNull(local("b1002", "2"));
        assertNotNull(ReaderDataManager.getInstance().queryReaderRecord("b1002", "epub", "2"));
    }

    // the row takes its shelf id without replacing another book's row, of this user or another
    @Test
    public void addingABookKeepsTheRowsOfOtherBooks() {
        // A throwaway book on user 0's shelf shows the server's last id; ids run across users, so
        // if the probe gets 7, then next is 8 for this user's b1001 and 9 for the second user's.
        JSONObject probe = new JSONObject();
        probe.put("bookId", "probe");
        long next = server.store.shelf(0).add(probe).getLongValue("id") + 1;
        // A row under the inner user id already holds the id the server will hand out next, so
        // saving b1001 under that id must not overwrite it, as the queryBook_bookId check below
        // confirms.
        ShelfBook bundled = new ShelfBook();
        bundled.setId(next);
        bundled.setUserId(com.selmero.reader.dao.InnerDataManager.INNER_USER_ID);
        bundled.setBookId("b9001");
        bundled.setBookVersion("1");
        ShelfDataManager.getInstance().updateShelfBook(bundled);
        AtomicReference<NetInfo<BookDetail>> detail = new AtomicReference<>();
        Book.bookDetail(true, false, "b1001", into(detail));
        assertTrue(PluginRely.addShelf(detail.get().getData()));
        TestBackend.waitFor(() -> local("b1001", "1").getId() == next);
        assertNotNull(com.selmero.reader.dao.InnerDataManager.getInstance().queryBook_bookId("b9001"));

        // A second user adds the same book, which gets next + 1; the table then holds three rows:
        // the inner user's row and one b1001 row for each user.
        ShelfTestSupport.signIn(server, "shelf2");
        assertTrue(PluginRely.addShelf(detail.get().getData()));
        TestBackend.waitFor(() -> local("b1001", "1").getId() == next + 1);
        assertEquals(3, ShelfDataManager.getInstance().shelfBookDao.count());
    }

    @Test
    public void shelfOperationsReachTheNextSync() {
        AtomicReference<NetInfo<Map<String, Long>>> added = new AtomicReference<>();
        // Adds two books in one request; the answer maps each book id to a Long, hence size 2.
        new Shelf.AddShelfFetcher(build(added).setParams("bookIds", "b1001,b1002")).fetch();
        assertEquals(2, added.get().getData().size());
        assertEquals(Boolean.TRUE, sync());
        assertNotNull(local("b1002", "2"));
        // Kept to check that the next sync moves the key forward.
        long key = UserDataManager.getInstance().getSyncKey();

        AtomicReference<NetInfo<Long>> group = new AtomicReference<>();
        // Creates a group holding b1001; the answer is the new group id, used as archiveId by the
        // rename and the delete below.
        new Shelf.AddShelfGroupFetcher(build(group).setParams("name", "收藏").setParams("bookIds", "b1001")).fetch();
        long archiveId = group.get().getData();
        AtomicReference<NetInfo<Boolean>> ok = new AtomicReference<>();
        new Shelf.UpdateGroupNameFetcher(build(ok).setParams("archiveId", String.valueOf(archiveId)).setParams("name", "常读")).fetch();
        assertEquals(Boolean.TRUE, ok.get().getData());
        // These three fetchers share ok, so only the last answer remains; the store on the server
        // is checked for the top and secret flags instead.
        new Shelf.TopShelfFetcher(build(ok).setParams("ids", "b1001")).fetch();
        new Shelf.PrivateShelfFetcher(build(ok).setParams("ids", "b1001")).fetch();
        new Shelf.DeleteShelfFetcher(build(ok).setParams("ids", "b1002")).fetch();
        JSONObject onServer = server.store.shelf(user.getId()).find("b1001");
        assertTrue(onServer.getBooleanValue("top") && onServer.getBooleanValue("secret"));
        assertEquals("常读", server.store.shelf(user.getId()).archives.get(archiveId).getString("name"));

        // the diff after the stored key: the removed book leaves, the new group arrives
        assertEquals(Boolean.TRUE, sync());
        assertTrue(UserDataManager.getInstance().getSyncKey() > key);
        assertNull(local("b1002", "2"));
        assertNotNull(local("b1001", "1"));
        assertNotNull(ShelfDataManager.getInstance().queryShelf_group(archiveId));
        // The same delete fetcher takes archiveIds instead of ids to remove a group.
        new Shelf.DeleteShelfFetcher(build(ok).setParams("archiveIds", String.valueOf(archiveId))).fetch();
        assertEquals(Boolean.TRUE, sync());
        assertNull(ShelfDataManager.getInstance().queryShelf_group(archiveId));
        // nothing changed since: no update, the key stays
        assertEquals(Boolean.FALSE, sync());
    }

    @Test
    public void syncRefusedByTheServerReportsTheErrorAndStaysPending() {
        // With NetConfig cleared the server refuses the sync; the listener gets the message,
        // SHELF_STATE stays 1 and the sync key stays 0.
        NetConfig.instance().clear();
        assertEquals("请先登录", sync());
        assertEquals(1, NetState.SHELF_STATE);
        assertEquals(0, UserDataManager.getInstance().getSyncKey());
    }

    // search tabs held in a pager show the stand-in's matches, the empty view or the error view, and keep it
    @Test
    public void searchTabsShowMatchesEmptyOrError() throws Exception {
        // Counts search requests so that searchInPager can check a tab asks for nothing more once
        // it has answered.
        AtomicInteger requests = new AtomicInteger();
        // The one-element array lets the handler refer to the Route that server.route returns only
        // after the lambda is built.
        BackendServer.Route[] search = new BackendServer.Route[1];
        search[0] = server.route("/api/front/search/book", c -> {
            requests.incrementAndGet();
            search[0].handle(c);
        });
        ViewPager pager = new ViewPager(RuntimeEnvironment.getApplication());
        // The pager is placed in an activity that has been set up, so it is attached and laid out
        // when the looper runs.
        Robolectric.buildActivity(Activity.class).setup().get().setContentView(pager);
        SearchPagerAdapter adapter = new SearchPagerAdapter(v -> { });

        // Each list holds what the all tab and then the library tab show; the texts of all
        // laid-out views are joined with no separator, so two books read as one string.
        assertEquals(Arrays.asList("北风吹雪林青北风与太阳伊索", "北风吹雪林青"), searchInPager(pager, adapter, "北风", requests));
        assertEquals(Arrays.asList("山居笔记佚名", "暂无数据"), searchInPager(pager, adapter, "山居", requests));
        assertEquals(Arrays.asList("暂无数据", "暂无数据"), searchInPager(pager, adapter, "无此书", requests));
        // Port 0 gets a free port, and closing the socket at the end of the try leaves nothing
        // listening there, so every tab must then show its reload text and no data.
        try (java.net.ServerSocket socket = new java.net.ServerSocket(0)) {
            SmallDataManager.getInstance().putString(UrlManager.BACKEND_HOST, "http://127.0.0.1:" + socket.getLocalPort());
        }
        for (String shown : searchInPager(pager, adapter, "北风", requests)) {
            assertTrue(shown, shown.endsWith("重新加载") && !shown.contains("暂无数据"));
        }
    }

    /**
     * Searches as the search page would: new tabs in the pager, 全部 by its keyword, then 馆藏 shown,
     * which loads itself. Answers what each tab shows once answered, after checking that it keeps
     * that and asks no more while the pager lays out.
     */
    private static List<String> searchInPager(ViewPager pager, SearchPagerAdapter adapter, String keyword, AtomicInteger requests) {
        SearchTabInfo all = new SearchTabInfo("全部", "all");
        SearchTabInfo library = new SearchTabInfo("馆藏", "library");
        // Both tabs carry the keyword, but only the all tab is told to load; the library tab loads
        // when it is shown.
        all.keyWork = library.keyWork = keyword;
        SearchTypeInfo<NetPagerInfo<ListBookBean>, ShelfBook> tabs = new SearchTypeInfo<>();
        tabs.setTabs(Arrays.asList(all, library));
        // The adapter is set again on each call, so the pager builds new tab views for this
        // keyword.
        adapter.setTypeInfo(tabs);
        pager.setAdapter(adapter);
        // Lets the pager lay out first, so that all.view exists before loadByKeyword is called on
        // it.
        run(200);
        all.view.loadByKeyword(keyword);
        List<String> shown = new ArrayList<>();
        for (SearchTabInfo tab : Arrays.asList(all, library)) {
            pager.setCurrentItem(tab == all ? 0 : 1);
            // Polls for up to 10 seconds of real time, failing while the tab still shows nothing
            // or the searching text.
            long end = System.currentTimeMillis() + 10_000;
            while (shown(tab).isEmpty() || shown(tab).contains("搜索中")) {
                assertTrue("no answer for " + keyword, System.currentTimeMillis() < end);
                run(20);
            }
            // The extra 300 ms lets the list finish laying out before the answer is read; the 1000
            // ms after it checks that the answer holds and that no request follows.
            run(300);
            String answer = shown(tab);
            int asked = requests.get();
            run(1000);
            assertEquals(answer, shown(tab));
            assertEquals(asked, requests.get());
            shown.add(answer);
        }
        return shown;
    }

    /** Runs the main looper for about that many milliseconds, its frames and layouts included. */
    private static void run(int millis) {
        // Each round advances the looper clock by 20 ms, so 200 gives 10 rounds; the 10 ms real
        // sleep lets work on other threads go on meanwhile.
        for (int i = 0; i < millis; i += 20) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // Restores the interrupt flag instead of dropping it.
                Thread.currentThread().interrupt();
            }
        }
    }

    /** What a tab shows: the books its list lays out, or the texts of its empty view. */
    private static String shown(SearchTabInfo tab) {
        // The empty view is read when it is visible; otherwise the recycler's visible children are
        // read.
        return texts(tab.view.emptyView.getVisibility() == View.VISIBLE ? tab.view.emptyView : tab.view.recyclerView);
    }

    private static String texts(View view) {
        // Hidden views and their children add nothing, so only what is on screen is collected.
        if (view.getVisibility() != View.VISIBLE) return "";
        if (view instanceof TextView) return ((TextView) view).getText().toString();
        StringBuilder out = new StringBuilder();
        // Walks the tree depth-first; a view that is neither a group nor text adds an empty
        // string.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            out.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out.toString();
    }
}
