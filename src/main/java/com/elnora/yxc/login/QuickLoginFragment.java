package com.elnora.yxc.login;

import android.os.Bundle;

import com.elnora.yxc.AppFragment;
import com.elnora.yxc.R;

/**
 * Quick sign-in page (page 1 of the sign-in screen).
 */
public class QuickLoginFragment extends AppFragment {

    public static QuickLoginFragment newInstance() {
        QuickLoginFragment fragment = new QuickLoginFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    protected void init() {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_quick_login;
    }
}
