/*
 * Writes a plain-text crash report into the static logDir and, on a later start, takes every such
 * report out of the pending set by renaming it. Both methods return without doing anything while
 * logDir is null, so it must be assigned before either runs. A report is pending while its name
 * starts with crash_ and ends with .txt. recover logs only the file name and appends .done, so the
 * renamed file no longer matches the suffix check and is not reported again.
 */
package app.crash;

import android.content.Context;
import android.os.Build;

import com.selmero.reader.util.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 崩溃日志：崩溃时写入 logDir/crash_时间.txt；重启后 recover 把未处理的日志写进应用日志并标记为已处理
 */
public class CrashRecovery {
    private static final String TAG = "CrashRecovery";
    private static final String PREFIX = "crash_";
    private static final String SUFFIX = ".txt";
    private static final String DONE = ".done";

    /**
     * Null turns both methods into no-ops.
     */
    public static String logDir;

    public static void saveCrashLog(Context context, Throwable e) throws Exception {
        if (logDir == null) {
            return;
        }
        File dir = new File(logDir);
        // Throws only when the directory is missing and cannot be created; an existing path is
        // used as is.
        if (!dir.exists() && !dir.mkdirs()) {
            throw new Exception("无法创建日志目录:" + logDir);
        }
        // Milliseconds in the name give two crashes within the same second different files.
        String time = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date());
        StringWriter writer = new StringWriter();
        PrintWriter printer = new PrintWriter(writer);
        printer.println("time=" + time);
        if (context != null) {
            printer.println("package=" + context.getPackageName());
        }
        printer.println("model=" + Build.MODEL + ",sdk=" + Build.VERSION.SDK_INT);
        printer.println("thread=" + Thread.currentThread().getName());
        // The stack trace follows the header lines in the in-memory buffer, so the whole report is
        // written in one go below.
        e.printStackTrace(printer);
        printer.flush();
        // The buffer is written as UTF-8 in a single write, and try-with-resources closes the
        // stream even if the write throws.
        try (FileOutputStream out = new FileOutputStream(new File(dir, PREFIX + time + SUFFIX))) {
            out.write(writer.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * 上次崩溃后的恢复：未处理的崩溃日志写入应用日志，改名为 .done
     */
    public static void recover() {
        if (logDir == null) {
            return;
        }
        File[] files = new File(logDir).listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            String name = file.getName();
            if (name.startsWith(PREFIX) && name.endsWith(SUFFIX)) {
                Logger.E(TAG, "上次崩溃日志:" + name);
                // The rename result is ignored; if the rename fails, the same file is reported
                // again on the next recover.
                file.renameTo(new File(file.getParentFile(), name + DONE));
            }
        }
    }
}
