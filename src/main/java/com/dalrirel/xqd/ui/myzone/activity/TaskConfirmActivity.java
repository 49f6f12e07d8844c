/*
 * Lists one week's tasks for confirmation and sends each confirmation to the server. onCreate
 * reads the year and week from the intent. Only when both are present does it build the list and
 * run a LayoutHappen that loads the task detail. Tapping a row opens a dialog that depends on the
 * task type, and the entered value is posted as JSON. After a successful post the detail is loaded
 * again, and once no tasks remain the screen closes with RESULT_OK.
 */
package com.dalrirel.xqd.ui.myzone.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.dalrirel.base.config.URL;
import com.dalrirel.base.net.HTTP;
import com.dalrirel.base.net.SimpleRequest;
import com.dalrirel.base.net.callback.ObjectCallback;
import com.dalrirel.xqd.R;
import com.dalrirel.xqd.base.BaseActivity;
import com.dalrirel.xqd.rubbish.bean.Status;
import com.dalrirel.xqd.ui.LvShortPressShowListener;
import com.dalrirel.xqd.ui.myzone.adapter.TaskDetailAdapter;
import com.dalrirel.xqd.ui.myzone.bean.TaskConfirm;
import com.dalrirel.xqd.ui.myzone.bean.TaskDetail;
import com.dalrirel.xqd.utils.Utils;
import com.dalrirel.xqd.utils.dialog.DialogUtils;
import com.dalrirel.xqd.utils.dialog.LayoutHappen;
import com.dalrirel.xqd.utils.dialog.WaitingDialog;

import okhttp3.Headers;

public class TaskConfirmActivity extends BaseActivity {
	
	public static final String TASK_ID = "taskid";
	
	private ListView mLv;
	private int mWeek;
	private int mYear;
	
	private View mHeaderView;
	private TextView mTitle;
	private TextView mSubTitle;
	private TaskDetailAdapter mAdapter;
	
	private LayoutHappen mLayoutHappen;
	
	private HTTP mHttp = new HTTP(false);
	
	private ObjectCallback<TaskDetail> mRequestCallback = new ObjectCallback<TaskDetail>(TaskDetail.class) {

		@Override
		public void onSuccess(Headers headers, TaskDetail result, boolean isCache, Object... extra) {
			// When both dx and dl are null or empty, nothing is left to confirm, so RESULT_OK
			// tells the caller before the screen closes.
			if ((result.dx == null || result.dx.isEmpty()) && (result.dl == null || result.dl.isEmpty())) {// 任务清空了
				setResult(RESULT_OK);
				finish();
			} else {
				// The adapter is set on every load. setDataEx loads dx first, and addData appends
				// dl after it.
				mLv.setAdapter(mAdapter);
				mTitle.setText(Utils.sformat("第%d周任务", mWeek));
				mSubTitle.setText(Utils.sformat("(%s~%s)", result.startDate, result.endDate));
				mAdapter.setDataEx(result.dx);
				mAdapter.addData(result.dl);
			}
		}

		@Override
		public void onFailure(Exception e) {
		}
	};
	
	private AdapterView.OnItemClickListener mItemClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
			// List positions include the header row, so the header count is subtracted; with one
			// header, position 1 maps to item 0.
			final TaskDetail.TaskItem item = mAdapter.getItem(pos - mLv.getHeaderViewsCount());
			if (item.taskType == 0) {// 计分型
				DialogUtils.showCheckPJResultPopupWindow(mAct, item.score, new DialogUtils.DialogResult() {
					@Override
					public void onDialogResult(Object result) {
						TaskConfirm confirm = new TaskConfirm();
						// The score dialog's result is cast to int, and the value dialog's result
						// below is cast to String. Any other result type throws
						// ClassCastException.
						confirm.score = (int) result;
						confirm.id = item.id;
						confirmTask(confirm);
					}
				});
			} else {// 数量型
				DialogUtils.showPJDLPlanDialogWithDefault(mAct, item.actualValue, item.unit, new DialogUtils.DialogResult() {
					@Override
					public void onDialogResult(Object result) {
						TaskConfirm confirm = new TaskConfirm();
						confirm.actualValue = (String) result;
						confirm.id = item.id;
						confirmTask(confirm);
					}
				});
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_task_detail);
		setTitle("确认任务");
		setSupportBack(true);
		mYear = getIntent().getIntExtra("year", -1);
		// Both values default to -1. If either is missing, no list, adapter or request is created.
		mWeek = getIntent().getIntExtra("week", -1);
		
		if(mYear != -1 && mWeek != -1){
			mAdapter = new TaskDetailAdapter(mAct);
			mLv = (ListView) findViewById(R.id.lv);
			// The header is added as not selectable, so tapping it does not reach mItemClick.
			mLv.addHeaderView(createAndInitHeaderView(), null, false);
			mLv.setOnTouchListener(new LvShortPressShowListener(mAct, mLv));
			mLv.setOnItemClickListener(mItemClick);
			// setUseCache(false) makes each load fetch fresh data, so a reload after confirming
			// shows the server's current state.
			SimpleRequest request = new SimpleRequest(URL.getConfirmTaskDetial(mYear, mWeek), mRequestCallback).setUseCache(false);
			// LayoutHappen keeps the request, so run can be called again after each confirmation
			// to reload the same week.
			mLayoutHappen = new LayoutHappen(mHttp, request, this);
			mLayoutHappen.run();
		}
	}
	
	private View createAndInitHeaderView() {
		mHeaderView = View.inflate(mAct, R.layout.header_confirm_task_detail, null);
		mTitle = (TextView) mHeaderView.findViewById(R.id.title);
		mSubTitle = (TextView) mHeaderView.findViewById(R.id.subtitle);
		return mHeaderView;
	}
	
	private void confirmTask(TaskConfirm confirm) {
		String json = JSON.toJSONString(confirm);
		SimpleRequest request = new SimpleRequest(URL.getConfirmTaskItem(), mConfirmCallback);
		request.setPostJson(json);
		// The WaitingDialog is registered as the request status listener.
		request.setRequestStatusListener(new WaitingDialog(mAct));
		mHttp.execute(request);
	}
	
	private ObjectCallback<Status> mConfirmCallback = new ObjectCallback<Status>(Status.class) {

		@Override
		public void onSuccess(Headers headers, Status result, boolean isCache, Object... extra) {
			if(result.success){
				// A duration of 0 equals Toast.LENGTH_SHORT.
				Toast.makeText(mAct, "任务确认成功", 0).show();
				mLayoutHappen.run();
				// RESULT_OK is set as soon as one confirmation succeeds, so the caller sees a
				// change even if the user leaves before every task is confirmed.
				setResult(RESULT_OK);
			}else{
				Toast.makeText(mAct, "任务确认失败,"+result.msg, 0).show();
			}
		}

		@Override
		public void onFailure(Exception e) {
			Toast.makeText(mAct, "任务确认失败,请重新尝试", 0).show();
		}
	};
}
