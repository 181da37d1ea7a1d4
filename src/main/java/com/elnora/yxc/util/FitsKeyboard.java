package com.elnora.yxc.util;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;

/**
 * Keeps a form above the soft keyboard: while the keyboard covers the window, the root view is
 * padded at the bottom by the keyboard's height plus the offset, and the two views given to
 * enable (those that make room) are hidden.
 */
public class FitsKeyboard implements ViewTreeObserver.OnGlobalLayoutListener {
    private final View mRootView;
    private final Window mWindow;
    private final int mOffset;
    private final int mPaddingBottom;
    private final Rect mVisible = new Rect();
    private View[] mViews = {};

    public FitsKeyboard(View rootView, Window window, int offset) {
        mRootView = rootView;
        mWindow = window;
        mOffset = offset;
        mPaddingBottom = rootView.getPaddingBottom();
    }

    public void enable(View top, View bottom) {
        mViews = new View[]{top, bottom};
        mWindow.getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    public void cancel() {
        mWindow.getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
    }

    @Override
    public void onGlobalLayout() {
        View decorView = mWindow.getDecorView();
        decorView.getWindowVisibleDisplayFrame(mVisible);
        int keyboardHeight = decorView.getHeight() - mVisible.bottom;
        boolean shown = keyboardHeight > decorView.getHeight() / 4;
        int paddingBottom = shown ? mPaddingBottom + keyboardHeight + mOffset : mPaddingBottom;
        if (mRootView.getPaddingBottom() != paddingBottom) {
            mRootView.setPadding(mRootView.getPaddingLeft(), mRootView.getPaddingTop(), mRootView.getPaddingRight(), paddingBottom);
        }
        for (View view : mViews) {
            if (view != null) {
                view.setVisibility(shown ? View.GONE : View.VISIBLE);
            }
        }
    }
}
