/*
 * Shows the current user's plans in a paged list, with a header offering plan search and plan
 * creation and a title-bar selector that filters by plan cycle. Pages come from getRequest, which
 * builds the URL from the page number and mCurrentFilter, and land in mRequestCallback, which
 * fills or extends the adapter and toggles the empty state. The filter popup and the create-type
 * popup are rebuilt on each open, and both route their clicks back through the one shared mClick
 * listener. Creating a plan or any other child activity returning RESULT_OK reloads page 1, as
 * does abandoning a plan or changing the filter.
 */
package com.dalrirel.xqd.ui.myzone.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrirel.base.config.AppHelper;
import com.dalrirel.base.config.URL;
import com.dalrirel.base.core.User;
import com.dalrirel.base.net.HTTP;
import com.dalrirel.base.net.SimpleRequest;
import com.dalrirel.base.net.callback.ObjectCallback;
import com.dalrirel.base.net.callback.PagingListCallback;
import com.dalrirel.base.utils.UnitUtils;
import com.dalrirel.xqd.R;
import com.dalrirel.xqd.base.BaseActivity;
import com.dalrirel.xqd.base.EQTPopupWindow;
import com.dalrirel.xqd.rubbish.bean.Status;
import com.dalrirel.xqd.ui.myzone.adapter.PlanListAdapter;
import com.dalrirel.xqd.ui.myzone.bean.Plan;
import com.dalrirel.xqd.utils.Utils;
import com.dalrirel.xqd.utils.dialog.DialogUtils;
import com.dalrirel.xqd.utils.dialog.WaitingDialog;
import com.dalrirel.xqd.widget.AvgGridlayout;

import java.util.List;

import okhttp3.Headers;

/**
 * List screen for plans; the two request codes identify the child activities started for a result,
 * though onActivityResult reloads on any code that returns RESULT_OK.
 */
public class PlanListActivity extends BaseActivity {
    public static final int CODE_EDIT_DRAFT = 10010;
    public static final int CODE_CREATE_PLAN = 10086;

    private PlanListAdapter mAdapter;
    private ListView mLv;
    private EQTPopupWindow mDialog;
    private TextView mPlanCycle;
    private EQTPopupWindow mCycleFilterDialog;
    /**
     * Selector labels indexed by mCurrentFilter + 1, so the default filter of -1 shows entry 0 and
     * filter 0 shows entry 1.
     */
    private String[] PLAN_CYCLE = new String[]{"全部", "周", "月", "季", "半年"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_my_plan);
        setSupportBack(true);
        setTitle(R.string.my_plan);


        addCycleFilter();

        mAdapter = new PlanListAdapter(mAct);
        mAdapter.setPlanAbandonListener(planAbandonListener);
        mLv = (ListView) findViewById(R.id.lv);
        // Header and footer are added before setAdapter, which older ListView versions require;
        // passing false makes them unselectable, so item clicks only fire for plan rows.
        mLv.addHeaderView(createAndIniHeader(), null, false);
        mLv.addFooterView(createAndInitFooterView(), null, false);
        mLv.setAdapter(mAdapter);
        mLv.setOnItemClickListener(mItemClick);

