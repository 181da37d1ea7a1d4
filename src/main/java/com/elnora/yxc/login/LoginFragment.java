/*
 * Drives the password login page. Account and password input gate the login button. The account
 * field is prefilled from saved data, the agreement sentence gets two tappable links, and an
 * agreement toggle is kept in MMKV. Each click clears the stored token and then routes by view id.
 * Login builds a parameter map and hands it to the hosting LoginActivity, and it requires an image
 * verify code once the activity has supplied one through setImageCode.
 */
package com.elnora.yxc.login;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatButton;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldevel.common.util.EditUtil;
import com.soldevel.common.util.InputTextHelper;
import com.soldevel.common.util.MMKVHelper;
import com.soldevel.common.util.ToastUtil;
import com.soldevel.common.widget.CheckableImageButton;
import com.soldevel.network.entity.LoginResult;
import com.soldevel.network.util.JacksonEngine;
import com.elnora.yxc.AppActivity;
import com.elnora.yxc.AppFragment;
import com.elnora.yxc.R;
import com.elnora.yxc.util.FitsKeyboard;
import com.elnora.yxc.util.SensorsDataUtil;
import com.elnora.yxc.web.PrivacyAndServiceActivity;
import com.elnora.yxc.web.WebActivity;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * 登录fragment
 *
 */
public class LoginFragment extends AppFragment {

    /**
     * init() and the click handlers dereference these views, so they must be set before init runs.
     */
    TextView tvIAgreePolicy;
    EditText etAccount;
    EditText etPassword;
    CheckableImageButton btEye;
    AppCompatButton btLogin;
    EditText etVerifyCode;
    View rootView;
    ImageView ivCode;
    View verifyCodeGroup;
    ImageView ivAgreePolicy;
    /**
     * This stays null when the host is not an AppActivity. login, experienceLogin and the code
     * refresh check for that case.
     */
    private LoginActivity mActivity;

    private FitsKeyboard mFitsKeyboard;

