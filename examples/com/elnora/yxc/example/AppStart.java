/*
 * Starts the app's launcher activity under Robolectric while a SignInStandIn server runs, then
 * drives the first run by advancing main-looper time. After that it taps OK on the newest dialog
 * and builds by hand whichever activity WelcomeActivity started next. Every screen and dialog is
 * printed as a text tree of its visible views. Each step reads what the previous looper advance
 * produced, so the order of the run calls matters.
 */
package com.elnora.yxc.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnora.yxc.R;
import com.elnora.yxc.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import standin.signin.SignInStandIn;

/**
 * Starts the app with Robolectric as the host, with the sign-in stand-in (stubs/host) running in
 * this JVM: launches WelcomeActivity as the launcher does, runs the main looper, agrees to the first
 * run's privacy dialog, and prints what each screen and dialog shows.
 * Run: mvn -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        // try-with-resources closes the server after the screens are shown, even if a step throws.
        try (SignInStandIn server = SignInStandIn.start()) {
            showFirstScreens();
        }
    }

    private static void showFirstScreens() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // setup() takes the activity through create, start and resume, with the same intent the
        // launcher sends.
        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class, launcher).setup().get();
        show("WelcomeActivity", welcome.getWindow().getDecorView());
        // Advances the looper clock 1000 ms so posted and delayed work runs. If no dialog was
        // shown by then, getLatestDialog returns null and the next line throws.
        run(1000);
        Dialog dialog = ShadowDialog.getLatestDialog();
        show("dialog " + dialog.getClass().getSimpleName(), dialog.getWindow().getDecorView());
        // The button text is printed before the tap, so the output shows what was pressed.
        System.out.println("-> tap " + ((Button) dialog.findViewById(R.id.btnOK)).getText());
        dialog.findViewById(R.id.btnOK).performClick();
        // 2000 more ms lets the work after the tap run, including any startActivity call.
        run(2000);
        // Robolectric only records the started intent and does not launch it. It is null if
        // nothing was started, and then the next line throws.
        Intent next = shadowOf(welcome).getNextStartedActivity();
        // The target class is resolved by name from the intent's component and must be an
        // Activity.
        Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(screen, next).setup().get();
        // run(0) runs what is already due without moving the clock.
        run(0);
        show(screen.getSimpleName(), activity.getWindow().getDecorView());
    }

    private static void run(int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static void show(String title, View root) {
        System.out.println("== " + title);
        print(root);
    }

    /**
     * Invisible and gone views are skipped together with their whole subtrees. EditText and Button
     * are tested before TextView because both extend it. A TextView with empty text, or an
     * ImageView without a drawable, prints nothing.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof EditText) {
            System.out.println("  <" + ((EditText) view).getHint() + ">");
        } else if (view instanceof Button) {
            System.out.println("  [" + ((Button) view).getText() + "]");
        } else if (view instanceof TextView && ((TextView) view).length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        } else if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
            System.out.println("  (image)");
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
