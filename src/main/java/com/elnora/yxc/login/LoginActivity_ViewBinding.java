/*
 * Wires LoginActivity's views. It sets mViewPager and routes clicks on the two buttons to
 * onViewClicked through debouncing listeners. It keeps the button views so unbind can remove those
 * listeners later. unbind works once; a second call throws.
 */
package com.elnora.yxc.login;

import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.elnora.yxc.R;

/**
 * Binds the pager and the register and trial buttons of LoginActivity.
 */
public class LoginActivity_ViewBinding implements Unbinder {
    private LoginActivity target;

    private View btQuickRegister;

    private View btExperienceImmediately;

    public LoginActivity_ViewBinding(LoginActivity target) {
        // Searches from the window's decor view, so the content view must already be set.
        this(target, target.getWindow().getDecorView());
    }

    public LoginActivity_ViewBinding(final LoginActivity target, View source) {
        this.target = target;

        View view;
        // Throws if the id is missing or the view is not a ViewPager.
        target.mViewPager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'mViewPager'", ViewPager.class);
        view = Utils.findRequiredView(source, R.id.bt_quick_register, "method 'onViewClicked'");
        btQuickRegister = view;
        // The debouncing listener ignores further clicks until the current one is handled.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onViewClicked(clickedView);
            }
        });
        view = Utils.findRequiredView(source, R.id.bt_experience_immediately, "method 'onViewClicked'");
        btExperienceImmediately = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onViewClicked(clickedView);
            }
        });
    }

    @Override
    public void unbind() {
        LoginActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing target first makes a repeated unbind fail at the check above.
        this.target = null;

        target.mViewPager = null;

        // Removing the listeners stops the views from holding listeners that reference the old
        // target.
        btQuickRegister.setOnClickListener(null);
        btQuickRegister = null;
        btExperienceImmediately.setOnClickListener(null);
        btExperienceImmediately = null;
    }
}
