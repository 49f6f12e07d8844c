package com.dalrirel.xqd.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.dalrirel.base.config.Config;

/**
 * A row of tabs for a ViewPager whose adapter implements TabInterface. The indicator follows the
 * page scroll, a tapped tab opens its page, and the tab of the current page is selected.
 */
public class TabScrollView extends HorizontalScrollView {
    public enum TabState {
        TOP, BOTTOM
    }

    public interface TabInterface {
        View getTabView();

        View getTabItem(int position);
    }

    private FrameLayout mContent;
    private LinearLayout mItems;
    private View mIndicator;
    private ViewPager mPager;
    private TabState mTabState = TabState.BOTTOM;
    private boolean mItemWidthMode;
    private boolean mTabZIndexAbove;

    private ViewPager.OnPageChangeListener mPageChange = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            moveIndicator(position, positionOffset);
        }

        @Override
        public void onPageSelected(int position) {
            select(position);
        }
    };

    public TabScrollView(Context context) {
        super(context);
        init();
    }

    public TabScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TabScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setHorizontalScrollBarEnabled(false);
        mContent = new FrameLayout(getContext());
        mItems = new LinearLayout(getContext());
        mItems.setOrientation(LinearLayout.HORIZONTAL);
        mContent.addView(mItems, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        addView(mContent, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setTabState(TabState state) {
        mTabState = state;
    }

    /**
     * true: the tabs share the view's width equally; false: each tab is as wide as its content.
     */
    public void setItemWidthMode(boolean equalWidth) {
        mItemWidthMode = equalWidth;
        setFillViewport(equalWidth);
    }

    /**
     * true draws the indicator above the tabs, false below them.
     */
    public void setTabZIndexAbove(boolean above) {
        mTabZIndexAbove = above;
    }

    public void setViewPager(ViewPager pager) {
        if (mPager != null) {
            mPager.removeOnPageChangeListener(mPageChange);
        }
        mPager = pager;
        TabInterface tabs = (TabInterface) pager.getAdapter();
        int count = pager.getAdapter().getCount();
        mItems.removeAllViews();
        if (mIndicator != null) {
            mContent.removeView(mIndicator);
        }
        for (int i = 0; i < count; i++) {
            final int position = i;
            View item = tabs.getTabItem(i);
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPager.setCurrentItem(position);
                }
            });
            LinearLayout.LayoutParams lp = mItemWidthMode
                    ? new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1)
                    : new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mItems.addView(item, lp);
        }
        mIndicator = tabs.getTabView();
        FrameLayout.LayoutParams ilp = new FrameLayout.LayoutParams(0, (int) (2 * Config.DENSITY),
                mTabState == TabState.TOP ? Gravity.TOP : Gravity.BOTTOM);
        mContent.addView(mIndicator, mTabZIndexAbove ? -1 : 0, ilp);
        pager.addOnPageChangeListener(mPageChange);
        select(pager.getCurrentItem());
        requestLayout();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (mPager != null) {
            moveIndicator(mPager.getCurrentItem(), 0);
        }
    }

    private void select(int position) {
        for (int i = 0; i < mItems.getChildCount(); i++) {
            mItems.getChildAt(i).setSelected(i == position);
        }
    }

    /**
     * Places the indicator under the tab at position, offset of the way to the next one, and
     * scrolls so that it stays in sight.
     */
    private void moveIndicator(int position, float offset) {
        View cur = mItems.getChildAt(position);
        if (cur == null || mIndicator == null) {
            return;
        }
        View next = mItems.getChildAt(position + 1);
        float left = cur.getLeft();
        float width = cur.getWidth();
        if (next != null) {
            left += (next.getLeft() - cur.getLeft()) * offset;
            width += (next.getWidth() - cur.getWidth()) * offset;
        }
        // Placed by its frame: its layout params keep width 0, so it takes no part in measuring the
        // tabs and moving it asks for no new layout.
        mIndicator.layout((int) left, mIndicator.getTop(), (int) (left + width), mIndicator.getBottom());
        scrollTo((int) (left - (getWidth() - width) / 2), 0);
    }
}
