/*
 * Wires QuickLoginFragment. It assigns the two EditText fields and routes both buttons to
 * onViewClicked through debouncing listeners, keeping the button views so unbind can detach them.
 * unbind clears the fields and listeners and throws if it is called again.
 */
package com.elnora.yxc.login;

import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.elnora.yxc.R;

/**
 * Binds the phone and code fields of QuickLoginFragment, and its two buttons.
 */
public class QuickLoginFragment_ViewBinding implements Unbinder {
    private QuickLoginFragment target;

    private View btGetCode;

    private View btQuickLogin;

    public QuickLoginFragment_ViewBinding(final QuickLoginFragment target, View source) {
        this.target = target;

        View view;
        // Throws if the layout lacks et_phone or et_sms_code, or if either is not an EditText.
        target.etPhone = Utils.findRequiredViewAsType(source, R.id.et_phone, "field 'etPhone'", EditText.class);
        target.etSmsCode = Utils.findRequiredViewAsType(source, R.id.et_sms_code, "field 'etSmsCode'", EditText.class);
        // The button is bound only for its click and gets no field in the fragment.
        view = Utils.findRequiredView(source, R.id.bt_get_code, "method 'onViewClicked'");
        btGetCode = view;
        // The debouncing listener ignores further clicks until the current one is handled.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onViewClicked(clickedView);
            }
        });
        view = Utils.findRequiredView(source, R.id.bt_quick_login, "method 'onViewClicked'");
        btQuickLogin = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onViewClicked(clickedView);
            }
        });
    }

    @Override
    public void unbind() {
        QuickLoginFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing target first makes a repeated unbind fail at the check above.
        this.target = null;

        target.etPhone = null;
        target.etSmsCode = null;

        // Removing the listeners stops the buttons from holding listeners that reference the old
        // fragment.
        btGetCode.setOnClickListener(null);
        btGetCode = null;
        btQuickLogin.setOnClickListener(null);
        btQuickLogin = null;
    }
}
