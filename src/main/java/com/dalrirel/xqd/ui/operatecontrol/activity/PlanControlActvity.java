/*
 * Hosts four fragments in a ViewPager kept in step with four radio buttons: checking a button
 * moves the pager, and selecting a page checks its button. The intent's "type" extra picks the
 * opening button, with TYPE_SP opening on page 0 and TYPE_PJ on page 2. setPlanStatusChange is
 * public so other code can flag a change, and finish then asks DataRefreshUtils to refresh.
 */
package com.dalrirel.xqd.ui.operatecontrol.activity;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.support.v13.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import com.dalrirel.base.config.Config;
import com.dalrirel.xqd.R;
import com.dalrirel.xqd.base.BaseActivity;
import com.dalrirel.xqd.base.BaseFragment;
import com.dalrirel.xqd.base.core.DataRefreshUtils;
import com.dalrirel.xqd.ui.operatecontrol.fragment.AlreadlyPJFragment;
import com.dalrirel.xqd.ui.operatecontrol.fragment.AlreadlySPFragment;
import com.dalrirel.xqd.ui.operatecontrol.fragment.WaitPJFragment;
import com.dalrirel.xqd.ui.operatecontrol.fragment.WaitSpFragment;
import com.dalrirel.xqd.utils.Utils;

public class PlanControlActvity extends BaseActivity {
    private ViewPager mViewPager;
    /**
     * Array index equals both the page position and the index into mRadioButtons, so the two
     * arrays must stay in the same order.
     */
    public BaseFragment[] mFgms;
    public static final int TYPE_SP = 0;
    public static final int TYPE_PJ = 1;
    private RadioButton[] mRadioButtons;
    private CompoundButton.OnCheckedChangeListener mCheckChange = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Each button's tag holds its page index as text. Unchecked events are ignored, and
            // the comparison skips moving to the page already shown, so the button and pager
            // listeners do not keep triggering each other.
            int btnPosition = Utils.toInteger(buttonView.getTag().toString());
            if (isChecked && btnPosition != mViewPager.getCurrentItem()) {
                mViewPager.setCurrentItem(btnPosition, true);
            }
        }
    };
    private ViewPager.OnPageChangeListener mPagerChange = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // The page position indexes mRadioButtons directly.
            mRadioButtons[position].setChecked(true);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_plan_control);
        setSupportBack(true);
        setTitle("计划管控");
        mViewPager = (ViewPager) findViewById(R.id.viewpager);
        mFgms = new BaseFragment[4];
        mFgms[0] = new WaitSpFragment();
        mFgms[1] = new AlreadlySPFragment();
        mFgms[2] = new WaitPJFragment();
        mFgms[3] = new AlreadlyPJFragment();
        mRadioButtons = new RadioButton[]{(RadioButton) findViewById(R.id.wait_sp), (RadioButton) findViewById(R.id.alreadly_sp),
                (RadioButton) findViewById(R.id.wait_pj), (RadioButton) findViewById(R.id.alreadly_pj)};
        for (RadioButton rb : mRadioButtons) {
            rb.setOnCheckedChangeListener(mCheckChange);
        }
        mViewPager.addOnPageChangeListener(mPagerChange);
        // With four pages, a limit of 3 keeps every fragment alive.
        mViewPager.setOffscreenPageLimit(3);
        mViewPager.setPageMargin((int) (Config.DENSITY * 10));
        mViewPager.setAdapter(new PlanPagerAdapter(getFragmentManager()));
        // The default of 0 equals TYPE_SP. Any other value checks no button and leaves the pager
        // on page 0. setChecked comes last because the listeners must already be attached for the
        // check to move the pager.
        int type = getIntent().getIntExtra("type", 0);
        if (type == TYPE_SP) {
            mRadioButtons[0].setChecked(true);
        } else if (type == TYPE_PJ) {
            mRadioButtons[2].setChecked(true);
        }
    }

    /**
     * Set to true by setPlanStatusChange and never reset.
     */
    private boolean hasDateChange;

    public void setPlanStatusChange() {
        hasDateChange = true;
    }

    @Override
    public void finish() {
        // The refresh runs only if something was flagged while this screen was open.
        if (hasDateChange) {
            DataRefreshUtils.refreshMyZoneDateIfNeed();
        }
        super.finish();
    }

    private class PlanPagerAdapter extends FragmentPagerAdapter {
        public PlanPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the same instances each time; FragmentPagerAdapter asks for an item only
            // when that position has no fragment yet.
            return mFgms[position];
        }

        @Override
        public int getCount() {
            return mFgms.length;
        }
    }
}
