/*
 * Installs itself as the process-wide default uncaught-exception handler, writes each crash to a
 * log through CrashRecovery, and then either kills a secondary process or, in the main process,
 * notifies listeners and hands the crash on to the handler that was installed before it. init must
 * run before any crash so that context, previousHandler and the log directory are set; getInstance
 * supplies the one shared object. handlingThreadId, set by isRecursiveCrash, catches a thread that
 * crashes again while its first crash is still being handled. crashedThreadIds limits the
 * follow-up work to one run per thread id.
 */
package app.crash;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;

import androidx.annotation.NonNull;

import app.update.PluginRegistry;

import com.selmero.reader.app.MetaApplication;
import com.selmero.reader.app.PathHelper;
import com.selmero.reader.data.SmallDataManager;
import com.selmero.reader.global.observer.Watcher;
import com.selmero.reader.global.rely.PluginRely;
import com.selmero.reader.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
    /**
     * The default handler captured by init; main-process crashes and recursive crashes are
     * forwarded to it.
     */
    public Thread.UncaughtExceptionHandler previousHandler;
    @SuppressLint("StaticFieldLeak")
    public static CrashHandler instance;
    public Context context;
    /**
     * Ids of threads whose crash has already had its follow-up; a later crash from the same id is
     * only saved. Entries are never removed.
     */
    public List<Long> crashedThreadIds = new ArrayList<>();
    /**
     * -1 means no crash is being handled at the moment.
     */
    public long handlingThreadId = -1;

    public static void reportCrash(Throwable e) {
        // Wraps the throwable under a marker message so the saved log can be told apart from real
        // uncaught crashes; instance is used directly, so getInstance and init must have run
        // first.
        e = new Throwable("DEBUGt_CRASH", e);
        instance.saveCrash(e);
    }

    public static CrashHandler getInstance() {
        // Double-checked creation: the second null test inside the lock stops two racing threads
        // from each creating an instance.
        if (instance == null) {
            synchronized (CrashHandler.class) {
                if (instance == null)
                    instance = new CrashHandler();
            }
        }
        return instance;
    }

    // true when the same thread crashes again while its crash is being handled
    public final synchronized boolean isRecursiveCrash(Thread thread) {
        if (handlingThreadId != -1 && handlingThreadId == thread.getId())
            return true;
        handlingThreadId = thread.getId();
        return false;
    }

    public void init(Context ctx, boolean synchronous) {
        context = ctx;
        // Must be read before the next line, because after it getDefaultUncaughtExceptionHandler
        // would return this handler itself.
        previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
        CrashRecovery.logDir = PathHelper.getLogDirs();
    }

    public final void saveCrash(Throwable e) {
        if (e == null)
            return;
        // Failures while writing the log are only logged, so the handler itself never throws.
        try {
            CrashRecovery.saveCrashLog(context, e);
        } catch (Exception ex) {
            Logger.e(ex);
        }
    }

    @Override
    public void uncaughtException(@NonNull Thread t, @NonNull final Throwable e) {
        boolean recursiveCrash = isRecursiveCrash(t);
        if (recursiveCrash) {
            // For a second crash on the same thread, no log or follow-up is done; the crash goes
            // straight to the previous handler, or the process is killed when there is none.
            if (previousHandler != null)
                previousHandler.uncaughtException(t, e);
            else {
                Process.killProcess(Process.myPid());
                System.exit(1);
            }
            return;
        }
        saveCrash(e);
        if (!crashedThreadIds.contains(t.getId())) {
            crashedThreadIds.add(t.getId());
            // Defaults to true, so if the process lookup below fails, the main-process path is
            // taken.
            boolean isMainProc = true;
            try {
                List<ActivityManager.RunningAppProcessInfo> procInfos =
                        ((ActivityManager) MetaApplication.getInstance().getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses();
                String packageName = MetaApplication.getInstance().getPackageName();
                int pid = Process.myPid();
                for (ActivityManager.RunningAppProcessInfo procInfo : procInfos) {
                    // A process sharing this pid but named differently from the package, such as
                    // one with a suffix after the package name, counts as a secondary process.
                    if (procInfo.pid == pid && !procInfo.processName.equals(packageName)) {
                        isMainProc = false;
                    }
                }
            } catch (Throwable throwable) {
                Logger.e(throwable);
            }
            if (!isMainProc) {
                // A secondary process is killed without being passed to the previous handler.
                try {
                    Process.killProcess(Process.myPid());
                } catch (Throwable e2) {
                    Logger.e(e2);
                }
            } else {
                Watcher.getInstance().notifyWatcher(1001, null);
                PluginRegistry.onAppCrash(context);
                SmallDataManager.getInstance().putInt("crash_k", 111);
                // Only on these device kinds is the application restarted before delegating.
                if (PluginRely.isBigScreen() || PluginRely.isIReader() || PluginRely.isPad()) {
                    MetaApplication.getInstance().restartApplication();
                }
                if (previousHandler != null)
                    previousHandler.uncaughtException(t, e);
            }
        }
        // Cleared last, so a later crash on the same thread is not treated as recursive.
        handlingThreadId = -1;
    }
}
