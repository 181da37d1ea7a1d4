/*
 * Builds a centered confirm dialog with a message, a confirm button and a cancel button through
 * the nested Builder. Builder.build picks one of three constructors: the cancel-listener form when
 * the three-argument Builder constructor was used, else the themed form when a theme was given,
 * else the plain form. Each constructor runs initConfig to copy the message, listener and
 * cancelable type from the builder, and then runs initView to bind the views and show the message.
 * Clicking either button dismisses the dialog, calls the matching listener method, and then
 * reports the click to Sensors Data tracking.
 */
package com.soldevel.common.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.soldevel.common.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

public class ExitConfirmDialog extends BaseDialog implements View.OnClickListener {
    private TextView confirmView;
    private TextView cancelView;
    private TextView msgView;
    private String message;

    /**
     * May be null, in which case a button click only dismisses the dialog.
     */
    private OnDialogClickListener onDialogClickListener;

    public ExitConfirmDialog(Builder builder) {
        super(builder.context);
        initConfig(builder);
        initView();
    }

    public ExitConfirmDialog(int themeResId, Builder builder) {
        super(builder.context, themeResId);
        initConfig(builder);
        initView();
    }

    public ExitConfirmDialog(DialogInterface.OnCancelListener cancelListener, Builder builder) {
        super(builder.context, builder.cancelable, cancelListener);
        initConfig(builder);
        initView();
    }

    /**
     * Must run before initView, because initView reads message to fill msgView.
     */
    private void initConfig(Builder builder) {
        this.message = builder.message;
        this.onDialogClickListener = builder.onDialogClickListener;
        setCancelableType(builder.cancelableType);
    }

    /**
     * Only stores the text. msgView was filled during construction, so calling this on a built
     * dialog does not change the message already shown.
     */
    public ExitConfirmDialog setMessage(String text) {
        this.message = text;
        return this;
    }

    public ExitConfirmDialog setOnDialogClickListener(OnDialogClickListener onDialogClickListener) {
        this.onDialogClickListener = onDialogClickListener;
        return this;
    }

    private void initView() {
        confirmView = (TextView) findViewById(R.id.confirmView);
        confirmView.setOnClickListener(this);
        cancelView = (TextView) findViewById(R.id.cancelView);
        msgView = (TextView) findViewById(R.id.msgView);
        cancelView.setOnClickListener(this);

        // A null or empty message leaves msgView with whatever text the layout gives it.
        if (!TextUtils.isEmpty(message)) {
            msgView.setText(message);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.common_dialog_exit_confirm;
    }

    @Override
    protected int getAnimationStyle() {
        return R.style.common_dialog_center_anim;
    }

    @Override
    protected int getGravity() {
        return Gravity.CENTER;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Dismiss happens before the callback, so the listener runs with the dialog already
        // closing.
        if (id == R.id.confirmView) {
            dismiss();
            if (this.onDialogClickListener != null) {
                this.onDialogClickListener.onPositive();
            }
        } else if (id == R.id.cancelView) {

            dismiss();
            if (onDialogClickListener != null) {
                this.onDialogClickListener.onNegative();
            }

        }
        // Runs after either button's handling, so cancel clicks are tracked as well as confirms.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    public static class Builder {
        private Context context;
        private String message;

        private OnDialogClickListener onDialogClickListener;

        private int cancelableType;

        /**
         * -1 means no theme. build uses the themed constructor only when the value differs from
         * -1.
         */
        private int theme = -1;

        private DialogInterface.OnCancelListener cancelListener;

        /**
         * Set only by the three-argument constructor, and it takes precedence over theme in build.
         */
        private boolean isUseCancelListener = false;

        /**
         * Read only by the cancel-listener constructor, which passes it to BaseDialog.
         */
        private boolean cancelable = false;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder(Context context, int theme) {
            this.context = context;
            this.theme = theme;
        }

        public Builder(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
            this.context = context;
            this.cancelable = cancelable;
            this.cancelListener = cancelListener;
            this.isUseCancelListener = true;
        }

        public Builder setMessage(String text) {
            this.message = text;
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

        public ExitConfirmDialog build() {
            ExitConfirmDialog exitConfirmDialog;
            // Example: new Builder(ctx, true, listener) leads to the cancel-listener constructor
            // with cancelable true, and new Builder(ctx, someTheme) leads to the themed
            // constructor.
            if (isUseCancelListener) {
                exitConfirmDialog = new ExitConfirmDialog(cancelListener, this);
            } else if (theme != -1) {
                exitConfirmDialog = new ExitConfirmDialog(theme, this);
            } else {
                exitConfirmDialog = new ExitConfirmDialog(this);
            }
            return exitConfirmDialog;
        }
    }
}
