/*
 * Stores the web and camera container views into the activity's fields and sends clicks on the
 * show and hide buttons to onViewClicked through debouncing listeners. The one-argument
 * constructor searches the window's decor view, so the layout must already be set. unbind nulls
 * the activity fields and removes both listeners, and a second call throws.
 */
package com.elnora.yxc.web;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.elnora.yxc.R;

public class PayActivity_ViewBinding implements Unbinder {
    private PayActivity target;
    private View btShow;
    private View btHide;

    /**
     * Delegates with the decor view as root; every required id must be somewhere in that tree.
     */
    public PayActivity_ViewBinding(PayActivity activity) {
        this(activity, activity.getWindow().getDecorView());
    }

    public PayActivity_ViewBinding(PayActivity target, View source) {
        this.target = target;

        View view;
        // Both containers are stored as plain Views, with no type check beyond existing.
        target.mWebContainer = Utils.findRequiredView(source, R.id.web_container, "field 'mWebContainer'");
        target.mCameraContainer = Utils.findRequiredView(source, R.id.camera_container, "field 'mCameraContainer'");
        view = Utils.findRequiredView(source, R.id.bt_show, "method 'onViewClicked'");
        btShow = view;
        // A quick second tap is dropped until the debouncing listener re-enables on the main
        // thread.
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View clickedView0) {
                target.onViewClicked(clickedView0);
            }
        });
        view = Utils.findRequiredView(source, R.id.bt_hide, "method 'onViewClicked'");
        btHide = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View clickedView0) {
                target.onViewClicked(clickedView0);
            }
        });

    }

    public void unbind() {
        // Kept locally so the activity's fields can be cleared after the binding lets go of it.
        PayActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mWebContainer = null;
        target.mCameraContainer = null;
        // Listener removal comes before nulling so the buttons no longer reference the activity.
        btShow.setOnClickListener(null);
        btShow = null;
        btHide.setOnClickListener(null);
        btHide = null;

    }
}
