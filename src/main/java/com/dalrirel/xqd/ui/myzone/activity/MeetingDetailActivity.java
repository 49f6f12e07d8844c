/*
 * Loads one meeting by the id in the launching Intent and fills the detail views from the
 * response. The reply button, shown only when the meeting asks for a receipt, opens a menu: choice
 * 0 sends a not-attending reply, and any other choice opens the address book to pick one person
 * and sends an assign reply for that person. A successful reply sets RESULT_OK, refreshes My Zone
 * data and runs the detail load again. The trace button opens the trace screen for the same
 * meeting.
 */
package com.dalrirel.xqd.ui.myzone.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrirel.base.bean.Person;
import com.dalrirel.base.config.Config;
import com.dalrirel.base.config.URL;
import com.dalrirel.base.net.HTTP;
import com.dalrirel.base.net.SimpleRequest;
import com.dalrirel.base.net.callback.ObjectCallback;
import com.dalrirel.xqd.R;
import com.dalrirel.xqd.base.BaseActivity;
import com.dalrirel.xqd.base.core.DataRefreshUtils;
import com.dalrirel.xqd.rubbish.bean.Status;
import com.dalrirel.xqd.ui.echat.activity.addressbook.AddressBookActivity;
import com.dalrirel.xqd.ui.echat.activity.addressbook.delegate.SingleChooseDelegate;
import com.dalrirel.xqd.ui.myzone.bean.MeetDetail;
import com.dalrirel.xqd.utils.Utils;
import com.dalrirel.xqd.utils.dialog.DialogUtils;
import com.dalrirel.xqd.utils.dialog.LayoutHappen;
import com.dalrirel.xqd.utils.dialog.SimplePopupMenu;
import com.dalrirel.xqd.utils.dialog.WaitingDialog;

import java.util.Arrays;

import okhttp3.Headers;

/**
 * 会议详情：回执（不参加或指派他人参加）和决议追踪
 */
public class MeetingDetailActivity extends BaseActivity {
	/**
	 * Request code for choosing the assignee; the result is handled by the callback passed
	 * alongside it in mReplySelect.
	 */
	private static final int REQUEST_ASSIGN = 10087;

