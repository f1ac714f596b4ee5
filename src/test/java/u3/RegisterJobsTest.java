/*
 * Each test opens the register page in a FragmentContainerActivity with a given register mode,
 * fills its inputs and clicks, as a user would. It then waits for the expected toast and checks
 * the page's views, the signed-in user in UserDataManager and the records in the server's store.
 * setUp prepares the account state, points the app at a backend from TestBackend and loads the
 * tourist user before any page is opened. In these tests, mode 2 is the one where the captcha row
 * is shown.
 */
package u3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selmero.reader.TestBackend;
import com.selmero.reader.account.AccountJobsTest;
import com.selmero.reader.dao.UserDataManager;
import com.selmero.reader.main.FragmentContainerActivity;
import com.selmero.reader.router.Router;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import s3.RegisterView;
import server.BackendServer;

/**
 * The register screen (s3.RegisterView with u3.RegisterPresenter), opened as a host
 * page, against the backend stand-in on loopback.
 */
@RunWith(RobolectricTestRunner.class)
public class RegisterJobsTest {
    /**
     * Kept so tests can seed and inspect the server's store.
     */
    private BackendServer server;

    @Before
    public void setUp() {
        AccountJobsTest.prepare();
        server = TestBackend.use();
        AccountJobsTest.loadTourist();
    }

    /**
     * Passes the RegisterView page URL and the registerMode extra to the activity, builds it
     * through create, start and resume, and returns the top fragment cast to RegisterView.
     */
    private static RegisterView open(int registerMode) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FragmentContainerActivity.class);
        intent.putExtra("url", Router.makePageUrl(RegisterView.class.getName()));
        intent.putExtra("registerMode", registerMode);
        FragmentContainerActivity activity = Robolectric.buildActivity(FragmentContainerActivity.class, intent).setup().get();
        // Runs the tasks still queued on the main looper, so the page is in place before it is
        // looked up.
        shadowOf(Looper.getMainLooper()).idle();
        return (RegisterView) activity.getCustomFragmentManager().getTopFragment();
    }

    /**
     * Blocks in TestBackend.waitFor until the latest toast shows this text. The check is
     * text.equals(...), so while no toast exists (null) it keeps waiting instead of throwing.
     */
    private static void toast(String text) {
        TestBackend.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    // the phone, the SMS code and the register call sign the new reader in
    @Test
    public void submitRegistersAndSignsIn() {
        RegisterView page = open(0);
        page.phoneInput.setText("13600000069");
        page.codeInput.setText("1234");
        // The button is found by its label, since the page exposes no field for it; if findText
        // returns null, this click throws a NullPointerException.
        findText(page.getView(), "注册").performClick();
        toast("注册成功");
        assertEquals("13600000069", UserDataManager.getInstance().getCurrentUser().getNickName());
        // Long.valueOf boxes the client's user id so it is compared as a Long with the owner id
        // the store recorded for the phone.
        assertEquals(Long.valueOf(UserDataManager.getInstance().getUserId()), server.store.phoneOwner("13600000069"));
    }

    // the image captcha is fetched, the SMS and e-mail codes are sent
    @Test
    public void captchaSmsAndEmailCodes() {
        RegisterView page = open(2);
        // The captcha image arrives asynchronously, so this waits until the ImageView has a
        // drawable.
        TestBackend.waitFor(() -> page.captchaImage.getDrawable() != null);
        assertEquals(View.VISIBLE, page.captchaRow.getVisibility());
        assertNotNull(page.getPresenter().getKey());

        page.phoneInput.setText("13600000070");
        page.captchaInput.setText("ab12");
        page.sendButton.performClick();
        toast("验证码已发送");
        assertEquals("重新发送", page.sendButton.getText().toString());

        // Without this reset, the second wait would be met at once by the earlier toast with the
        // same text.
        ShadowToast.reset();
        page.getPresenter().sendEmailCode("reader@example.com");
        toast("验证码已发送");
    }

    // 4001075: a phone bound to another account is refused and cleared
    @Test
    public void smsForABoundPhoneClearsTheNumber() {
        // Creates an account under "phone:13600000071" and binds the number to it, so the number
        // is already owned before the page asks for a code.
        server.store.bindPhone(server.store.account("phone:13600000071", new com.alibaba.fastjson.JSONObject()), "13600000071");
        RegisterView page = open(0);
        page.phoneInput.setText("13600000071");
        page.sendButton.performClick();
        toast("当前手机号已绑定其他账号");
        assertEquals("", page.phoneInput.getText().toString());
    }

    /**
     * Depth-first, pre-order search that returns the first TextView, Buttons included, whose text
     * has the same characters as text. contentEquals compares any CharSequence, so styled text
     * also matches. Gives null when nothing in the tree matches.
     */
    private static TextView findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
