/*
 * Turns AccountRequest results into listener calls or app actions on the main looper, keyed by the
 * original message code. For codes 3 to 7, the shared result object is reset and refilled before
 * each showView, so a listener that keeps it will see it change on the next result. Code 1 only
 * forwards message 6 to the global handler, and code 2 starts the main activity on success.
 */
package account;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;

import com.selmero.reader.app.MetaApplication;
import com.selmero.reader.data.action.JsonObject;
import com.selmero.reader.global.rely.PluginRely;
import com.selmero.reader.main.update.PUManager;
import com.selmero.reader.model.bean.CommonDialogInfo;
import com.selmero.reader.model.bean.NetInfo;
import com.selmero.reader.util.Logger;

/**
 * 在主线程分发账号处理结果
 */
public class ResultHandler extends Handler {
    /**
     * This one instance is reused for every successful delivery, and reset clears the previous
     * payload first.
     */
    public final NetInfo<?> result = new NetInfo<>();

    public ResultHandler() {
        // Bound to the main looper, so listeners run on the main thread whichever thread posts.
        super(Looper.getMainLooper());
    }

    @Override
    public void handleMessage(@NonNull Message message) {
        // postResult always puts an AccountRequest in obj.
        AccountRequest getter = (AccountRequest) message.obj;

        Logger.I("测试刷新消息", "类型=" + message.what + "，内容" + getter.toString());
        switch (message.what) {
            case 3:
            case 4:
            case 5:
                if (getter.isSuccess()) {
                    // A successful logout restarts the app on big screen and skips the listener.
                    // Elsewhere it turns teen mode off before notifying.
                    if (message.what == 4) {
                        if (PluginRely.isBigScreen()) {
                            MetaApplication.getInstance().restartApplication();
                            return;
                        } else if (PluginRely.isTeenMode()) {
                            PluginRely.setTeenMode(false);
                        }
                    }
                    // 998 comes from a register-limited user and passes that user's id and
                    // register limit as extra.
                    if (getter.getCode() == 998) {
                        result.reset();
                        result.setSuccess(true);
                        result.setCode(getter.getCode());
                        result.setPath(getter.getMessage());
                        result.setExtra(new JsonObject().put("userId", getter.getLong("userId")).put("registerLimit", getter.getInt("registerLimit")));
                        getter.getListener().showView(result, false);
                    } else {
                        boolean isSimple = getter.getInt("isSimplePs") == 1;
                        CommonDialogInfo dialogInfo = null;
                        // The password warning dialog is built only when isSimplePs is 1.
                        // Otherwise null goes to PUManager.
                        if (isSimple) {
                            dialogInfo = new CommonDialogInfo();
                            dialogInfo.setTitle("安全提醒");
                            dialogInfo.setIntro("用户您好，您的密码过于简单存在风险，建议去修改密码确保账户安全。");
                            CommonDialogInfo.Button button = new CommonDialogInfo.Button();
                            button.setText("去修改");
                            button.setType("7");
                            button.setValue("meta_mine/ps?type=1");
                            dialogInfo.setConfirm(button);
                        }
                        PUManager.getInstance().update(dialogInfo, 0);
                        result.reset();
                        result.setCode(0);
                        result.setSuccess(true);
                        getter.getListener().showView(result, false);
                    }

                } else {
                    getter.getListener().showError(getter.getCode(), getter.getMessage());
                }
                break;
            case 6:
                // On success the code is passed through, so 999 arrives with the auth id as extra.
                if (getter.isSuccess()) {
                    result.reset();
                    result.setCode(getter.getCode());
                    result.setSuccess(true);
                    result.setPath(getter.getMessage());
                    result.setExtra(getter.getString("authId"));
                    getter.getListener().showView(result, false);
                } else {
                    getter.getListener().showError(getter.getCode(), getter.getMessage());
                }
                break;
            case 1:
                // Refresh results carry no listener. Message 6 goes to the global handler whether
                // or not the refresh succeeded.
                PluginRely.getGlobalHandler().sendEmptyMessage(6);
                break;
            case 7:
                if (getter.isSuccess()) {
                    result.reset();
                    result.setCode(getter.getCode());
                    result.setSuccess(true);
                    result.setPath(getter.getMessage());
                    getter.getListener().showView(result, false);
                } else {
                    getter.getListener().showError(getter.getCode(), getter.getMessage());
                }
                break;
            case 2:
                // User-state failures are dropped without notice.
                if (getter.isSuccess()) {
                    MetaApplication.getInstance().startMainActivity();
                }
                break;

        }
    }


}
