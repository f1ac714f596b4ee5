/*
 * Drives a phone verification screen: the user types a number, requests an SMS code, then submits
 * the number and code for one of several purposes picked by the "type" argument. onCreate maps
 * that type to the texts, the server bizType and the button label. onClick checks the input; once
 * a code is sent, it locks the phone field, focuses the code field and starts a handler countdown
 * that blocks resending. On confirm, types 0 to 2 check the code, store the returned token in a
 * static field and ask the presenter to open password setup; type 5 registers through the account
 * with the WeChat grant; every other type uploads the phone through PhoneUploadListener, which may
 * call back into doMergeAccount. A number already bound elsewhere opens a dialog offering to retry
 * with another number or to hand the number on.
 */
package phonebind;

import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.selmero.reader.account.Account;
import com.selmero.reader.app.ActivityStack;
import com.selmero.reader.callback.PagerNotifyManager;
import com.selmero.reader.common.R;
import com.selmero.reader.fetcher.VerifyFetcher;
import com.selmero.reader.global.net.Fetcher;
import com.selmero.reader.global.net.path.UrlManager;
import com.selmero.reader.global.rely.PluginRely;
import com.selmero.reader.main.update.PUManager;
import com.selmero.reader.model.bean.NetInfo;
import com.selmero.reader.mvp.BaseFragment;
import com.selmero.reader.ui.dialog.CenterTwoListDialog;
import com.selmero.reader.ui.titlebar.TitleBar;
import com.selmero.reader.util.Device;
import com.selmero.reader.util.Util;
import com.selmero.reader.util.ViewUtil;

import java.util.HashMap;
import java.util.Map;

import jsonutil.JsonParams;
import presenter.PhoneVerifyPresenter;

public class PhoneVerifyFragment extends BaseFragment<PhoneVerifyPresenter> implements View.OnClickListener {

    public TitleBar titleBar;
    public TextView descText;
    public TextView phoneText;
    public EditText phoneInput;
    public EditText codeInput;
    public Button confirmButton;
    public Button sendCodeButton;

    public String title;
    public String subtitle;
    public String bizType;
    public String buttonText;
    /**
     * This screen's own type, from its arguments.
     */
    public int bindType;
    /**
     * These fields are static, so they are shared by every instance and stay readable after this
     * fragment is gone; only confirm for types 0 to 2 sets them.
     */
    public static String verifiedPhone;
    public static String token;

    /**
     * True while the countdown runs. Only the timer sets it, and while it is true the send button
     * ignores clicks.
     */
    public boolean counting = false;
    /**
     * Seconds left before the code can be resent; set back to 60 each time a code is sent.
     */
    public int countdown = 60;

