/*
 * Binds the activity's zoomable image view into its imageView field and routes clicks on two save
 * controls to onViewClicked through debouncing listeners. Either constructor must run after the
 * layout holding all three ids is in place. unbind clears the field and both listeners, and may
 * run only once.
 */
package com.elnora.yxc.web;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.elnora.yxc.R;
import com.elnora.yxc.widget.ZoomImageView;

public class ImageDisplayActivity_ViewBinding implements Unbinder {
    private ImageDisplayActivity target;
    private View tvSave;
    private View ivSave;

    /**
     * Uses the window's decor view as the root, so the content view must already be set or the
     * lookups throw.
     */
    public ImageDisplayActivity_ViewBinding(ImageDisplayActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public ImageDisplayActivity_ViewBinding(ImageDisplayActivity target, View source) {
        this.target = target;

        View view;
        // findRequiredViewAsType also casts the found view to ZoomImageView, failing if the view
        // has another type.
        target.imageView = Utils.findRequiredViewAsType(source, R.id.iv_zoom, "field 'imageView'", ZoomImageView.class);
        // The text and the icon save controls share one handler.
        view = Utils.findRequiredView(source, R.id.tv_save, "method 'onViewClicked'");
        tvSave = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View clickedView0) {
                target.onViewClicked(clickedView0);
            }
        });
        view = Utils.findRequiredView(source, R.id.iv_save, "method 'onViewClicked'");
        ivSave = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View clickedView0) {
                target.onViewClicked(clickedView0);
            }
        });

    }

    public void unbind() {
        // A local copy keeps the old target reachable so its field can still be cleared after
        // this.target is nulled.
        ImageDisplayActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Drops the activity's reference to the image view so it cannot be used after unbinding.
        target.imageView = null;
        tvSave.setOnClickListener(null);
        tvSave = null;
        ivSave.setOnClickListener(null);
        ivSave = null;

    }
}
