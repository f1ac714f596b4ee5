/*
 * Checks how reading time is stored as per-minute bitmaps and added up. Each record holds a Base64
 * bitmap in which, as isSet reads it, bit m%8 of byte m/8 marks minute m of the day;
 * calculationToSave writes these bits and cumulativeMin counts them. setUp gives every test an
 * empty database and a signed-in account on TestBackend. The tests drive ReaderTimeUtils at two
 * levels: the start/read/end calls that also upload, and a ReaderTimeHandler whose ReaderDay is
 * moved by hand to test book switches and day changes.
 */
package com.selmero.reader.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;
import android.util.Base64;

import com.selmero.reader.ShelfTestSupport;
import com.selmero.reader.TestBackend;
import com.selmero.reader.dao.AccountPermissionManager;
import com.selmero.reader.dao.ReaderTimeOrProgressManager;
import com.selmero.reader.dao.bean.ReaderTimeOrProgress;
import com.selmero.reader.data.SmallDataManager;
import com.selmero.reader.model.bean.BookDetail;
import com.selmero.reader.request.RequestManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

/** Reading-time recording and upload, local reading minutes. */
@RunWith(RobolectricTestRunner.class)
public class ReaderTimeJobsTest {
    /**
     * A fixed day for the inserted rows, kept apart from the current day that today() queries.
     */
    private static final String DAY = "2026-12-01";

    @Before
    public void setUp() {
        ShelfTestSupport.freshDatabase();
        ShelfTestSupport.signIn(TestBackend.use(), "time");
    }

    private static ReaderTimeOrProgressManager rtm() {
        return ReaderTimeOrProgressManager.getInstance();
    }

    private static byte[] bitmap(int from, int to, int size) {
        // 180 bytes hold 1440 bits, one for each minute of a day.
        byte[] bits = new byte[size];
        // The range is inclusive, so 600 to 609 sets ten minutes.
        for (int m = from; m <= to; m++) ReaderTimeUtils.calculationToSave(bits, m);
        return bits;
    }

    private static byte[] today(String bookId) {
        // Reads today's "read" row for the book as version "1", epub, and decodes its bitmap.
        ReaderTimeOrProgress row = rtm().queryReaderTimeOrProgress(bookId, "epub", "1", ReaderTimeUtils.currentDay(), "0", 1, "read");
        return Base64.decode(row.getReaderTime(), Base64.NO_WRAP);
    }

    private static boolean isSet(byte[] bits, int minute) {
        return (bits[minute / 8] & (1 << (minute % 8))) != 0;
    }

    private static ReaderTimeUtils.MessageParams book(String bookId) {
        return new ReaderTimeUtils.MessageParams().put("bookId", bookId).put("bookVersion", "1").put("bookType", "epub");
    }

    @Test
    public void readingMinutesAreRecordedAndUploadedOnlyForPermittedBooks() {
        // Clears the last upload time, so a positive value later proves that an upload succeeded.
        SmallDataManager.getInstance().putLong(RequestManager.READ_TIME_UPLOAD_KEY, 0);
        BookDetail exclusive = new BookDetail();
        exclusive.setId("b1001");
        // Marks b1001 as a tenant-exclusive book, and only that book is expected to record
        // minutes.
        AccountPermissionManager.getInstance().addTenantExclusiveBooks(exclusive);

        ReaderTimeUtils time = ReaderTimeUtils.getInstance(ReaderTimeUtils.read_type_read);
        time.start("b1002", "1", "epub", 10, "");
        time.read();
        time.start("b1001", "1", "epub", 10, "");
        time.read();
        // end stops the recording and sends the records to the backend.
        time.end();
        TestBackend.waitFor(() -> ReaderTimeUtils.GetBookLocalReadDurations("b1001", "1", "epub") >= 1);
        // the stop sends the records to the stand-in, which answers success
        TestBackend.waitFor(() -> SmallDataManager.getInstance().getLong(RequestManager.READ_TIME_UPLOAD_KEY) > 0);
        // b1002 got no minutes because it is not in the exclusive list.
        assertEquals(0, ReaderTimeUtils.GetBookLocalReadDurations("b1002", "1", "epub"));
    }

    @Test
    public void bookSwitchAndDayChangeFillOnlyTheirOwnMinutes() {
        // A handler on the main looper whose methods are called directly rather than through
        // messages.
        ReaderTimeUtils.ReaderTimeHandler handler = new ReaderTimeUtils.ReaderTimeHandler(Looper.getMainLooper(), ReaderTimeUtils.read_type_read);
        ReaderTimeUtils.ReaderDay day = handler.readerDay;
        handler.handleStart(book("b2001"));
        // the last minute of b2001 lies four minutes back: b2002 still gets only the current one
        int now = ReaderTimeUtils.ReaderDay.getDayMinute(day);
        // Moves the last recorded minute back four, clamped at 1.
        ReaderTimeUtils.ReaderDay.setDayMinute(day, Math.max(1, now - 4));
        handler.handleStart(book("b2002"));
        // Only the current minute is filled for b2002, even though four minutes were skipped.
        assertEquals(1, ReaderTimeUtils.cumulativeMin(today("b2002")));

        // reading went on past midnight: today gets the minutes up to now, at most five
        ReaderTimeUtils.ReaderDay.resetBookWith(day, "b2003", "1", "epub", "0");
        // A past date set together with minute 1430 makes the next report see a day change.
        day.resetDate("2000-01-01");
        ReaderTimeUtils.ReaderDay.setDayMinute(day, 1430);
        handler.reportMinutes();
        // The current minute of today, read after the report.
        int minute = ReaderTimeUtils.ReaderDay.getDayMinute(day);
        byte[] bits = today("b2003");
        assertTrue(isSet(bits, minute));
        // minute + 1 counts minutes 0 through now: minute 2, for example, gives 3, which is then
        // capped by stop_max_minute.
        assertEquals(Math.min(minute + 1, ReaderTimeUtils.stop_max_minute), ReaderTimeUtils.cumulativeMin(bits));
    }

    @Test
    public void localMinutesJoinAllReaderTypesByDayAndSkipBadBitmaps() {
        // 600-609 and 605-614 overlap on 605-609, so their union is 15 minutes, not 20.
        String read = Base64.encodeToString(bitmap(600, 609, 180), Base64.NO_WRAP);
        String autoTurn = Base64.encodeToString(bitmap(605, 614, 180), Base64.NO_WRAP);
        rtm().insertReaderTimeOrProgress("b3001", "epub", "1", "0", "read", DAY, 10, read, 1, 0L);
        rtm().insertReaderTimeOrProgress("b3001", "epub", "1", "0", "autoTurn", DAY, 10, autoTurn, 1, 0L);
        // A 10-byte bitmap is shorter than a full day, and as the day count below shows, this row
        // is skipped.
        rtm().insertReaderTimeOrProgress("b3001", "epub", "1", "0", "read", "2026-12-02", 1,
                Base64.encodeToString(new byte[10], Base64.NO_WRAP), 1, 0L);

        // The total across all days and reader types is the 15-minute union.
        assertEquals(15, ReaderTimeUtils.GetBookLocalReadDurations("b3001", "1", "epub"));
        Map<String, byte[]> days = ReaderTimeUtils.GetBookReadDurations_day("b3001");
        assertEquals(1, days.size());
        assertEquals(15, ReaderTimeUtils.cumulativeMin(days.get(DAY)));
    }
}
