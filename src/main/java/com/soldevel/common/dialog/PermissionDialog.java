package com.soldevel.common.dialog;

import android.content.Context;
import android.widget.TextView;

import com.soldevel.common.R;

/**
 * Asks the user to allow a permission in the system settings: a title above ExitConfirmDialog's
 * message and buttons (confirm goes to the settings).
 */
public class PermissionDialog extends ExitConfirmDialog {

    public PermissionDialog(Builder builder) {
        super(builder);
        ((TextView) findViewById(R.id.titleView)).setText(builder.title);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.common_dialog_permission;
    }

    public static class Builder extends ExitConfirmDialog.Builder {
        private String title;

        public Builder(Context context) {
            super(context);
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        @Override
        public PermissionDialog build() {
            return new PermissionDialog(this);
        }
    }
}
