/*
 * Records reading time minute by minute as a 180-byte bitmap (one bit per minute of the day, 1440
 * bits), keeps it in a local store and schedules report requests. Each reader type gets one
 * ReaderTimeUtils from getInstance, and that instance owns a HandlerThread. start, read, end and
 * send run on the caller's thread and only post messages, so all bitmap and date changes in
 * ReaderTimeHandler and its ReaderDay happen one after another on that thread. start must come
 * first: read, end and send are refused until it has posted. Static helpers decode stored Base64
 * bitmaps, OR them together and count set bits to turn records into minutes.
 */
package com.selmero.reader.util;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;

import androidx.annotation.NonNull;

import com.selmero.reader.dao.AccountPermissionManager;
import com.selmero.reader.dao.ReaderTimeOrProgressManager;
import com.selmero.reader.dao.bean.ReaderTimeOrProgress;
import com.selmero.reader.request.RequestManager;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 阅读时长统计
 */

public class ReaderTimeUtils {
    public static final String read_type_read = "read"; //其他
    public static final String read_type_autoTurn = "autoTurn";  //自动翻页
    public static final String read_type_tts = "tts";    //tts
    public static final String read_type_listen = "listen";    //听书
    /**
     * Cap on how many minutes reportMinutes back-fills when the gap since the last recorded minute
     * is more than one.
     */
    public static final int stop_max_minute = 5;  //最多补齐的分钟数
    /**
     * 180 bytes make one day's bitmap, since 1440 minutes at 8 bits per byte need 180 bytes;
     * stored bitmaps of any other length are skipped when read back.
     */
    public static final int date_minute_threshold = (24 * 60) / 8; //阅读时节省存储空间算法的  阅读时长byte长度
    public static final int byte_threshold = Byte.SIZE;    //byte长度
    public static final int day_all_minute = 24 * 60;  //一天是多少分钟
    /**
     * One instance per reader type key, filled lazily by getInstance.
     */
    private static final Map<String, ReaderTimeUtils> INSTANCES = new ConcurrentHashMap<>();
    /**
     * Calendar and SimpleDateFormat are not thread-safe, so each thread (callers and every handler
     * thread) gets its own copy, set to the time zone that is default when that thread first uses
     * it.
     */
    private static final ThreadLocal<Calendar> TL_CAL = new ThreadLocal<Calendar>() {
        @Override
        public Calendar initialValue() {
            final Calendar calendar = Calendar.getInstance();
            calendar.setTimeZone(TimeZone.getDefault());
            return calendar;
        }
    };

    /**
     * Formats the current time as a yyyy-MM-dd day string; this string is the date key for
     * ReaderDay and for stored records, so a day change shows up as a string mismatch.
     */
    private static final ThreadLocal<SimpleDateFormat> TL_DAY_FMT = new ThreadLocal<SimpleDateFormat>() {
        @Override
        public SimpleDateFormat initialValue() {
            SimpleDateFormat fmt = (SimpleDateFormat) DateFormat.getTimeInstance();
            fmt.applyPattern("yyyy-MM-dd");
            fmt.setTimeZone(TimeZone.getDefault());
            return fmt;
        }
    };
    /**
     * Set once start has posted its message and cleared by end; read, end and send check it on the
     * caller's thread.
     */
    private boolean isStart = false;    //是否开启了
    /**
     * Result of the eligibility check in the last start; while false, every other public call does
     * nothing.
     */
    private boolean isReader = false;    //是否开始上报
    private final ReaderTimeHandler work;

    /**
     * Each instance runs its own HandlerThread named after the flag, and the flag also becomes
     * ReaderDay's reader type for stored records.
     */
    private ReaderTimeUtils(String flag) {
        HandlerThread thread = new HandlerThread("reader_time_" + flag);
        thread.start();
        work = new ReaderTimeHandler(thread.getLooper(), flag);
    }

