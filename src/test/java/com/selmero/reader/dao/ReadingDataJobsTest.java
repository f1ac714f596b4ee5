/*
 * Exercises ReaderDataManager's local tables for reading records, bookmarks, note comments,
 * comment users and reader config. It also covers the logout wipe, the merge of another user's
 * data into the signed-in one, and NoteViewHelp's binding of the note view. setUp gives each test
 * a fresh database, a loopback backend and a signed-in user. The save, sign and comment helpers
 * fill every key field with fixed book, version and chapter values, so each query below matches or
 * misses on a single field.
 */
package com.selmero.reader.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.util.Base64;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.alibaba.fastjson.JSONObject;
import com.selmero.reader.ShelfTestSupport;
import com.selmero.reader.TestBackend;
import com.selmero.reader.account.AccountJobsTest;
import com.selmero.reader.app.PathHelper;
import com.selmero.reader.dao.bean.Chapter_Sign;
import com.selmero.reader.dao.bean.Chapter_Sign_Comment;
import com.selmero.reader.dao.bean.Note;
import com.selmero.reader.dao.bean.ReadRecord_Book;
import com.selmero.reader.dao.bean.ShelfBook;
import com.selmero.reader.dao.bean.User;
import com.selmero.reader.util.FileUtil;
import com.selmero.reader.util.NoteViewHelp;
import com.selmero.reader.util.ReaderTimeUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.util.List;

import server.BackendServer;

/** Reading records, bookmarks, note comments, reader settings, logout wipe, user merge. */
@RunWith(RobolectricTestRunner.class)
public class ReadingDataJobsTest {
    private BackendServer server;
    private User user;
    private ReaderDataManager rdm;

    @Before
    public void setUp() {
        ShelfTestSupport.freshDatabase();
        server = TestBackend.use();
        user = ShelfTestSupport.signIn(server, "records");
        rdm = ReaderDataManager.getInstance();
        // downloaded books (chapter files) drop out of the record lists: none here
        for (String bookId : new String[]{"b1001", "b1002", "b1003"}) FileUtil.delete(PathHelper.getBookPath(bookId));
    }

    /**
     * Writes an epub record at book version 1, chapter version 1.0, element index 5; a null
     * progress is stored as "0", as the first test shows.
     */
    private static ReadRecord_Book save(String bookId, String chapterId, String progress) {
        return ReaderDataManager.getInstance().insertReadRecord_book(bookId, "书" + bookId, "epub", "1", 0, 100, null,
                chapterId, "1.0", chapterId, 2, 5, progress, "");
    }

    private static Chapter_Sign sign(long userId, String chapterId, int type, long noteId) {
        Chapter_Sign sign = new Chapter_Sign();
        sign.setCommentUserId(userId);
        sign.setBookId("b1001");
        sign.setBookVersion("1");
        sign.setChapterId(chapterId);
        sign.setChapterVersion("1.0");
        sign.setType(type);
        // State 1 is an active sign: plain chapter queries return only state 1, and state 0 shows
        // up only through queryChapterSigns_type_state.
        sign.setState((byte) 1);
        sign.setNoteId(noteId);
        ReaderDataManager.getInstance().insertOrReplace(sign);
        return sign;
    }

    private static Chapter_Sign_Comment comment(long userId, long noteId, long signTag, String chapterId) {
        Chapter_Sign_Comment comment = new Chapter_Sign_Comment();
        comment.setCommentUserId(userId);
        comment.setNoteId(noteId);
        comment.setSignTag(signTag);
        comment.setBookId("b1001");
        comment.setBookType("epub");
        comment.setBookVersion("1");
        comment.setChapterId(chapterId);
        comment.setChapterVersion("1.0");
        // A later save with the same note id replaces the earlier comment.
        ReaderDataManager.getInstance().insertOwnChapterSign_Comment(comment);
        return comment;
    }

