/*
 * Exercises LoginActivity's sign-in paths against SignInStandIn, a server started for each test.
 * It covers password sign-in for several user kinds, the account-list page and its bridge call,
 * the weak-password prompt, the captcha after failed attempts, and field checks made before any
 * request. It also covers trial and SMS quick sign-in, partial failures of the two follow-up
 * requests, and how ApiException builds its message. Responses arrive asynchronously, so waitFor
 * polls a condition and idles the main looper until the condition holds or 15 seconds pass.
 * Outcomes are read from the screen started next, toasts, dialogs, and the values stored through
 * MMKVHelper and AuthHelper.
 */
package com.elnora.yxc.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import com.elnora.yxc.MainActivity;
import com.elnora.yxc.R;
import com.elnora.yxc.util.AuthHelper;
import com.elnora.yxc.web.WebActivity;
import com.elnora.yxc.web.interaction.HybridPlugin;
import com.soldevel.common.dialog.ChangePasswordDialog;
import com.soldevel.common.util.MMKVHelper;
import com.soldevel.network.entity.ApiResult;
import com.soldevel.network.entity.LoginResult;
import com.soldevel.network.exception.ApiException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import retrofit2.Response;
import standin.signin.SignInStandIn;

/**
 * Password, trial and quick sign-in from LoginActivity against the sign-in
 * stand-in (its users: stubs/host/standin/signin/users.txt).
 */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    /**
     * startServer sets this for each test and stopServer closes it, and tests read the SMS and
     * captcha codes it issued from it.
     */
    private SignInStandIn server;

    /** Started in each test's sandbox, so that its TLS uses the sandbox's provider (Conscrypt). */
    @Before
    public void startServer() throws Exception {
        server = SignInStandIn.start();
    }

    @After
    public void stopServer() {
        // Runs callbacks still queued on the main looper before the server goes away.
        shadowOf(Looper.getMainLooper()).idle();
        server.close();
    }

    /**
     * Idles the main looper on each round so network callbacks run, and sleeps 5 ms so the request
     * threads can make progress; the assertion fails the test once 15 seconds have passed.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }

    /**
     * Returns the controller rather than the activity, for tests that must pause and resume the
     * login screen.
     */
    private static ActivityController<LoginActivity> start() {
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    private static LoginActivity open() {
        return start().get();
    }

    private static void type(LoginActivity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static void click(LoginActivity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Fills in the password page, agrees to the policy once, and taps sign-in. */
    private static LoginActivity signIn(String user, String password) {
        return signIn(open(), user, password);
    }

    /**
     * The policy checkbox is a toggle, so it is clicked only when not yet selected; a second click
     * would clear consent given on an earlier attempt.
     */
    private static LoginActivity signIn(LoginActivity activity, String user, String password) {
        type(activity, R.id.et_account, user);
        type(activity, R.id.et_password, password);
        if (!activity.findViewById(R.id.iv_agree_policy).isSelected()) {
            click(activity, R.id.ll_agree_policy);
        }
        click(activity, R.id.bt_login);
        return activity;
    }

    /**
     * The next screen starts only after the requests complete, so the wait peeks without consuming
     * the intent, and the get then removes it.
     */
    private static void assertOpens(LoginActivity activity, Class<?> screen) throws InterruptedException {
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(screen.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Toasts are reset after a match, so a later wait for the same text needs a new toast.
     */
    private static void waitForToast(String text) throws InterruptedException {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
        ShadowToast.reset();
    }

    private static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** An ordinary user, an order-service user and a user type 19 reach the main screen. */
    @Test
    public void passwordSignInLoadsTheUsersDataAndOpensTheMainScreen() throws Exception {
        // An ordinary user stores its organization result and no role permissions.
        assertOpens(signIn("shop01", "abc12345"), MainActivity.class);
        assertEquals("{\"roleIds\":[1]}", MMKVHelper.getString("organizationResult", null));
        assertNull(MMKVHelper.getString("rolePermissions", null));

        // The phone-number user gets role permissions and is saved as the login phone, while no
        // password is stored.
        assertOpens(signIn("13800138000", "abc12345"), MainActivity.class);
        assertEquals("[101]", MMKVHelper.getString("rolePermissions", null));
        assertEquals("13800138000", MMKVHelper.getString("loginPhone", null));
        assertNull(MMKVHelper.getString("loginPassword", null));

        // User type 19 also loads admin info and settings, and the login screen finishes once the
        // main screen opens.
        LoginActivity admin = signIn("admin01", "abc12345");
        assertOpens(admin, MainActivity.class);
        assertTrue(admin.isFinishing());
        assertEquals("{\"userName\":\"admin01\",\"admin\":true}", MMKVHelper.getString("admininfoResult", null));
        assertTrue(MMKVHelper.getString("settings", null).contains("\"userName\":\"admin01\""));
        assertTrue(AuthHelper.getLoginResult().isLogin());
        assertEquals(19, AuthHelper.getLoginResult().getUserType());
    }

    /** A passport user with several accounts chooses one on the account list page. */
    @Test
    public void passportUserChoosesAnAccountOnTheListPageThenSignInFinishes() throws Exception {
        // The controller is kept so the login screen can be paused while the account list page is
        // in front and resumed afterwards.
        ActivityController<LoginActivity> login = start();
        LoginActivity activity = signIn(login.get(), "pass01", "abc12345");
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent list = shadowOf(activity).getNextStartedActivity();
        assertEquals("https://suite-app.cloud.example/manage/pages/accountList/index?isSupportDH=1&isSupportGH=1",
                list.getStringExtra("url"));
        // Until an account is chosen, the stored result belongs to the passport and is not marked
        // as logged in; its token is passed back through the bridge.
        LoginResult passport = AuthHelper.getLoginResult();
        assertFalse(passport.isLogin());

        login.pause();
        WebActivity page = Robolectric.buildActivity(WebActivity.class, list).setup().get();
        WebView webView = (WebView) ((ViewGroup) page.findViewById(R.id.web_container)).getChildAt(0);
        // The page's JavaScript interface object is taken from the WebView shadow and called
        // directly, as the page script would call it.
        HybridPlugin bridge = (HybridPlugin) shadowOf(webView).getJavascriptInterface(HybridPlugin.NAME);
        // Selecting an account finishes the list page, and the login screen completes sign-in once
        // resumed.
        bridge.selectAccount("{\"jwtToken\":\"" + passport.getJwtToken() + "\",\"userName\":\"shop-2\",\"userType\":1}");
        assertTrue(page.isFinishing());
        login.resume();
        assertOpens(activity, MainActivity.class);
        assertEquals("shop-2", AuthHelper.getLoginResult().getUserName());
        assertTrue(AuthHelper.getLoginResult().isLogin());
    }

    private static boolean changePasswordShows() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog instanceof ChangePasswordDialog && dialog.isShowing();
    }

    /** A weak password offers the change page, or signs in when skipped. */
    @Test
    public void weakPasswordChangeOrSkip() throws Exception {
        // The server accepts this password, but the rule finds it weak, so ChangePasswordDialog
        // appears instead of signing in.
        LoginActivity change = signIn("weak01", "12345678");
        waitFor(SignInTest::changePasswordShows);
        // Confirming opens the change-password page and leaves the login flag false.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirmView).performClick();
        Intent page = shadowOf(change).getNextStartedActivity();
        assertEquals("https://accounts.cloud.example/FE/pages/change-password/index", page.getStringExtra("url"));
        assertFalse(AuthHelper.getLoginResult().isLogin());

        LoginActivity skip = signIn("weak01", "12345678");
        waitFor(SignInTest::changePasswordShows);
        // Cancelling goes on with the sign-in.
        ShadowDialog.getLatestDialog().findViewById(R.id.cancelView).performClick();
        assertOpens(skip, MainActivity.class);
        assertTrue(AuthHelper.getLoginResult().isLogin());
    }

    /** Three wrong passwords bring up the captcha; its code and the password sign in. */
    @Test
    public void wrongPasswordsUntilTheCaptchaThenSignInWithItsCode() throws Exception {
        LoginActivity activity = signIn("admin01", "wrong");
        View captchaRow = activity.findViewById(R.id.verify_code_group);
        // Each wrong attempt ends in a 401 toast, and the loop clicks again after the first two,
        // making three failures; the toast reset makes each round wait for a new one.
        for (int i = 1; i <= 3; i++) {
            waitForToast("请求失败（1-401）");
            if (i < 3) {
                click(activity, R.id.bt_login);
            }
        }
        // After the third failure the captcha row becomes visible.
        waitFor(() -> captchaRow.getVisibility() == View.VISIBLE);

        // With the captcha row shown, signing in without a code is stopped before any request,
        // with the code hint toast.
        click(activity, R.id.bt_login);
        assertEquals(string(R.string.text_login_verify_code_hint), ShadowToast.getTextOfLatestToast());
        type(activity, R.id.et_password, "abc12345");
        // captchaCode returns the code the server issued with the captcha.
        type(activity, R.id.et_verify_code, server.captchaCode());
        click(activity, R.id.bt_login);
        assertOpens(activity, MainActivity.class);
    }

    /** Empty fields keep sign-in off; the eye; no policy consent; a 10-digit phone. */
    @Test
    public void harmlessMistakesAreCaughtBeforeAnyRequest() {
        LoginActivity activity = open();
        View button = activity.findViewById(R.id.bt_login);
        // The button is enabled only when both the account and the password are non-empty.
        type(activity, R.id.et_account, "");
        assertFalse(button.isEnabled());
        type(activity, R.id.et_account, "13800138000");
        assertFalse(button.isEnabled());
        type(activity, R.id.et_password, "abc12345");
        assertTrue(button.isEnabled());
        EditText password = activity.findViewById(R.id.et_password);
        // The eye toggles the password between plain text, with no transformation, and masked
        // text.
        click(activity, R.id.bt_eye);
        assertNull(password.getTransformationMethod());
        click(activity, R.id.bt_eye);
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        // The fields are valid but consent was never given, so the click only shows the policy
        // toast.
        click(activity, R.id.bt_login);
        assertEquals(string(R.string.please_agree_policy), ShadowToast.getTextOfLatestToast());

        // Called directly with ten digits, the SMS request is refused before it reaches the
        // server, which therefore holds no code for that number.
        activity.getVerifyCode("1380013800");
        assertEquals(string(R.string.error_phone_input), ShadowToast.getTextOfLatestToast());
        assertNull(server.smsCode("1380013800"));
    }

    /** The trial button signs into the trial account. */
    @Test
    public void trialSignIn() throws Exception {
        LoginActivity activity = open();
        // The trial button reaches the main screen without any policy click.
        click(activity, R.id.bt_experience_immediately);
        assertOpens(activity, MainActivity.class);
        LoginResult trial = AuthHelper.getLoginResult();
        assertTrue(trial.isLogin() && trial.isExperience());
        assertEquals("trial", trial.getUserName());
    }

    /** Page 1 asks an SMS code for the phone and signs in with it. */
    @Test
    public void quickSignInWithAnSmsCode() throws Exception {
        LoginActivity activity = open();
        // The toggle moves the pager to page 1, the quick sign-in page.
        click(activity, R.id.bt_login_toggle_fr);
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.view_pager)).getCurrentItem());
        type(activity, R.id.et_phone, "13800138000");
        click(activity, R.id.bt_get_code);
        waitForToast(string(R.string.tip_code_send));
        type(activity, R.id.et_sms_code, server.smsCode("13800138000"));
        click(activity, R.id.bt_quick_login);
        // Requesting the code needed no consent, but quick sign-in is held back until the policy
        // is agreed, and no screen is started.
        assertEquals("the policy is agreed first", string(R.string.please_agree_policy), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).peekNextStartedActivity());
        click(activity, R.id.ll_agree_policy);
        click(activity, R.id.bt_quick_login);
        assertOpens(activity, MainActivity.class);
        assertEquals("13800138000", AuthHelper.getLoginResult().getUserName());
    }

    /** The main screen opens only after two successes: a failed admin info stops it. */
    @Test
    public void oneSuccessOfTwoDoesNotOpenTheMainScreen() throws Exception {
        // The first sign-in gives a token that the server knows as an ordinary user's.
        LoginActivity first = signIn("13800138000", "abc12345");
        assertOpens(first, MainActivity.class);
        String token = AuthHelper.getLoginResult().getJwtToken();
        // Clearing settings lets the test wait for the settings request to complete again.
        MMKVHelper.putString("settings", null);
        // the page hands back a type 19 account whose token the server knows as an ordinary user
        new HybridPlugin(first).selectAccount("{\"jwtToken\":\"" + token + "\",\"userType\":19}");
        // Opening the login screen after selectAccount makes it request admin info and settings;
        // admin info is refused with 403 while settings succeed, so nothing opens and the
        // account-assistant flag is cleared.
        LoginActivity activity = open();
        waitForToast("请求失败（20-403）");
        waitFor(() -> MMKVHelper.getString("settings", null) != null);
        // A last idle lets any callback after the settings write run before the test checks that
        // nothing was started.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(HybridPlugin.isFromAccountAssistant);
    }

    /** An admin whose settings fail: both requests end, so loading hides on the sign-in page. */
    @Test
    public void adminWhoseSettingsFailStaysOnTheSignInPage() throws Exception {
        // For admin02 the admin info succeeds but the settings fail with 404.
        LoginActivity activity = signIn("admin02", "abc12345");
        waitForToast("请求失败（10-404）");
        waitFor(() -> MMKVHelper.getString("admininfoResult", null) != null);
        // Waiting for the loading dialog to hide shows that neither request stayed pending.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /** Sign-in rules: the weak-password rule and the phone pattern that keeps the login phone. */
    @Test
    public void weakPasswordRuleAndLoginPhonePattern() throws Exception {
        LoginActivity activity = open();
        // passwordTooSimple is private, so it is reached by reflection, with a fresh LoginResult
        // passed for each password.
        Method tooSimple = LoginActivity.class.getDeclaredMethod("passwordTooSimple", String.class, LoginResult.class);
        tooSimple.setAccessible(true);
        // All digits, all letters, all symbols, seven characters and 32 characters count as weak,
        // while an empty password, eight mixed letters and digits, or letters with a symbol do
        // not.
        String[] weak = {"12345678", "abcdefgh", "@@##__@@", "abc1234", "abc12345abc12345abc12345abc12345"};
        for (String password : weak) {
            assertTrue(password, (Boolean) tooSimple.invoke(activity, password, new LoginResult()));
        }
        for (String password : new String[] {"", "abc12345", "abcdefg#"}) {
            assertFalse(password, (Boolean) tooSimple.invoke(activity, password, new LoginResult()));
        }

        // Only an eleven-digit number starting with 1 is kept as the login phone; ten or twelve
        // digits, or a leading 2, store an empty string.
        String[][] phones = {{"13900139000", "13900139000"}, {"1390013900", ""}, {"23900139000", ""}, {"139001390001", ""}};
        for (String[] phone : phones) {
            Map<String, Object> params = new HashMap<>();
            params.put("userName", phone[0]);
            // login sends the request at once, and each attempt ends in the 401 toast, which is
            // awaited before the next so the stored phone is read from that attempt.
            activity.login(params);
            assertEquals(phone[1], MMKVHelper.getString("loginPhone", null));
            waitForToast("请求失败（1-401）");
        }
    }

    /** ApiException's analysis: success, the result's own code, the server's message, HTTP errors. */
    @Test
    public void apiExceptionAnalysis() {
        Context context = RuntimeEnvironment.getApplication();
        ApiResult<String> ok = new ApiResult<>();
        ok.code = 200;
        // A result with code 200 and an empty success body both give no exception.
        assertNull(ApiException.analyzeResponse(context, Response.success(ok), 1));
        assertNull(ApiException.analyzeResponse(context, Response.success(null), 1));

        ApiResult<String> refused = new ApiResult<>();
        refused.code = 401;
        refused.message = "用户名或密码错误";
        // With the boolean flag set, a non-empty server message becomes the exception message;
        // without the flag, or when the message is empty, the message is built from the third
        // argument and the code, as 请求失败（2-401）.
        assertEquals("请求失败（1-401）", ApiException.analyzeResponse(context, Response.success(refused), 1).getMessage());
        assertEquals("用户名或密码错误", ApiException.analyzeResponse(context, Response.success(refused), 2, true).getMessage());
        refused.message = "";
        assertEquals("请求失败（2-401）", ApiException.analyzeResponse(context, Response.success(refused), 2, true).getMessage());

        Response<Object> down = Response.error(503, ResponseBody.create(MediaType.parse("text/plain"), "down"));
        // An HTTP error response is reported the same way with its HTTP status, here the third
        // argument 6 and the status 503.
        assertEquals("请求失败（6-503）", ApiException.analyzeResponse(context, down, 6, true).getMessage());
    }
}