    /**
     * 只获取 相同 bookid  bookVersion bookType 且已开始阅读的时长
     * 获取本地阅读时长
     *
     * @return 分钟
     */
    public static int GetBookLocalReadDurations(@NonNull String bookId, @NonNull String bookVersion, @NonNull String bookType) {
        final List<ReaderTimeOrProgress> result = ReaderTimeOrProgressManager.getInstance()
                .queryReaderTimeOrProgress(bookId, bookType, bookVersion, null, 1, null);
        if (result == null || result.isEmpty()) return 0;

        //按日期从下标0=0点开始记录有效分钟数
        int minute = 0;
        // Records are grouped by date plus chainId, so bits from several records of one day and
        // chain are OR-ed and a minute present in more than one record counts once.
        Map<String, List<String>> data = new HashMap<>();
        for (ReaderTimeOrProgress pro : result) {
            if (pro.getReaderState() == 0) {    //表示是未开始
                continue;
            }

            String time = pro.getReaderTime();
            String day = pro.getReaderDate() + pro.getChainId();
            List<String> list = data.get(day);
            if (list == null) {
                list = new ArrayList<>();
                data.put(day, list);
            }
            list.add(time);
        }

        // Scratch bitmap, replaced after each group so that groups never mix bits.
        byte[] temp = new byte[date_minute_threshold];
        for (String key : data.keySet()) {
            List<String> times = data.get(key);
            if (times == null || times.isEmpty()) continue;
            //计算某天阅读时长，并合并到返回值
            for (String time : times) {
                // Only values that decode to exactly 180 bytes are merged, as in resetLocal.
                byte[] leftBytes = Base64.decode(time, Base64.NO_WRAP);
                if (leftBytes.length == date_minute_threshold) merge(temp, leftBytes);
            }

            // Example: one group whose records cover minutes 600-609 and 605-614 merges to 600-614
            // and adds 15, not 20.
            minute += cumulativeMin(temp);
            Logger.I("测试计算的时间", "minute=" + minute);
            temp = new byte[date_minute_threshold];
        }

        return minute;
    }

    /**
     * 获取某本书的阅读时长，按日期存放
     */
    public static Map<String, byte[]> GetBookReadDurations_day(String bookId) {
        // Returns null rather than an empty map when nothing is stored. Records of one date (all
        // versions, types and reader types of the book) are OR-ed into one bitmap.
        List<ReaderTimeOrProgress> result = ReaderTimeOrProgressManager.getInstance().queryReaderTimeOrProgress(bookId, null, null, null, -1, null);
        if (result == null || result.isEmpty()) return null;
        Map<String, byte[]> data = new HashMap<>();
        for (ReaderTimeOrProgress pro : result) {
            String time = pro.getReaderTime();
            byte[] leftBytes = Base64.decode(time, Base64.NO_WRAP);
            if (leftBytes.length != date_minute_threshold) continue;
            byte[] day = data.get(pro.getReaderDate());
            data.put(pro.getReaderDate(), day == null ? leftBytes : merge(day, leftBytes));
        }
        return data;
    }

    /**
     * ORs b into a in place over the first 180 bytes and returns a; both arrays need at least 180
     * bytes, and a is changed for every holder of that array.
     */
    public static byte[] merge(byte[] a, byte[] b) {
        for (int i = 0; i < date_minute_threshold; i++) {
            a[i] |= b[i];
        }
        return a;
    }

    /**
     * 赋值
     */
    public static void calculationToSave(byte[] temp, int minute) {
        // Minute m is bit m % 8 of byte m / 8: minute 100 sets bit 4 of byte 12 (value 16).
        // Minutes outside 0-1439 would index past the 180-byte array.
        int index = minute / byte_threshold;
        int value = 1 << (minute % ReaderTimeUtils.byte_threshold);
        temp[index] |= value;
    }

