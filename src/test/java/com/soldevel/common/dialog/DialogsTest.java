/*
 * Robolectric tests for ExitConfirmDialog and NewPrivacyDialog, shown on a bare activity. They
 * check the text each dialog shows, which listener callback each button fires and whether the
 * dialog then closes. They also check how cancelable types 3 and 0 treat back presses and outside
 * touches. Callbacks append to one StringBuilder, so a single string comparison checks both their
 * order and their count.
 */
package com.soldevel.common.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.widget.TextView;

import com.soldevel.common.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The common dialogs, and the cancelable types the dialogs rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class DialogsTest {
    /**
     * setup drives the activity through its start-up lifecycle so dialogs can be shown on it.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * JUnit builds a new test instance per test method, so each test starts with an empty record.
     */
    private final StringBuilder calls = new StringBuilder();
    private final BaseDialog.OnDialogClickListener listener = new BaseDialog.OnDialogClickListener() {
        @Override
        public void onPositive() {
            calls.append("positive ");
        }

        @Override
        public void onNegative() {
            calls.append("negative ");
        }
    };

    private ExitConfirmDialog exitDialog(int cancelableType) {
        ExitConfirmDialog dialog = new ExitConfirmDialog.Builder(activity).setMessage("quit?")
                .setCancelableType(cancelableType).setOnDialogClickListener(listener).build();
        dialog.show();
        return dialog;
    }

    @Test
    public void exitConfirmDialogShowsItsMessageAndAnswers() {
        ExitConfirmDialog dialog = exitDialog(0);
        assertEquals("quit?", ((TextView) dialog.findViewById(R.id.msgView)).getText().toString());
        // Confirm fires onPositive and dismisses, so cancel has to be tried on a fresh dialog.
        dialog.findViewById(R.id.confirmView).performClick();
        assertFalse(dialog.isShowing());
        exitDialog(0).findViewById(R.id.cancelView).performClick();
        // Exactly one callback per click, in click order; a second onPositive or onNegative would
        // show up in the string.
        assertEquals("positive negative ", calls.toString());
    }

    @Test
    public void newPrivacyDialogLinksBothTitlesTwice() {
        NewPrivacyDialog dialog = new NewPrivacyDialog.Builder(activity).setTitle("T")
                .setAppPrivacyUrl("https://p.example/").setServiceAgreementUrl("https://s.example/").build();
        dialog.setOnCenterClickListner(new NewPrivacyDialog.OnCenterClickListner() {
            @Override
            public void onConfirm() {
                calls.append("confirm ");
            }

            @Override
            public void onCancel() {
                calls.append("cancel ");
            }
        });
        dialog.show();
        assertEquals("T", ((TextView) dialog.findViewById(R.id.titleView)).getText().toString());
        Spanned text = (Spanned) ((TextView) dialog.findViewById(R.id.msgView)).getText();
        StringBuilder links = new StringBuilder();
        // Each link is recorded as the text it covers followed by its URL, so the expected string
        // fixes both the four links and their order.
        for (URLSpan span : text.getSpans(0, text.length(), URLSpan.class)) {
            links.append(text.subSequence(text.getSpanStart(span), text.getSpanEnd(span))).append(span.getURL()).append(' ');
        }
        String service = "《服务协议》https://s.example/ ";
        String privacy = "《隐私政策》https://p.example/ ";
        // Each title occurs twice in the message, and every occurrence links to its own URL:
        // 《服务协议》 to the service agreement URL, 《隐私政策》 to the privacy URL.
        assertEquals(service + privacy + service + privacy, links.toString());

        // Cancel reports onCancel but leaves the dialog showing; only OK dismisses it.
        dialog.findViewById(R.id.btnCancel).performClick();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.btnOK).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("cancel confirm ", calls.toString());
    }

    @Test
    public void cancelableTypeThreeHoldsTheDialogAgainstBackAndOutsideTouches() {
        // Type 3 ignores the back press and turns off canceling on outside touches, while type 0
        // closes on back.
        ExitConfirmDialog held = exitDialog(3);
        held.onBackPressed();
        assertTrue(held.isShowing());
        assertFalse(shadowOf(held).isCancelableOnTouchOutside());

        ExitConfirmDialog free = exitDialog(0);
        free.onBackPressed();
        assertFalse(free.isShowing());
    }
}
