/*
 * Follows the app's start from WelcomeActivity, launched as the launcher does. On first run a
 * privacy dialog appears; its two links open the service and privacy pages, agreeing stores
 * consent and moves on to login, and disagreeing kills the process. Once consent is stored, a
 * notification prompt appears when notifications are off. After a delay the next screen opens:
 * login, or the main screen when a login is saved. State carries between steps through MMKVHelper
 * keys, the shadowed NotificationManager and the main looper's clock, which idleFor advances so
 * that delayed work runs.
 */
package com.elnora.yxc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.elnora.yxc.login.LoginActivity;
import com.elnora.yxc.web.PrivacyAndServiceActivity;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPIEmptyImplementation;
import com.soldevel.common.dialog.PermissionDialog;
import com.soldevel.common.dialog.PrivacyDialog;
import com.soldevel.common.util.MMKVHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * The start, from WelcomeActivity launched as the launcher does.
 */
@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    @After
    public void stopAnalytics() {
        // the SDK is one static instance: it must not go on writing for the next tests' apps
        SensorsDataAPI.disableSDK();
    }

    /**
     * Builds the activity with the MAIN and LAUNCHER intent the launcher sends, and takes it
     * through create, start and resume.
     */
    private static WelcomeActivity launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        return Robolectric.buildActivity(WelcomeActivity.class, intent).setup().get();
    }

    /**
     * Advances the main looper's clock by the given milliseconds, running every task posted with a
     * delay that falls within that time.
     */
    private static void idleFor(int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void notifications(boolean enabled) {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        shadowOf(manager).setNotificationsEnabled(enabled);
    }

    /**
     * Advancing 2000 ms covers the delayed start of the next screen; the check then requires both
     * that the expected screen was started and that the welcome screen finished itself.
     */
    private static void assertGoesTo(Activity from, Class<?> to) {
        idleFor(2000);
        assertEquals(to.getName(), shadowOf(from).getNextStartedActivity().getComponent().getClassName());
        assertTrue(from.isFinishing());
    }

    @Test
    public void firstRunPrivacyLinksAndAgreeGoToLogin() {
        WelcomeActivity activity = launch();
        // The privacy dialog appears only after a delay, and 1000 ms is enough for it here.
        idleFor(1000);
        PrivacyDialog dialog = (PrivacyDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        TextView msg = dialog.findViewById(R.id.msgView);
        Spanned text = (Spanned) msg.getText();
        // The message holds two clickable spans, the service agreement first and the privacy
        // policy second, and the checks below rely on that order.
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals("《服务协议》", text.subSequence(text.getSpanStart(links[0]), text.getSpanEnd(links[0])).toString());
        // Each span starts an activity, so the intent is taken right after each click to keep the
        // two apart.
        links[0].onClick(msg);
        Intent service = shadowOf(activity).getNextStartedActivity();
        links[1].onClick(msg);
        Intent privacy = shadowOf(activity).getNextStartedActivity();
        assertEquals(PrivacyAndServiceActivity.class.getName(), service.getComponent().getClassName());
        assertEquals("https://www.portal.example/product/service.html", service.getStringExtra("url"));
        assertEquals("《隐私政策》", privacy.getStringExtra("title"));
        assertEquals("https://www.portal.example/product/policy.html", privacy.getStringExtra("url"));

        click(dialog, R.id.btnOK);
        assertFalse(dialog.isShowing());
        // Agreeing stores the consent flag and leaves the analytics SDK with a real shared
        // instance instead of its empty implementation.
        assertTrue(MMKVHelper.getBoolean(WelcomeActivity.IS_READ_PRIVACY, false));
        assertFalse(SensorsDataAPI.sharedInstance() instanceof SensorsDataAPIEmptyImplementation);
        assertGoesTo(activity, LoginActivity.class);
    }

    /** Ends the test's app where the app kills its process, before System.exit. */
    @Implements(Process.class)
    public static class ShadowKilledProcess {
        @Implementation
        protected static void killProcess(int pid) {
            // Throwing here stops the click handler at the kill, and the pid in the message lets
            // the test check that the app killed its own process.
            throw new IllegalStateException("killed " + pid);
        }
    }

    @Test
    @Config(shadows = ShadowKilledProcess.class)
    public void disagreeEndsTheApp() {
        launch();
        idleFor(1000);
        try {
            // The disagree click reaches killProcess, whose shadow throws out of the click, so
            // fail is reached only if the app carries on.
            click(ShadowDialog.getLatestDialog(), R.id.btnCancel);
            fail("the app went on");
        } catch (IllegalStateException e) {
            assertEquals("killed " + Process.myPid(), e.getMessage());
        }
        // Disagreeing leaves the consent flag unset.
        assertFalse(MMKVHelper.getBoolean(WelcomeActivity.IS_READ_PRIVACY, false));
    }

    @Test
    public void notificationsDeclinedToastAndGoOnWithoutAskingAgain() {
        // With consent already stored the privacy dialog is skipped, and with notifications off
        // the permission dialog is shown at once, without any idling.
        MMKVHelper.putBoolean(WelcomeActivity.IS_READ_PRIVACY, true);
        notifications(false);
        WelcomeActivity activity = launch();
        PermissionDialog dialog = (PermissionDialog) ShadowDialog.getLatestDialog();
        assertEquals("提示", ((TextView) dialog.findViewById(R.id.titleView)).getText().toString());
        click(dialog, R.id.cancelView);
        // Declining shows a tip toast formatted with the app name, and the flow still continues to
        // login.
        assertEquals(activity.getString(R.string.common_text_notify_tips, "YXC"), ShadowToast.getTextOfLatestToast());
        assertGoesTo(activity, LoginActivity.class);

        WelcomeActivity again = launch();
        // The second launch shows no new dialog, since the latest dialog is still the first one,
        // so the decline is remembered.
        assertEquals(dialog, ShadowDialog.getLatestDialog());
        assertGoesTo(again, LoginActivity.class);
    }

    @Test
    public void leavingBeforeTheSplashEndsOpensNothing() {
        MMKVHelper.putBoolean(WelcomeActivity.IS_READ_PRIVACY, true);
        notifications(true);
        // The controller is kept so the activity can be paused, stopped and destroyed before the
        // 2000 ms delay runs out.
        ActivityController<WelcomeActivity> controller = Robolectric.buildActivity(WelcomeActivity.class).setup();
        controller.pause().stop().destroy();
        idleFor(2000);
        // Nothing is started after the destroy, so leaving the screen stops the delayed
        // navigation.
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
    }

    @Test
    public void backFromNotificationSettingsWithSavedLoginGoesToMain() {
        MMKVHelper.putBoolean(WelcomeActivity.IS_READ_PRIVACY, true);
        // A stored login result with login set to true is what sends the flow to the main screen
        // instead of login.
        MMKVHelper.putString("loginResult", "{\"login\":true,\"userName\":\"u1\"}");
        notifications(false);
        WelcomeActivity activity = launch();
        click(ShadowDialog.getLatestDialog(), R.id.confirmView);
        // Confirming opens the app's notification settings for a result, with request code 126.
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, settings.intent.getAction());
        assertEquals(126, settings.requestCode);

        notifications(true);
        // Notifications are switched on before the result arrives, and a cancelled result is
        // enough for the activity to go on.
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        assertGoesTo(activity, MainActivity.class);
    }
}
