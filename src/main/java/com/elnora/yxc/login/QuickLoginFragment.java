/*
 * Page for signing in by phone and SMS code. The code button asks the hosting LoginActivity for a
 * code. The sign-in button checks the stored privacy consent first, then builds a key map and
 * passes it to the activity's login. Both paths read the phone field on each click.
 */
package com.elnora.yxc.login;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.elnora.yxc.AppFragment;
import com.elnora.yxc.R;
import com.soldevel.common.util.MMKVHelper;
import com.soldevel.common.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Quick sign-in page (page 1 of the sign-in screen): the phone gets an SMS code, and the phone and
 * the code sign in, with no password.
 */
public class QuickLoginFragment extends AppFragment {

    /**
     * Set by the view binding and null again after onDestroyView.
     */
    EditText etPhone;
    EditText etSmsCode;

    public static QuickLoginFragment newInstance() {
        QuickLoginFragment fragment = new QuickLoginFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    protected void init() {
    }

    public void onViewClicked(View view) {
        // Assumes the host is a LoginActivity; any other host makes this cast throw.
        LoginActivity activity = (LoginActivity) getActivity();
        String phone = etPhone.getText().toString();
        switch (view.getId()) {
            case R.id.bt_get_code:
                activity.getVerifyCode(phone);
                break;
            case R.id.bt_quick_login:
                // A missing consent flag counts as false, so users who have not agreed get a toast
                // and nothing is sent.
                if (!MMKVHelper.getBoolean(LoginActivity.IS_PRIVACY_SELECTED, false)) {
                    ToastUtil.toast(R.string.please_agree_policy);
                    break;
                }
                Map<String, Object> keyMap = new HashMap<>(3);
                keyMap.put("userName", phone);
                keyMap.put("verifyCode", etSmsCode.getText().toString());
                // The server type, login type and login point are fixed values sent as they are.
                keyMap.put("loginServerType", 3);
                keyMap.put("loginType", 2);
                keyMap.put("loginPoint", "HYBRID_POINT");
                activity.login(keyMap);
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_quick_login;
    }
}
