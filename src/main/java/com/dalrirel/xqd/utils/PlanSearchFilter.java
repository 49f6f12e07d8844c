/*
 * Shows a drop-down filter with three mutually exclusive panels: department and member lists, a
 * year/month/day wheel picker, and a plan-cycle choice. A choice in any panel becomes one callback
 * carrying all six filter values. The fields mDept, mUser, mYear, mMonth, mDay and mCycle hold the
 * current filter and are shared by every panel, so a choice in one panel is reported together with
 * the values last set in the others. Header clicks and the three show methods switch panels
 * through mCurrentSelect, and each show method drops the window below the view passed to
 * setShowBelow. Each final choice calls notifyFilter and then dismisses.
 */
package com.dalrirel.xqd.utils;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrirel.base.bean.Dept;
import com.dalrirel.base.core.DeptManager;
import com.dalrirel.base.core.User;
import com.dalrirel.xqd.R;
import com.dalrirel.xqd.base.EQTPopupWindow;
import com.dalrirel.xqd.utils.adapter.DeptAdapter;
import com.dalrirel.xqd.utils.adapter.NameAdapter;
import com.dalrirel.xqd.utils.dialog.YMDCombination;
import com.dalrirel.xqd.widget.SelectableGroup;
import com.dalrirel.xqd.widget.WheelView;

import java.util.List;

public class PlanSearchFilter extends EQTPopupWindow {

    /**
     * Display labels for the cycle panel; CYCLE_VALUE holds the code for the same index, which
     * initCyclePanel stores as each item's tag and mItemSelect parses back into mCycle.
     */
    public String[] CYCLE = new String[]{"全部", "周计划", "月计划", "季计划", "半年计划"
    };
    public String[] CYCLE_VALUE = new String[]{"-1", "0", "1", "2", "3"};
    private Activity mAct;
    private ViewGroup mNamePanel, mTimePanel, mCyclePanel;
    private View mAnimaContent;
    private View mShowBelow;