    /**
     * 从byte下标下总分钟数
     */
    public static int cumulativeMin(byte[] temp) {
        // Counts set bits across all 180 bytes, skipping zero bytes; each set bit is one recorded
        // minute, so the result lies in 0-1440.
        int i = 0;
        for (int p = 0; p < date_minute_threshold; p++) {
            if (temp[p] != 0) {
                for (int x = 0; x < ReaderTimeUtils.byte_threshold; x++) {
                    // Shifting the masked bit down gives 0 or 1 even for bit 7, where the byte is
                    // negative once widened to int.
                    int v = (temp[p] & (1 << x)) >> x;
                    if (v > 0) {
                        i += v;
                    }
                }
            }
        }
        return i;
    }

    public static String currentDay() {
        return day();
    }

    private static String day() {
        final SimpleDateFormat format = TL_DAY_FMT.get();
        if (format == null) return "";
        return format.format(System.currentTimeMillis());
    }

    public static int currentDayMinute() {
        return dayMinute();
    }

    /**
     * Minutes since local midnight, 0-1439: 09:30 gives 570.
     */
    private static int dayMinute() {
        final Calendar cal = TL_CAL.get();
        if (cal == null) return 0;
        cal.setTimeInMillis(System.currentTimeMillis());
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int minute = cal.get(Calendar.MINUTE);
        return hour * 60 + minute;
    }

    /**
     * 一个 bookid  bookVersion  bookType  三个参数 表示一本书
     */
    public void start(@NonNull String bookId, @NonNull String bookVersion, @NonNull String bookType, int chapterCount, String chainId) {
        // Eligibility is re-evaluated on every start, so switching books can turn recording on or
        // off.
        isReader = isReader(bookId, bookType, chapterCount);
        if (isReader) {
            if (work != null) {

                Message message = work.obtainMessage(ReaderTimeHandler.msg_start);
                MessageParams params = new MessageParams()
                        .put("bookId", bookId)
                        .put("bookVersion", bookVersion)
                        .put("bookType", bookType)
                        .put("chainId", chainId);
                message.obj = params;
                work.sendMessage(message);
                isStart = true;
            }
        }
    }

    /**
     * False for epub or pdf books with exactly three chapters; otherwise the answer comes from
     * AccountPermissionManager for this book.
     */
    private static boolean isReader(String bookId, @NonNull String bookType, int chapterCount) {
        if (bookType.equals("epub") && chapterCount == 3) return false;
        else if (bookType.equals("pdf") && chapterCount == 3) return false;

        return AccountPermissionManager.getInstance().runFunctionExt("meta_net/requestData", false, bookId);
    }

    /**
     * 记录阅读分钟
     */
    public void read() {
        if (isReader) {
            if (work != null) {
                if (!isStart) {
                    Logger.e("阅读时长未start");
                    return;
                }
                // Calls within one clock minute add nothing, because reportMinutes returns early
                // when the minute equals the last one recorded.
                work.sendEmptyMessage(ReaderTimeHandler.msg_read);
            }
        }
    }

    /***关闭上报，阅读结束
     * 阅读时长上报结束
     */
    public void end() {
        if (isReader) {
            if (work != null) {
                if (!isStart) {
                    Logger.e("阅读时长未start");
                    return;
                }
                // msg_stop records the current minute, cancels the ten-minute timer and sends a
                // report at once without restarting the timers.
                work.sendEmptyMessage(ReaderTimeHandler.msg_stop);
                isStart = false;
            }
        }
    }

    /**
     * 定时上报等
     */
    public void send() {
        if (isReader) {
            if (work != null) {
                if (!isStart) {
                    Logger.e("阅读时长未start");
                    return;
                }
                // Not immediate, so the report only goes out while log_30 is set, that is at least
                // two minutes after the last start or send; ext makes both timers restart after
                // it.
                work.scheduleReport(false, true);
            }
        }
    }

