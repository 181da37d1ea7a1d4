/*
 * Hooks five buttons under a given root view to the fragment's onViewClick handler through Butter
 * Knife debouncing listeners, and keeps each view so unbind can detach it again. The constructor
 * needs a view tree that holds all five ids, since findRequiredView throws when one is absent.
 * unbind works once: it nulls target first, and a second call sees that null and throws.
 */
package com.elnora.yxc.web;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.elnora.yxc.R;

public class BridgeFragment_ViewBinding implements Unbinder {
    /**
     * Non-null from construction until unbind, and its null state is what marks the bindings as
     * cleared.
     */
    private BridgeFragment target;
    /**
     * Each button is kept only so unbind can remove its listener; no field of the fragment is
     * assigned.
     */
    private View callJsNoParamsButton;
    private View callJsOneParamsButton;
    private View callJsMoreParamsButton;
    private View jsJavaCommunicationButton;
    private View btJump;

    public BridgeFragment_ViewBinding(BridgeFragment target, View source) {
        this.target = target;

        View view;
        // The description string is used in the exception message if the id is missing from
        // source.
        view = Utils.findRequiredView(source, R.id.callJsNoParamsButton, "method 'onViewClick'");
        callJsNoParamsButton = view;
        // The debouncing listener ignores further clicks until the main thread re-enables it, so a
        // fast double tap reaches onViewClick once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View clickedView0) {
                // All five buttons share one handler, which has to tell them apart by the clicked
                // view.
                target.onViewClick(clickedView0);
            }
        });
        view = Utils.findRequiredView(source, R.id.callJsOneParamsButton, "method 'onViewClick'");
        callJsOneParamsButton = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View clickedView0) {
                target.onViewClick(clickedView0);
            }
        });
        view = Utils.findRequiredView(source, R.id.callJsMoreParamsButton, "method 'onViewClick'");
        callJsMoreParamsButton = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View clickedView0) {
                target.onViewClick(clickedView0);
            }
        });
        view = Utils.findRequiredView(source, R.id.jsJavaCommunicationButton, "method 'onViewClick'");
        jsJavaCommunicationButton = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View clickedView0) {
                target.onViewClick(clickedView0);
            }
        });
        view = Utils.findRequiredView(source, R.id.bt_jump, "method 'onViewClick'");
        btJump = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View clickedView0) {
                target.onViewClick(clickedView0);
            }
        });

    }

    public void unbind() {
        // Guards against a second unbind, which would otherwise hit the nulled button fields.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        target = null;

        // The listener is removed before the field is dropped so the button stops referencing the
        // fragment through the anonymous listener.
        callJsNoParamsButton.setOnClickListener(null);
        callJsNoParamsButton = null;
        callJsOneParamsButton.setOnClickListener(null);
        callJsOneParamsButton = null;
        callJsMoreParamsButton.setOnClickListener(null);
        callJsMoreParamsButton = null;
        jsJavaCommunicationButton.setOnClickListener(null);
        jsJavaCommunicationButton = null;
        btJump.setOnClickListener(null);
        btJump = null;

    }
}
