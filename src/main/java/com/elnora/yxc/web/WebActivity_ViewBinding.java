/*
 * Binds the same web and camera containers and show and hide buttons as the PayActivity binding,
 * here for WebActivity. The container views are written into the activity's fields, and clicks on
 * either button reach onViewClicked through debouncing listeners. unbind clears the fields and
 * listeners in one pass and throws if the bindings are already cleared.
 */
package com.elnora.yxc.web;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.elnora.yxc.R;

public class WebActivity_ViewBinding implements Unbinder {
    private WebActivity target;

    private View btShow;

    private View btHide;

    /**
     * Searches from the decor view, so it must run after the activity has set its content view.
     */
    public WebActivity_ViewBinding(WebActivity activity) {
        this(activity, activity.getWindow().getDecorView());
    }

    /**
     * target is final so the anonymous listeners can capture it.
     */
    public WebActivity_ViewBinding(final WebActivity target, View source) {
        this.target = target;

        View view;
        // findRequiredView throws if web_container is absent, naming the field in the message.
        target.mWebContainer = Utils.findRequiredView(source, R.id.web_container, "field 'mWebContainer'");
        target.mCameraContainer = Utils.findRequiredView(source, R.id.camera_container, "field 'mCameraContainer'");
        view = Utils.findRequiredView(source, R.id.bt_show, "method 'onViewClicked'");
        btShow = view;
        // Both buttons share onViewClicked, which has to tell them apart by the clicked view.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onViewClicked(clickedView);
            }
        });
        view = Utils.findRequiredView(source, R.id.bt_hide, "method 'onViewClicked'");
        btHide = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onViewClicked(clickedView);
            }
        });
    }

    @Override
    public void unbind() {
        // The local copy lets the fields be nulled after this.target is cleared.
        WebActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing target first is what makes a second unbind throw.
        this.target = null;

        target.mWebContainer = null;
        target.mCameraContainer = null;

        btShow.setOnClickListener(null);
        btShow = null;
        btHide.setOnClickListener(null);
        btHide = null;
    }
}
