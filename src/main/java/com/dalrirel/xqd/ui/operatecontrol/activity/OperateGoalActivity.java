/*
 * Shows one year's operating goals in a grouped list whose groups are always open, and lets the
 * user pick another year from a popup list placed under a year filter added to the app bar.
 * onCreate loads the current calendar year through LayoutHappen, which drives the empty layout for
 * the first load. Later year changes go through requestWithCurrentSelectYear with a waiting
 * dialog. Both paths share mCallback, which rebuilds up to three groups from whichever lists came
 * back non-empty. mCurretnSelectYear is shared state: it is set before each request and read by
 * the callback, the title and the year list's highlight.
 */
package com.dalrirel.xqd.ui.operatecontrol.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrirel.base.config.URL;
import com.dalrirel.base.net.HTTP;
import com.dalrirel.base.net.SimpleRequest;
import com.dalrirel.base.net.callback.ObjectCallback;
import com.dalrirel.xqd.R;
import com.dalrirel.xqd.base.BaseActivity;
import com.dalrirel.xqd.base.EQTPopupWindow;
import com.dalrirel.xqd.base.SuperBaseAdapter;
import com.dalrirel.xqd.rubbish.bean.OperateGloaRequest;
import com.dalrirel.xqd.ui.operatecontrol.adapter.OperateGoalAdapter;
import com.dalrirel.xqd.ui.operatecontrol.bean.OperateGloaInfo;
import com.dalrirel.xqd.utils.dialog.LayoutHappen;
import com.dalrirel.xqd.utils.dialog.WaitingDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import okhttp3.Headers;

public class OperateGoalActivity extends BaseActivity {

    private OperateGoalAdapter mAdapter;
    private TextView mYearsFilter;
    /**
     * Year most recently requested. It is set before the request goes out, so while a request is
     * running it can differ from mShownYear, and onFailure relies on that difference.
     */
    private int mCurretnSelectYear;
    // Year whose answer (goals or the empty message) is on screen; 0 until the first answer.
    private int mShownYear;
    private HTTP mHttp = new HTTP(true);
    private LayoutHappen mLayoutHappen;
    private ExpandableListView mLv;
    /**
     * Years offered by the filter, filled once in onCreate with 2012 through 2036.
     * showYearFiterDialog assumes a year's list index is year minus 2012.
     */
    private List<Integer> mDate = new ArrayList<Integer>();
    private YearFilterAdapter mFilterAdapter;
    /**
     * Popup from the latest showYearFiterDialog call. A new one is built on every open, and it is
     * dismissed when a year is picked.
     */
    private EQTPopupWindow mDialog;