    @Test
    public void savedPositionUpsertsOneRecordAndReachesTheShelfAndTheServer() {
        // b1001 is on the shelf here and on the stand-in
        JSONObject fields = new JSONObject();
        fields.put("bookId", "b1001");
        // The backend's shelf row id becomes the local ShelfBook id, linking the local entry to
        // the server row that later updates reach.
        long shelfId = server.store.shelf(user.getId()).add(fields).getLongValue("id");
        ShelfBook book = new ShelfBook();
        book.setId(shelfId);
        book.setUserId(String.valueOf(user.getId()));
        book.setBookId("b1001");
        book.setBookVersion("1");
        ShelfDataManager.getInstance().updateShelfBook(book);

        save("b1001", "c1", "10");
        // The upload is asynchronous, so the test waits for the server row before the next save.
        TestBackend.waitFor(() -> "10".equals(server.store.shelf(user.getId()).find("b1001").getString("progress")));
        // Same book, type and version as before, so the save updates the existing row: the count
        // stays 1 and the id is unchanged.
        ReadRecord_Book record = save("b1001", "c2", null);
        assertEquals(1, rdm.queryAllReaderRecord().size());
        assertEquals("0", rdm.queryReaderRecord("b1001", "epub", "1").getProgress());
        assertEquals(record.getId(), rdm.queryReaderRecord("b1001", "epub", "1").getId());
        // The local shelf entry follows the new chapter, and the server row gets chapter c2 and
        // element index 5.
        assertEquals("c2", ShelfDataManager.getInstance().queryShelf_book("b1001", "1").getChapterId());
        TestBackend.waitFor(() -> "c2".equals(server.store.shelf(user.getId()).find("b1001").getString("chapterId")));
        assertEquals(5, server.store.shelf(user.getId()).find("b1001").getIntValue("elementIndex"));

        // shelf and inner books drop out of the matching lists; random draws from epub records
        save("b1002", "c1", "3");
        ShelfBook inner = new ShelfBook();
        inner.setBookId("b1003");
        inner.setBookVersion("1");
        ShelfDataManager.getInstance().addShelfInner(false, inner);
        save("b1003", "c1", "1");
        assertEquals(3, rdm.queryAllReaderRecord().size());
        // Of three records only the inner book b1003 drops out, leaving 2; the next query also
        // drops shelf book b1001, leaving b1002.
        assertEquals(2, rdm.queryReaderRecord_noInner().size());
        List<ReadRecord_Book> others = rdm.queryReaderRecord_noShelfOrInner();
        assertEquals(1, others.size());
        assertEquals("b1002", others.get(0).getBookId());
        // All three records are epub, so random(2) returns two.
        assertEquals(2, rdm.random(2).size());

        // a book saved without type or version keeps one record, under the defaults its lookup uses
        for (int i = 0; i < 2; i++) rdm.insertReadRecord_book("b1004", "书", null, "", 0, 100, null, "c1", "1.0", "c1", 2, 5, "1", "");
        // Two saves with null type and empty version produce one record: three earlier records
        // plus one gives 4.
        assertEquals(4, rdm.queryAllReaderRecord().size());
    }

