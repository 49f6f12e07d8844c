/*
 * Builds the home "my zone" screen. It has an expandable list of pending work, plan, task and
 * dynamic-bar groups fed by one home request, and a looping chart pager fed by a separate cached
 * request. Results reach mWaitProcessCallback, which replaces the adapter data, keeps the result
 * in mHomeWaitProcess for the child-click handler, and sends the pending count to MainActivity as
 * a badge. Reloads come from swipe-to-refresh, or from a two-minute staleness check on resume,
 * page selection or page click. onCreateView must run before any callback, because the callbacks
 * use the views and the mLaoyoutHappen it creates.
 */
package com.dalrirel.xqd.ui.myzone;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayoutX;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dalrirel.base.config.Config;
import com.dalrirel.base.config.URL;
import com.dalrirel.base.core.User;
import com.dalrirel.base.net.HTTP;
import com.dalrirel.base.net.SimpleRequest;
import com.dalrirel.base.net.callback.ObjectCallback;
import com.dalrirel.base.utils.UnitUtils;
import com.dalrirel.xqd.MainActivity;
import com.dalrirel.xqd.R;
import com.dalrirel.xqd.activity.bpm.BpmActivity;
import com.dalrirel.xqd.base.BaseActivity;
import com.dalrirel.xqd.base.BaseFragment;
import com.dalrirel.xqd.bean.TempTask;
import com.dalrirel.xqd.rubbish.bean.GDAndJXRequest;
import com.dalrirel.xqd.ui.myzone.activity.CheckUserEvalutationActivity;
import com.dalrirel.xqd.ui.myzone.activity.DocumentListActivity;
import com.dalrirel.xqd.ui.myzone.activity.MeetingActivity;
import com.dalrirel.xqd.ui.myzone.activity.PlanDetailActivity;
import com.dalrirel.xqd.ui.myzone.activity.PlanListActivity;
import com.dalrirel.xqd.ui.myzone.activity.ScheduleActivity;
import com.dalrirel.xqd.ui.myzone.activity.TaskDetailActivity;
import com.dalrirel.xqd.ui.myzone.activity.TaskListActivity;
import com.dalrirel.xqd.ui.myzone.adapter.ChartPagerAdapter;
import com.dalrirel.xqd.ui.myzone.adapter.HomeWaitProcessAdapter;
import com.dalrirel.xqd.ui.myzone.bean.HomeWaitProcess;
import com.dalrirel.xqd.ui.myzone.bean.Plan;
import com.dalrirel.xqd.ui.myzone.bean.PlanItem;
import com.dalrirel.xqd.ui.myzone.bean.TaskDetail;
import com.dalrirel.xqd.ui.operatecontrol.activity.PlanControlActvity;
import com.dalrirel.xqd.ui.operatecontrol.activity.WebViewActivity;
import com.dalrirel.xqd.ui.operatecontrol.bean.WebBrowseBundle;
import com.dalrirel.xqd.utils.dialog.LayoutHappen;
import com.dalrirel.xqd.widget.AppBar;
import com.dalrirel.xqd.widget.LooperViewPager;
import com.viewpagerindicator.CirclePageIndicator;

import okhttp3.Headers;

public class FragmentMyZone extends BaseFragment {
	/**
	 * Set in onActivityCreated and used by handleTodoListClick, so that method depends on
	 * onActivityCreated having run.
	 */
	private BaseActivity act;
	private ScrollView mScrollView;
	private SwipeRefreshLayoutX mRefreshView;
	private HomeWaitProcessAdapter mAdapter;
	private ChartPagerAdapter mChartPagerAdapter;
	private CirclePageIndicator mPageIndicator;
	private LayoutHappen mLaoyoutHappen;
	private ExpandableListView mLv;
	private AppBar mAppBar;
	private LooperViewPager mChartViewPager;
	/**
	 * The last successful result, which the plan branch of the child-click handler reads.
	 */
	private HomeWaitProcess mHomeWaitProcess;
	/**
	 * Starts at 0, so the first staleness check after creation always finds more than two minutes
	 * and triggers a non-cached reload.
	 */
	private long mLastRefreshTime;
	private HTTP mHttp = new HTTP(true);
	private SwipeRefreshLayoutX.OnRefreshListener mRefreshListener = new SwipeRefreshLayoutX.OnRefreshListener() {
		@Override
		public void onRefresh() {
			requestWaitProcessData();
		}
	};

