package com.elnora.yxc.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.elnora.yxc.AppFragment;

/**
 * One page for each slot of the array; the factory makes a page's fragment the first time it is
 * asked for, and the array keeps it.
 */
public class MainFragmentPagerAdapter extends FragmentPagerAdapter {
    private final AppFragment[] mFragments;
    private final FragmentFactory mFactory;

    public MainFragmentPagerAdapter(FragmentManager fm, AppFragment[] fragments, FragmentFactory factory) {
        super(fm);
        mFragments = fragments;
        mFactory = factory;
    }

    @Override
    public Fragment getItem(int position) {
        if (mFragments[position] == null) {
            mFragments[position] = mFactory.newFragment(position);
        }
        return mFragments[position];
    }

    @Override
    public int getCount() {
        return mFragments.length;
    }

    public interface FragmentFactory {
        AppFragment newFragment(int position);
    }
}
