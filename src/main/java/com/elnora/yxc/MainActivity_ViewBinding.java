/*
 * Wires two buttons in the activity's view tree, bt_show and bt_hide, to the activity's single
 * onViewClicked handler through Butter Knife debounced click listeners. It keeps both views so
 * unbind can detach their listeners. Bindings are set up in the constructor and must be cleared at
 * most once.
 */
package com.elnora.yxc;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class MainActivity_ViewBinding implements Unbinder {
  private MainActivity target;

  private View view2131296357;

  private View view2131296333;

  /**
   * Uses the window's decor view as the root, so both button ids must exist anywhere in the
   * activity's window.
   */
  public MainActivity_ViewBinding(MainActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public MainActivity_ViewBinding(final MainActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.bt_show, "method 'onViewClicked'");
    view2131296357 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.bt_hide, "method 'onViewClicked'");
    view2131296333 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
  }

  @Override
  public void unbind() {
    MainActivity target = this.target;
    // target is cleared right after this check, so a second unbind call throws instead of touching
    // the nulled views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

      view2131296357.setOnClickListener(null);
      view2131296357 = null;
      view2131296333.setOnClickListener(null);
      view2131296333 = null;

  }
}