	private ObjectCallback<HomeWaitProcess> mWaitProcessCallback = new ObjectCallback<HomeWaitProcess>(HomeWaitProcess.class) {
		@Override
		public synchronized void onSuccess(Headers headers, HomeWaitProcess result, boolean isCache, Object... extra) {
			mHomeWaitProcess = result;
			// The null cast selects the ExpandableListAdapter overload of setAdapter. Detaching
			// and reattaching makes the list rebuild from the new data.
			mLv.setAdapter((ExpandableListAdapter) null);
			mAdapter.setData(result);
			mLv.setAdapter(mAdapter);
			int groupCount = mAdapter.getGroupCount();
			if (groupCount == 0) {
				mLaoyoutHappen.setEmpty(false, "用芯陪伴，高效工作");
			} else {
				mLaoyoutHappen.cancelEmpty();
				// Every group is expanded, and mGroupClick consumes group taps, so groups can
				// never be collapsed.
				for (int i = 0; i < groupCount; i++) {
					mLv.expandGroup(i);
				}
			}
			updateTips(result);
			setRefreshComplete();
		}

		@Override
		public void onFailure(Exception e) {
			setRefreshComplete();
		}

		private void setRefreshComplete() {
			if (mRefreshView.isRefreshing()) {
				mRefreshView.setRefreshing(false);
			}
		}
	};

