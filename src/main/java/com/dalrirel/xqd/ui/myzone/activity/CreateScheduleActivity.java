/*
 * Screen for creating a new schedule entry, or for viewing and deleting an existing one, chosen by
 * the "mode" intent extra. Start and end times are kept as epoch millis in two fields. They are
 * first filled from the intent (create) or the passed Schedule (edit), then overwritten by the
 * time dialogs, and every change is re-rendered through inflateWithTime in a format picked by the
 * all-day toggle. Saving posts a CreateSchedule as JSON, and deleting calls a delete URL with the
 * schedule's id. Each success sets RESULT_OK with a "mode" extra that tells the caller which
 * action happened, then finishes.
 */
package com.dalrirel.xqd.ui.myzone.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.dalrirel.base.config.URL;
import com.dalrirel.base.net.HTTP;
import com.dalrirel.base.net.SimpleRequest;
import com.dalrirel.base.net.callback.ObjectCallback;
import com.dalrirel.xqd.R;
import com.dalrirel.xqd.base.BaseActivity;
import com.dalrirel.xqd.base.EQTDialog;
import com.dalrirel.xqd.rubbish.bean.CreateSchedule;
import com.dalrirel.xqd.rubbish.bean.CreateScheduleResult;
import com.dalrirel.xqd.rubbish.bean.Status;
import com.dalrirel.xqd.ui.myzone.bean.Schedule;
import com.dalrirel.xqd.utils.DateUtils;
import com.dalrirel.xqd.utils.Utils;
import com.dalrirel.xqd.utils.dialog.DialogUtils;
import com.dalrirel.xqd.utils.dialog.TimeDialog;
import com.dalrirel.xqd.utils.dialog.WaitingDialog;
import com.zcw.togglebutton.ToggleButton;

import java.util.Calendar;
import java.util.Date;

import okhttp3.Headers;

public class CreateScheduleActivity extends BaseActivity {
	/** 创建模式 */
	public static final int MODE_CREATE_SCHEDULE = 1002;
	/** 编辑模式 */
	public static final int MODE_EDIT_SCHEDULE = 1001;
	/** 删除日程 */
	public static final int MODE_DELETE_SCHEDULE = 1003;

	private ToggleButton mAllDay;
	private EditText mTitle;
	private TextView mStartTime, mEndTime;
	/**
	 * Comes from DateUtils in onCreate; getTimeInMillis and the one-hour default both mutate it,
	 * so it holds whatever time was last computed.
	 */
	private Calendar mCalendar;
	/**
	 * Epoch millis of the chosen start and end; both the labels and the saved request read only
	 * these.
	 */
	private long mStartTimeInMillis, mEndTimeInMillis;
	private HTTP mHttp = new HTTP(true);