        setUseRefreshDelegate();
        // Loads the first page once the views and adapter exist, because the callback writes
        // straight into mAdapter.
        requestWithLayoutHappen(1);
    }

    private PlanListAdapter.OnPlanAbandonListener planAbandonListener = new PlanListAdapter.OnPlanAbandonListener() {
        @Override
        public void abandon(final int id) {
            // The adapter reports the plan id; the server call runs only from the dialog's confirm
            // result, so dismissing the dialog leaves the plan untouched.
            DialogUtils.showSimpleCheckDialog(mAct, DialogUtils.ColorStyle.ORIGIN,
                    "废弃计划", "废弃计划后，本期计划将不可恢复且不可重新创建！是否确认废弃？",
                    null, new DialogUtils.DialogResult() {
                        @Override
                        public void onDialogResult(Object o) {
                            abandonPlan(id);
                        }
                    });
        }
    };

    private PagingListCallback<Plan> mRequestCallback = new PagingListCallback<Plan>(Plan.class) {
        @Override
        public void onSuccess(Headers headers, List<Plan> result, boolean isCache, Object... extra) {
            // extra[0] carries the page number the request was made for; page 1 replaces the list
            // so that a refresh or a filter change drops stale rows, and later pages append.
            int currPage = (int) extra[0];
            if (currPage == 1) {
                mAdapter.setData(result);
            } else {
                mAdapter.addData(result);
            }

            // Emptiness is checked after merging, so an empty later page does not hide rows that
            // are already shown.
            if (mAdapter.isEmpty()) mLayoutHappen.setEmpty(true, "暂无计划");
            else mLayoutHappen.cancelEmpty();
        }

        @Override
        public void onFailure(Exception e) {
        }
    };

    @Override
    public PagingListCallback getRequestCallback() {
        return mRequestCallback;
    }

    @Override
    public SimpleRequest getRequest(int page) {
        // Only page 1 may be served from cache, so a cached first screen can show at once while
        // later pages always come from the network.
        return new SimpleRequest(URL.getMyPlanUrl(page, mCurrentFilter), mRequestCallback)
                .setUseCache(page == 1);
    }

    /**
     * Cycle filter value sent to the server; -1 is the initial value, shown under PLAN_CYCLE[0].
     */
    private int mCurrentFilter = -1;

    private void addCycleFilter() {
        ViewGroup inflate = (ViewGroup) LayoutInflater.from(mAct).inflate(R.layout.layout_plan_cycle_select, null, false);
        // The first child of the inflated selector is the label that mClick rewrites when a filter
        // is chosen; a click anywhere on the group reaches mClick.
        mPlanCycle = (TextView) inflate.getChildAt(0);
        inflate.setOnClickListener(mClick);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.RIGHT_OF, R.id.title);
        RelativeLayout content = (RelativeLayout) findViewById(R.id.appbar_content);
        content.addView(inflate, params);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any child that finishes with RESULT_OK triggers a page-1 reload, and the OK is passed on
        // so this screen's own caller can refresh too.
        if (resultCode == Activity.RESULT_OK) {
            doRequest(1);
            setResult(Activity.RESULT_OK);
        }
    }

    private View createAndIniHeader() {
        View header = View.inflate(mAct, R.layout.header_plan_act, null);
        header.findViewById(R.id.query_plan).setOnClickListener(mClick);
        header.findViewById(R.id.create_plan).setOnClickListener(mClick);
        return header;
    }

    private void showPlanCycleFiterDialog(View tv) {
        ViewGroup parent = (ViewGroup) tv;
        View child = parent.getChildAt(0);
        View content = createAndInitPlanCycleFilter();
        // Measuring unconstrained gives the popup's natural width before it is attached, which the
        // centring below needs.
        content.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // Centres the popup under the label: with parent left 100, child left 10, child width 60
        // and content width 120, left = 100 + 10 + 30 - 60 = 80.
        int left = parent.getLeft() + child.getLeft() + child.getWidth() / 2 - content.getMeasuredWidth() / 2;
        int[] location = new int[2];
        child.getLocationInWindow(location);

        mCycleFilterDialog = new EQTPopupWindow(mAct);
        mCycleFilterDialog.setShowParent(findViewById(R.id.my_root));
        mCycleFilterDialog.setAnimation(EQTPopupWindow.AnimaStyle.up_to_down);
        mCycleFilterDialog.setTranslationUseScrollAnima(true);
        mCycleFilterDialog.setContent(content);
        mCycleFilterDialog.setShadeBackgroupShow(false);
        // The top margin puts the popup just below the label, using the label's y position in the
        // window plus its height.
        mCycleFilterDialog.setContentMargin(left, location[1] + child.getHeight(), 0, 0);
        mCycleFilterDialog.setViewPosition(EQTPopupWindow.Position.TOP, EQTPopupWindow.Position.LEFT);
        mCycleFilterDialog.show();
    }

    private View.OnClickListener mClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.query_plan:
                    startActivity(new Intent(mAct, PlanSearchActivity.class));
                    break;
                case R.id.create_plan:
                case R.id.content_empty:
                    int margin = UnitUtils.dp2px(30);
                    // A fresh popup is built on every open and kept in mDialog, because the
                    // type-tile branch below dismisses it through this field.
                    mDialog = new EQTPopupWindow(mAct);
                    mDialog.setShowParent(mAct.getWindow().getDecorView());
                    mDialog.setAnimation(EQTPopupWindow.AnimaStyle.scale_up);
                    mDialog.setContent(createAndInitDialogContent());
                    mDialog.setContentMargin(margin, margin, margin, margin);
                    mDialog.show();
                    break;
                case R.id.week_plan:
                case R.id.month_plan:
                case R.id.quarter_plan:
                case R.id.half_year_plan:
                    ViewGroup target = (ViewGroup) v;
                    View image = target.getChildAt(0);
                    // The image tag is 1 only for cycles that createAndInitDialogContent marked as
                    // creatable; any tile still showing 0 just gets a toast and the popup stays
                    // open.
                    int canCreate = Integer.valueOf(image.getTag().toString());
                    if (canCreate == 0) {
                        Toast.makeText(mAct, "你不需要创建该类型的计划", Toast.LENGTH_SHORT).show();
                        break;
                    }

                    // The tile's own tag gives the plan type sent to CreatePlanActivity; it is
                    // read now because the launch runs later, in the dismiss callback.
                    final int tag = Utils.toInteger(v.getTag().toString());
                    mDialog.dismissWithCallbalck(new Runnable() {
                        @Override
                        public void run() {
                            // Network state is checked after the dismiss finishes, so the toast
                            // appears on the plain list rather than over the popup.
                            if (!AppHelper.getNetworkStatus(mAct).isNetworkActivie) {
                                Toast.makeText(mAct, "当前网络不可用，无法创建任务", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            Intent intent = new Intent(mAct, CreatePlanActivity.class);
                            intent.putExtra("mode", CreatePlanActivity.MODE_CREATE);
                            intent.putExtra("type", tag);
                            startActivityForResult(intent, CODE_CREATE_PLAN);
                        }
                    });
                    break;
                case R.id.plan_cycle_filter:
                    showPlanCycleFiterDialog(v);
                    break;
                case R.id.filter_all:
                case R.id.filter_week_plan:
                case R.id.filter_month_plan:
                case R.id.filter_quarter_plan:
                case R.id.filter_half_year_plan:
                    // The tapped row's tag becomes the filter; page 1 is reloaded and the label is
                    // set from PLAN_CYCLE at index filter + 1.
                    mCurrentFilter = Utils.toInteger(v.getTag().toString());
                    requestWithLayoutHappen(1);
                    mPlanCycle.setText(PLAN_CYCLE[mCurrentFilter + 1]);
                    if (mCycleFilterDialog != null) mCycleFilterDialog.dismiss();
                    break;
            }
        }
    };

    private View createAndInitPlanCycleFilter() {
        View inflate = View.inflate(mAct, R.layout.dialog_plan_cycle_filter, null);
        // Array order matches the label order in PLAN_CYCLE, so views[i] corresponds to filter
        // value i - 1.
        View[] views = new View[]{
                inflate.findViewById(R.id.filter_all),
                inflate.findViewById(R.id.filter_week_plan),
                inflate.findViewById(R.id.filter_month_plan),
                inflate.findViewById(R.id.filter_quarter_plan),
                inflate.findViewById(R.id.filter_half_year_plan),
        };
        for (View v : views) v.setOnClickListener(mClick);

        int[] planCycles = User.getInstance().planCycles;
        // Each cycle the user holds enables the row at cycle + 1, so cycles must lie in 0..3; rows
        // for other cycles keep the enabled state set by the layout.
        for (int cycle : planCycles) views[cycle + 1].setEnabled(true);
        return inflate;
    }

    private View createAndInitDialogContent() {
        CardView inflate = (CardView) View.inflate(mAct, R.layout.dialog_create_plan_type, null);
        inflate.setCardElevation(1);
        inflate.setRadius(UnitUtils.dp2px(10));
        // The grid is expected as the card's second child; the span sets the 0.5dp gap between
        // tiles.
        AvgGridlayout typeGrid = (AvgGridlayout) inflate.getChildAt(1);
        typeGrid.setSpan(UnitUtils.dp2px(0.5f));

        ViewGroup[] views = new ViewGroup[]{
                (ViewGroup) inflate.findViewById(R.id.week_plan),
                (ViewGroup) inflate.findViewById(R.id.month_plan),
                (ViewGroup) inflate.findViewById(R.id.quarter_plan),
                (ViewGroup) inflate.findViewById(R.id.half_year_plan),
        };

        for (View v : views) v.setOnClickListener(mClick);
        // Unlike the filter popup, tiles are indexed by the cycle value itself, so cycles must lie
        // in 0..3; full alpha and tag 1 mark the tile as creatable for the click check in mClick.
        for (int ib : User.getInstance().planCycles) {
            views[ib].getChildAt(0).setAlpha(1.0f);
            views[ib].getChildAt(0).setTag(1);
        }
        return inflate;
    }

    private void abandonPlan(int id) {
        HTTP http = new HTTP(false);
        SimpleRequest request = new SimpleRequest(URL.getDiscardExaminePlan(id), new ObjectCallback<Status>(Status.class) {
            @Override
            public void onSuccess(Headers headers, Status result, boolean isCache, Object... extra) {
                if (result.success) {
                    Toast.makeText(mAct, "计划废弃成功", Toast.LENGTH_SHORT).show();
                    requestWithLayoutHappen(1);
                } else Toast.makeText(mAct, "计划废弃失败," + result.msg, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(Exception e) {
                Toast.makeText(mAct, "计划废弃失败,请重新尝试", Toast.LENGTH_SHORT).show();
            }
        });
        // The waiting dialog follows the request's status while the discard call runs; on success
        // page 1 reloads so the abandoned plan's new state shows.
        request.setRequestStatusListener(new WaitingDialog(this));
        http.execute(request);
    }

    private AdapterView.OnItemClickListener mItemClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // ListView positions count the header row, so the header count is subtracted to get
            // the adapter index.
            Plan item = mAdapter.getItem(position - mLv.getHeaderViewsCount());
            item.gotoClickAction(mAct);
        }
    };
}
