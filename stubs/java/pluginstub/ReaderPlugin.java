package pluginstub;

import android.app.Application;

import com.selmero.reader.dao.UserDataManager;
import com.selmero.reader.util.Logger;

/**
 * Stand-in for the entry class of the reader plugin meta_reader (a separate package, not in this
 * project), with the static hooks the host calls through PluginRoute: it only notes the user whose
 * reader data was (re)loaded.
 */
public class ReaderPlugin {

    public static long userId;

    public static void onCreate(Application application) {
        Logger.I("ReaderPlugin", "reader stand-in created");
    }

    public static void loadReaderData() {
        userId = UserDataManager.getInstance().getUserId();
        Logger.I("ReaderPlugin", "reader data loaded for user " + userId);
    }

    public static void updateUser() {
        loadReaderData();
    }
}