    @Test
    public void bookmarksCommentsAndSettings() {
        long me = user.getId();
        Chapter_Sign mark = sign(me, "c1", 1, 11);
        sign(me, "c1", 2, 12);
        sign(me, "c2", 1, 13);
        // Only c1's type-1 sign matches; chapter version 2.0 misses that same sign.
        assertEquals(1, rdm.queryChapterSigns("b1001", "1", "c1", "1.0", 1).size());
        assertEquals(0, rdm.queryChapterSigns("b1001", "1", "c1", "2.0", 1).size());
        // Book-wide, type 1 covers both the c1 sign (note 11) and the c2 sign (note 13).
        assertEquals(2, rdm.queryBookSigns_type("b1001", "1", 1).size());
        mark.setState((byte) 0);
        rdm.updateSign(mark);
        assertEquals(0, rdm.queryChapterSigns("b1001", "1", "c1", "1.0", 1).size());
        assertEquals(1, rdm.queryChapterSigns_type_state("b1001", "1", "c1", "1.0", 1, (byte) 0).size());
        // Deleting by note id removes the c2 mark and deleting mark removes the c1 one, so no
        // type-1 sign is left while c1's type-2 sign stays.
        rdm.deleteChapterSign_noteId(13);
        rdm.deleteChapterSign(mark);
        assertEquals(1, rdm.queryChapterSigns_type("b1001", "1", "c1", "1.0", 2).size());
        assertEquals(0, rdm.queryBookSigns_type("b1001", "1", 1).size());

        // one comment per note: a second save of note 21 overwrites it
        comment(me, 21, 100, "c1");
        comment(me, 21, 100, "c1");
        comment(me, 22, 200, "c2");
        assertEquals(1, rdm.queryChapterSignComment_Chapter("b1001", "epub", "1", "c1", "1.0").size());
        // Moves comments from sign tag 100 to 300; their relation note id follows the new tag.
        rdm.updateChapterSignComments(100, 300);
        assertEquals(300, rdm.queryChapterSignComment_signTag(300).get(0).getRelationNoteId());
        // Deletes by sign tag 200, which removes the c2 comment.
        rdm.deleteChapterSignComments(200, 0);
        assertEquals(0, rdm.queryChapterSignComment_Chapter("b1001", "epub", "1", "c2", "1.0").size());
        rdm.updateComment(me, "读者", "a.png");
        // The comment user is keyed by user id, so the second call overwrites the first.
        rdm.updateComment(me, "读者2", "b.png");
        assertEquals("读者2", rdm.commentUserDao.load(me).getNickname());

        rdm.updateReadConfig(false, "reader", "fontSize", "18");
        // A second write to the same group and key updates in place, leaving one row.
        rdm.updateReadConfig(false, "reader", "fontSize", "20");
        assertEquals("20", rdm.queryReadConfig("reader", "fontSize").getValue());
        assertEquals(1, rdm.readConfigDao.count());
    }

    @Test
    public void logoutWipeAndMergeOfAnotherUser() throws IOException {
        long me = user.getId();
        save("b1001", "c1", "5");
        // A certificate file for b1001 exists so the wipe can be shown to remove it.
        File certificate = new File(PathHelper.getCertificate("b1001"));
        certificate.getParentFile().mkdirs();
        assertTrue(certificate.createNewFile());
        sign(me, "c1", 1, 11);
        comment(me, 21, 100, "c1");
        rdm.updateComment(me, "读者", "a.png");
        rdm.updateReadConfig(false, "reader", "fontSize", "18");
        // The minute array is sized by the threshold, and only byte 0 is non-zero: 1 for the first
        // user, 2 for the second. After the merge the reading minute reads 2.
        byte[] minutes = new byte[ReaderTimeUtils.date_minute_threshold];
        minutes[0] = 1;
        ReaderTimeOrProgressManager.getInstance().insertReaderTimeOrProgress("b1001", "epub", "1", "2026-12-01", 1, Base64.encodeToString(minutes, Base64.NO_WRAP), 1);

        // another account, which read the same book that day, signs in and takes over the first one's data
        ShelfTestSupport.signIn(server, "other");
        // The new account starts with no records of its own.
        long other = UserDataManager.getInstance().getUserId();
        minutes[0] = 2;
        ReaderTimeOrProgressManager.getInstance().insertReaderTimeOrProgress("b1001", "epub", "1", "2026-12-01", 1, Base64.encodeToString(minutes, Base64.NO_WRAP), 1);
        assertTrue(rdm.queryAllReaderRecord().isEmpty());
        // Both managers merge user me into the current user: records, signs, comment users and
        // comments all end up under other.
        rdm.syncOtherUserToCurrentUser(me);
        ReaderTimeOrProgressManager.getInstance().syncOtherUserToCurrentUser(me);
        assertEquals("c1", rdm.queryReaderRecord("b1001", "epub", "1").getChapterId());
        assertTrue(rdm.queryChapterSigns("b1001", "1", "c1", "1.0", 1).stream().anyMatch(s -> s.getCommentUserId() == other));
        assertNotNull(rdm.commentUserDao.load(other));
        assertTrue(rdm.queryChapterSignComment_signTag(100).stream().anyMatch(c -> c.getCommentUserId() == other));
        // Both users' rows for the same book and day collapse into one.
        assertEquals(1, ReaderTimeOrProgressManager.getInstance().queryReaderTimeOrProgress("2026-12-01").size());
        assertEquals(2, ReaderTimeOrProgressManager.getInstance().queryReaderTimeOrProgress("b1001", "epub", "1", "2026-12-01").getReaderMinute());

        // deleteData clears records, signs, comments, comment users and read config, and removes
        // the certificate file.
        rdm.deleteData();
        assertFalse(certificate.exists());
        assertTrue(rdm.queryAllReaderRecord().isEmpty());
        assertEquals(0, rdm.chapterSignDao.count());
        assertEquals(0, rdm.chapterSignCommentDao.count());
        assertEquals(0, rdm.commentUserDao.count());
        assertNull(rdm.queryReadConfig("reader", "fontSize"));
    }