    /**
     * The filter starts on the signed-in user's department with mUser 0; mYear, mMonth and mDay
     * stay 0 until the date panel's confirm button is pressed.
     */
    private int mDept = User.getInstance().deptId;
    /**
     * mDeptIndex and mUserIndex remember the list positions of the last committed name choice, so
     * the member check can be restored when the user browses back to that department.
     */
    private int mDeptIndex;
    private int mUserIndex;
    private ListView mDeptLv;
    private ListView mNameLv;
    private int mUser;
    private int mYear;
    private int mCycle;
    private int mMonth;
    private int mDay;
    private DeptAdapter mDeptAdapter;
    private NameAdapter mUserAdapter;
    private YMDCombination mCombination;
    private FilterResultListener mListener;
    /**
     * Id of the header tab whose panel is showing; a second click on the same tab closes the
     * window instead of switching.
     */
    private int mCurrentSelect;
    private View.OnClickListener mClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == mCurrentSelect) {
                dismiss();
                return;
            } else {
                mCurrentSelect = v.getId();
            }
            switch (mCurrentSelect) {
                case R.id.name:
                    mNamePanel.setVisibility(View.VISIBLE);
                    mTimePanel.setVisibility(View.GONE);
                    mCyclePanel.setVisibility(View.GONE);
                    break;
                case R.id.data:
                    mNamePanel.setVisibility(View.GONE);
                    mTimePanel.setVisibility(View.VISIBLE);
                    mCyclePanel.setVisibility(View.GONE);
                    break;
                case R.id.cycle:
                    mNamePanel.setVisibility(View.GONE);
                    mTimePanel.setVisibility(View.GONE);
                    mCyclePanel.setVisibility(View.VISIBLE);
                    break;
                // The wheels are read only here, so turning them without confirming changes
                // nothing in the filter.
                case R.id.check_time:
                    mYear = mCombination.getYear();
                    mMonth = mCombination.getMonth();
                    mDay = mCombination.getDay();
                    notifyFilter();
                    dismiss();
                    break;
            }
        }
    };
    private SelectableGroup.OnItemSelectListener mItemSelect = new SelectableGroup.OnItemSelectListener() {

        @Override
        public void onSelect(View view, boolean isSelect) {
            // Only a selection, not a deselection, updates mCycle and closes the window.
            if (isSelect) {
                mCycle = Utils.toInteger(view.getTag().toString());
                notifyFilter();
                dismiss();
            }
        }

        @Override
        public void onSelectClick(View view) {

        }
    };
    private AdapterView.OnItemClickListener mListItemClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Clicking a department only swaps the member list; the filter changes only when a
            // member row is clicked.
            if (parent.getId() == R.id.section) {
                Dept dept = mDeptAdapter.getItem(position);
                mUserAdapter.setData(dept.mMember);
                // Back on the department of the committed choice, its member row is re-checked; on
                // any other department the old check is cleared because that position belongs to a
                // different member list.
                if (mDeptIndex == position) {
                    mNameLv.setItemChecked(mUserIndex, true);
                } else {
                    int index = mNameLv.getCheckedItemPosition();
                    if (index != AdapterView.INVALID_POSITION) {
                        mNameLv.setItemChecked(index, false);
                    }
                }
            } else {
                mUserIndex = position;
                // The department comes from the department list's current check, which is the one
                // whose members are shown.
                mDeptIndex = mDeptLv.getCheckedItemPosition();
                // Row 0 of the member list stands for the whole department: clicking row 0 sends
                // dept = that deptId and user = 0, while clicking row 3 sends dept = 0 and that
                // member's id.
                if (mUserIndex == 0) {
                    mDept = mDeptAdapter.getItem(mDeptIndex).deptId;
                    mUser = 0;
                } else {
                    mDept = 0;
                    mUser = mUserAdapter.getItem(position).id;
                }
                notifyFilter();
                dismiss();
            }
        }
    };

    public PlanSearchFilter(Activity act) {
        super(act);
        mAct = act;
        setAnimation(AnimaStyle.up_to_down);
        setViewPosition(Position.TOP);

        ViewGroup view = (ViewGroup) View.inflate(mAct, R.layout.layout_plan_search_content, null);
        mNamePanel = (ViewGroup) view.findViewById(R.id.section_name_panel);
        mTimePanel = (ViewGroup) view.findViewById(R.id.time_panel);
        mCyclePanel = (ViewGroup) view.findViewById(R.id.cycle_panel);
        mAnimaContent = view.findViewById(R.id.content);
        View header = view.findViewById(R.id.header);
        header.findViewById(R.id.name).setOnClickListener(mClick);
        header.findViewById(R.id.data).setOnClickListener(mClick);
        header.findViewById(R.id.cycle).setOnClickListener(mClick);

        initSectionAndNamePanel(act);
        initDatePanel();
        initCyclePanel();

        DisplayMetrics dm = act.getResources().getDisplayMetrics();
        // Panel height is two thirds of the screen, e.g. a 1920 px tall screen gives 1280 px.
        view.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, dm.heightPixels * 2 / 3));
        setContent(view);
        setSupportStatusBarShadeAnima(false);
    }

    public void setOnFilterResultListener(FilterResultListener listener) {
        mListener = listener;
    }

    public void setShowBelow(View view) {
        mShowBelow = view;
    }

    @Override
    protected View getAnimaTarget() {
        return mAnimaContent;
    }

    /**
     * Each show method sets mCurrentSelect itself, so clicking the matching header right after
     * opening closes the window.
     */
    public void showSectionAndNamePanel() {
        mCurrentSelect = R.id.name;
        mNamePanel.setVisibility(View.VISIBLE);
        mTimePanel.setVisibility(View.GONE);
        mCyclePanel.setVisibility(View.GONE);
        showAsDropDown(mShowBelow);
    }

    public void showDataPanel() {
        mCurrentSelect = R.id.data;
        mNamePanel.setVisibility(View.GONE);
        mTimePanel.setVisibility(View.VISIBLE);
        mCyclePanel.setVisibility(View.GONE);
        showAsDropDown(mShowBelow);
    }

    public void showCyclePanel() {
        mCurrentSelect = R.id.cycle;
        mNamePanel.setVisibility(View.GONE);
        mTimePanel.setVisibility(View.GONE);
        mCyclePanel.setVisibility(View.VISIBLE);
        showAsDropDown(mShowBelow);
    }

    private void initSectionAndNamePanel(Activity act) {
        mDeptLv = (ListView) mNamePanel.findViewById(R.id.section);
        mNameLv = (ListView) mNamePanel.findViewById(R.id.name);

        List<Dept> list = DeptManager.getInstance().loadAllDept();
        User user = User.getInstance();
        // Counts the departments before the user's own; the extra increment after the loop makes
        // mDeptIndex that list position plus one, e.g. third in the list (index 2) gives 3. If the
        // department is absent it ends at list size plus one.
        for (Dept dept : list) {
            if (dept.deptId == user.deptId) {
                break;
            }
            mDeptIndex++;
        }

        mDeptIndex++;
        DeptAdapter deptAdapter = new DeptAdapter(act);
        deptAdapter.setData(list);
        mDeptLv.setAdapter(deptAdapter);
        mDeptLv.setItemChecked(mDeptIndex, true);
        mDeptAdapter = deptAdapter;

        NameAdapter nameAdapter = new NameAdapter(act);
        nameAdapter.setData(deptAdapter.getItem(mDeptIndex).mMember);
        mNameLv.setAdapter(nameAdapter);
        // The member list starts with row 0 checked, matching the initial whole-department filter.
        mNameLv.setItemChecked(0, true);
        mUserAdapter = nameAdapter;

        mDeptLv.setOnItemClickListener(mListItemClick);
        mNameLv.setOnItemClickListener(mListItemClick);
    }

    private void initDatePanel() {
        WheelView year = (WheelView) mTimePanel.findViewById(R.id.year);
        WheelView month = (WheelView) mTimePanel.findViewById(R.id.month);
        WheelView day = (WheelView) mTimePanel.findViewById(R.id.day);

        year.setCenterTxtScale(1);
        month.setCenterTxtScale(1);
        day.setCenterTxtScale(1);
        year.setUnit("年");
        month.setUnit("月");
        day.setUnit("日");
        year.setSupportLoop(true);
        month.setSupportLoop(true);
        day.setSupportLoop(true);
        mCombination = new YMDCombination(year, month, day, true);
        mTimePanel.findViewById(R.id.check_time).setOnClickListener(mClick);
    }

    private void initCyclePanel() {
        // Children are matched to CYCLE and CYCLE_VALUE by index, so the panel may hold at most
        // five items, each a ViewGroup with a TextView first; the first item is preselected,
        // giving mCycle -1.
        int count = mCyclePanel.getChildCount();
        SelectableGroup group = (SelectableGroup) mCyclePanel;
        for (int i = 0; i < count; i++) {
            ViewGroup view = (ViewGroup) mCyclePanel.getChildAt(i);
            TextView tv = (TextView) view.getChildAt(0);
            tv.setText(CYCLE[i]);
            view.setTag(CYCLE_VALUE[i]);
            if (i == 0) {
                group.setSelect(view, true);
                mCycle = Utils.toInteger(CYCLE_VALUE[i]);
            }
            // The last item has its second child made invisible.
            if (i == count - 1) {
                view.getChildAt(1).setVisibility(View.INVISIBLE);
            }
        }
        group.setOnItemSelectListener(mItemSelect);
    }

    /**
     * mListener must be set through setOnFilterResultListener before any choice is made, since it
     * is called without a null check.
     */
    private void notifyFilter() {
        mListener.onFilterResult(mDept, mUser, mYear, mMonth, mDay, mCycle);
    }

    public interface FilterResultListener {
        void onFilterResult(int dept, int user, int year, int month, int day, int cycle);
    }
}
