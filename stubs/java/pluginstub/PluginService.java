package pluginstub;

import android.app.Service;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.IBinder;

import com.selmero.reader.service.IShellService;
import com.selmero.reader.util.Logger;

/**
 * Stand-in for the services of the plugin packages (not in this project), which the host's
 * ShellService forwards to (jump code 111 with a plugin url). It keeps the host it runs in and the
 * commands it was started with, and logs each call.
 */
public class PluginService implements IShellService {
    private static final String TAG = "PluginService";

    public Service host;
    public Intent lastCommand;
    public int startCount;

    @Override
    public void onCreate(Service host) {
        this.host = host;
        Logger.I(TAG, "onCreate");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        lastCommand = intent;
        startCount++;
        Logger.I(TAG, "onStartCommand " + intent.getStringExtra("url"));
        return Service.START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onRebind(Intent intent) {
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return false;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    }

    @Override
    public void onLowMemory() {
    }

    @Override
    public void onTrimMemory(int level) {
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
    }

    @Override
    public void onDestroy() {
        Logger.I(TAG, "onDestroy");
        host = null;
    }
}
