package com.soldevel.common.util;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Enables a main view (a button) only while the listener accepts what is typed in the watched
 * views, checked on every change and once at build().
 */
public class InputTextHelper implements TextWatcher {
    private final List<TextView> views = new ArrayList<>();
    private View main;
    private OnInputTextListener listener;

    /**
     * @param activity the screen that holds the views
     */
    public static InputTextHelper with(Activity activity) {
        return new InputTextHelper();
    }

    public InputTextHelper addView(TextView view) {
        views.add(view);
        return this;
    }

    public InputTextHelper setMain(View main) {
        this.main = main;
        return this;
    }

    public InputTextHelper setListener(OnInputTextListener listener) {
        this.listener = listener;
        return this;
    }

    public InputTextHelper build() {
        for (TextView view : views) {
            view.addTextChangedListener(this);
        }
        afterTextChanged(null);
        return this;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        main.setEnabled(listener.onInputChange(this));
    }

    public interface OnInputTextListener {
        /**
         * @return whether the main view is enabled
         */
        boolean onInputChange(InputTextHelper helper);
    }
}
