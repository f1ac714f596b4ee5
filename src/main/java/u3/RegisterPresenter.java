/*
 * Presenter for the registration screen. submitRegister turns the form values into a registration
 * JSON body, with the field mapping chosen by type and register mode, and sends it through
 * Account. In result mode 1 it instead returns the values to the caller without sending them. The
 * other methods fetch a captcha image and send SMS or email codes, and each reports back through
 * the view. cacheFile and params are created in onViewCreated only when the register mode is 2, so
 * downloadCaptcha depends on that setup; getKey then exposes the timestamp key of the last captcha
 * request.
 */
package u3;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.selmero.reader.account.Account;
import com.selmero.reader.app.ActivityStack;
import com.selmero.reader.app.PathHelper;
import com.selmero.reader.dao.UserDataManager;
import com.selmero.reader.fetcher.VerifyFetcher;
import com.selmero.reader.global.net.Fetcher;
import com.selmero.reader.global.net.HttpHandler;
import com.selmero.reader.global.net.HttpRequest;
import com.selmero.reader.global.net.model.CacheMode;
import com.selmero.reader.global.net.path.UrlManager;
import com.selmero.reader.global.rely.PluginRely;
import com.selmero.reader.interfaces.IRequestListener;
import com.selmero.reader.model.bean.NetInfo;
import com.selmero.reader.mvp.FragmentPresenter;
import com.selmero.reader.util.Device;
import com.selmero.reader.util.security.MD5;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import s3.RegisterView;

public class RegisterPresenter extends FragmentPresenter<RegisterView> {
    /**
     * Built once when the presenter is constructed, from the base path in effect at that moment.
     */
    public String captchaUrl = UrlManager.getBasePath() + "/api/front/captcha/anyTenant/send";
    /**
     * Fixed file under the image directory, reused and overwritten by every captcha download.
     */
    public File cacheFile;
    public Map<String, String> params;

    public RegisterPresenter(RegisterView view) {
        super(view);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Captcha state is set up and the first image fetched only in register mode 2; in other
        // modes cacheFile and params stay null.
        if (getView().getRegisterMode() == 2) {
            String cacheName = PathHelper.getImageSaveDirs() + "a";
            cacheFile = new File(cacheName);
            params = new HashMap<>();
            downloadCaptcha();
        }
    }

