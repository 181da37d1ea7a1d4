/*
 * Reuses ExitConfirmDialog's dialog for the weak password prompt: the builder sets the message and
 * the cancel type, and the constructor relabels the confirm and cancel buttons once super has
 * built the views.
 */
package com.soldevel.common.dialog;

import android.content.Context;
import android.widget.TextView;

import com.soldevel.common.R;

/**
 * Tells the user that the password is too weak: confirm goes to change it, cancel skips.
 */
public class ChangePasswordDialog extends ExitConfirmDialog {

    public ChangePasswordDialog(Builder builder) {
        super(builder);
        ((TextView) findViewById(R.id.confirmView)).setText("去修改");
        ((TextView) findViewById(R.id.cancelView)).setText("跳过");
    }

    public static class Builder extends ExitConfirmDialog.Builder {

        public Builder(Context context) {
            super(context);
            setMessage(context.getString(R.string.common_text_change_password));
            // 3 sets both BaseDialog flags, so neither the back key nor a touch outside cancels
            // the dialog.
            setCancelableType(3);
        }

        @Override
        public ChangePasswordDialog build() {
            return new ChangePasswordDialog(this);
        }
    }
}