    /**
     * 核心处理类
     */
    public static class ReaderTimeHandler extends Handler {
        /**
         * Message codes: msg_30_log opens the two-minute send gate (log_30) and msg_10_send is the
         * ten-minute periodic report; both are re-armed only from this handler's thread.
         */
        private static final int msg_read = 2;
        private static final int msg_start = 1;
        private static final int msg_stop = 3;
        private static final int msg_send = 4;
        private static final int msg_30_log = 5;
        private static final int msg_10_send = 6;
        public final ReaderDay readerDay;
        /**
         * Turns true two minutes after a start or send. While it is false, timed and non-immediate
         * sends are held back, so reports go out at most once per two minutes. Volatile: send()
         * reads it on the caller's thread.
         */
        public volatile boolean log_30 = false;

        public ReaderTimeHandler(Looper looper, String flag) {
            super(looper);
            readerDay = new ReaderDay(flag);
        }

        /**
         * immediately bypasses the log_30 gate. Any pending msg_send is removed first, so at most
         * one is queued. With ext the message carries a non-null obj, which makes the msg_send
         * case restart the two- and ten-minute timers; without it they stay cancelled.
         */
        public final void scheduleReport(boolean immediately, boolean ext) {
            if (immediately) {
                removeMessages(msg_send);
                if (ext) sendMessage(obtainMessage(msg_send, 1));
                else sendEmptyMessage(msg_send);
            } else {
                if (log_30) {
                    removeMessages(msg_send);
                    if (ext) sendMessage(obtainMessage(msg_send, 1));
                    else sendEmptyMessage(msg_send);
                }
            }
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case msg_start:
                    // Closing the gate before handleStart means no timed or non-immediate report
                    // until two minutes after this start.
                    log_30 = false;
                    handleStart((MessageParams) msg.obj);

                    removeMessages(msg_30_log);
                    sendEmptyMessageDelayed(msg_30_log, 2 * 60 * 1000);

                    removeMessages(msg_10_send);
                    sendEmptyMessageDelayed(msg_10_send, 10 * 60 * 1000);
                    break;
                case msg_read:
                    reportMinutes();
                    break;
                case msg_stop:
                    stopReport();
                    break;
                case msg_send:
                    Logger.I("测试进度上报", "send:");
                    RequestManager.getInstance().sendRequest(RequestManager.TYPE_READ_TIME);
                    log_30 = false;
                    removeMessages(msg_30_log);
                    // obj is set only when scheduled with ext; the stop path sends without it, so
                    // after end no timed report follows until the next start.
                    if (msg.obj != null) {
                        sendEmptyMessageDelayed(msg_30_log, 2 * 60 * 1000);
                    }

                    removeMessages(msg_10_send);
                    if (msg.obj != null) {
                        sendEmptyMessageDelayed(msg_10_send, 10 * 60 * 1000);
                    }
                    break;
                case msg_30_log:
                    log_30 = true;
                    break;
                case msg_10_send:
                    // If a report went out less than two minutes ago, the timer only re-arms ten
                    // minutes on without sending.
                    if (!log_30) {
                        sendEmptyMessageDelayed(msg_10_send, 10 * 60 * 1000);
                        return;
                    }
                    Logger.I("测试进度上报", "timing:");
                    RequestManager.getInstance().sendRequest(RequestManager.TYPE_READ_TIME);
                    log_30 = false;
                    removeMessages(msg_30_log);
                    sendEmptyMessageDelayed(msg_30_log, 2 * 60 * 1000);

                    sendEmptyMessageDelayed(msg_10_send, 10 * 60 * 1000);
                    break;
            }
        }