    public void openTeenModel() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("newActivity", true);
        String url = FragmentPresenter.makePageUrl("teenModel");
        bundle.putString("url", url);
        // Opens the page in a new activity; the URL goes both as the target and into the bundle.
        startUrl(url, bundle, 10089);
    }

    public void jumpToUrl(String url) {
        PluginRely.jump(url, 102, null);
    }

    public void startCarsiLogin() {
        Intent intent = new Intent();
        // Passes the current tenant's CARSI URL for the login page to open, plus a request code
        // carried as an extra.
        intent.putExtra("href", UserDataManager.getInstance().getCurrentTenant().getCarsiUrl());
        intent.putExtra("requestCode", 555);

        PluginRely.jump(6, intent);
    }

    /**
     * 注册方法
     */
    public void submitRegister(int registerLimit, int type, String confirm, String authId, String imageokCode, String signPhone, String namerPwd, String setPwd, String key) {
        // The form parameters are positional and change meaning by type: signPhone becomes
        // username or phone, namerPwd is the verification code in most types but the password in
        // types 2 and 10, and imageokCode is a passCode or a username. For example, type 9 gives
        // phone=signPhone, password=setPwd, passCode=imageokCode and code=namerPwd.
        JSONObject jsonbody = new JSONObject();
        jsonbody.put("registerLimit", registerLimit);
        // This default is overwritten by every branch below.
        String grantType = "FRONT_IMPORT_REGISTER";
        String phone = null;
        String password = null;
        String username = null;
        String code = null;
        String passCode = null;
        String confirmPassword = null;
        switch (type) {
            case 2:
                grantType = "FRONT_ACCOUNT_REGISTER";
                username = signPhone;
                password = namerPwd;
                confirmPassword = setPwd;
                code = key;
                break;
            case 11:
            case 3:
            case 7:
                // Only register modes 5 and 4 get a grant type here; any other mode leaves it
                // null, so no grantType is sent.
                if (getView().getRegisterMode() == 5) {
                    grantType = "FRONT_CARSI_REGISTER";
                } else if (getView().getRegisterMode() == 4) {
                    grantType = type == 11 ? "FRONT_CODE_WECHAT_REGISTER" : "FRONT_WECHAT_REGISTER";
                } else {
                    grantType = null;
                }
                // With registerLimit 8, the phone field doubles as the username; otherwise
                // imageokCode is used.
                if (registerLimit == 8) {
                    username = signPhone;
                } else {
                    username = imageokCode;
                }
                phone = signPhone;
                passCode = imageokCode;
                code = namerPwd;
                break;
            case 5:
                // All three branches send the same grant type; they differ only in whether
                // signPhone goes out as phone or username.
                if (registerLimit == 5) {
                    grantType = "FRONT_IMPORT_REGISTER";
                    phone = signPhone;
                    confirmPassword = setPwd;
                    password = setPwd;
                    code = namerPwd;
                } else if (registerLimit == 8) {
                    grantType = "FRONT_IMPORT_REGISTER";
                    confirmPassword = setPwd;
                    password = setPwd;
                    username = signPhone;
                    code = namerPwd;
                } else {
                    grantType = "FRONT_IMPORT_REGISTER";
                    username = imageokCode;
                    phone = signPhone;
                    confirmPassword = setPwd;
                    password = setPwd;
                    code = namerPwd;
                }
                break;
            case 6:
            // No fields are mapped, so the body holds only registerLimit, the key, imei and any
            // mode-dependent auth fields.
            case 12:
                grantType = null;
                break;
            case 9:
                grantType = "FRONT_CODE_PHONE_REGISTER";
                phone = signPhone;
                password = setPwd;
                confirmPassword = setPwd;
                passCode = imageokCode;
                code = namerPwd;
                break;
            case 15:
                grantType = null;
                passCode = imageokCode;
                break;
            case 10:
                grantType = "FRONT_CODE_ACCOUNT_REGISTER";
                passCode = imageokCode;
                username = signPhone;
                code = key;
                password = namerPwd;
                confirmPassword = setPwd;
                break;
            case 4:
            case 8:
                grantType = "FRONT_IMPORT_REGISTER";
                username = signPhone;
                code = namerPwd;
                confirmPassword = setPwd;
                password = setPwd;
                break;
            case 14:
                grantType = null;
                username = imageokCode;
                break;
            default:
                // Phone registration is the fallback for any type not listed above.
                grantType = "FRONT_PHONE_REGISTER";
                phone = signPhone;
                password = setPwd;
                confirmPassword = setPwd;
                code = namerPwd;
                break;
        }

        // In result mode 1 nothing is sent: passCode and username (under "code") go back to the
        // caller with result code 555, before any hashing.
        if (getView().resultMode == 1) {
            Intent intent = new Intent();
            intent.putExtra("passCode", passCode);
            intent.putExtra("code", username);
            getView().setResult(555, intent);
            getView().finish();
            return;
        }
        if (!TextUtils.isEmpty(password)) {
            // Both passwords are hashed only when a password is present; every branch that sets
            // password also sets confirmPassword.
            password = MD5.md5(password);
            confirmPassword = MD5.md5(confirmPassword);
        }
        // Null or empty values are left out of the body rather than sent as empty fields.
        putIfNotEmpty(jsonbody, "grantType", grantType);
        putIfNotEmpty(jsonbody, "code", code);
        putIfNotEmpty(jsonbody, "key", confirm);
        putIfNotEmpty(jsonbody, "imei", Device.getIMEI());
        putIfNotEmpty(jsonbody, "passCode", passCode);
        putIfNotEmpty(jsonbody, "password", password);
        putIfNotEmpty(jsonbody, "confirmPassword", confirmPassword);
        putIfNotEmpty(jsonbody, "phone", phone);
        putIfNotEmpty(jsonbody, "username", username);
        if (getView().getRegisterMode() == 4) {
            putIfNotEmpty(jsonbody, "authId", authId);
        }
        if (getView().getRegisterMode() == 5) {
            // In mode 5, authId is expected to be a JSON string carrying the carsi and tenantId
            // values.
            JSONObject carsiInfo = JSON.parseObject(authId);
            String carsi = carsiInfo.getString("carsi");
            String tenantId = carsiInfo.getString("tenantId");
            putIfNotEmpty(jsonbody, "carsi", carsi);
            putIfNotEmpty(jsonbody, "tenantId", tenantId);
        }
        Account.getInstance().register(jsonbody, new Fetcher.OnFetchFinishListener<NetInfo<?>>() {
            @Override
            public void showError(int code, String msg) {
                getView().hideProgressDialog();
                if (!getView().handleError(code, msg)) {
                    PluginRely.showToast(msg);
                }
            }

            @Override
            public void showView(NetInfo<?> info, boolean isCache) {
                getView().hideProgressDialog();
                getView().onRegisterSuccess(new IRequestListener() {
                    @Override
                    public void success() {
                        // Marks the activity result and closes the activities above it; a user
                        // with no bound tenant is then sent to tenant binding.
                        getView().getActivity().setResult(1);
                        ActivityStack.getInstance().finishAbove();
                        if (UserDataManager.getInstance().isNoBindTenant()) {
                            PluginRely.openBindTenant(true);
                        }
                    }
                });
            }
        });
    }

    public static void putIfNotEmpty(JSONObject jsonbody, String name, String value) {
        // Skips both null and the empty string.
        if (TextUtils.isEmpty(value)) {
            return;
        }
        jsonbody.put(name, value);
    }


    //请求获取焦点 disable 后无法自动聚焦
    public void requestEditFocus(EditText editText) {
        // Re-enables focusability first, since a field that was disabled cannot take focus
        // otherwise.
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        editText.findFocus();
    }

    public void downloadCaptcha() {
        // The old image is removed so a failed download cannot show a stale captcha.
        if (cacheFile.exists()) {
            cacheFile.delete();
        }
        // A fresh timestamp key per request gets a new captcha; getKey returns this same value.
        params.put("key", String.valueOf(System.currentTimeMillis()));
        HttpHandler httpHandler = new HttpHandler();
        httpHandler.setOnHttpCallback((handler, event, data) -> {
            // 0: request failed
            if (event == 0) {
                getView().hideProgressDialog();
                PluginRely.showToast(data instanceof String ? (String) data : "访问网络失败");
            }
            // 7: file downloaded
            if (event == 7) {
                getView().hideProgressDialog();
                getView().showCaptchaImage(cacheFile.getAbsolutePath());
                return;
            }
        });
        // The key parameter is appended to captchaUrl as a query parameter, and the response is
        // saved to cacheFile.
        httpHandler.sendRequestForFile(HttpRequest.createUrlFromParams(captchaUrl, params), cacheFile.getAbsolutePath());
    }

    public void sendEmailCode(String emailtext) {
        Fetcher.Build<NetInfo<Object>> build = new Fetcher.Build<>();
        // GET request without token verification; no progress dialog is opened here, but both
        // callbacks hide it.
        VerifyFetcher verifyFetcher = build.setCacheType(CacheMode.NET_ONLY)
                .verifyToken(false)
                .setParams("email", emailtext)
                .setHeadParams("Content-Type", "application/json")
                .setOnFetchListener(new Fetcher.OnFetchFinishListener<NetInfo<Object>>() {
                    @Override
                    public void showError(int code, String msg) {
                        getView().hideProgressDialog();
                        if (!getView().handleError(code, msg)) {
                            PluginRely.showToast(msg);
                        }
                    }

                    @Override
                    public void showView(NetInfo<Object> info, boolean isCache) {
                        getView().hideProgressDialog();
                        getView().onCodeSent();
                    }
                }).build(VerifyFetcher.class);
        String url = UrlManager.getBasePath() + "/api/front/email/anyTenant/send";
        verifyFetcher.fetch_Get(url);
    }

    public void sendSmsCode(String phonetext, String captchaCode) {
        getView().showProgressDialog("发送中");
        // Sends an SMS code for the "REGISTER" purpose, gated by the captcha code the user typed.
        VerifyFetcher.sendSMS(phonetext, "REGISTER", captchaCode, new Fetcher.OnFetchFinishListener<NetInfo<Object>>() {
            @Override
            public void showError(int code, String errorMessage) {
                getView().hideProgressDialog();
                if (!getView().handleError(code, errorMessage)) {
                    PluginRely.showToast(errorMessage);
                }
            }

            @Override
            public void showView(NetInfo<Object> netInfo, boolean isCache) {
                getView().hideProgressDialog();
                // A successful response with the phone-bound code is treated as an error, and
                // onCodeSent is not called.
                if (netInfo.getCode() == RegisterView.CODE_PHONE_BOUND) {
                    //手机号已绑定其他账号
                    getView().handleError(netInfo.getCode(), netInfo.getErrorMsg());
                    return;
                }
                getView().onCodeSent();
            }
        });

    }

    public String getKey() {
        // Returns null until onViewCreated has run in register mode 2.
        if (params != null) {
            return params.get("key");
        } else {
            return null;
        }
    }
}
