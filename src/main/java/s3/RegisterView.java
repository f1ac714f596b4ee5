/*
 * Phone registration form built in code and driven by RegisterPresenter, which it creates in its
 * constructor. The form validates input locally and hands the send-code and submit requests to the
 * presenter. The presenter reports results through handleError, onRegisterSuccess,
 * showCaptchaImage and onCodeSent. The captcha row starts visible only for registerMode 2, but
 * showCaptchaImage reveals it whenever an image arrives. Arguments are read when needed, so a
 * missing bundle falls back to 0 or null.
 */
package s3;

import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.selmero.reader.global.rely.PluginRely;
import com.selmero.reader.interfaces.IRequestListener;
import com.selmero.reader.mvp.BaseFragment;

import u3.RegisterPresenter;

/**
 * 手机号注册页：手机号、图片验证码（注册方式 2）、短信验证码。
 * 参数：registerMode（2 图片验证码，4 微信，5 CARSI）、registerLimit、authId、resultMode（1 只把输入结果带回）
 */
public class RegisterView extends BaseFragment<RegisterPresenter> {
    // 手机号已绑定其他账号
    public static final int CODE_PHONE_BOUND = 4001075;

    public int resultMode;
    public EditText phoneInput;
    public EditText captchaInput;
    public ImageView captchaImage;
    public LinearLayout captchaRow;
    public EditText codeInput;
    public Button sendButton;

    /**
     * The presenter is attached before any view exists, so it cannot rely on the view fields until
     * onCreateView has run.
     */
    public RegisterView() {
        setPresenter(new RegisterPresenter(this));
    }

    public int getRegisterMode() {
        // Returns 0 when there are no arguments, which keeps the captcha row hidden.
        return getArguments() == null ? 0 : getArguments().getInt("registerMode", 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        resultMode = args == null ? 0 : args.getInt("resultMode", 0);
        LinearLayout layout = new LinearLayout(inflater.getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.WHITE);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);

        phoneInput = input(layout, "请输入手机号", InputType.TYPE_CLASS_PHONE);

        captchaRow = new LinearLayout(inflater.getContext());
        captchaInput = new EditText(inflater.getContext());
        captchaInput.setHint("请输入图片验证码");
        captchaRow.addView(captchaInput, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        captchaImage = new ImageView(inflater.getContext());
        captchaImage.setOnClickListener(v -> refreshCaptcha());
        // Example: density 2.0 makes padding 32 px, so the captcha image is 192 by 96 px.
        captchaRow.addView(captchaImage, new LinearLayout.LayoutParams(padding * 6, padding * 3));
        captchaRow.setVisibility(getRegisterMode() == 2 ? View.VISIBLE : View.GONE);
        layout.addView(captchaRow);

        codeInput = input(layout, "请输入短信验证码", InputType.TYPE_CLASS_NUMBER);
        sendButton = new Button(inflater.getContext());
        sendButton.setText("发送验证码");
        sendButton.setOnClickListener(v -> {
            String phone = phoneInput.getText().toString().trim();
            if (TextUtils.isEmpty(phone)) {
                PluginRely.showToast("请输入手机号");
                return;
            }
            // The captcha text is passed even when its row is hidden, in which case it is whatever
            // the field holds, usually empty.
            mPresenter.sendSmsCode(phone, captchaInput.getText().toString().trim());
        });
        layout.addView(sendButton);

        Button submit = new Button(inflater.getContext());
        submit.setText("注册");
        submit.setOnClickListener(v -> submit());
        layout.addView(submit);
        return layout;
    }

    private EditText input(LinearLayout layout, String hint, int type) {
        EditText editText = new EditText(layout.getContext());
        editText.setHint(hint);
        editText.setInputType(type);
        layout.addView(editText);
        return editText;
    }

    // 手机号注册（type 3）：手机号、图片验证码、短信验证码
    private void submit() {
        String phone = phoneInput.getText().toString().trim();
        String code = codeInput.getText().toString().trim();
        // Only the phone and the SMS code are checked here; the captcha is forwarded as typed,
        // even when empty.
        if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(code)) {
            PluginRely.showToast("请输入手机号和验证码");
            return;
        }
        Bundle args = getArguments();
        int registerLimit = args == null ? 0 : args.getInt("registerLimit", 0);
        String authId = args == null ? null : args.getString("authId");
        mPresenter.submitRegister(registerLimit, 3, mPresenter.getKey(), authId,
                captchaInput.getText().toString().trim(), phone, code, null, null);
    }

    private void refreshCaptcha() {
        // Taps on the image reload it only once the presenter has a cacheFile; before that they
        // are ignored.
        if (mPresenter.cacheFile != null) {
            mPresenter.downloadCaptcha();
        }
    }

    public boolean handleError(int code, String msg) {
        // Returning true tells the caller the code was handled here. Only the phone-already-bound
        // code clears and refocuses the phone field.
        if (code == CODE_PHONE_BOUND) {
            phoneInput.setText(null);
            phoneInput.requestFocus();
            PluginRely.showToast(msg);
            return true;
        }
        return false;
    }

    public void onRegisterSuccess(IRequestListener listener) {
        PluginRely.showToast("注册成功");
        listener.success();
    }

    public void showCaptchaImage(String path) {
        captchaRow.setVisibility(View.VISIBLE);
        // decodeFile returns null for an unreadable path, which leaves the image view empty while
        // the row stays visible.
        captchaImage.setImageBitmap(BitmapFactory.decodeFile(path));
    }

    public void onCodeSent() {
        PluginRely.showToast("验证码已发送");
        // Only the label changes; the button stays enabled, so another tap sends a new request.
        sendButton.setText("重新发送");
    }
}
