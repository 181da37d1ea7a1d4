/*
 * Checks the main screen and the web screen under Robolectric. On both screens, the show and hide
 * buttons toggle the visibility of a content view. The web screen, started through
 * WebActivity.start, loads the URL it was given into the WebView it places in its container.
 * Clicks post their effects to the main looper, so each click is followed by idling the looper
 * before visibility is read.
 */
package com.elnora.yxc;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.elnora.yxc.web.WebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The main and web screens.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /**
     * The helper clicks the button, runs whatever the click posted to the main looper, and then
     * reads the target view's visibility; without the idle, posted changes would not show yet.
     */
    private static int visibilityAfter(Activity activity, int button, int part) {
        activity.findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return activity.findViewById(part).getVisibility();
    }

    @Test
    public void mainScreenButtonsHideAndShowItsContent() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.GONE, visibilityAfter(main, R.id.bt_hide, R.id.main_content));
        assertEquals(View.VISIBLE, visibilityAfter(main, R.id.bt_show, R.id.main_content));
    }

    @Test
    public void webScreenLoadsItsUrlAndShowsTheCameraContainer() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // start only asks the main activity to launch WebActivity, so the recorded intent is used
        // to build the web screen with the same extras.
        WebActivity.start(main, "https://www.portal.example/a.html", false);
        Intent intent = shadowOf(main).getNextStartedActivity();
        WebActivity web = Robolectric.buildActivity(WebActivity.class, intent).setup().get();

        // The WebView is added at run time as the first child of web_container, so it is reached
        // through the container rather than by id.
        WebView webView = (WebView) ((ViewGroup) web.findViewById(R.id.web_container)).getChildAt(0);
        assertEquals("https://www.portal.example/a.html", shadowOf(webView).getLastLoadedUrl());
        // The camera container starts hidden and then follows the show and hide buttons.
        assertEquals(View.GONE, web.findViewById(R.id.camera_container).getVisibility());
        assertEquals(View.VISIBLE, visibilityAfter(web, R.id.bt_show, R.id.camera_container));
        assertEquals(View.GONE, visibilityAfter(web, R.id.bt_hide, R.id.camera_container));
    }
}
