/*
 * Shared lifecycle for screens. onCreate asks the subclass for its presenter, window style and
 * layout, then calls init, in that fixed order. onDestroy undoes this: it hides the loading
 * dialog, completes the destroy signal that ends AutoDispose subscriptions, and then releases the
 * view bindings. A ProgressDialog made on first use backs showLoading and hideLoading.
 */
package com.elnora.yxc;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.WindowManager;

import com.soldevel.common.mvp.MvpPresenter;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.AutoDisposeConverter;

import butterknife.ButterKnife;
import butterknife.Unbinder;
import io.reactivex.subjects.CompletableSubject;

/**
 * Base of the app's screens: sets getLayoutId()'s layout, binds its views with ButterKnife, then
 * calls init. An immersive screen draws under a translucent status bar; any other colours the bar
 * with getStatusBarColor().
 */
public abstract class AppActivity extends FragmentActivity {
    /**
     * WelcomeActivity's request code for the notification settings.
     */
    static final int REQUEST_CODE_NOTIFY = 126;

    /**
     * Holds whatever initPresenter returned, which may be null, as it is for MainActivity.
     */
    protected MvpPresenter mPresenter;
    private Unbinder mUnbinder;
    private ProgressDialog mLoading;
    /**
     * Completes once, in onDestroy; every stream wrapped with bindAutoDispose is disposed at that
     * moment.
     */
    private final CompletableSubject mDestroyed = CompletableSubject.create();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView, so the presenter is created before any views exist.
        mPresenter = initPresenter();
        if (isUseImmersion()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        } else {
            getWindow().setStatusBarColor(getStatusBarColor());
        }
        setContentView(getLayoutId());
        // Binding must follow setContentView, because it looks up views in the inflated layout.
        // init comes after it, so bound fields are already set there.
        mUnbinder = ButterKnife.bind(this);
        init(savedInstanceState);
    }

    protected abstract int getLayoutId();

    protected abstract MvpPresenter initPresenter();

    protected abstract boolean isUseImmersion();

    protected int getStatusBarColor() {
        return Color.TRANSPARENT;
    }

    public abstract void init(Bundle savedInstanceState);

    public Context getContext() {
        return this;
    }

    public void showLoading() {
        // Created once and then reused. It is not cancelable, so only hideLoading or onDestroy
        // closes it.
        if (mLoading == null) {
            mLoading = new ProgressDialog(this);
            mLoading.setCancelable(false);
        }
        mLoading.show();
    }

    public void hideLoading() {
        // Does nothing if showLoading was never called.
        if (mLoading != null) {
            mLoading.dismiss();
        }
    }

    /**
     * For {@code .as(bindAutoDispose())}: the subscription ends when the screen is destroyed.
     */
    protected <T> AutoDisposeConverter<T> bindAutoDispose() {
        return AutoDispose.autoDisposable(mDestroyed);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 126 reaches the hook; every other result goes to the superclass alone.
        if (requestCode == REQUEST_CODE_NOTIFY) {
            onRequestPermissionsResultFromNotify();
        }
    }

    /**
     * Back from the notification settings.
     */
    protected void onRequestPermissionsResultFromNotify() {
    }

    @Override
    protected void onDestroy() {
        hideLoading();
        // Subscriptions end before the bound views are cleared, so stream callbacks do not run
        // against unbound fields.
        mDestroyed.onComplete();
        mUnbinder.unbind();
        super.onDestroy();
    }
}
