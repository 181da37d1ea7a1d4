/*
 * Hosts a web page with the app's JavaScript bridge: start passes the url and the camera flag as
 * extras, and init builds the WebView in code, enables JavaScript, adds HybridPlugin under
 * HybridPlugin.NAME, places the WebView in the web container and loads the url. The camera
 * container's visibility starts from the flag and then follows the show and hide buttons;
 * onDestroy destroys the WebView.
 */
package com.elnora.yxc.web;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.elnora.yxc.AppActivity;
import com.elnora.yxc.R;
import com.elnora.yxc.web.interaction.HybridPlugin;
import com.soldevel.common.mvp.MvpPresenter;

/**
 * A web page of the app: web_container holds the WebView that loads the url, with the app's bridge
 * (HybridPlugin). The show and hide buttons show and hide the camera container.
 */
public class WebActivity extends AppActivity {
    private static final String KEY_URL = "url";
    private static final String KEY_SHOW_CAMERA = "showCamera";

    View mWebContainer;
    View mCameraContainer;
    private WebView mWebView;

    /**
     * @param showCamera whether the camera container shows at the start
     */
    public static void start(Context context, String url, boolean showCamera) {
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra(KEY_URL, url);
        intent.putExtra(KEY_SHOW_CAMERA, showCamera);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_web;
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
        // Without the extra, the camera container starts hidden.
        mCameraContainer.setVisibility(getIntent().getBooleanExtra(KEY_SHOW_CAMERA, false) ? View.VISIBLE : View.GONE);
        mWebView = new WebView(this);
        // JavaScript must be on, or the page could not call the bridge object.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new WebViewClient());
        // The bridge is added before loadUrl, because an interface added later reaches the page
        // only after it loads again.
        mWebView.addJavascriptInterface(new HybridPlugin(this), HybridPlugin.NAME);
        ((ViewGroup) mWebContainer).addView(mWebView);
        mWebView.loadUrl(getIntent().getStringExtra(KEY_URL));
    }

    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.bt_show:
                mCameraContainer.setVisibility(View.VISIBLE);
                break;
            case R.id.bt_hide:
                mCameraContainer.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // The WebView made in init is destroyed before the activity's own teardown.
        mWebView.destroy();
        super.onDestroy();
    }
}
