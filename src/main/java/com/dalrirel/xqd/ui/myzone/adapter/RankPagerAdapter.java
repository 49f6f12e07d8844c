/*
 * Pages among four ranking fragments in a fixed order: performance, then CX, SX and XT. All four
 * are created once with the adapter. getItem returns the same instance on each call for a given
 * position, and the page count is always four.
 */
package com.dalrirel.xqd.ui.myzone.adapter;

import android.app.Fragment;
import android.app.FragmentManager;
import android.support.v13.app.FragmentPagerAdapter;

import com.dalrirel.xqd.base.BaseFragment;
import com.dalrirel.xqd.fragment.CxFragment;
import com.dalrirel.xqd.fragment.SxFragment;
import com.dalrirel.xqd.fragment.XtFragment;
import com.dalrirel.xqd.ui.myzone.fragment.PerformanceFragment;

public class RankPagerAdapter extends FragmentPagerAdapter {
    private BaseFragment[] mFgms = {new PerformanceFragment(),
            new CxFragment(), new SxFragment(), new XtFragment()};

    public RankPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // The position must be from 0 to 3. Any other value throws ArrayIndexOutOfBoundsException.
        return mFgms[position];
    }

    @Override
    public int getCount() {
        return mFgms.length;
    }
}
