/*
 * Checks under Robolectric that the default uncaught-exception handler is the app's CrashHandler.
 * Calling that handler must set crash_k to 111 and write a crash_*.txt log that names the
 * exception and its message.
 */
package app.crash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.selmero.reader.app.PathHelper;
import com.selmero.reader.data.SmallDataManager;
import com.selmero.reader.util.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Crash capture: the app's handler writes a crash log and marks "crash_k". */
@RunWith(RobolectricTestRunner.class)
public class CrashJobsTest {

    @Test
    public void uncaughtCrashIsRecorded() throws Exception {
        SmallDataManager.getInstance().putString("platform", "10");
        Device.initFundation();
        // crash_k is reset to 0, so the later 111 can only come from this handler call.
        SmallDataManager.getInstance().putInt("crash_k", 0);
        // the app installed its handler at start
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);

        File dir = new File(PathHelper.getLogDirs());
        Thread thread = new Thread("worker");
        // The handler is called directly with a thread that never ran, so no real thread dies and
        // the test keeps going.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(thread, new IllegalStateException("boom-crash"));

        assertEquals(111, SmallDataManager.getInstance().getInt("crash_k", 0));
        // Every crash log in the folder is read, and any one of them may hold the expected text.
        File[] logs = dir.listFiles((d, name) -> name.startsWith("crash_") && name.endsWith(".txt"));
        assertNotNull(logs);
        boolean found = false;
        for (File log : logs) {
            String text = new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
            found |= text.contains("IllegalStateException: boom-crash");
        }
        assertTrue(found);
    }
}
