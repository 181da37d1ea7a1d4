package com.soldevel.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;

/**
 * Base of the common dialogs. The constructor sets getLayoutId()'s view, so subclasses find their
 * views right after super; the window takes getGravity() and getAnimationStyle().
 */
public abstract class BaseDialog extends Dialog {
    private int cancelableType;

    public BaseDialog(Context context) {
        super(context);
        initWindow();
    }

    public BaseDialog(Context context, int themeResId) {
        super(context, themeResId);
        initWindow();
    }

    protected BaseDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        initWindow();
    }

    private void initWindow() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(getLayoutId());
        Window window = getWindow();
        window.setBackgroundDrawableResource(android.R.color.transparent);
        window.setGravity(getGravity());
        if (getAnimationStyle() != 0) {
            window.setWindowAnimations(getAnimationStyle());
        }
    }

    protected abstract int getLayoutId();

    /**
     * @return the window animation style, 0 for none
     */
    protected int getAnimationStyle() {
        return 0;
    }

    protected int getGravity() {
        return Gravity.CENTER;
    }

    /**
     * @param cancelableType flags: 1 the back key does not cancel the dialog, 2 a touch outside
     *                       does not; 3 is both, 0 leaves the dialog as it was made
     */
    public void setCancelableType(int cancelableType) {
        this.cancelableType = cancelableType;
        if ((cancelableType & 2) != 0) {
            setCanceledOnTouchOutside(false);
        }
    }

    @Override
    public void onBackPressed() {
        if ((cancelableType & 1) == 0) {
            super.onBackPressed();
        }
    }

    public interface OnDialogClickListener {
        void onPositive();

        void onNegative();
    }
}