    public static LoginFragment newInstance() {
        Bundle args = new Bundle();
        LoginFragment fragment = new LoginFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof AppActivity) {
            mActivity = (LoginActivity) context;
        }
    }

    /**
     * Runs in this order: keyboard fitting, input listeners, account prefill, agreement text, and
     * finally the agreement icon drawn from the stored value without toggling it.
     */
    @Override
    protected void init() {
        fitsKeyboard();
        setListeners();
        setUserName();
        initAgreePolicyText();
        setAgreePolicy(false);
    }

    private void setListeners() {
        InputTextHelper.with(getActivity())
                .addView(etAccount)//监听第一个输入框
                .addView(etPassword)//监听第二个输入框
                .setMain(btLogin)//设置按钮
                .setListener(helper -> {//验证是否都有输入
                    // The login button is enabled only while both fields are non-empty. Text is
                    // not trimmed, so a single space counts as input.
                    return etAccount.getText().toString().length() > 0
                            && etPassword.getText().toString().length() > 0;
                })
                .build();//创建以上条件的监听

        //点击眼睛按钮切换密码的显示或隐藏
        btEye.setOnClickListener(view -> {
            EditUtil.passwordVisibilityToggleRequested(btEye, etPassword, false);
        });
        etAccount.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    SensorsDataUtil.trackLoginAccountInputEvent();
                }
            }
        });
        etPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    SensorsDataUtil.trackLoginPasswordInputEvent();
                }
            }
        });
    }


    /**
     * Public so the activity can refill the field later. The account is first set to the saved
     * username, unless that is an experience account, and then overwritten by a non-empty saved
     * loginPhone.
     */
    public void setUserName() {
        //控件如果没创建则跳过
        if(etAccount == null){
            return;
        }

        LoginResult loginResult = JacksonEngine.fromJson(MMKVHelper.getString("loginResult", null), LoginResult.class);
        if (loginResult != null && !loginResult.isExperience()) {
            String username = loginResult.getUserName();
            if (etAccount != null) {
                etAccount.setText(username);
            }
        }
        String loginPhone = MMKVHelper.getString("loginPhone", null);
        if (!TextUtils.isEmpty(loginPhone)) {
            etAccount.setText(loginPhone);
        }
    }


    private void initAgreePolicyText() {
        int colorLink = ContextCompat.getColor(requireContext(), R.color.common_color_white);
        String policyText = getString(R.string.msg_policy);
        // Each searched title is six characters long, so its end is start + 6. If the string
        // resource lacks a title, indexOf returns -1 and setSpan rejects the negative range.
        int serviceStart = policyText.indexOf("\u300a\u670d\u52a1\u534f\u8bae\u300b");
        int serviceEnd = serviceStart + 6;
        int policyStart = policyText.indexOf("\u300a\u9690\u79c1\u653f\u7b56\u300b");
        int policyEnd = policyStart + 6;
        SpannableString spanText = new SpannableString(policyText);
        // Each title gets a click span plus a color span over the same range, giving it the link
        // color and tap handling.
        spanText.setSpan(new ClickSpan("\u300a\u670d\u52a1\u534f\u8bae\u300b", "https://www.portal.example/product/service.html"),
                serviceStart, serviceEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanText.setSpan(new ForegroundColorSpan(colorLink),
                serviceStart, serviceEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanText.setSpan(new ClickSpan("\u300a\u9690\u79c1\u653f\u7b56\u300b", "https://www.portal.example/product/policy.html"),
                policyStart, policyEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanText.setSpan(new ForegroundColorSpan(colorLink),
                policyStart, policyEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvIAgreePolicy.setText(spanText);
        // Without LinkMovementMethod, the TextView would not deliver taps to the ClickableSpans.
        tvIAgreePolicy.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Opens its URL in the in-app privacy/service page with the given title and reports the click
     * to the Sensors analytics helper. updateDrawState only turns off underlining, so the color
     * comes from the separate ForegroundColorSpan.
     */
    private class ClickSpan extends ClickableSpan {
        private String title;
        private String mUrl;

        ClickSpan(String title, String url) {
            this.title = title;
            this.mUrl = url;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setUnderlineText(false);
        }

        @Override
        public void onClick(View widget) {
            PrivacyAndServiceActivity.start(getActivity(), mUrl, title);
            SensorsDataAutoTrackHelper.trackViewOnClick(widget);
        }
    }

    private void fitsKeyboard() {
        // Uses the fragment's root view, the activity window and a 10dp offset. The icon and
        // toggle views are looked up in the activity, so those ids must exist in its layout.
        mFitsKeyboard = new FitsKeyboard(rootView, getActivity().getWindow(), getResources().getDimensionPixelOffset(R.dimen.common_dp_10));
        mFitsKeyboard.enable(getActivity().findViewById(R.id.ic_login_icon), getActivity().findViewById(R.id.bt_login_toggle_fr));
    }

    private void cancelKeyboardListener() {
        // Nulling after cancel lets a later view creation build a fresh helper and keeps a second
        // cancel from running.
        if (mFitsKeyboard != null) {
            mFitsKeyboard.cancel();
            mFitsKeyboard = null;
        }
    }

    private void startWebActivity(String url) {
        WebActivity.start(mActivity, url, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        cancelKeyboardListener();
    }

    /**
     * Each click on any routed view first clears the JWT token in the saved login result, and only
     * then handles the specific view.
     */
    public void onViewClicked(View view) {
        LoginResult loginResult = JacksonEngine.fromJson(MMKVHelper.getString("loginResult", null), LoginResult.class);
        if (loginResult != null) {
            loginResult.setJwtToken(null);
            MMKVHelper.putString("loginResult", JacksonEngine.toJson(loginResult));
        }

        // Keeps the first 31 characters of the base address, which drops its trailing path
        // segment, and then appends the forget-password page path.
        String forgetPasswordUrl = "https://suite-app.myapp.example/api/".substring(0, 31) + "/manage/pages/forgetpassword/index";
        switch (view.getId()) {
            case R.id.bt_find_password://忘记密码
                startWebActivity(forgetPasswordUrl);
                break;
            case R.id.bt_login://登录按钮
                boolean inputVerifyCode = false;
                // A verify code is required only while the code row is visible. With it hidden,
                // login goes ahead with no code.
                if (verifyCodeGroup.getVisibility() == View.VISIBLE) {
                    if (etVerifyCode.getText().toString().length() == 0) {
                        ToastUtil.toast(R.string.text_login_verify_code_hint);
                        return;
                    }
                    inputVerifyCode = true;
                }
                login(inputVerifyCode);
                break;
            case R.id.bt_login_toggle_fr:
                mActivity.setCurrentItem(LoginActivity.INDEX_QUICK_LOGIN);
                break;
            case R.id.iv_code:
                if (mActivity != null) {
                    mActivity.getImgVerifyCode();
                }
                break;
            case R.id.ll_agree_policy:
                setAgreePolicy(true);
                break;
        }
    }

    /**
     * With isClick false, the icon just reflects the stored choice. With isClick true, the choice
     * is flipped and stored first, so it survives recreation.
     */
    private void setAgreePolicy(boolean isClick) {
        boolean isSelected = MMKVHelper.getBoolean(LoginActivity.IS_PRIVACY_SELECTED, false);
        if (isClick) {
            isSelected = !isSelected;
            MMKVHelper.putBoolean(LoginActivity.IS_PRIVACY_SELECTED, isSelected);
        }

        ivAgreePolicy.setSelected(isSelected);
    }

    /**
     * The first bitmap reveals the code row. From then on, a login tap with an empty code field is
     * stopped with a hint.
     */
    public void setImageCode(Bitmap bitmap) {
        if (verifyCodeGroup != null && verifyCodeGroup.getVisibility() != View.VISIBLE) {
            verifyCodeGroup.setVisibility(View.VISIBLE);
        }
        if (ivCode != null) {
            ivCode.setImageBitmap(bitmap);
        }
    }

    /**
     * 登录
     */
    private void login(boolean inputVerifyCode) {
        // Agreement is checked first, so without it no request is built at all.
        if (!ivAgreePolicy.isSelected()) {
            ToastUtil.toast(R.string.please_agree_policy);
            return;
        }

        String account = etAccount.getText().toString();
        String password = etPassword.getText().toString();
        if (mActivity != null) {
            // Fixed values for server type, login type and login point go with each password
            // login. verifyCode is added only when the code row was shown and filled.
            Map<String, Object> keyMap = new HashMap<>(3);
            keyMap.put("userName", account);
            keyMap.put("password", password);
            keyMap.put("loginServerType", 3);
            keyMap.put("loginType", 1);
            keyMap.put("loginPoint", "HYBRID_POINT");
            if (inputVerifyCode) {
                keyMap.put("verifyCode", etVerifyCode.getText().toString());
            }

            mActivity.login(keyMap);
        }
    }

    /**
     * 体验登录
     */
    private void experienceLogin() {
        if (mActivity != null) {
            Map<String, Object> keyMap = new HashMap<>(3);
            keyMap.put("clientMode", false);
            keyMap.put("serviceProduct", 3);
            mActivity.experienceLogin(keyMap);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_login;
    }
}
