/*
 * Builds the privacy consent dialog from its Builder: the constructor copies the click listener
 * and the cancel flags, sets the title, joins the agreement text with the optional message, and
 * turns the two bracketed titles into clickable spans. Link taps go to whatever OnLinkUrlListener
 * is set at tap time, with the title and its matching url; button taps dismiss first, then call
 * onPositive for OK or onNegative otherwise.
 */
package com.soldevel.common.dialog;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.soldevel.common.R;

/**
 * Privacy consent dialog. Its text links 《服务协议》 and 《隐私政策》 to the listener given by
 * setOnLinkUrlListener; a message, when given, follows the text. OK agrees, cancel refuses; both
 * dismiss the dialog before the listener is called.
 */
public class PrivacyDialog extends BaseDialog implements View.OnClickListener {
    private static final String SERVICE_TITLE = "《服务协议》";
    private static final String PRIVACY_TITLE = "《隐私政策》";

    private OnDialogClickListener onDialogClickListener;
    private OnLinkUrlListener onLinkUrlListener;

    public PrivacyDialog(Builder builder) {
        super(builder.context);
        onDialogClickListener = builder.onDialogClickListener;
        // The builder's default of 0 leaves back and outside-touch cancelling as usual.
        setCancelableType(builder.cancelableType);
        ((TextView) findViewById(R.id.titleView)).setText(builder.title);
        findViewById(R.id.btnOK).setOnClickListener(this);
        findViewById(R.id.btnCancel).setOnClickListener(this);

        String text = getContext().getString(R.string.common_text_privacy);
        // A null or empty message is skipped; otherwise it goes on its own line below the
        // agreement text, and the links are then searched for in the joined text.
        if (!TextUtils.isEmpty(builder.message)) {
            text = text + "\n" + builder.message;
        }
        SpannableString spanText = new SpannableString(text);
        link(spanText, SERVICE_TITLE, builder.serviceUrl);
        link(spanText, PRIVACY_TITLE, builder.privacyUrl);
        TextView msgView = (TextView) findViewById(R.id.msgView);
        msgView.setText(spanText);
        // LinkMovementMethod passes taps on the text to the ClickableSpans; without it the links
        // would not react.
        msgView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Colors and links only the first occurrence of title; the text must contain it, since a
     * missing title gives start -1, which setSpan rejects as a range.
     */
    private void link(SpannableString text, final String title, final String url) {
        int start = text.toString().indexOf(title);
        final int color = ContextCompat.getColor(getContext(), R.color.color_05C867);
        text.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // The listener is read at tap time, so setOnLinkUrlListener may be called after
                // the dialog is built; with none set, taps do nothing.
                if (onLinkUrlListener != null) {
                    onLinkUrlListener.linkUrl(title, url);
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Replaces the default link look with the color_05C867 color and no underline.
                ds.setColor(color);
                ds.setUnderlineText(false);
            }
        }, start, start + title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    public void setOnLinkUrlListener(OnLinkUrlListener onLinkUrlListener) {
        this.onLinkUrlListener = onLinkUrlListener;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.common_dialog_privacy_new;
    }

    @Override
    public void onClick(View v) {
        // Dismisses before the callback, so a listener that shows another dialog or finishes the
        // screen finds this one already gone.
        dismiss();
        if (onDialogClickListener == null) {
            return;
        }
        // Only btnOK counts as agreeing; btnCancel, the other view with this listener, refuses.
        if (v.getId() == R.id.btnOK) {
            onDialogClickListener.onPositive();
        } else {
            onDialogClickListener.onNegative();
        }
    }

    public interface OnLinkUrlListener {
        void linkUrl(String title, String url);
    }

    public static class Builder {
        private Context context;
        private String title;
        private String privacyUrl;
        private String serviceUrl;
        private String message;
        private int cancelableType;
        private OnDialogClickListener onDialogClickListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setAPP_PRIVACY(String privacyUrl) {
            this.privacyUrl = privacyUrl;
            return this;
        }

        public Builder setAPP_SERVICE_URL(String serviceUrl) {
            this.serviceUrl = serviceUrl;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setCancelableType(int cancelableType) {
            this.cancelableType = cancelableType;
            return this;
        }

        public Builder setOnDialogClickListener(OnDialogClickListener onDialogClickListener) {
            this.onDialogClickListener = onDialogClickListener;
            return this;
        }

        public PrivacyDialog build() {
            return new PrivacyDialog(this);
        }
    }
}
