/*
 * Drives the phone verify/bind page through its types, from sending a code to the resulting phone
 * ownership on the BackendServer. setUp prepares the account state, starts the test backend and
 * loads a tourist account; tests that need an account log in on top of that. open builds
 * FragmentContainerActivity with the page URL plus the type and authId extras, and returns the top
 * fragment, whose fields the tests fill in and click. Backend results are awaited by polling with
 * TestBackend.waitFor on toasts, dialogs or page flags, while countdowns advance by idling the
 * main looper. Server state, such as which account owns a phone, is read back through
 * server.store.
 */
package phonebind;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.selmero.reader.R;
import com.selmero.reader.TestBackend;
import com.selmero.reader.account.Account;
import com.selmero.reader.account.AccountJobsTest;
import com.selmero.reader.dao.UserDataManager;
import com.selmero.reader.dao.bean.User;
import com.selmero.reader.main.FragmentContainerActivity;
import com.selmero.reader.router.Router;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import server.BackendServer;

/**
 * The phone verify/bind screen, opened as a host page in FragmentContainerActivity,
 * against the backend stand-in on loopback.
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneVerifyJobsTest {
    /**
     * The backend handle lets tests seed accounts and read back phone ownership.
     */
    private BackendServer server;

    @Before
    public void setUp() {
        AccountJobsTest.prepare();
        server = TestBackend.use();
        AccountJobsTest.loadTourist();
    }

    private static PhoneVerifyFragment open(int type, String authId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FragmentContainerActivity.class);
        // A router page URL naming the fragment class; the activity shows that page as its top
        // fragment.
        intent.putExtra("url", Router.makePageUrl(PhoneVerifyFragment.class.getName()));
        intent.putExtra("type", type);
        intent.putExtra("authId", authId);
        FragmentContainerActivity activity = Robolectric.buildActivity(FragmentContainerActivity.class, intent).setup().get();
        // Idles so the fragment is attached before it is fetched.
        shadowOf(Looper.getMainLooper()).idle();
        return (PhoneVerifyFragment) activity.getCustomFragmentManager().getTopFragment();
    }

    private static void toast(String text) {
        // Polls until the newest toast equals the text, so a toast shown earlier with a different
        // text does not count.
        TestBackend.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Another account that holds the phone. */
    private void phoneOwnedByAnother(String phone) {
        // Creates an account under a phone-based key and binds the phone to it, so the phone is
        // already taken.
        server.store.account("phone:" + phone, new com.alibaba.fastjson.JSONObject());
        server.store.bindPhone(server.store.findAccount("phone:" + phone), phone);
    }

    // type 4 sends the code (60 s countdown, number frozen) and binds the phone
    @Test
    public void bindPhoneSendsTheCodeCountsDownAndUploads() {
        AccountJobsTest.login("reader67", "Reader#2024x");
        PhoneVerifyFragment page = open(4, null);
        // Type 4 gives the page its bind title.
        assertEquals("绑定手机号", page.title);
        page.phoneInput.setText("13700000067");
        page.sendCodeButton.performClick();
        // counting turns true once the backend has accepted the send.
        TestBackend.waitFor(() -> page.counting);
        assertEquals("(60)秒", page.sendCodeButton.getText().toString());
        // The phone field is locked while the countdown runs.
        assertFalse(page.phoneInput.isFocusable());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("(59)秒", page.sendCodeButton.getText().toString());
        // Another 60 seconds take the count past zero and restore the send label.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertFalse(page.counting);
        assertEquals("发送验证码", page.sendCodeButton.getText().toString());

        // 1234 is the code that every test submits and that the backend accepts here.
        page.codeInput.setText("1234");
        page.confirmButton.performClick();
        toast("完成操作");
        long userId = UserDataManager.getInstance().getUserId();
        // The bind is checked on the server side: the phone's owner is the signed-in user's id.
        assertEquals(Long.valueOf(userId), server.store.phoneOwner("13700000067"));
    }

    // a screen keeps its own type under a verify screen of another type, and a code sent
    // as the screen closes still counts down
    @Test
    public void screenKeepsItsTypeAndItsCountdownOutlivesItsView() {
        AccountJobsTest.login("reader67c", "Reader#2024x");
        PhoneVerifyFragment bind = open(4, null);
        // A type 0 page opens on top of the bind page, and the bind page below still acts as type
        // 4.
        open(0, null);
        bind.phoneInput.setText("13700000072");
        bind.codeInput.setText("1234");
        bind.confirmButton.performClick();
        toast("完成操作");
        assertEquals(Long.valueOf(UserDataManager.getInstance().getUserId()), server.store.phoneOwner("13700000072"));

        PhoneVerifyFragment closing = open(4, null);
        closing.phoneInput.setText("13700000073");
        closing.sendCodeButton.performClick();
        // The page is closed right after the send, and counting still turns true once the reply
        // arrives.
        closing.finishWithoutAnimation();
        TestBackend.waitFor(() -> closing.counting);
    }

    // 4001075 (the phone is bound to another account) offers another number or that login
    @Test
    public void phoneOfAnotherAccountOffersTheSwitchDialog() {
        AccountJobsTest.login("reader67b", "Reader#2024x");
        // Giving the phone to another account makes the send below fail and show the switch
        // dialog.
        phoneOwnedByAnother("13700000068");
        PhoneVerifyFragment page = open(3, null);
        page.phoneInput.setText("13700000068");
        page.sendCodeButton.performClick();
        TestBackend.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // No countdown starts when the send is refused.
        assertFalse(page.counting);
        // Finds the option in the dialog's view tree by its visible text.
        TextView another = findText(dialog.getWindow().getDecorView(), "换个手机号绑定");
        assertNotNull(another);
        another.performClick();
        // Choosing another number closes the dialog, clears the phone field and unlocks it.
        assertFalse(dialog.isShowing());
        assertEquals("", page.phoneInput.getText().toString());
        assertTrue(page.phoneInput.isFocusable());
    }

    // uploading a phone that has an account (4001089) offers the merge, which moves it over
    @Test
    public void uploadOfARegisteredPhoneMergesTheAccounts() {
        AccountJobsTest.login("reader68", "Reader#2024x");
        phoneOwnedByAnother("13700000069");
        PhoneVerifyFragment page = open(4, null);
        page.phoneInput.setText("13700000069");
        page.codeInput.setText("1234");
        // Uploading a phone that is already owned opens the merge dialog instead of binding it.
        page.confirmButton.performClick();
        TestBackend.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // type1_submit confirms the merge.
        dialog.findViewById(R.id.type1_submit).performClick();
        toast("合并成功!");
        // After the merge, the server lists the current user as the phone's owner.
        assertEquals(Long.valueOf(UserDataManager.getInstance().getUserId()), server.store.phoneOwner("13700000069"));
    }

    // types 0-2: the checked code's token goes on to the password page meta_mine/ps
    @Test
    public void forgetPasswordChecksTheCodeAndOpensThePasswordPage() {
        PhoneVerifyFragment page = open(0, null);
        page.phoneInput.setText("13700000070");
        page.codeInput.setText("1234");
        page.confirmButton.performClick();
        // Waits for both the static token and the next activity start, because the password page
        // needs the checked code's token.
        TestBackend.waitFor(() -> PhoneVerifyFragment.token != null && shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The password page URL is the meta_mine plugin URL with /ps appended, and the token and
        // phone go with it as extras.
        assertEquals(Router.makePluginUrl("meta_mine") + "/ps", next.getStringExtra("url"));
        assertEquals(PhoneVerifyFragment.token, next.getStringExtra("token"));
        assertEquals("13700000070", next.getStringExtra("phone"));
    }

    // type 5: WeChat asks to verify the phone, the screen registers it, WeChat then logs in
    @Test
    public void wechatRegisterBindsThePhoneAndThenLogsIn() {
        AccountJobsTest.Reply first = new AccountJobsTest.Reply();
        Account.getInstance().wxLoginAccount("wxapp", "code67", first);
        // Code 999 means the wx login needs the phone verified, and the reply's extra is the
        // authId passed to the type 5 page.
        assertEquals(999, first.await().code);
        PhoneVerifyFragment page = open(5, (String) first.extra);
        page.phoneInput.setText("13700000071");
        page.codeInput.setText("1234");
        // The tab update count is taken before confirming, so an increase proves that the register
        // result reached the main tab.
        int before = AccountJobsTest.tabUpdates;
        page.confirmButton.performClick();
        // the register's result (after its tenant) updates the main tab
        TestBackend.waitFor(() -> AccountJobsTest.tabUpdates > before);
        // The new account's nickname is the registered phone.
        assertEquals("13700000071", UserDataManager.getInstance().getCurrentUser().getNickName());

        AccountJobsTest.Reply again = new AccountJobsTest.Reply();
        Account.getInstance().wxLoginAccount("wxapp", "code67", again);
        // The same wx code now logs in, with code 0.
        assertTrue(again.await().ok);
        assertEquals(0, again.code);
        User user = UserDataManager.getInstance().getCurrentUser();
        // The stored auth id is "wx_" followed by the login code.
        assertEquals("wx_code67", user.getAuthId());
    }

    /**
     * Searches the view tree depth-first for the first TextView whose text equals the string, and
     * returns null if none is found.
     */
    private static TextView findText(android.view.View view, String text) {
        // contentEquals compares against any CharSequence, so styled text matches by its
        // characters alone.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findText(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
