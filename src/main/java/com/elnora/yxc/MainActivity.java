/*
 * Screen with no presenter and a non-immersive window, so the base class sets the status bar to
 * the default transparent colour. Its click handler switches main_content between visible and
 * gone, based on the clicked view's id.
 */
package com.elnora.yxc;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.soldevel.common.mvp.MvpPresenter;

/**
 * The main screen after sign-in. Its show and hide buttons show and hide the main content.
 */
public class MainActivity extends AppActivity {

    public static void start(Context context) {
        context.startActivity(new Intent(context, MainActivity.class));
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected MvpPresenter initPresenter() {
        return null;
    }

    @Override
    protected boolean isUseImmersion() {
        return false;
    }

    @Override
    public void init(Bundle savedInstanceState) {
    }

    public void onViewClicked(View view) {
        View content = findViewById(R.id.main_content);
        // Ids other than the two buttons leave the content unchanged.
        switch (view.getId()) {
            case R.id.bt_show:
                content.setVisibility(View.VISIBLE);
                break;
            case R.id.bt_hide:
                // GONE also removes the view from layout, unlike INVISIBLE.
                content.setVisibility(View.GONE);
                break;
        }
    }
}
