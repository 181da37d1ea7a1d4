/*
 * Base for pages. It inflates the subclass layout without attaching it, binds views against that
 * root, and calls init before returning the view, so init already sees bound fields. onDestroyView
 * releases the bindings after the superclass call.
 */
package com.elnora.yxc;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.Unbinder;

/**
 * Base of the app's pages: inflates getLayoutId(), binds its views with ButterKnife, then calls
 * init.
 */
public abstract class AppFragment extends Fragment {
    private Unbinder mUnbinder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the FragmentManager adds the returned view to the
        // container itself.
        View view = inflater.inflate(getLayoutId(), container, false);
        mUnbinder = ButterKnife.bind(this, view);
        init();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mUnbinder.unbind();
    }

    protected abstract int getLayoutId();

    protected abstract void init();
}
