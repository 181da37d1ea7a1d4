/*
 * Wires LoginFragment. It assigns ten view fields and routes clicks on five views to the one
 * onViewClicked method through debouncing listeners. Two of those five, btLogin and ivCode, are
 * both fields and click targets. The other three are kept here only so unbind can remove their
 * listeners. unbind nulls every field and listener and can run only once.
 */
package com.elnora.yxc.login;

import android.support.v7.widget.AppCompatButton;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.elnora.yxc.R;
import com.soldevel.common.widget.CheckableImageButton;

/**
 * Binds the fields, the captcha row and the policy row of LoginFragment, and its five click targets.
 */
public class LoginFragment_ViewBinding implements Unbinder {
    private LoginFragment target;

    private View btFindPassword;

    private View btLogin;

    private View btLoginToggleFr;

    private View ivCode;

    private View llAgreePolicy;

    /**
     * There is no constructor taking only the target, so the fragment must pass the root view it
     * inflated.
     */
    public LoginFragment_ViewBinding(final LoginFragment target, View source) {
        this.target = target;

        View view;
        // A missing id or a wrong type throws here, so the layout must contain every bound view.
        target.tvIAgreePolicy = Utils.findRequiredViewAsType(source, R.id.tv_i_agree_policy, "field 'tvIAgreePolicy'", TextView.class);
        target.etAccount = Utils.findRequiredViewAsType(source, R.id.et_account, "field 'etAccount'", EditText.class);
        target.etPassword = Utils.findRequiredViewAsType(source, R.id.et_password, "field 'etPassword'", EditText.class);
        target.btEye = Utils.findRequiredViewAsType(source, R.id.bt_eye, "field 'btEye'", CheckableImageButton.class);
        // One lookup serves both the field and the click listener. castView then checks that the
        // view is an AppCompatButton.
        view = Utils.findRequiredView(source, R.id.bt_login, "field 'btLogin' and method 'onViewClicked'");
        target.btLogin = Utils.castView(view, R.id.bt_login, "field 'btLogin'", AppCompatButton.class);
        btLogin = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onViewClicked(clickedView);
            }
        });
        target.etVerifyCode = Utils.findRequiredViewAsType(source, R.id.et_verify_code, "field 'etVerifyCode'", EditText.class);
        // rootView and verifyCodeGroup are bound as plain Views, with no type check.
        target.rootView = Utils.findRequiredView(source, R.id.root_view, "field 'rootView'");
        // ivCode is a field, cast to ImageView, and also a click target.
        view = Utils.findRequiredView(source, R.id.iv_code, "field 'ivCode' and method 'onViewClicked'");
        target.ivCode = Utils.castView(view, R.id.iv_code, "field 'ivCode'", ImageView.class);
        ivCode = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onViewClicked(clickedView);
            }
        });
        target.verifyCodeGroup = Utils.findRequiredView(source, R.id.verify_code_group, "field 'verifyCodeGroup'");
        target.ivAgreePolicy = Utils.findRequiredViewAsType(source, R.id.iv_agree_policy, "field 'ivAgreePolicy'", ImageView.class);
        // Bound for its click only; the fragment gets no field for it.
        view = Utils.findRequiredView(source, R.id.bt_find_password, "method 'onViewClicked'");
        btFindPassword = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onViewClicked(clickedView);
            }
        });
        view = Utils.findRequiredView(source, R.id.bt_login_toggle_fr, "method 'onViewClicked'");
        btLoginToggleFr = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onViewClicked(clickedView);
            }
        });
        view = Utils.findRequiredView(source, R.id.ll_agree_policy, "method 'onViewClicked'");
        llAgreePolicy = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onViewClicked(clickedView);
            }
        });
    }

    @Override
    public void unbind() {
        LoginFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing target first makes a second unbind throw at the check above.
        this.target = null;

        target.tvIAgreePolicy = null;
        target.etAccount = null;
        target.etPassword = null;
        target.btEye = null;
        target.btLogin = null;
        target.etVerifyCode = null;
        target.rootView = null;
        target.ivCode = null;
        target.verifyCodeGroup = null;
        target.ivAgreePolicy = null;

        // Listeners are removed so the views no longer reference the fragment through them.
        btFindPassword.setOnClickListener(null);
        btFindPassword = null;
        btLogin.setOnClickListener(null);
        btLogin = null;
        btLoginToggleFr.setOnClickListener(null);
        btLoginToggleFr = null;
        ivCode.setOnClickListener(null);
        ivCode = null;
        llAgreePolicy.setOnClickListener(null);
        llAgreePolicy = null;
    }
}
