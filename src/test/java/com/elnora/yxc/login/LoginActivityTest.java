/*
 * Checks LoginActivity's links and its sign-out entry. The register and forgot-password buttons
 * open WebActivity with their pages. The two spans in the policy text open
 * PrivacyAndServiceActivity with the service and policy pages. LoginActivity.start with true
 * clears the stored login flag but keeps the user name. Started intents are read back from the
 * shadow of the activity that started them.
 */
package com.elnora.yxc.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.elnora.yxc.MainActivity;
import com.elnora.yxc.R;
import com.elnora.yxc.util.AuthHelper;
import com.elnora.yxc.web.PrivacyAndServiceActivity;
import com.elnora.yxc.web.WebActivity;
import com.soldevel.common.util.MMKVHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /**
     * Clicks the view, runs posted work on the main looper, and returns the intent the click
     * started, or null if there was none.
     */
    private static Intent clicked(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    private static void assertOpens(Intent intent, Class<?> screen, String url) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        assertEquals(url, intent.getStringExtra("url"));
    }

    /** Register, forgot password and the policy links. */
    @Test
    public void registerForgotPasswordAndPolicyLinksOpenTheirPages() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // An extra idle lets work posted during setup finish before the buttons are used.
        shadowOf(Looper.getMainLooper()).idle();
        assertOpens(clicked(activity, R.id.bt_quick_register), WebActivity.class,
                "https://accounts.cloud.example/FE/pages/register/index");
        assertOpens(clicked(activity, R.id.bt_find_password), WebActivity.class,
                "https://suite-app.myapp.example/manage/pages/forgetpassword/index");

        TextView policy = activity.findViewById(R.id.tv_i_agree_policy);
        Spanned text = (Spanned) policy.getText();
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        // The first span is the service agreement and the second is the privacy policy.
        links[0].onClick(policy);
        Intent service = shadowOf(activity).getNextStartedActivity();
        assertOpens(service, PrivacyAndServiceActivity.class, "https://www.portal.example/product/service.html");
        assertEquals("《服务协议》", service.getStringExtra("title"));
        links[1].onClick(policy);
        assertOpens(shadowOf(activity).getNextStartedActivity(), PrivacyAndServiceActivity.class,
                "https://www.portal.example/product/policy.html");
    }

    /** Signing out keeps the stored user but clears the login flag. */
    @Test
    public void signOutClearsTheLoginFlag() {
        MMKVHelper.putString("loginResult", "{\"login\":true,\"userName\":\"u1\",\"jwtToken\":\"t\"}");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Called with true, start both opens the login screen from main and rewrites the stored
        // login result with login set to false.
        LoginActivity.start(main, true);
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertFalse(AuthHelper.getLoginResult().isLogin());
        assertEquals("u1", AuthHelper.getLoginResult().getUserName());
    }
}
