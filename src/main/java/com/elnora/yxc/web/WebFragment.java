package com.elnora.yxc.web;

import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.soldevel.common.util.MMKVHelper;
import com.elnora.yxc.AppFragment;
import com.just.agentwebX5.AgentWebX5;
import com.just.agentwebX5.DownLoadResultListener;
import com.just.agentwebX5.LogUtils;
import com.just.agentwebX5.PermissionInterceptor;
import com.just.agentwebX5.WebDefaultSettingsManager;
import com.just.agentwebX5.WebSettings;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public abstract class WebFragment extends AppFragment {

    /**
     * Null until assigned elsewhere; the lifecycle methods skip it while null, but
     * onActivityResult needs it set.
     */
    protected AgentWebX5 mAgentWebX5;
    /**
     * Argument key that getUrl reads the page address from.
     */
    public final static String URL_KEY = "url_key";


    @Override
    public void onResume() {
        // The web view is resumed before the fragment's own onResume, and paused before its
        // onPause.
        if (mAgentWebX5 != null) {
            mAgentWebX5.getWebLifeCycle().onResume();
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        if (mAgentWebX5 != null) {
            mAgentWebX5.getWebLifeCycle().onPause();
        }
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        if (mAgentWebX5 != null) {
            // Teardown is tied to the view's lifetime rather than the fragment's, so the web view
            // goes with the fragment view.
            mAgentWebX5.getWebLifeCycle().onDestroy();
        }
        super.onDestroyView();
    }

    /**
     * Returns false for every URL and permission set, so no permission request is intercepted.
     */
    protected PermissionInterceptor mPermissionInterceptor = new PermissionInterceptor() {

        @Override
        public boolean intercept(String url, String[] permissions, String action) {
            return false;
        }
    };

    /**
     * Download outcomes are only logged; nothing is retried or shown to the user.
     */
    protected DownLoadResultListener mDownLoadResultListener = new DownLoadResultListener() {

        @Override
        public void success(String path) {
            Log.i("Info", "path:" + path);
        }

        @Override
        public void error(String path, String url, String message, Throwable extra) {
            Log.i("Info", "path:" + path + "  url:" + url + "  couse:" + message + "  Throwable:" + extra);
        }
    };

    protected WebChromeClient mWebChromeClient = new WebChromeClient() {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }
    };
    protected WebViewClient mWebViewClient = new WebViewClient() {

        // Maps each started URL to its start time in milliseconds; restarting the same URL
        // overwrites the entry.
        private HashMap<String, Long> timer = new HashMap<>();

        int index = 1;

        @Override
        public void onReceivedError(WebView webView, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(webView, request, error);
        }

        @Override
        public void onReceivedSslError(WebView webView, SslErrorHandler handler, SslError error) {
            // Cancelling aborts any load whose certificate check fails, with no option to proceed.
            handler.cancel();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            LogUtils.i("Info", "mWebViewClient shouldOverrideUrlLoading:" + url);
            if (url.startsWith("intent://")) {
                return true;
            }
            if (url.startsWith("youku")) {
                return true;
            }
            return false;
        }

        @Override
        public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
            timer.put(url, System.currentTimeMillis());
            // Passes View.GONE for the fragment's own start URL and View.VISIBLE for any other
            // page, e.g. a link followed from it.
            if (url.equals(getUrl())) {
                pageNavigator(View.GONE);
            } else {
                pageNavigator(View.VISIBLE);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (timer.get(url) != null) {
                long overTime = System.currentTimeMillis();
                Long startTime = timer.get(url);
            }
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            return super.shouldInterceptRequest(view, url);
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            String url = request.getUrl().toString();
            // With a non-empty stored "header", every GET request goes through OkHttp so the
            // x-route-tags header can be added. The web view loads the rest itself, as the
            // request does not hand on another method's body.
            if (MMKVHelper.getString("header") != null && MMKVHelper.getString("header").length() > 0
                    && "GET".equalsIgnoreCase(request.getMethod())) {
                // The web view's own request headers are copied onto the OkHttp call.
                return getNewResponse(url, request.getRequestHeaders());
            }
            return super.shouldInterceptRequest(view, request);
        }

        private WebResourceResponse getNewResponse(String url, Map<String, String> headers) {
            Response response = null;
            try {
                // A new client is built for every intercepted request.
                OkHttpClient client = new OkHttpClient();
                // addHeader appends, so if the web view's headers also carry x-route-tags, both
                // values are sent.
                Request.Builder requestBuild = new Request.Builder().url(url.trim()).addHeader("x-route-tags", MMKVHelper.getString("header"));

                Iterator<String> keys = headers.keySet().iterator();
                while (keys.hasNext()) {
                    String key = keys.next();
                    String value = headers.get(key);
                    requestBuild = requestBuild.addHeader(key, value);
                }
                Request request = requestBuild.build();
                // execute blocks until the response arrives, and a network error falls through to
                // the catch block.
                response = client.newCall(request).execute();
                // The body's type and charset come from the Content-Type header; without one the
                // type is left empty for the web view to work out.
                MediaType mediaType = response.body().contentType();
                // The empty default covers responses with no Content-Type header.
                String content = response.header("Content-Type", "");
                if (content.toLowerCase().contains("charset=utf-8")) {
                    // Removes the charset, so "text/html; charset=UTF-8" becomes "text/html; ",
                    // and the step below leaves "text/html", as it does for any other parameter.
                    content = content.replaceAll("(?i)charset=utf-8", "");
                }

                // Example: "text/css;charset=ISO-8859-1" becomes "text/css", while the encoding
                // comes from the parsed charset, "ISO-8859-1".
                if (content.contains(";")) {
                    content = content.substring(0, content.indexOf(';')).trim();
                }

                // The body's charset, or "utf-8" if it names none, is passed as the encoding
                // argument.
                WebResourceResponse webResourceResponse = new WebResourceResponse(content,
                        mediaType != null && mediaType.charset() != null ? mediaType.charset().name() : "utf-8",
                        response.body().byteStream());

                // The response stays open because the web view reads the body from the returned
                // stream.
                return webResourceResponse;
            } catch (Exception e) {
                // Any failure returns null, which lets the web view load the request itself; a
                // response already received is closed.
                if (response != null) {
                    response.close();
                }
                return null;
            }
        }
    };


    public WebSettings getSettings() {
        // Returns the shared default settings instance rather than a per-fragment one.
        return WebDefaultSettingsManager.getInstance();
    }

    public String getUrl() {
        // Requires the fragment to have arguments; a missing or empty URL_KEY value falls through
        // to the default.
        String url = getArguments().getString(URL_KEY);
        if (TextUtils.isEmpty(url)) {
            url = "https://www.portal.example/";
        }
        return url;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Hands file-chooser results to the web view.
        mAgentWebX5.uploadFileResult(requestCode, resultCode, data);
    }

    /**
     * Called from onPageStarted with View.GONE or View.VISIBLE; its body is empty, so the value
     * has no effect.
     */
    private void pageNavigator(int tag) {

    }

}