    // Counts the resend button down once per second.
    public Handler timerHandler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                // Worked example: starting at 60, the first tick shows (60) and leaves 59, and the
                // sixtieth tick shows (1) and leaves 0. About 60 seconds after the first tick, the
                // next one restores the send label and clears counting.
                if (countdown <= 0) {
                    counting = false;
                    sendCodeButton.setText("发送验证码");
                    removeMessages(1);
                } else {
                    counting = true;
                    sendCodeButton.setText("(" + countdown + ")秒");
                    sendEmptyMessageDelayed(1, 1000);
                    countdown--;
                }
            }
        }
    };

    /**
     * The presenter is created here with a back-reference to this fragment, before any lifecycle
     * call runs.
     */
    public PhoneVerifyFragment() {
        setPresenter(new PhoneVerifyPresenter(this));
    }

    /**
     * Needs the views found in onViewCreated and the title and subtitle set in onCreate; the back
     * arrow closes this screen.
     */
    private void initTitleBar() {
        titleBar.setImmersive(true);
        titleBar.setNavigationIconDefault();
        titleBar.setNavigationOnClickListener(v -> {
            PhoneVerifyFragment.this.finish();
        });
        titleBar.setTitleCenter(title);
        descText.setText(subtitle);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, or with a bundle without "type", bindType is 0.
        Bundle bundle = getArguments();
        if (bundle != null) {
            bindType = bundle.getInt("type", 0);
        }
        // Each type picks the bizType sent with the SMS request. Types 3 and 4 share UPDATE_PHONE
        // and differ only in their texts; a type outside 0 to 5 leaves title, subtitle, bizType
        // and buttonText null.
        switch (bindType) {
            case 0:
                title = "安全验证";
                subtitle = "为了您的帐号安全，请先验证所绑定的手机";
                bizType = "FORGET_PASSWORD";
                buttonText = "下一步";
                break;
            case 1:
                title = "安全验证";
                subtitle = "为了您的帐号安全，请先验证所绑定的手机";
                bizType = "UPDATE_PASSWORD";
                buttonText = "下一步";
                break;
            case 2:
                title = "安全验证";
                subtitle = "为了您的帐号安全，请先验证所绑定的手机";
                bizType = "BINDING_PASSWORD";
                buttonText = "下一步";
                break;
            case 3:
                title = "更换绑定的手机号";
                subtitle = "通过手机号验证码更改绑定";
                bizType = "UPDATE_PHONE";
                buttonText = "确定";
                break;
            case 4:
                title = "绑定手机号";
                subtitle = "通过手机号验证码绑定";
                bizType = "UPDATE_PHONE";
                buttonText = "确定";
                break;
            case 5:
                title = "绑定手机号";
                subtitle = "通过手机号验证码绑定";
                bizType = "WECHAT_MOBILE";
                buttonText = "确定";
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_ps_layout, null);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops pending ticks that would otherwise set text on a button whose view is gone. The
        // handler stays for a code that is sent later.
        if (timerHandler != null) {
            timerHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        titleBar = findViewById(R.id.title_bar);
        descText = findViewById(R.id.ps_txt);
        phoneText = findViewById(R.id.ps_phone_txt);
        phoneInput = findViewById(R.id.ps_name);
        codeInput = findViewById(R.id.ps_password);
        confirmButton = findViewById(R.id.ps_bt_confirm);
        sendCodeButton = findViewById(R.id.ps_bt_get_number);

        initTitleBar();
        descText.setText(subtitle);
        sendCodeButton.setTextColor(PluginRely.getHighlightColor());
        confirmButton.setBackground(ViewUtil.normalDrawable(12, PluginRely.getHighlightColor()));
        sendCodeButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        super.onViewCreated(view, savedInstanceState);
        int radius = getResources().getDimensionPixelSize(com.selmero.reader.resources.R.dimen.dp_22);
        // This gradient background replaces the flat one set above, using the dp_22 dimension as
        // its radius.
        confirmButton.setBackground(ViewUtil.gradientThemeDrawable(GradientDrawable.Orientation.LEFT_RIGHT, radius));
        sendCodeButton.setTextColor(PluginRely.getHighlightColor());
        confirmButton.setText(buttonText);
    }

    /**
     * Makes the field unfocusable and drops its focus, so it cannot be edited until
     * requestInputFocus enables it again. After a code is sent, it locks the phone number.
     */
    public final void blockEditText(EditText editText) {
        editText.setFocusable(false);
        editText.setFocusableInTouchMode(false);
        editText.clearFocus();
    }

    /**
     * Reverses blockEditText and moves focus into the field.
     */
    private void requestInputFocus(EditText editText) {
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        editText.findFocus();
    }

    /**
     * Posts the phone and code to the merge endpoint behind a progress dialog that both outcomes
     * hide. On success it refreshes through PUManager and closes screens through the activity
     * stack; on failure it only shows the server message, so the user stays here.
     */
    public final void doMergeAccount(String phone, String code) {
        showProgressDialog("合并中...");
        Map<String, String> params = new HashMap<>();
        params.put("phone", phone);
        params.put("code", code);
        new Fetcher.Build<NetInfo<Boolean>>()
                .setDefHeadContent()
                .setPostParams(params)
                .setOnFetchListener(new Fetcher.OnFetchFinishListener<NetInfo<Boolean>>() {
                    @Override
                    public void showError(int code, String msg) {
                        hideProgressDialog();
                        PluginRely.showToast(msg);
                    }

                    @Override
                    public void showView(NetInfo<Boolean> netInfo, boolean isForceNet) {
                        hideProgressDialog();
                        PluginRely.showToast("合并成功!");
                        PUManager.getInstance().update(null, 0);
                        ActivityStack.getInstance().finishAbove();
                    }
                }).build(s -> JSON.parseObject(s, new TypeReference<NetInfo<Boolean>>() {
                })
        ).fetch_Post(UrlManager.getBasePath() + "/api/front/user/merge/account");
    }

    /**
     * Shown when the server reports that the number is bound to another account. Choice 0 locks
     * the code field again, then reopens and clears the phone field for a different number; choice
     * 1 closes this screen and passes the number to PagerNotifyManager under key 1. Any other
     * choice only dismisses the dialog.
     */
    private void showSwitchPhoneDialog(String phone) {
        new CenterTwoListDialog(getContext())
                .setTitle("当前手机号已绑定其他账号")
                .content1(title -> {
                    title.setText("换个手机号绑定");
                    title.setTextColor(PluginRely.getHighlightColor());
                })
                .content2(title -> {
                    title.setText("用该手机号登录");
                    title.setTextColor(PluginRely.getHighlightColor());
                })
                .left(title -> {
                    title.setText("取消");
                    title.setTextColor(PluginRely.getHighlightColor());
                })
                .setOnDialogClickListener((dialog, which, view) -> {
                    dialog.dismiss();
                    if (which == 0) {
                        blockEditText(codeInput);
                        requestInputFocus(phoneInput);
                        phoneInput.setText("");
                    }
                    if (which == 1) {
                        PhoneVerifyFragment.this.finish();
                        PagerNotifyManager.getInstance().call(1, phone);
                    }
                }).show();
    }

    @Override
    public void onClick(View v) {
        // Checks run in order (empty, format, then a running countdown), so a tap during the
        // countdown is silently ignored while bad input still gets a toast.
        if (v == sendCodeButton) {
            String phone = phoneInput.getText().toString();
            if (TextUtils.isEmpty(phone)) {
                PluginRely.showToast("请输入手机号码");
                return;
            }
            if (!Util.isPhoneNumber(phone)) {
                PluginRely.showToast("请输入正确手机号");
                return;
            }
            if (counting) {
                return;
            }
            // The request carries this screen's bizType, which ties the code to the flow chosen in
            // onCreate.
            VerifyFetcher.sendSMS(phone, bizType, new Fetcher.OnFetchFinishListener<NetInfo<Object>>() {
                @Override
                public void showError(int code, String msg) {
                    // 4001075: the number is already bound to another account
                    if (code == 4001075) {
                        showSwitchPhoneDialog(phone);
                    } else {
                        PluginRely.showToast(msg);
                    }
                }

                @Override
                public void showView(NetInfo<Object> netInfo, boolean isForceNet) {
                    // The bound-elsewhere code is handled here as well, for when the server
                    // reports it in a reply that reaches showView rather than showError.
                    if (netInfo.getCode() == 4001075) {
                        showSwitchPhoneDialog(phone);
                        return;
                    }
                    // Locks the number so that the code is confirmed for the same phone it was
                    // sent to, then starts the countdown from 60.
                    blockEditText(phoneInput);
                    requestInputFocus(codeInput);
                    countdown = 60;
                    timerHandler.sendEmptyMessage(1);
                }
            });
        }
        if (v == confirmButton) {
            String phone = phoneInput.getText().toString();
            String code = codeInput.getText().toString();
            if (TextUtils.isEmpty(phone)) {
                PluginRely.showToast("请输入手机号");
                return;
            }
            if (!Util.isPhoneNumber(phone)) {
                PluginRely.showToast("请输入正确手机号");
                return;
            }
            if (TextUtils.isEmpty(code)) {
                PluginRely.showToast("请输入验证码");
                return;
            }

            switch (bindType) {
                case 0:
                case 1:
                case 2:
                    // Stored before the check replies, so it holds the last number submitted even
                    // when the check fails.
                    verifiedPhone = phone;
                    VerifyFetcher.checkSMS(phone, code, bizType, new Fetcher.OnFetchFinishListener<NetInfo<Object>>() {
                        @Override
                        public void showError(int code, String msg) {
                            PluginRely.showToast(msg);
                        }

                        @Override
                        public void showView(NetInfo<Object> netInfo, boolean isForceNet) {
                            // Only a string payload counts as a token. Anything else is reported
                            // as a failure with the Fetcher.NO_WEB message through this listener's
                            // own showError.
                            if (netInfo.getData() instanceof String) {
                                token = (String) netInfo.getData();
                                mPresenter.openSetPassword();
                            } else {
                                showError(-1, Fetcher.NO_WEB);
                            }
                        }
                    });
                    break;
                case 5:
                    // Registration uses the WeChat grant, and authId is read from the same
                    // arguments bundle that supplied the type.
                    JSONObject param = new JSONObject();
                    JsonParams.putIfNotEmpty(param, "grantType", "FRONT_WECHAT_REGISTER");
                    JsonParams.putIfNotEmpty(param, "code", code);
                    JsonParams.putIfNotEmpty(param, "imei", Device.getIMEI());
                    JsonParams.putIfNotEmpty(param, "phone", phone);
                    JsonParams.putIfNotEmpty(param, "authId", getArguments().getString("authId"));
                    Account.getInstance().register(param, new Fetcher.OnFetchFinishListener<NetInfo<?>>() {
                        @Override
                        public void showError(int code, String msg) {
                            PluginRely.showToast(msg);
                        }

                        @Override
                        public void showView(NetInfo<?> netInfo, boolean isForceNet) {
                            ActivityStack.getInstance().finishAbove();
                        }
                    });
                    break;
                default:
                    // Types 3 and 4, and any unlisted type, upload the number here. The listener
                    // receives this fragment so that it can offer and run an account merge.
                    VerifyFetcher.uploadPhone(phone, code, new PhoneUploadListener(this, phone, code));
                    break;
            }
        }
    }

}
