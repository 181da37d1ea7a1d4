/*
 * Opens a plain page screen: start puts the url and title into the intent extras, and init, once
 * the layout is set, shows the title and loads the url in the layout's WebView.
 */
package com.elnora.yxc.web;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.elnora.yxc.AppActivity;
import com.elnora.yxc.R;
import com.soldevel.common.mvp.MvpPresenter;

/**
 * Shows the service agreement or the privacy policy: its title above the page at its url.
 */
public class PrivacyAndServiceActivity extends AppActivity {
    private static final String KEY_URL = "url";
    private static final String KEY_TITLE = "title";

    /**
     * Starts the screen from any context; the extras under KEY_URL and KEY_TITLE are what init
     * reads back.
     */
    public static void start(Context context, String url, String title) {
        Intent intent = new Intent(context, PrivacyAndServiceActivity.class);
        intent.putExtra(KEY_URL, url);
        intent.putExtra(KEY_TITLE, title);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_privacy_and_service;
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
        ((TextView) findViewById(R.id.tv_title)).setText(getIntent().getStringExtra(KEY_TITLE));
        WebView webView = findViewById(R.id.web_view);
        // A plain WebViewClient makes links load in this WebView instead of leaving for another
        // app.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra(KEY_URL));
    }
}
