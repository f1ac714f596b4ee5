/*
 * Routes log calls from any thread through a level filter to Logcat and, for WARN and above, to
 * one append-mode file. Each public entry point goes to printLog or printLogWithTag. These read
 * the calling method and line from the stack and put them before the message. They print to the
 * console when sDebuggable is set, and when sWriteFile is set they package the entry and post it
 * to a HandlerThread. That thread, via handleLogEntry and writeSingleLog, opens, trims and writes
 * the file, and shares the static writer and file fields with releaseWriteThread.
 * setWriteFile(true) must run before any entry can reach the file.
 */
package com.selmero.reader.util;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.selmero.reader.app.PathHelper;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日志输出工具类，支持 debug 输出与文件写入，
 * 超过5MB后截去头部1MB内容后继续追加写入
 */
public class Logger {
    public static final String LOG_FILE_NAME = "reader_log.txt";
    /**
     * Checked before each write, so the file can pass this size by up to one entry before the next
     * write trims it.
     */
    private static final long MAX_TOTAL_SIZE = 5 * 1024 * 1024; // 5MB 截断阈值
    /**
     * Must stay below MAX_TOTAL_SIZE. cutFileHead takes the kept size as file length minus this,
     * which is positive only because the cut runs once the file exceeds 5MB.
     */
    private static final long CUT_HEAD_SIZE = 1 * 1024 * 1024;   // 每次截取1MB头部内容

