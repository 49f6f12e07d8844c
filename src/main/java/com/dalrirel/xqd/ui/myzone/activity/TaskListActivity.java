/*
 * Two-page task screen where a ViewPager holds TaskListFragment and WaitProcessTaskFragment, and
 * two RadioButtons stay in step with it. Checking a button moves the pager, and a page change
 * checks the matching button; each listener stops when the other side already matches, which
 * prevents an endless back-and-forth. The intent's "type" extra picks the first page shown.
 */
package com.dalrirel.xqd.ui.myzone.activity;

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
import com.dalrirel.xqd.ui.myzone.fragment.TaskListFragment;
import com.dalrirel.xqd.ui.myzone.fragment.WaitProcessTaskFragment;
import com.dalrirel.xqd.utils.Utils;

public class TaskListActivity extends BaseActivity {

    private ViewPager mViewPager;
    /**
     * The array order defines page indices 0 and 1, and these must match the integer tags on the
     * two radio buttons.
     */
    public BaseFragment[] mFgms;

    private RadioButton[] mRadioButtons;

    public static final int TYPE_TASK_LIST = 0;
    /**
     * Passed as the "type" extra to open on the second page; any other value opens the first.
     */
    public static final int TYPE_CONFIRE_TASK = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_task_list);
        setTitle("我的任务");
        setSupportBack(true);

        mViewPager = (ViewPager) findViewById(R.id.viewpager);
        mFgms = new BaseFragment[]{new TaskListFragment(), new WaitProcessTaskFragment()};

        mRadioButtons = new RadioButton[]{
                (RadioButton) findViewById(R.id.my_task),
                (RadioButton) findViewById(R.id.wait_process_task)
        };
        // The listeners are attached before the initial setChecked below, so that check also moves
        // the pager when needed.
        for (RadioButton rb : mRadioButtons) {
            rb.setOnCheckedChangeListener(mCheckChange);
        }

        mViewPager.addOnPageChangeListener(mPagerChange);
        // A limit of 3 exceeds the two pages, so both fragments stay alive while the user swipes.
        mViewPager.setOffscreenPageLimit(3);
        // 10 density-scaled units; for example, a DENSITY of 3.0 gives a 30 px gap between pages.
        mViewPager.setPageMargin((int) (10 * Config.DENSITY));
        mViewPager.setAdapter(new TaskPagerAdapter(getFragmentManager()));

        int type = getIntent().getIntExtra("type", TYPE_TASK_LIST);
        // For type 1, button 1 is checked while the pager is still on 0, so mCheckChange calls
        // setCurrentItem(1); for type 0, the pager is already on 0 and nothing moves.
        if (type == TYPE_CONFIRE_TASK) {
            mRadioButtons[1].setChecked(true);
        } else {
            mRadioButtons[0].setChecked(true);
        }
    }

    private class TaskPagerAdapter extends FragmentPagerAdapter {

        public TaskPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return mFgms[position];
        }

        @Override
        public int getCount() {
            return mFgms.length;
        }
    }

    // 按钮监听器
    private CompoundButton.OnCheckedChangeListener mCheckChange = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // The button's tag is parsed as an integer page index, so each tag must be "0" or "1"
            // to match mFgms.
            int btnPosition = Utils.toInteger(buttonView.getTag().toString());
            // Uncheck events are ignored, and so are checks for the page already shown; the latter
            // ends the loop started by onPageSelected.
            if (isChecked && btnPosition != mViewPager.getCurrentItem()) {
                mViewPager.setCurrentItem(btnPosition, true);
            }
        }
    };

    // ViewPager监听器
    private ViewPager.OnPageChangeListener mPagerChange = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Checking the button calls back into mCheckChange, which stops because the pager
            // already shows this position.
            mRadioButtons[position].setChecked(true);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

}
