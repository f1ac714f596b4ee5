/*
 * Hands the results of phone verification to the password page, then closes the verify screen so
 * back navigation skips it. The token and phone are read from static fields of
 * PhoneVerifyFragment, so they must be set before this runs.
 */
package presenter;

import android.os.Bundle;

import com.selmero.reader.mvp.FragmentPresenter;
import com.selmero.reader.router.Router;

import phonebind.PhoneVerifyFragment;

/**
 * 手机验证通过后的下一步：带着验证凭证（PhoneVerifyFragment.token）打开设置密码页 meta_mine/ps
 */
public class PhoneVerifyPresenter extends FragmentPresenter<PhoneVerifyFragment> {

    public PhoneVerifyPresenter(PhoneVerifyFragment view) {
        super(view);
    }

    public void openSetPassword() {
        Bundle bundle = new Bundle();
        bundle.putInt("type", getView().bindType);
        bundle.putString("token", PhoneVerifyFragment.token);
        bundle.putString("phone", PhoneVerifyFragment.verifiedPhone);
        bundle.putBoolean("newActivity", true);
        String url = Router.makePluginUrl("meta_mine") + "/ps";
        Router.startActivityOrFragment(getActivity(), url, bundle);
        // The view must still be attached when this method starts, because bindType is read from
        // it before this check.
        if (getView() != null) {
            getView().finish();
        }
    }
}