    private ObjectCallback<OperateGloaRequest> mCallback = new ObjectCallback<OperateGloaRequest>(
            OperateGloaRequest.class) {

        @Override
        public void onSuccess(Headers headers, OperateGloaRequest result, boolean isCache,
                Object... extra) {
            // Recorded before success is checked, so an answer with no goals still counts as
            // shown, and a later failure rolls the title back to that year.
            mShownYear = mCurretnSelectYear;
            if (result.success) {
                mLayoutHappen.cancelEmpty();
                // group and childs are filled in parallel: entry i of group names the list at
                // entry i of childs. For example, if company is empty, manager has 3 goals and
                // depts has 2, group becomes [高管目标, 部门目标] with two child lists.
                List<String> group = new ArrayList<String>();
                List<List<OperateGloaInfo>> childs = new ArrayList<List<OperateGloaInfo>>();
                group.clear();
                childs.clear();
                if (result.company != null && !result.company.isEmpty()) {
                    group.add("公司目标");
                    childs.add(result.company);
                }
                if (result.manager != null && !result.manager.isEmpty()) {
                    group.add("高管目标");
                    childs.add(result.manager);
                }
                if (result.depts != null && !result.depts.isEmpty()) {
                    group.add("部门目标");
                    childs.add(result.depts);
                }
                mAdapter.setDate(group, childs);
                // The adapter is set again so the list rebinds to the new data. Expanding has to
                // follow, because mGroupClick consumes group taps and the user cannot open a group
                // by hand.
                mLv.setAdapter(mAdapter);
                for (int i = 0; i < mAdapter.getGroupCount(); i++) {
                    mLv.expandGroup(i);
                }
                mLayoutHappen.cancelEmpty();
            } else {
                // An unsuccessful answer replaces the list area with the empty message; no groups
                // are rebuilt.
                mLayoutHappen.setEmpty(true, "暂无经营目标");
            }
        }

        @Override
        public void onFailure(Exception e) {
            // The first load's failure is shown by LayoutHappen with tap-to-retry. A failed year
            // change keeps the shown list, so the title goes back to the year it belongs to.
            if (mShownYear != 0 && mShownYear != mCurretnSelectYear) {
                // Example: 2024 is shown, the user picks 2020 and the request fails, so the
                // selected year and the title both go back to 2024.
                mCurretnSelectYear = mShownYear;
                updateTitle();
                Toast.makeText(mAct, "加载失败，请重试", Toast.LENGTH_SHORT).show();
            }
        }
    };
    private ExpandableListView.OnChildClickListener mChildClick = new ExpandableListView.OnChildClickListener() {

        @Override
        public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
                int childPosition, long id) {
            // The tapped goal is passed under the key "info", which OperateGoalDetailActivity
            // reads with getSerializableExtra.
            OperateGloaInfo info = mAdapter.getChild(groupPosition, childPosition);
            Intent intent = new Intent(mAct, OperateGoalDetailActivity.class);
            intent.putExtra("info", info);
            startActivity(intent);
            return false;
        }
    };
    private ExpandableListView.OnGroupClickListener mGroupClick = new ExpandableListView.OnGroupClickListener() {

        @Override
        public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
            // Returning true consumes the tap, so groups can never be collapsed.
            return true;
        }
    };
    private View.OnClickListener mClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showYearFiterDialog(v);
        }
    };

    private AdapterView.OnItemClickListener mItemClick = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The year is stored first so that requestWithCurrentSelectYear builds both the title
            // and the URL from it; the popup is dismissed afterwards.
            mCurretnSelectYear = mFilterAdapter.getItem(position);
            requestWithCurrentSelectYear();
            if (mDialog != null) {
                mDialog.dismiss();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_operate_goal);
        setSupportBack(true);
        setTitle("经营目标");
        addYearFilter();
        mAdapter = new OperateGoalAdapter(mAct);
        mLv = (ExpandableListView) findViewById(R.id.lv);
        mLv.setAdapter(mAdapter);
        mLv.setOnGroupClickListener(mGroupClick);
        mLv.setOnChildClickListener(mChildClick);
        // 添加年份
        for (int i = 2012; i < 2037; i++) { // 2012 - 2036
            mDate.add(i);
        }

        mFilterAdapter = new YearFilterAdapter(mAct);
        mFilterAdapter.addData(mDate);

        // The first load uses the device's current calendar year.
        mCurretnSelectYear = Calendar.getInstance().get(Calendar.YEAR);
        SimpleRequest request = new SimpleRequest(URL.getOperateGoalList(mCurretnSelectYear),
                mCallback, true);
        // LayoutHappen runs this first request and owns the empty layout that mCallback drives
        // through setEmpty and cancelEmpty.
        mLayoutHappen = new LayoutHappen(mHttp, request, this).run();
        // mYearsFilter only exists once addYearFilter has run earlier in onCreate.
        updateTitle();
    }

    /**
     * The title changes before any answer arrives, and onFailure reverts it if the request fails.
     * The request bypasses LayoutHappen and shows a WaitingDialog instead, so the current list
     * stays visible while loading.
     */
    private void requestWithCurrentSelectYear() {
        updateTitle();
        SimpleRequest request = new SimpleRequest(URL.getOperateGoalList(mCurretnSelectYear),
                mCallback, true);
        request.setRequestStatusListener(new WaitingDialog(mAct));
        mHttp.execute(request);
    }

    private void updateTitle() {
        mYearsFilter.setText(String.valueOf(mCurretnSelectYear));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mLayoutHappen != null) {
            mLayoutHappen.onDestory();
        }
    }

    /**
     * v is the group added by addYearFilter, and its first child is the year text. The content is
     * measured with unspecified specs so its natural width is known before it is shown.
     */
    private void showYearFiterDialog(View v) {
        ViewGroup group = (ViewGroup) v;
        View child = group.getChildAt(0);
        View content = View.inflate(mAct, R.layout.layout_operate_goal_filter_content, null);
        content.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        // Scrolls so the selected year is the third visible row: index = year − 2 − 2012, clamped
        // at 0. Example: 2025 gives 2023, which is index 11; 2013 gives 2011, which is clamped to
        // 2012 and index 0.
        int select = mCurretnSelectYear - 2;
        if (select < 2012) {
            select = 2012;
        }
        select = select - 2012;

        ListView lv = (ListView) content.findViewById(R.id.lv);
        lv.setAdapter(mFilterAdapter);
        lv.setSelection(select);
        lv.setOnItemClickListener(mItemClick);

        // Centres the popup under the year text. Example: group left 300, text left 10, text width
        // 80 and popup width 200 give 300 + 10 + 40 − 100 = 250. The top margin is the text's
        // window y plus its height, so the popup starts just below the text.
        int marginLeft = group.getLeft() + child.getLeft() + child.getWidth() / 2
                - content.getMeasuredWidth() / 2;
        int[] local = new int[2];
        child.getLocationInWindow(local);
        mDialog = new EQTPopupWindow(mAct);
        mDialog.setShowParent(findViewById(R.id.my_root));
        mDialog.setAnimation(EQTPopupWindow.AnimaStyle.up_to_down);
        mDialog.setTranslationUseScrollAnima(true);
        mDialog.setContent(content);
        mDialog.setShadeBackgroupShow(false);
        mDialog.setContentMargin(marginLeft, local[1] + child.getHeight(), 0, 0);
        mDialog.setViewPosition(EQTPopupWindow.Position.TOP, EQTPopupWindow.Position.LEFT);
        mDialog.show();
    }

    /**
     * Places the inflated filter to the right of the title in the app bar. Its first child is the
     * year text, and the whole group opens the popup.
     */
    private void addYearFilter() {
        ViewGroup group = (ViewGroup) LayoutInflater.from(mAct).inflate(
                R.layout.layout_operate_goal_filter, null, false);
        mYearsFilter = (TextView) group.getChildAt(0);
        group.setOnClickListener(mClick);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.RIGHT_OF, R.id.title);
        RelativeLayout content = (RelativeLayout) findViewById(R.id.appbar_content);
        content.addView(group, params);
    }

    /**
     * Rows read mCurretnSelectYear when they are bound, so rows bound after a year change show the
     * new highlight.
     */
    private class YearFilterAdapter extends SuperBaseAdapter<Integer> {

        public YearFilterAdapter(Activity ctx) {
            super(ctx);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewGroup view = (ViewGroup) convertView;
            if (view == null) {
                view = (ViewGroup) mInflater.inflate(R.layout.item_operate_goal_year_filter, null,
                        false);
            }

            TextView tv = (TextView) view.getChildAt(0);
            int year = (Integer) getItem(position);
            tv.setText(year + "年");
            // Both branches set the selected state because recycled rows keep the state of the
            // year they showed before.
            if (year == mCurretnSelectYear) {
                tv.setSelected(true);
            } else {
                tv.setSelected(false);
            }

            // The row's second child is hidden only on the last row and shown on all others, reset
            // each time for the same recycling reason.
            if (position == getCount() - 1) {
                view.getChildAt(1).setVisibility(View.GONE);
            } else {
                view.getChildAt(1).setVisibility(View.VISIBLE);
            }
            return view;
        }
    }
}