	/**
	 * One HTTP instance serves both the detail load and every reply.
	 */
	private HTTP mHttp = new HTTP(true);
	private LayoutHappen mLayoutHappen;
	private int mMeetingId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_meeting_detail);
		setTitle("会议详情");
		setSupportBack(true);

		// A missing extra gives id 0, which is still put into the request URLs.
		mMeetingId = getIntent().getIntExtra("meetingId", 0);
		setTargetIdsClickListener(mClick, R.id.reply, R.id.trace);

		SimpleRequest request = new SimpleRequest(URL.getMeetingDetailUrl(mMeetingId), mCallback, true);
		// run() starts the detail request and returns the LayoutHappen, which is kept so a
		// successful reply can run the same request again.
		mLayoutHappen = new LayoutHappen(mHttp, request, this).run();
	}

	private ObjectCallback<MeetDetail> mCallback = new ObjectCallback<MeetDetail>(MeetDetail.class) {
		@Override
		public void onSuccess(Headers headers, MeetDetail result, boolean isCache, Object... extra) {
			// A response without a header is taken as a missing meeting, so the empty notice
			// replaces the views.
			if (result.header == null) {
				mLayoutHappen.setEmpty(true, "会议不存在");
			} else {
				inflaterDetail(result);
			}
		}

		@Override
		public void onFailure(Exception e) {

		}
	};

	private void inflaterDetail(MeetDetail detail) {
		MeetDetail.MeetHeader header = detail.header;
		setText(R.id.name, header.name);
		setText(R.id.number, "会议编号：" + header.number);
		setText(R.id.type, "会议类型：" + header.getType());
		setText(R.id.time, "会议时间：" + header.getTime() + " ~ " + header.endDate);
		setText(R.id.location, "会议地点：" + header.meetingRoomName);
		setText(R.id.promoter, "发起人：" + header.promoterName);
		setText(R.id.recorder, "记录人：" + header.recorderName);
		// join turns a null array into an empty string, so a missing list shows only its label.
		setText(R.id.attend, "参会人员：" + join(detail.attend));
		setText(R.id.not_attend, "不参会人员：" + join(detail.not_attend));
		setText(R.id.cc_user, "抄送人员：" + join(detail.ccUser));

		LinearLayout agendas = (LinearLayout) findViewById(R.id.agendas);
		// Old agenda rows are removed first, because each reload after a reply fills this
		// container again.
		agendas.removeAllViews();
		if (detail.agendas != null) {
			for (MeetDetail.Agendas agenda : detail.agendas) {
				TextView tv = new TextView(mAct);
				tv.setTextColor(0xff333333);
				// 6dp of top padding converted by screen density; e.g. density 2 gives 12px.
				tv.setPadding(0, (int) (6 * Config.DENSITY), 0, 0);
				// Each row reads like "1. name（reporter，30分钟）", with reportDate printed as the
				// minute count.
				tv.setText(Utils.sformat("%d. %s（%s，%d分钟）", agenda.seq, agenda.name, agenda.reporterName, agenda.reportDate));
				agendas.addView(tv);
			}
		}
		// Visibility is set on every load, so the button hides if a reload says no receipt is
		// needed.
		findViewById(R.id.reply).setVisibility(header.isNeedReceipt ? View.VISIBLE : View.GONE);
	}

	private void setText(int id, String txt) {
		((TextView) findViewById(id)).setText(txt);
	}

	private String join(String[] names) {
		return names == null ? "" : Utils.buildStringWithDH(Arrays.asList(names));
	}

	private View.OnClickListener mClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.reply:
					SimplePopupMenu.showMeetingNoAttendWindown(mAct, mReplySelect);
					break;
				case R.id.trace:
					Intent intent = new Intent(mAct, MeetingTraceActivity.class);
					intent.putExtra("meetingId", mMeetingId);
					startActivity(intent);
					break;
				default:
					break;
			}
		}
	};

	private DialogUtils.DialogResult mReplySelect = new DialogUtils.DialogResult() {
		@Override
		public void onDialogResult(Object value) {
			// value is the menu index as an Integer; 0 sends the not-attending reply at once.
			if ((Integer) value == 0) {
				reply(URL.getMeetingNoAttend(mMeetingId));
			} else {
				Intent intent = new Intent(mAct, AddressBookActivity.class);
				intent.putExtra("delegate", new SingleChooseDelegate().title("指派参会人").showGroup(false).excludeSelf());
				startActivityWithCallBack(REQUEST_ASSIGN, intent, new ActivityResultCallback() {
					@Override
					public void onActivityResult(Intent data, int requestCode, int resultCode) {
						// On cancel nothing is sent; on OK the chosen Person's id goes into the
						// assign URL.
						if (resultCode == Activity.RESULT_OK) {
							Person person = (Person) data.getSerializableExtra("person");
							reply(URL.getMeetingAssignUrl(mMeetingId, person.id));
						}
					}
				});
			}
		}
	};

	private void reply(String url) {
		SimpleRequest request = new SimpleRequest(url, new ObjectCallback<Status>(Status.class) {
			@Override
			public void onSuccess(Headers headers, Status result, boolean isCache, Object... extra) {
				if (result.success) {
					Toast.makeText(mAct, "回执成功", Toast.LENGTH_SHORT).show();
					// RESULT_OK is what makes MeetingActivity reload its list when this screen
					// closes.
					setResult(RESULT_OK);
					DataRefreshUtils.refreshMyZoneDateIfNeed();
					mLayoutHappen.run();
				} else {
					Toast.makeText(mAct, "回执失败，" + result.msg, Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(Exception e) {
				Toast.makeText(mAct, "回执失败，请重新尝试", Toast.LENGTH_SHORT).show();
			}
		}, false);
		request.setRequestStatusListener(new WaitingDialog(mAct));
		mHttp.execute(request);
	}
}