        /**
         * Values come from MessageParams, so an empty or null chainId arrives as "0": book b,
         * version v, type epub and chain null give the tag "b_v_epub_0".
         */
        public final void handleStart(MessageParams params) {
            String bookId = params.get("bookId");
            String bookVersion = params.get("bookVersion");
            String bookType = params.get("bookType");
            String chainId = params.get("chainId");

            final String tag = ReaderDay.buildBookTag(bookId, bookVersion, bookType, chainId);
            // Same book: the bitmap and last minute are kept. Only a day change flushes the old
            // day to storage, clears the bitmap and resets the date (dayMinute 0). Keeping
            // dayMinute on the same day lets reportMinutes fill a gap of up to five minutes since
            // the last recorded minute.
            if (readerDay.isSameBook(tag)) {
                final String dayFromSystem = day();
                if (!readerDay.isSameDay(dayFromSystem)) {
                    if (readerDay.resetLocal()) {
                        //重置其它的
                        ReaderDay.resetBookTimeOf(readerDay);
                    }
                    readerDay.resetDate(dayFromSystem);
                }
            } else {
                // Different book: the previous book's bitmap is flushed under its own ids before
                // resetBookWith replaces them and starts an empty bitmap. On the first start date
                // is still null, so nothing is written.
                readerDay.resetLocal();
                final String dayFromSystem = day();
                if (!readerDay.isSameDay(dayFromSystem)) {
                    readerDay.resetDate(dayFromSystem);
                }
                ReaderDay.resetBookWith(readerDay, bookId, bookVersion, bookType, chainId);
                // The previous book's last minute must not back-fill minutes into this one.
                ReaderDay.setDayMinute(readerDay, 0);
            }

            reportMinutes();
        }

        public final void stopReport() {
            reportMinutes();
            removeMessages(msg_10_send);
            scheduleReport(true, false);
        }

        /**
         * Sets bits for the minutes since the last recorded one, then writes the bitmap to storage
         * and clears it; it runs only on the handler thread.
         */
        public final void reportMinutes() {
            int currentDayMinute = currentDayMinute();

            // Clamping to 0-1439 keeps calculationToSave inside the 180 bytes.
            currentDayMinute = Math.min(currentDayMinute, day_all_minute - 1);
            currentDayMinute = Math.max(0, currentDayMinute);

            //未到下一分钟
            if (currentDayMinute == ReaderDay.getDayMinute(readerDay)) return;

            int minute;
            int loop = 1;

            // dayMinute 0 means nothing has been recorded yet for this date or book, so only the
            // current minute is set (minute starts at now - 1 and the loop adds 1 once).
            if (ReaderDay.getDayMinute(readerDay) > 0) {
                if (isLaterMinute(currentDayMinute)) {    //本次时间大于上次时间
                    //一般延后一两分钟，最多补齐 5分钟 的阅读时间
                    loop = Math.min(Math.abs(currentDayMinute - ReaderDay.getDayMinute(readerDay)), stop_max_minute);
                    minute = ReaderDay.getDayMinute(readerDay);
                } else {

                    // Reached when the stored date differs or the clock went back: the old day is
                    // flushed, the date is reset, and a report is sent at once with the timers
                    // restarted.
                    if (readerDay.resetLocal()) {   //保存上一天的,重置
                        //重置其它逻
                        ReaderDay.resetBookTimeOf(readerDay);
                    }
                    readerDay.resetDate(day());

                    // For example, now 3 records minutes 0-3.
                    if (currentDayMinute < stop_max_minute) {   //是上一天的晚些时间，补全不足5分钟的时间给前面
                        loop = currentDayMinute + 1;
                        minute = -1;
                    } else {
                        // Otherwise the five minutes up to now are recorded: now 100 records
                        // 96-100.
                        loop = stop_max_minute;
                        minute = currentDayMinute - stop_max_minute;
                    }

                    //由于跨天，发送上一天的信息
                    boolean immediately = true;
                    boolean ext = true;
                    scheduleReport(immediately, ext);
                }
            } else {
                minute = currentDayMinute - 1;
            }

            // Each step advances one minute, sets its bit and moves dayMinute along.
            for (int p = 0; p < loop; p++) {
                minute += 1;
                Logger.I("测试进度上报", "每次阅读的分钟数=" + minute);
                // A minute past 1439 wraps to the next day: the finished day is flushed and the
                // date reset before the bit is set.
                while (minute >= day_all_minute) {
                    minute -= day_all_minute;

                    if (readerDay.resetLocal()) {
                        //重置其它逻
                        ReaderDay.resetBookTimeOf(readerDay);
                    }
                    readerDay.resetDate(day());
                }

                /*存储上来*/
                calculationToSave(ReaderDay.getBookTime(readerDay), minute);
                ReaderDay.setDayMinute(readerDay, minute);
            }

            // The write follows every report, so storage stays current minute by minute. Clearing
            // after a write loses nothing, because resetLocal ORs the stored record back in on the
            // next write.
            if (readerDay.resetLocal()) {
                //重置其它逻
                ReaderDay.resetBookTimeOf(readerDay);
            }
            // dayMinute ends at the current minute, the baseline for the next call.
            ReaderDay.setDayMinute(readerDay, currentDayMinute);

        }