	/**
	 * Falls back to create when the intent carries no "mode" extra.
	 */
	private int mMode = MODE_CREATE_SCHEDULE;
	/**
	 * Set only in edit mode; deleting and the delete result intent both read it.
	 */
	private Schedule mSchedule;
	private EQTDialog mDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_add_schedule);
		setSupportBack(true);

		mMode = getIntent().getIntExtra("mode", MODE_CREATE_SCHEDULE);
		if (mMode == MODE_EDIT_SCHEDULE) {
			mSchedule = (Schedule) getIntent().getSerializableExtra("schedule");
			// In edit mode, a missing schedule ends onCreate here, before any view lookup or
			// listener setup.
			if (mSchedule == null) {
				return;
			}
		}

		findViewById(R.id.all_day).setOnClickListener(mClick);
		findViewById(R.id.start_time).setOnClickListener(mClick);
		findViewById(R.id.end_time).setOnClickListener(mClick);
		findViewById(R.id.del_schedule).setOnClickListener(mClick);
		mAllDay = (ToggleButton) findViewById(R.id.all_day_btn);
		mTitle = (EditText) findViewById(R.id.input);
		mStartTime = (TextView) findViewById(R.id.start_time_txt);
		mEndTime = (TextView) findViewById(R.id.end_time_txt);
		mAllDay.setOnToggleChanged(mToggleChange);
		// mCalender is reached through the DateUtils class, so this is the one Calendar held there
		// and later set/add calls change it for other code that reads that field.
		mCalendar = DateUtils.mCalender;
		// One dialog instance is created here and reused by both the start and end pickers.
		mDialog = TimeDialog.createTimeSelectDialog(mAct);
		if (mMode == MODE_CREATE_SCHEDULE) {
			initCreateScheduleMode();
		} else {
			initEditScheduleMode();
		}
	}

	private void initEditScheduleMode() {
		setTitle("我的日程");
		mTitle.setText(mSchedule.title);
		// The toggle is set before the labels are filled because inflateWithTime reads it to pick
		// the format.
		if (mSchedule.allDay) {
			mAllDay.toggleOn();
		} else {
			mAllDay.toggleOff();
		}

		mStartTimeInMillis = mSchedule.start;
		mEndTimeInMillis = mSchedule.end;

		inflateWithTime(mStartTime, mStartTimeInMillis);
		inflateWithTime(mEndTime, mEndTimeInMillis);

		// The delete row is made visible only here, where mSchedule is known to be non-null.
		findViewById(R.id.del_schedule_layout).setVisibility(View.VISIBLE);
	}

	/**
	 * 初始化创建日程时模式
	 */
	private void initCreateScheduleMode() {
		setTitle("新建活动");
		// Only create mode installs the save text; edit mode offers delete but no save.
		setSupportRightTxt(true, "保存", -16008950, mClick);

		// Each extra is split on dashes into year, month, day, hour and minute; a month part of 5
		// is passed as 4 because Calendar months count from 0.
		String start = getIntent().getStringExtra("start");
		String end = getIntent().getStringExtra("end");
		if (start != null && end != null) {
			String[] s = start.split("-");
			String[] e = end.split("-");
			if (s.length == 5) {
				mStartTimeInMillis = getTimeInMillis(i(s[0]),
						i(s[1]) - 1, i(s[2]),
						i(s[3]), i(s[4]));
			} else {
				// A start string without exactly five parts falls back to the current time.
				mStartTimeInMillis = System.currentTimeMillis();
			}

			if (e.length == 5) {
				mEndTimeInMillis = getTimeInMillis(i(e[0]),
						i(e[1]) - 1, i(e[2]),
						i(e[3]), i(e[4]));
			} else {
				// An end that does not split into five parts becomes start plus one hour; adding
				// the hour at 23:xx rolls into the next day.
				mCalendar.setTimeInMillis(mStartTimeInMillis);
				mCalendar.add(Calendar.HOUR_OF_DAY, 1);
				mEndTimeInMillis = mCalendar.getTimeInMillis();
			}
			inflateWithTime(mStartTime, mStartTimeInMillis);
			inflateWithTime(mEndTime, mEndTimeInMillis);
		} else {
			// When either extra is missing, start and end both take the calendar's current value,
			// so they are equal and pass the end-before-start check.
			mStartTimeInMillis = mCalendar.getTimeInMillis();
			inflateWithTime(mStartTime, mStartTimeInMillis);
			mEndTimeInMillis = mCalendar.getTimeInMillis();
			inflateWithTime(mEndTime, mEndTimeInMillis);
		}
	}

	public int i(String value) {
		return Utils.toInteger(value);
	}

	/**
	 * m must already be zero-based. Seconds are forced to 1, while the millisecond field keeps
	 * whatever the shared calendar last held.
	 */
	private long getTimeInMillis(int y, int m, int d, int h, int mm) {
		mCalendar.set(Calendar.YEAR, y);
		mCalendar.set(Calendar.MONTH, m);
		mCalendar.set(Calendar.DAY_OF_MONTH, d);
		mCalendar.set(Calendar.HOUR_OF_DAY, h);
		mCalendar.set(Calendar.MINUTE, mm);
		mCalendar.set(Calendar.SECOND, 1);
		return mCalendar.getTimeInMillis();
	}

	/**
	 * Only the label format changes with all-day; the stored millis keep their hour and minute.
	 */
	private void inflateWithTime(TextView tv, long time) {
		if (mAllDay.isToggleOn()) {
			tv.setText(DateUtils.SDM2.format(new Date(time)));
		} else {
			tv.setText(DateUtils.SDM1.format(new Date(time)));
		}
	}

	/**
	 * Re-renders both labels in the new format whenever all-day flips; the stored times do not
	 * change.
	 */
	private ToggleButton.OnToggleChanged mToggleChange = new ToggleButton.OnToggleChanged() {
		@Override
		public void onToggle(boolean on) {
			inflateWithTime(mStartTime, mStartTimeInMillis);
			inflateWithTime(mEndTime, mEndTimeInMillis);
		}
	};

	private View.OnClickListener mClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.all_day:
				mAllDay.toggle();
				break;
			case R.id.start_time:
				// The fourth showTimeSelect argument is false in all-day mode and true otherwise;
				// the picker opens at the current start and reports to mStartDialogResult.
				if (mAllDay.isToggleOn()) {
					TimeDialog.showTimeSelect(mDialog, "选择开始时间", true, false,
							mStartTimeInMillis, mStartDialogResult);
				} else {
					TimeDialog.showTimeSelect(mDialog, "选择开始时间", true, true,
							mStartTimeInMillis, mStartDialogResult);
				}
				break;
			case R.id.end_time:
				if (mAllDay.isToggleOn()) {
					TimeDialog.showTimeSelect(mDialog, "选择结束时间", true, false,
							mEndTimeInMillis, mEndDialogResult);
				} else {
					TimeDialog.showTimeSelect(mDialog, "选择结束时间", true, true,
							mEndTimeInMillis, mEndDialogResult);
				}
				break;
			case R.id.del_schedule:
				deleteSchedule();
				break;
			case R.id.right_txt:
				// Only an end strictly earlier than the start is rejected, and in that case
				// nothing is sent; equal times pass.
				if (mEndTimeInMillis < mStartTimeInMillis) {
					Toast.makeText(mAct, "结束时间不能小于开始时间",
							Toast.LENGTH_SHORT).show();
					return;
				}

				CreateSchedule cs = new CreateSchedule();
				cs.title = mTitle.getText().toString();
				cs.allDay = mAllDay.isToggleOn();
				cs.start = mStartTimeInMillis;
				cs.end = mEndTimeInMillis;
				// The create response arrives in mCallback while the WaitingDialog is attached to
				// the request.
				SimpleRequest request = new SimpleRequest(URL.getCreateSchedule(), JSON.toJSONString(cs),
						mCallback, new WaitingDialog(mAct));
				mHttp.execute(request);
				break;
			}
		}
	};

	/**
	 * On success, the deleted schedule and MODE_DELETE_SCHEDULE go back to the caller in the
	 * result intent.
	 */
	private ObjectCallback<Status> mDelete = new ObjectCallback<Status>(
			Status.class) {
		@Override
		public void onSuccess(Headers headers, Status result, boolean isCache, Object... extra) {
			// A reply with success false still lands here; the server's msg is appended to the
			// failure toast.
			if (result.success) {
				Toast.makeText(mAct, "删除日程成功", Toast.LENGTH_SHORT).show();
				Intent intent = new Intent();
				intent.putExtra("schedule", mSchedule);
				intent.putExtra("mode", MODE_DELETE_SCHEDULE);
				setResult(RESULT_OK, intent);
				finish();
			} else {
				Toast.makeText(mAct, "删除日程失败，" + result.msg, Toast.LENGTH_SHORT)
						.show();
			}
		}

		@Override
		public void onFailure(Exception e) {
			Toast.makeText(mAct, "删除日程失败,请重新尝试", Toast.LENGTH_SHORT).show();
		}
	};

	/**
	 * On success, the result intent carries only the mode, not the new schedule.
	 */
	private ObjectCallback<CreateScheduleResult> mCallback = new ObjectCallback<CreateScheduleResult>(
			CreateScheduleResult.class) {
		@Override
		public void onSuccess(Headers headers, CreateScheduleResult result, boolean isCache,
				Object... extra) {
			if (result.success) {
				Toast.makeText(mAct, "添加日程成功", Toast.LENGTH_SHORT).show();
				Intent intent = new Intent();
				intent.putExtra("mode", MODE_CREATE_SCHEDULE);
				setResult(RESULT_OK, intent);
				finish();
			} else {
				Toast.makeText(mAct, "添加日程失败，" + result.msg, Toast.LENGTH_SHORT)
						.show();
			}
		}

		@Override
		public void onFailure(Exception e) {
			Toast.makeText(mAct, "添加日程失败，请重新尝试", Toast.LENGTH_SHORT).show();
		}
	};

	private DialogUtils.DialogResult mStartDialogResult = new DialogUtils.DialogResult() {
		@Override
		public void onDialogResult(Object result) {
			// The picker delivers a boxed Long of epoch millis; its order against the end is
			// checked only on save.
			mStartTimeInMillis = (Long) result;
			inflateWithTime(mStartTime, mStartTimeInMillis);
		}
	};

	private DialogUtils.DialogResult mEndDialogResult = new DialogUtils.DialogResult() {
		@Override
		public void onDialogResult(Object result) {
			mEndTimeInMillis = (Long) result;
			inflateWithTime(mEndTime, mEndTimeInMillis);
		}
	};

	/**
	 * Puts mSchedule's id into the URL and reports to mDelete; here the waiting dialog is attached
	 * through a listener, not the constructor.
	 */
	private void deleteSchedule() {
		SimpleRequest request = new SimpleRequest(
				URL.getDeleteScheduleUrl(mSchedule.getId()), mDelete);
		request.setRequestStatusListener(new WaitingDialog(mAct));
		mHttp.execute(request);
	}
}
