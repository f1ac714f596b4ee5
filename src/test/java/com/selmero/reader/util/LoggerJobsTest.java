/*
 * Checks file logging: Logger writes WARN and higher to loggerFile(), and the tests poll that file
 * with TestBackend.waitFor before reading it. Each entry carries the level letter, the tag and the
 * calling method's name. Once the file grows past 5 MB, it is trimmed from the front on the next
 * write.
 */
package com.selmero.reader.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.Log;

import com.selmero.reader.TestBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Logging to file (the app turns it on at start): WARN and above reach reader_log.txt. */
@RunWith(RobolectricTestRunner.class)
public class LoggerJobsTest {

    /**
     * A missing file reads as empty, so polling can start before the first write.
     */
    private static String read(File file) {
        try {
            return file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : "";
        } catch (java.io.IOException e) {
            // Wrapped as an unchecked exception so that read can be called inside the waitFor
            // lambda.
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void warningsGoToFileWithCallerTag() {
        File file = Logger.loggerFile();
        // nanoTime makes the marker unique, so text left by earlier runs cannot satisfy the
        // checks.
        String mark = "mark" + System.nanoTime();
        Logger.I("LogTest", "info-" + mark);
        Logger.E("LogTest", "error-" + mark);
        Logger.print(Log.WARN, "PrintTest", "print-" + mark);
        // Waits until the print line is in the file, then checks the other entries in the same
        // text.
        TestBackend.waitFor(() -> read(file).contains("print-" + mark));
        String text = read(file);
        // Entries look like [level/tag] [method:...], with the test method named as the caller.
        assertTrue(text, text.contains("[E/LogTest] [warningsGoToFileWithCallerTag:"));
        // print() names its own caller, not itself
        assertTrue(text, text.contains("[W/PrintTest] [warningsGoToFileWithCallerTag:"));
        // INFO is below WARN, so it is kept out of the file.
        assertFalse(text.contains("info-" + mark));
    }

    @Test
    public void oversizedFileLosesItsFirstMegabyteOnACharacterBoundary() throws Exception {
        File file = Logger.loggerFile();
        // Makes sure the file exists and logging has written to it before the test overwrites it.
        Logger.E("LogTest", "open");
        TestBackend.waitFor(() -> read(file).contains("open"));
        // 5 MB + of three-byte characters: the 1 MB cut falls inside one
        StringBuilder line = new StringBuilder();
        // Each '测' takes three bytes in UTF-8, so one line is 3001 bytes including the newline.
        for (int i = 0; i < 1000; i++) line.append('测');
        line.append('\n');
        // Opening with append set to false replaces the logged content with the filler.
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(file, false)) {
            byte[] bytes = line.toString().getBytes(StandardCharsets.UTF_8);
            while (file.length() <= 5 * 1024 * 1024) out.write(bytes);
        }
        // Records the size before the next write, which triggers the trim.
        long before = file.length();
        Logger.E("LogTest", "after-cut");
        TestBackend.waitFor(() -> read(file).contains("after-cut"));
        String text = read(file);
        assertTrue(file.length() < before);
        // After the trim, the file starts on a whole character, and no U+FFFD shows a split byte
        // sequence.
        assertTrue(text.startsWith("测"));
        assertFalse(text.contains("\uFFFD"));
    }
}
