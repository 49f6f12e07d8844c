/*
 * Shows three workflow lists as pages of a ViewPager, with three radio buttons in the app bar
 * acting as their tabs, placed where the title was. Swiping a page checks the matching button, and
 * checking a button scrolls the pager to the page whose index is stored in that button's tag.
 * initTitleView must run before the buttons get listeners and before mRadioButtons is filled,
 * because it is what assigns the three buttons. The check listener only moves the pager when the
 * index differs from the current page, so a page change does not bounce back into another scroll.
 */
package com.dalrirel.xqd.ui.bmp.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrirel.base.config.Config;
import com.dalrirel.xqd.R;
import com.dalrirel.xqd.base.BaseActivity;
import com.dalrirel.xqd.base.BaseFragment;
import com.dalrirel.xqd.ui.bmp.WorkflowComplereFgm;
import com.dalrirel.xqd.ui.bmp.WorkflowDoingFgm;
import com.dalrirel.xqd.ui.bmp.WorkflowDraftFgm;
import com.dalrirel.xqd.ui.bmp.adapter.SimpleFragmentPagerAdapter;
import com.dalrirel.xqd.utils.Utils;

public class MyInitiatorWorkflowActivity extends BaseActivity {

    private ViewPager mViewPager;
    private SimpleFragmentPagerAdapter mPagerAdapter;

    private RadioButton mDoing;
    private RadioButton mComplete;
    private RadioButton mDraft;

    /**
     * Indexed by page position; replaced at the end of onCreate with the buttons in page order
     * (doing, complete, draft), matching the fragment order given to the adapter.
     */
    private RadioButton[] mRadioButtons = new RadioButton[3];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_initiator);
        setSupportBack(true);
        initTitleView();

        mPagerAdapter = new SimpleFragmentPagerAdapter(getFragmentManager());
        mPagerAdapter.setFragments(new BaseFragment[]{new WorkflowDoingFgm()
                , new WorkflowComplereFgm()
                , new WorkflowDraftFgm()});
        mViewPager = (ViewPager) findViewById(R.id.viewpager);
        mViewPager.setAdapter(mPagerAdapter);
        // A limit of 2 around any page covers all three pages, so every fragment stays attached
        // while the user swipes.
        mViewPager.setOffscreenPageLimit(2);
        mViewPager.addOnPageChangeListener(mPagerChange);
        // The 10-unit gap is scaled by Config.DENSITY before being cast to whole pixels.
        mViewPager.setPageMargin((int) (Config.DENSITY * 10));

        mDoing.setOnCheckedChangeListener(mCheckChange);
        mComplete.setOnCheckedChangeListener(mCheckChange);
        mDraft.setOnCheckedChangeListener(mCheckChange);

        mRadioButtons = new RadioButton[]{mDoing, mComplete, mDraft};
    }

    private void initTitleView() {
        final RelativeLayout appbarContent = (RelativeLayout) findViewById(R.id.appbar_content);
        final TextView title = (TextView) appbarContent.findViewById(R.id.title);
        // The header reuses the title's layout params, so it takes the title's place in the app
        // bar once the title is removed.
        final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) title.getLayoutParams();
        final View view = LayoutInflater.from(this).inflate(R.layout.layout_initiiator_header, null, false);
        view.setLayoutParams(params);
        mDoing = (RadioButton) view.findViewById(R.id.doing);
        mComplete = (RadioButton) view.findViewById(R.id.complete);
        mDraft = (RadioButton) view.findViewById(R.id.draft);
        appbarContent.removeView(title);
        appbarContent.addView(view);
        // This runs before onCreate attaches mCheckChange, so checking the first button does not
        // move the pager; it already starts on page 0.
        mDoing.setChecked(true);
    }

    private ViewPager.OnPageChangeListener mPagerChange = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Checking the button fires mCheckChange, but its index now equals the current item,
            // so no second scroll happens.
            mRadioButtons[position].setChecked(true);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    private CompoundButton.OnCheckedChangeListener mCheckChange = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // The tag is parsed as the target page index, so each button's tag must hold its
            // position (0, 1 or 2).
            int btnPosition = Utils.toInteger(buttonView.getTag().toString());
            // Unchecking is ignored, and so is a check that matches the current page. Example:
            // swiping to page 2 checks mDraft, whose tag gives 2, which equals getCurrentItem(),
            // so nothing more happens.
            if (isChecked && btnPosition != mViewPager.getCurrentItem()) {
                mViewPager.setCurrentItem(btnPosition, true);
            }
        }
    };


}