        /**
         * Later only if the stored date is today and the minute is strictly greater; a day change
         * and a clock moved back both fall to the reset branch.
         */
        public final boolean isLaterMinute(int currentDayMinute) {
            return ReaderTimeUtils.currentDay().equals(ReaderDay.getDate(readerDay)) && currentDayMinute > ReaderDay.getDayMinute(readerDay);
        }

    }

    /**
     * State for one reader type: the current book's ids and tag, the date, that day's bitmap of
     * minutes not yet written, and the last minute recorded. The static accessors let
     * ReaderTimeHandler read and change it.
     */
    public static class ReaderDay {
        private final String readerType;
        private String bookTag;

        /**
         * Null until the first resetBook; resetLocal returns false while it is null.
         */
        private byte[] bookTime;//使用 byte 存储可以节省内存空间
        private String date;
        private String bookId;
        private String bookVersion;
        private String bookType;
        private String chainId;
        private int dayMinute;//内存中  记录下的 分钟数 最大值 1439  最小0
        // 1 天 1440   1440/8 =180
        // 跨天刷新重置

        public ReaderDay(String flag) {
            // Saved with every record as its reader type and used to find the existing record to
            // merge.
            readerType = flag;
        }

        public static void setDayMinute(ReaderDay readerDay, int minute) {
            readerDay.dayMinute = minute;
        }

        public static void resetBookWith(ReaderDay readerDay, String bookId, String bookVersion, String bookType, String chainId) {
            readerDay.resetBook(bookId, bookVersion, bookType, chainId);
        }

        private static String bookTag(@NonNull String bookId, @NonNull String bookVersion, @NonNull String bookType, String chainId) {
            // Joined with underscores; isSameBook compares the whole string, so a change in any
            // one part counts as another book.
            return bookId + "_" + bookVersion + "_" + bookType + "_" + chainId;
        }

        public static void resetBookTimeOf(ReaderDay readerDay) {
            readerDay.resetBookTime();
        }

        public static int getDayMinute(ReaderDay readerDay) {
            return readerDay.dayMinute;
        }

        public static String buildBookTag(String bookId, String bookVersion, String bookType, String chainId) {
            return bookTag(bookId, bookVersion, bookType, chainId);
        }

        public static String getDate(ReaderDay readerDay) {
            return readerDay.date;
        }

        public static byte[] getBookTime(ReaderDay readerDay) {
            return readerDay.bookTime;
        }

        private void resetBook(String bookId, String bookVersion, String bookType, String chainId) {
            this.bookId = bookId;
            this.bookVersion = bookVersion;
            this.bookType = bookType;
            this.chainId = chainId;
            bookTag = bookTag(bookId, bookVersion, bookType, this.chainId);
            resetBookTime();
        }

        private void resetBookTime() {
            this.bookTime = new byte[date_minute_threshold];
        }

        @Override
        public boolean equals(Object object) {
            if (this == object) {
                return true;
            }
            if (object == null || getClass() != object.getClass()) {
                return false;
            }
            ReaderDay readerDay = (ReaderDay) object;
            return Util.equals(this.date, readerDay.date);
        }

        @Override
        public int hashCode() {
            return Util.hash(date);
        }

        public boolean isSameBook(String tag) {
            return tag.equals(this.bookTag);
        }

        public boolean isSameDay(String day) {
            return day.equals(this.date);
        }

        /**
         * Also zeroes dayMinute, so the next reportMinutes treats the new day as not yet recorded.
         */
        public void resetDate(String day) {
            this.date = day;
            this.dayMinute = 0;
        }

        /**
         * Looks up the stored record for the same book, type, version, date, chain and reader
         * type, ORs its bitmap into bookTime so earlier minutes are kept, then writes the minute
         * count and the Base64 bitmap. Returns true only when a write happened; false when date,
         * bookId or bookTime is missing or no bit is set.
         */
        public boolean resetLocal() {
            if (TextUtils.isEmpty(date)) return false;
            if (TextUtils.isEmpty(bookId)) return false;
            if (bookTime == null) return false;
            ReaderTimeOrProgress pro = ReaderTimeOrProgressManager.getInstance().queryReaderTimeOrProgress(bookId, bookType, bookVersion, date, chainId, 1, readerType);
            if (pro != null && !TextUtils.isEmpty(pro.getReaderTime())) {
                byte[] leftBytes = null;
                // A stored value that fails to decode or is not 180 bytes is not merged, and the
                // in-memory bitmap is written in its place.
                try {
                    leftBytes = Base64.decode(pro.getReaderTime(), Base64.NO_WRAP);
                } catch (Throwable ignore) {
                    //someone bad happen
                }
                if (leftBytes != null && leftBytes.length == date_minute_threshold) {
                    merge(bookTime, leftBytes);
                }
            }

            int minute = cumulativeMin(bookTime);
            if (minute == 0) return false;
            ReaderTimeOrProgressManager.getInstance().insertReaderTimeOrProgress(bookId, bookType, bookVersion, chainId, readerType, date, minute, Base64.encodeToString(bookTime, Base64.NO_WRAP), 1, 0L);
            return true;
        }
    }

    /**
     * String parameters for msg_start; empty values are stored and read as "0", so handlers never
     * receive null.
     */
    public static class MessageParams {

        public final Map<String, String> params;

        public MessageParams() {
            this.params = new HashMap<>();
        }

        public MessageParams put(String key, String value) {
            if (TextUtils.isEmpty(value)) value = "0";
            this.params.put(key, value);
            return this;
        }

        public String get(String key) {
            String s = this.params.get(key);
            if (TextUtils.isEmpty(s)) return "0";
            return s;
        }
    }

    /**
     * Default instance, keyed by read_type_read.
     */
    public static ReaderTimeUtils getInstance() {
        return getInstance(ReaderTimeUtils.read_type_read);
    }

    /**
     * Double-checked creation: the ConcurrentHashMap read needs no lock, and the second read under
     * the class lock stops two threads from both creating an instance, and so two HandlerThreads,
     * for one key.
     */
    public static ReaderTimeUtils getInstance(String key) {
        // 1. 第一次检查实例
        ReaderTimeUtils readerTimeUtils = INSTANCES.get(key);
        if (readerTimeUtils == null) {
            //2. 线程安全
            synchronized (ReaderTimeUtils.class) {
                // 3. 第二次检查实例
                readerTimeUtils = INSTANCES.get(key);
                if (readerTimeUtils == null) {
                    readerTimeUtils = new ReaderTimeUtils(key);
                    INSTANCES.put(key, readerTimeUtils);
                }
            }
        }
        return readerTimeUtils;
    }
}