    /**
     * Compared with the Log constants, which rise from VERBOSE(2) to ASSERT(7). With WARN(5), only
     * WARN and ERROR entries reach the file; for example, d() at DEBUG(3) goes to the console
     * only.
     */
    private static final int sWriteLogLevel = Log.WARN;
    /**
     * Shared by every calling thread; SimpleDateFormat is not thread-safe, so writeLogToFileAsync
     * formats under a lock on this object.
     */
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.CHINA);
    /**
     * Opened lazily by writeSingleLog on the write thread, reopened in append mode after each trim
     * or truncation, and closed by releaseWriteThread.
     */
    private static BufferedWriter sLogWriter;
    private static HandlerThread sWriteThread;
    /**
     * Null whenever file writing is off; writeLogToFileAsync drops entries while it is null.
     */
    private static Handler sWriteHandler;
    private static File sSingleLogFile; // 固定单个日志文件
    private static boolean sDebuggable = false; // 控制台输出开关
    /**
     * When true, printLog tags with sDefaultTagStr instead of the caller's source file name;
     * printLogWithTag always uses the tag it is given.
     */
    private static boolean sDefaultTag = false;
    private static boolean sWriteFile = false; // 文件写入开关
    private static String sDefaultTagStr = "Reader_log";
    /**
     * Entries below this level are dropped before the call stack is captured.
     */
    private static int sGlobalLogLevel = Log.VERBOSE;

    /**
     * All members are static; the constructor throws so no instance can be made.
     */
    private Logger() {
        throw new UnsupportedOperationException("Cannot instantiate Logger");
    }

    /**
     * The upper-case variants use the caller's tag as given, while the method name and line still
     * come from the stack.
     */
    public static void D(String tag, String msg) {
        printLogWithTag(Log.DEBUG, tag, msg, null);
    }


    public static void E(String tag, String msg) {
        printLogWithTag(Log.ERROR, tag, msg, null);
    }


    public static void I(String tag, String msg) {
        printLogWithTag(Log.INFO, tag, msg, null);
    }


    public static void V(String tag, String msg) {
        printLogWithTag(Log.VERBOSE, tag, msg, null);
    }


    public static void W(String tag, String msg) {
        printLogWithTag(Log.WARN, tag, msg, null);
    }

    /**
     * 构建日志内容
     */
    private static String buildStackLog(CallStackInfo callStack, String msg) {
        // Produces text such as "[onCreate:42] page loaded", which is the message both Logcat and
        // the file receive.
        return "[" + callStack.methodName + ":" + callStack.lineNumber + "] " + msg;
    }

    /**
     * 截取日志文件头部1MB内容，保留后续内容
     */
    private static void cutFileHead() throws IOException {
        // 1. 关闭当前写入流
        if (sLogWriter != null) {
            // Flushed and closed first so buffered entries land in the file before it is read and
            // overwritten.
            sLogWriter.flush();
            sLogWriter.close();
            sLogWriter = null;
        }
        long fileSize = sSingleLogFile.length();
        // Worked example: a 5,300,000-byte file keeps 5,300,000 − 1,048,576 = 4,251,424 bytes,
        // read from offset 1,048,576 onward.
        long keepSize = fileSize - CUT_HEAD_SIZE; // 保留的内容大小（即1MB之后的内容）
        FileInputStream fis = new FileInputStream(sSingleLogFile);
        FileChannel sourceChannel = fis.getChannel();

        // 2. 定位到要保留内容的起始位置（跳过前1MB）
        sourceChannel.position(CUT_HEAD_SIZE);

        // 3. 读取要保留的内容到缓冲区
        ByteBuffer bufferSrc = ByteBuffer.allocate((int) keepSize);
        // After the read, position() is the number of bytes read, and the decode below uses it
        // rather than keepSize.
        sourceChannel.read(bufferSrc);
        fis.close();
        // 4. 覆盖写入
        FileWriter fw = new FileWriter(sSingleLogFile, false);  // false表示覆盖
        BufferedWriter bw = new BufferedWriter(fw);
        // The cut may fall inside a character: its continuation bytes (10xxxxxx) are dropped.
        int start = 0;
        while (start < bufferSrc.position() && (bufferSrc.get(start) & 0xC0) == 0x80) start++;
        // Decodes the kept bytes as UTF-8 from the first non-continuation byte; for example, if
        // the first two kept bytes are continuation bytes, start becomes 2. The text is then
        // written back through a FileWriter that replaces the file.
        bw.write(new String(bufferSrc.array(), start, bufferSrc.position() - start, StandardCharsets.UTF_8));
        bw.flush();
        bw.close();
        // 5. 重新打开日志流
        FileWriter newFw = new FileWriter(sSingleLogFile, true);
        // Reopened in append mode with the same 4096-char buffer as initLogFile, so writeSingleLog
        // continues after the trimmed content.
        sLogWriter = new BufferedWriter(newFw, 4096);

    }


    /**
     * DEBUG 级别日志
     */
    public static void d(String msg) {
        printLog(Log.DEBUG, msg, null);
    }

    /**
     * Turns file writing off, which stops the write thread and closes the file; console output is
     * unaffected.
     */
    public static void destroy() {
        setWriteFile(false);
    }

    /**
     * ERROR 级别日志
     */
    public static void e(String msg) {
        printLog(Log.ERROR, msg, null);
    }

    /**
     * 获取调用栈信息
     */
    private static CallStackInfo getCallStack() {
        // The stack is captured on every call that passes the level filter, console-only ones
        // included.
        StackTraceElement[] stackTrace = new Throwable().getStackTrace();
        CallStackInfo info = new CallStackInfo();
        // 索引3：跳过 getCallStack -> printLog -> 日志入口方法，取业务调用方
        StackTraceElement element = stackTrace[3];
        // Index 3 holds for every public entry point, since each reaches getCallStack through
        // exactly one of printLog or printLogWithTag. For print(), for example, the frames are
        // getCallStack, printLogWithTag, print, caller.
        info.fileName = element.getFileName();
        info.methodName = element.getMethodName();
        info.lineNumber = element.getLineNumber();
        return info;
    }

    /**
     * 根据日志级别获取对应级别的字符串
     */
    private static String getLevelStr(int level) {
        // Used only for the level letter in file lines; unknown levels print as "?".
        switch (level) {
            case Log.VERBOSE:
                return "V";
            case Log.DEBUG:
                return "D";
            case Log.INFO:
                return "I";
            case Log.WARN:
                return "W";
            case Log.ERROR:
                return "E";
            case Log.ASSERT:
                return "A";
            default:
                return "?";
        }
    }

    /**
     * INFO 级别日志
     */
    public static void i(String msg) {
        printLog(Log.INFO, msg, null);
    }


    /**
     * 初始化固定日志文件（仅创建一个文件）
     */
    private static void initLogFile() {
        // Runs on the write thread for the first entry written, and again whenever an earlier
        // failure left the writer or file null.
        File logDir = new File(PathHelper.getLogDirs());

        if (!logDir.exists()) {
            // If the directory still cannot be created, the FileWriter below throws and the catch
            // handles it.
            logDir.mkdirs();
        }

        String logPath = logDir.getAbsolutePath() + File.separator + LOG_FILE_NAME;
        sSingleLogFile = new File(logPath);

        try {
            // 以追加模式准备写入器
            FileWriter fileWriter = new FileWriter(sSingleLogFile, true);
            sLogWriter = new BufferedWriter(fileWriter, 4096);
        } catch (IOException e) {
            // Both fields are cleared so the next entry retries the whole setup.
            Log.e("Logger_Init", "create log file failed", e);
            sLogWriter = null;
            sSingleLogFile = null;
        }
    }

    /**
     * 初始化写入线程和Handler
     */
    private static void initWriteThread() {
        // Keeps a second thread from being created while one exists.
        if (sWriteHandler != null) {
            return;
        }
        // 创建写入线程（子线程）
        sWriteThread = new HandlerThread("log-write-thread");
        sWriteThread.start();

        // Handler与写入线程关联
        sWriteHandler = new Handler(sWriteThread.getLooper()) {
            @Override
            public void handleMessage(@NonNull Message msg) {
                // Only writeLogToFileAsync posts to this handler, and it always sets obj to a
                // LogEntry.
                LogEntry entry = (LogEntry) msg.obj;
                handleLogEntry(entry);
            }
        };
    }


    public static File loggerFile() {
        return new File(PathHelper.getLogDirs() + LOG_FILE_NAME);
    }

    public static void print(int level, String tag, String msg) {
        // Only VERBOSE through ERROR are forwarded; any other level, ASSERT included, is dropped
        // silently rather than sent to Log.wtf.
        switch (level) {
            case Log.VERBOSE:
                printLogWithTag(Log.VERBOSE, tag, msg, null);
                break;
            case Log.DEBUG:
                printLogWithTag(Log.DEBUG, tag, msg, null);
                break;
            case Log.INFO:
                printLogWithTag(Log.INFO, tag, msg, null);
                break;
            case Log.WARN:
                printLogWithTag(Log.WARN, tag, msg, null);
                break;
            case Log.ERROR:
                printLogWithTag(Log.ERROR, tag, msg, null);
                break;
            default:
                break;
        }
    }

    /**
     * 打印到控制台
     */
    private static void printConsole(int level, String finalTag, String stackLog, Throwable throwable) {
        // Levels outside VERBOSE through ERROR fall through to Log.wtf in both branches.
        if (throwable != null) {
            switch (level) {
                case Log.VERBOSE:
                    Log.v(finalTag, stackLog, throwable);
                    break;
                case Log.DEBUG:
                    Log.d(finalTag, stackLog, throwable);
                    break;
                case Log.INFO:
                    Log.i(finalTag, stackLog, throwable);
                    break;
                case Log.WARN:
                    Log.w(finalTag, stackLog, throwable);
                    break;
                case Log.ERROR:
                    Log.e(finalTag, stackLog, throwable);
                    break;
                default:
                    Log.wtf(finalTag, stackLog, throwable);
                    break;
            }
        } else {
            switch (level) {
                case Log.VERBOSE:
                    Log.v(finalTag, stackLog);
                    break;
                case Log.DEBUG:
                    Log.d(finalTag, stackLog);
                    break;
                case Log.INFO:
                    Log.i(finalTag, stackLog);
                    break;
                case Log.WARN:
                    Log.w(finalTag, stackLog);
                    break;
                case Log.ERROR:
                    Log.e(finalTag, stackLog);
                    break;
                default:
                    Log.wtf(finalTag, stackLog);
                    break;
            }
        }
    }

    /**
     * 通用日志打印方法
     */
    private static void printLog(int level, String msg, @Nullable Throwable throwable) {
        // 过滤低于全局日志级别
        if (level < sGlobalLogLevel) {
            return;
        }

        CallStackInfo callStack = getCallStack();
        // Without useDefaultTag, the tag is the caller's source file name, for example
        // "MainActivity.java".
        String finalTag = sDefaultTag ? sDefaultTagStr : callStack.fileName;
        String stackLog = buildStackLog(callStack, msg);

        // 打印到控制台（受sDebuggable控制）
        if (sDebuggable) {
            printConsole(level, finalTag, stackLog, throwable);
        }

        // 写入文件（受sWriteFile控制，且仅写入>=WARN的日志）
        if (sWriteFile && level >= sWriteLogLevel) {
            // The console and file checks are independent. An ERROR with both switches on goes to
            // both, and a WARN with only sWriteFile on goes to the file only.
            writeLogToFileAsync(level, finalTag, stackLog, throwable);
        }
    }

    private static void printLogWithTag(int level, String tag, String msg, @Nullable Throwable throwable) {
        // 过滤低于全局日志级别
        if (level < sGlobalLogLevel) {
            return;
        }
        CallStackInfo callStack = getCallStack();
        String stackLog = buildStackLog(callStack, msg);

        // 打印到控制台（受sDebuggable控制）
        if (sDebuggable) {
            printConsole(level, tag, stackLog, throwable);
        }

        // 写入文件（受sWriteFile控制，且仅写入>=WARN的日志）
        if (sWriteFile && level >= sWriteLogLevel) {
            writeLogToFileAsync(level, tag, stackLog, throwable);
        }
    }

    /**
     * 释放写入线程和资源
     */
    private static void releaseWriteThread() {
        // Nothing to release if writing was never enabled.
        if (sWriteThread == null) {
            return;
        }
        // quitSafely lets messages already due run before the looper stops, and join waits up to
        // one second so those writes can finish before the writer is closed below.
        sWriteThread.quitSafely();
        try {
            sWriteThread.join(1000); // 等待线程结束（毫秒）
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt(); // 恢复中断状态
        }
        // 关闭文件流
        if (sLogWriter != null) {
            try {
                sLogWriter.flush();
                sLogWriter.close();
            } catch (IOException e) {
                Log.e("Logger_Release", "close log writer error", e);
            }
            sLogWriter = null;
        }
        // Clearing these makes the next setWriteFile(true) start a fresh thread and initLogFile
        // reopen the file.
        sWriteHandler = null;
        sWriteThread = null;
        sSingleLogFile = null;
    }


    /**
     * 处理日志条目（写入文件）
     */
    public static void handleLogEntry(LogEntry entry) {
        // Reached on the write thread when sWriteHandler dispatches a message.
        writeSingleLog(entry);
    }

    /**
     * 设置是否打印到控制台
     */
    public static void setDebuggable(boolean enable) {
        sDebuggable = enable;
    }

    /**
     * 设置默认 TAG
     */
    public static void setDefaultTag(String tag) {
        // A null or empty tag keeps the previous value; the stored tag is used only after
        // useDefaultTag().
        if (!TextUtils.isEmpty(tag)) {
            Logger.sDefaultTagStr = tag;
        }
    }

    /**
     * 设置全局日志级别，过滤低于该级别的日志
     */
    public static void setGlobalLogLevel(int level) {
        // Takes Log level constants; for example, Log.INFO drops v() and d() calls for both
        // console and file.
        sGlobalLogLevel = level;
    }

    /**
     * 设置是否写入文件（子线程写入），控制文件IO操作
     */
    public static void setWriteFile(boolean enable) {
        // Repeated calls with the same value do nothing, so enabling twice does not start a second
        // thread.
        if (sWriteFile == enable) {
            return;
        }

        if (enable) {
            // The handler is created before the flag is set.
            initWriteThread(); // 开启文件写入时初始化线程
        } else {
            releaseWriteThread(); // 关闭文件写入时释放线程和资源
        }

        sWriteFile = enable;
    }

    /**
     * 清空日志文件（保留文件，清空内容）
     */
    private static void truncateWholeFile() throws IOException {
        // Used when cutFileHead fails. It closes the current writer before emptying the file, then
        // reopens it in append mode.
        if (sLogWriter != null) {
            sLogWriter.flush();
            sLogWriter.close();
            sLogWriter = null;
        }
        // 清空文件并重新打开
        new FileWriter(sSingleLogFile, false).close();
        FileWriter fw = new FileWriter(sSingleLogFile, true);
        sLogWriter = new BufferedWriter(fw, 4096);
    }

    /**
     * 全局默认 tag
     */
    public static void useDefaultTag() {
        // One-way: no member here turns the default tag back off.
        sDefaultTag = true;
    }

    /**
     * VERBOSE 级别日志
     */
    public static void v(String msg) {
        printLog(Log.VERBOSE, msg, null);
    }

    /**
     * WARN 级别日志
     */
    public static void w(String msg) {
        printLog(Log.WARN, msg, null);
    }

    /**
     * 异步写入日志到文件
     */
    private static void writeLogToFileAsync(int level, String tag, String stackLog, Throwable throwable) {
        // Entries logged while no write thread exists are dropped, not queued. The handler is read
        // once, as setWriteFile(false) may null the field on another thread.
        Handler writeHandler = sWriteHandler;
        if (writeHandler == null) {
            return;
        }
        // 创建日志条目（包含时间戳）
        LogEntry entry = new LogEntry();
        entry.level = level;
        entry.tag = tag;
        entry.message = stackLog;
        // The timestamp is taken on the calling thread, so it records when the call happened, not
        // when the entry was written. The shared formatter is not thread-safe, so its use is locked.
        synchronized (DATE_FORMAT) {
            entry.time = DATE_FORMAT.format(new Date());
        }
        if (throwable != null) {
            // 将异常堆栈转为字符串
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            // The stack trace is rendered now, so the write thread receives only strings.
            throwable.printStackTrace(pw);
            pw.flush();
            entry.stackTrace = sw.toString();
        }

        // 发送到写入线程
        Message msg = writeHandler.obtainMessage();
        msg.obj = entry;
        writeHandler.sendMessage(msg);
    }

    /**
     * 写入日志到文件（含超限截取头部逻辑）
     */
    private static void writeSingleLog(LogEntry entry) {
        // 确保文件已初始化
        if (sLogWriter == null || sSingleLogFile == null) {
            // Opens the file lazily on the first write after enabling, and retries after an
            // earlier failure left either field null.
            initLogFile();
        }
        if (sLogWriter == null) {
            return;
        }

        // 检查文件大小，超过阈值则截取头部
        if (sSingleLogFile.length() > MAX_TOTAL_SIZE) {
            try {
                cutFileHead(); // 截取头部逻辑
            } catch (Exception e) {
                try {
                    // If trimming fails, the whole file is emptied instead. If that also fails,
                    // the writer may be left null and this entry is skipped, and the next entry
                    // reopens the file.
                    truncateWholeFile();
                } catch (Exception ignored) {
                }
                Log.e("Logger_Cut", "cut log head failed, clear file instead", e);

            }
        }

        // 写入新日志
        if (sLogWriter != null) {
            try {
                StringBuilder logContent = new StringBuilder(512);
                // Each record has the form "time [W/Tag] [method:line] message" followed by a
                // newline.
                logContent
                        .append(entry.time)
                        .append(" [")
                        .append(getLevelStr(entry.level))
                        .append("/")
                        .append(entry.tag)
                        .append("] ")
                        .append(entry.message)
                        .append("\n");

                // 添加异常堆栈
                if (!TextUtils.isEmpty(entry.stackTrace)) {
                    // The trace is framed by marker lines; printStackTrace output ends with a line
                    // break, so the closing marker starts on its own line.
                    logContent.append("===== Exception Stack =====\n");
                    logContent.append(entry.stackTrace);
                    logContent.append("==========================\n");
                }

                sLogWriter.write(logContent.toString());
                // Flushed after every entry so the file holds it even if the writer is never
                // closed.
                sLogWriter.flush();
            } catch (IOException e) {
                Log.e("Logger_Write", "write log file failed", e);
            }
        }
    }

    public static void E(String tag, String msg, Throwable throwable) {
        printLogWithTag(Log.ERROR, tag, msg, throwable);
    }

    public static void e(String msg, Throwable throwable) {
        printLog(Log.ERROR, msg, throwable);
    }

    public static void e(Throwable e) {
        // Logs the fixed message "error" with the throwable's stack trace attached.
        printLog(Log.ERROR,"error",e);
    }

    /**
     * 调用栈信息
     */
    public static class CallStackInfo {
        /**
         * Filled by getCallStack from the caller's stack frame; fileName also serves as the
         * console tag unless useDefaultTag was called.
         */
        public String fileName;
        public String methodName;
        public int lineNumber;
    }

    /**
     * 日志条目
     */
    public static class LogEntry {
        /**
         * Built on the calling thread and carried to the write thread as Message.obj.
         */
        public int level;
        public String tag;
        public String message;
        public String time;

        /**
         * Null when no throwable was passed, in which case writeSingleLog adds no stack block.
         */
        public String stackTrace; // 存储异常堆栈字符串
    }

}