    /** The reader plugin's page: the note view reports pen strokes to it. */
    public static class ReaderPage extends com.selmero.reader.mvp.BaseFragment implements NoteViewHelp.IDashingListener {
        /**
         * An empty body is enough, because bindReaderView only needs a fragment that is also a
         * dashing listener.
         */
        @Override
        public void dashing(List<com.selmero.reader.model.bean.Point> points) {
        }
    }

    // on an e-ink reader the note plugin's view wraps the reader view; the book's note is kept once
    @Test
    public void noteViewWrapsTheReaderViewOnEInk() {
        Bundle book = new Bundle();
        book.putString("bookId", "b1001");
        book.putString("bookType", "epub");
        book.putString("bookVersion", "1");
        book.putString("bookName", "春江花月夜");
        FrameLayout page = new FrameLayout(RuntimeEnvironment.getApplication());
        FrameLayout reader = new FrameLayout(RuntimeEnvironment.getApplication());
        page.addView(reader);
        // On the default platform the bind leaves the view tree unchanged and stores no note.
        NoteViewHelp.help().bindReaderView(new ReaderPage(), reader, book);
        assertTrue(page.getChildAt(0) == reader);
        assertNull(NoteManager.getInstance().queryBookNote(2, "b1001", "epub", "1"));

        // Platform "13" is where the note view wraps the reader view; the last line sets "10" back
        // for later tests.
        AccountJobsTest.platform("13");
        NoteViewHelp.help().bindReaderView(new ReaderPage(), reader, book);
        ViewGroup note = (ViewGroup) page.getChildAt(0);
        // The reader view moves inside the note view, which takes its slot in page.
        assertTrue(note != reader && note.getChildAt(0) == reader);
        Note stored = NoteManager.getInstance().queryBookNote(2, "b1001", "epub", "1");
        // The stored note, of type 2, is named after the book.
        assertEquals("春江花月夜", stored.getNoteName());
        FrameLayout again = new FrameLayout(RuntimeEnvironment.getApplication());
        page.addView(again);
        NoteViewHelp.help().bindReaderView(new ReaderPage(), again, book);
        // A second bind for the same book finds the stored note and keeps its id.
        assertEquals(stored.get_id(), NoteManager.getInstance().queryBookNote(2, "b1001", "epub", "1").get_id());
        // a bind that fails leaves the reader view in its page
        FrameLayout kept = new FrameLayout(RuntimeEnvironment.getApplication());
        page.addView(kept);
        // Without bookVersion the bind may throw; either way kept must stay in page.
        book.remove("bookVersion");
        try {
            NoteViewHelp.help().bindReaderView(new ReaderPage(), kept, book);
        } catch (RuntimeException expected) {
        }
        assertTrue(kept.getParent() == page);
        AccountJobsTest.platform("10");
    }
}
