/*
 * Serves a fixed array of fragments to a ViewPager by position. setFragments replaces the array,
 * treats null as empty, and tells the pager to refresh.
 */
package com.dalrirel.xqd.ui.bmp.adapter;

import android.app.Fragment;
import android.app.FragmentManager;
import android.support.v13.app.FragmentPagerAdapter;

import com.dalrirel.xqd.base.BaseFragment;

public class SimpleFragmentPagerAdapter extends FragmentPagerAdapter {
    /**
     * Starts empty, so getCount is 0 until setFragments is called.
     */
    private BaseFragment[] mFgms = new BaseFragment[0];

    public SimpleFragmentPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public void setFragments(BaseFragment[] fgms) {
        if (fgms != null) {
            mFgms = fgms;
        } else {
            mFgms = new BaseFragment[0];
        }
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        // The position must be below getCount(); the pager only asks for those positions.
        return mFgms[position];
    }

    @Override
    public int getCount() {
        return mFgms.length;
    }
}
