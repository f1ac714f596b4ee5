/*
 * Singleton that reads an integer action_id from an intent and runs the matching app-wide action.
 * Only ACTION_EXIT is handled. A null intent or a missing extra becomes 0, which falls into the
 * default branch and is only logged.
 */
package f4;

import android.content.Intent;

import com.selmero.reader.app.ActivityStack;
import com.selmero.reader.util.Logger;

/**
 * 按 action_id 执行的应用动作：1 退出应用（关闭全部页面）
 */
public class ActionDispatcher {
    public static final int ACTION_EXIT = 1;
    private static volatile ActionDispatcher instance;

    public static ActionDispatcher getInstance() {
        if (instance == null) {
            synchronized (ActionDispatcher.class) {
                if (instance == null) {
                    instance = new ActionDispatcher();
                }
            }
        }
        return instance;
    }

    public void dispatch(Intent intent) {
        int action = intent == null ? 0 : intent.getIntExtra("action_id", 0);
        switch (action) {
            case ACTION_EXIT:
                ActivityStack.getInstance().exitApp();
                break;
            default:
                Logger.E("ActionDispatcher", "未知动作:" + action);
                break;
        }
    }
}