	private ObjectCallback<GDAndJXRequest> mHeaderCallback = new ObjectCallback<GDAndJXRequest>(GDAndJXRequest.class) {

		@Override
		public void onSuccess(Headers headers, GDAndJXRequest result, boolean isCache, Object... extra) {
			if (result != null) {
				mChartPagerAdapter.setData(result);
				// A single chart page has nothing to page through, so the indicator is hidden. Any
				// other count shows it.
				if (mChartPagerAdapter.getCount() == 1) {
					mPageIndicator.setVisibility(View.GONE);
				} else {
					mPageIndicator.setVisibility(View.VISIBLE);
				}
			}
		}

		// A failure does nothing here, so the chart pager keeps whatever it last showed.
		@Override
		public void onFailure(Exception e) {
		}
	};
	private ExpandableListView.OnGroupClickListener mGroupClick = new ExpandableListView.OnGroupClickListener() {
		@Override
		public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
			// Returning true marks the group click as handled, which stops the list's default
			// expand and collapse.
			return true;
		}
	};
	private ExpandableListView.OnChildClickListener mClildClick = new ExpandableListView.OnChildClickListener() {
		@Override
		public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
			// Dispatches on the group's type ordinal to open the screen that matches the tapped
			// child.
			int type = mAdapter.getGroupType(groupPosition);
			if (type == HomeWaitProcess.GroupType.wait_process.ordinal()) {
				HomeWaitProcess.WaitProcessItem item = (HomeWaitProcess.WaitProcessItem) mAdapter.getChild(groupPosition, childPosition);
				handleTodoListClick(item);
			} else if (type == HomeWaitProcess.GroupType.plan.ordinal()) {
				if (mHomeWaitProcess.myPlan != null) {
					// Plans in draft or sent-back status go to the header's own click action. All
					// other statuses open the detail screen.
					if(mHomeWaitProcess.myPlan.header.status!=Plan.STATUS_DRAFT&&mHomeWaitProcess.myPlan.header.status!=Plan.STATUS_SEND_BACK){
						// Stays 0 if the child is neither a PlanItem nor a TempTask.
						int detailId = 0;
						Object object = mAdapter.getChild(groupPosition, childPosition);
						if (object instanceof PlanItem) {
							detailId = ((PlanItem) object).id;
						} else if (object instanceof TempTask) {
							detailId = ((TempTask) object).getId();
						}

						Intent intent = new Intent(act(), PlanDetailActivity.class);
						int status = mHomeWaitProcess.myPlan.header.status;
						// Adding temporary tasks is offered only for an approved plan not yet evaluated.
						boolean flag = (status == Plan.STATUS_APPROVED || status == Plan.STATUS_NOT_EVALUATE);
						intent.putExtra("my_plan", true);
						intent.putExtra("show_add_temp_task", flag);
						intent.putExtra("detailId", detailId);
						intent.putExtra("type", PlanDetailActivity.TYPE_FROM_DETAIL_ID);
						startActivity(intent);
					}else{
						mHomeWaitProcess.myPlan.header.gotoClickAction(act());

					}

				}
			} else if (type == HomeWaitProcess.GroupType.dynamic_bar.ordinal()) {
				HomeWaitProcess.DynamicBarItem item = (HomeWaitProcess.DynamicBarItem) mAdapter.getChild(groupPosition, childPosition);
				WebBrowseBundle bundle = new WebBrowseBundle(item.itemTitle, Config.HOST + item.itemUrl);
				Intent intent = new Intent(act(), WebViewActivity.class);
				intent.putExtra("WebBrowseBundle", bundle);
				startActivity(intent);
			} else if (type == HomeWaitProcess.GroupType.task.ordinal()) {
				TaskDetail.Header header = mAdapter.getTaskHeader();
				if (header != null) {
					Intent intent = new Intent(act(), TaskDetailActivity.class);
					intent.putExtra("taskid", header.id);
					startActivity(intent);
				}
			}
			// Returning false reports the child click as not consumed.
			return false;
		}
	};

	@Override
	public MainActivity act() {
		return (MainActivity) getActivity();
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fgm_main_my_zone, container, false);
		mAppBar = (AppBar) view.findViewById(R.id.appbar);
		mAppBar.setTitle(R.string.my_zone);
		mRefreshView = (SwipeRefreshLayoutX) view.findViewById(R.id.refreshview);
		mRefreshView.setOnRefreshListener(mRefreshListener);
		mScrollView = (ScrollView) view.findViewById(R.id.scrollview);
		mAdapter = new HomeWaitProcessAdapter(act());
		mLv = (ExpandableListView) view.findViewById(R.id.lv);
		mLv.setOnGroupClickListener(mGroupClick);
		mLv.setOnChildClickListener(mClildClick);
		mLv.setAdapter(mAdapter);
		mChartPagerAdapter = new ChartPagerAdapter(act());
		mChartViewPager = (LooperViewPager) view.findViewById(R.id.chartpager);
		mChartViewPager.setAdapter(mChartPagerAdapter);
		mPageIndicator = (CirclePageIndicator) view.findViewById(R.id.indicator);
		// The AND gives 0xCCffffff: white at alpha 0xCC, about 80% opacity.
		mPageIndicator.setFillColor(0xffffffff & 0xCCffffff);
		mPageIndicator.setPageColor(0x7fdddddd);
		mPageIndicator.setRadius(UnitUtils.dp2px(2.7f));
		mPageIndicator.setStrokeWidth(0);
		mPageIndicator.setViewPager(mChartViewPager);

		view.findViewById(R.id.ll_plan_task).setOnClickListener(mClick);
		view.findViewById(R.id.ll_meeting).setOnClickListener(mClick);
		view.findViewById(R.id.ll_doc).setOnClickListener(mClick);
		view.findViewById(R.id.ll_agenda).setOnClickListener(mClick);
		view.findViewById(R.id.ll_work_flow).setOnClickListener(mClick);

		TextView tvPlanOrTask = ((TextView) view.findViewById(R.id.tv_plan_task));
		// Only the examination type "plan" switches the shortcut to plans. Any other value, null
		// included, leaves showPlanButton false and shows tasks.
		if ("plan".equals(User.getInstance().examinationType)) {
			showPlanButton = true;
			tvPlanOrTask.setText("计划");
		} else {
			tvPlanOrTask.setText("任务");
		}

		// The first load goes through LayoutHappen with the cache enabled, and content_empty
		// serves as its empty-state container. The callback later calls setEmpty or cancelEmpty on
		// the returned object.
		requestWaitProcessDataWithLayoutHappen(view);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		act = (BaseActivity) getActivity();
		// The chart header is requested once per activity creation, with the cache allowed.
		requestHeaderData();
	}

	@Override
	public void onResume() {
		super.onResume();
		checkTooLongNoRefresh();
	}

	@Override
	public void onPageSelete() {
		checkTooLongNoRefresh();
	}

	@Override
	public void onPageClick() {
		checkTooLongNoRefresh();
	}

	private void checkTooLongNoRefresh() {
		long time = System.currentTimeMillis();
        // 120000 ms is two minutes. For example, a check made 150 seconds after the last refresh
        // reloads the data, and one made after 60 seconds does nothing.
        if(time - mLastRefreshTime > 120000L) {
            refreshWaitProcessData();
        }
	}

	private void requestHeaderData() {
		String url = URL.getPerformanceLose();
		SimpleRequest request = new SimpleRequest(url, mHeaderCallback);
		request.setUseCache(true);
		mHttp.execute(request);
	}

	private void requestWaitProcessDataWithLayoutHappen(View view) {
		String url = URL.getHomeWaitProcessUrl();
		SimpleRequest request = new SimpleRequest(url, mWaitProcessCallback);
		request.setUseCache(true);
		mLaoyoutHappen = new LayoutHappen(mHttp, request, (ViewGroup) view.findViewById(R.id.content_empty)).run();
	}

	private void requestWaitProcessData() {
		// Dropped when no view exists, before onCreateView or after the view is destroyed, because
		// the callback updates views. Cache is off here, so a swipe always fetches fresh data.
		if(getView() != null) {
			String url = URL.getHomeWaitProcessUrl();
			SimpleRequest request = new SimpleRequest(url, mWaitProcessCallback);
			request.setUseCache(false);
			mHttp.execute(request);
		}
	}

	public void refreshWaitProcessData() {
		// The time is recorded even when requestWaitProcessData skips the request for lack of a
		// view, so the next staleness check waits another two minutes.
		mLastRefreshTime = System.currentTimeMillis();
		requestWaitProcessData();
	}

	private View.OnClickListener mClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.ll_plan_task:
					// showPlanButton, set in onCreateView from the examination type, chooses
					// between the plan list and the task list.
					if (showPlanButton) {
						startActivity(new Intent(act(), PlanListActivity.class));
					} else {
						startActivity(new Intent(act(), TaskListActivity.class));
					}

					break;
				case R.id.ll_work_flow:
					startActivity(new Intent(act(), BpmActivity.class));
					break;
				case R.id.ll_meeting:
					startActivity(new Intent(act(), MeetingActivity.class));
					break;
				case R.id.ll_doc:
					startActivity(new Intent(act(), DocumentListActivity.class));
					break;
				case R.id.ll_agenda:
					startActivity(new Intent(act(), ScheduleActivity.class));
					break;
				case R.id.content_empty:
					Intent intent = new Intent(act(), PlanListActivity.class);
					startActivity(intent);
					break;
				default:
					break;
			}
		}
	};

	private void updateTips(HomeWaitProcess hwp) {
		// Adds up each pending item's count and treats a null count as 0. For example, counts 3,
		// null and 2 give a badge of 5. A null list clears the badge to 0.
		if (hwp.myProcess != null) {
			int count = 0;
			for (HomeWaitProcess.WaitProcessItem item : hwp.myProcess) {
				Integer msgCount = item.count;
				count += msgCount == null ? 0 : msgCount;
			}
			act().updateUnReadZoneTips(count);
		} else {
			act().updateUnReadZoneTips(0);
		}

	}

	private boolean showPlanButton;//true:计划   false:任务

	/**
	 * Maps a pending item's type to its screen. Plan approval and plan evaluation share
	 * PlanControlActvity and differ only by the type extra. Types not listed open nothing.
	 */
	private void handleTodoListClick(HomeWaitProcess.WaitProcessItem item) {
		int type = item.type;

		if (type == HomeWaitProcess.WaitProcessItem.TYPE_PLAN_APPROVE) {
			Intent we = new Intent(act, PlanControlActvity.class);
			we.putExtra("type", PlanControlActvity.TYPE_SP);
			act.startActivity(we);
		} else if(type == HomeWaitProcess.WaitProcessItem.TYPE_PLAN_EVALUATE){
			Intent wp = new Intent(act, PlanControlActvity.class);
			wp.putExtra("type", PlanControlActvity.TYPE_PJ);
			act.startActivity(wp);
		} else if(type == HomeWaitProcess.WaitProcessItem.TYPE_WORK_FLOW){
			act.startActivity(new Intent(act, BpmActivity.class));
		} else if(type == HomeWaitProcess.WaitProcessItem.TYPE_TASK_EVALUATE) {
			Intent wp = new Intent(act, CheckUserEvalutationActivity.class);
			act.startActivity(wp);
		} else if(type == HomeWaitProcess.WaitProcessItem.TYPE_TASK_CONFIRM) {
			Intent wp = new Intent(act, TaskListActivity.class);
			wp.putExtra("type", TaskListActivity.TYPE_CONFIRE_TASK);
			act.startActivity(wp);
		} else if(type == HomeWaitProcess.WaitProcessItem.TYPE_MEETING){
			startActivity(new Intent(act(), MeetingActivity.class));
		} else if(type == HomeWaitProcess.WaitProcessItem.TYPE_DOC) {
			startActivity(new Intent(act(), DocumentListActivity.class));
		}
	}
}
