/*
 * Lists the user's meetings page by page, asking for page 1 as soon as the screen opens.
 * getRequest builds the URL for a page, and mCallback replaces the rows on page 1 and appends them
 * on later pages, then shows or clears the empty notice. Tapping a row opens the detail screen for
 * that meeting's id with REQUEST_DETAIL.
 */
package com.dalrirel.xqd.ui.myzone.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dalrirel.base.config.URL;
import com.dalrirel.base.net.SimpleRequest;
import com.dalrirel.base.net.callback.PagingListCallback;
import com.dalrirel.xqd.R;
import com.dalrirel.xqd.base.BaseActivity;
import com.dalrirel.xqd.ui.myzone.adapter.MeetingAdapter;
import com.dalrirel.xqd.ui.myzone.bean.Meet;

import java.util.List;

import okhttp3.Headers;

/**
 * 我的会议
 */
public class MeetingActivity extends BaseActivity {
	private static final int REQUEST_DETAIL = 0;

	private MeetingAdapter mAdapter;
	private ListView mLv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_meeting);
		setTitle("我的会议");
		setSupportBack(true);

		mAdapter = new MeetingAdapter(mAct);
		mLv = (ListView) findViewById(R.id.lv);
		mLv.addFooterView(createAndInitFooterView(), null, false);
		mLv.setAdapter(mAdapter);
		mLv.setOnItemClickListener(mItemClick);
		setUseRefreshDelegate();
		// The first request is made only after the adapter is set, because mCallback writes into
		// mAdapter when the result arrives.
		requestWithLayoutHappen(1);
	}

	private PagingListCallback<Meet> mCallback = new PagingListCallback<Meet>(Meet.class) {
		@Override
		public void onSuccess(Headers headers, List<Meet> result, boolean isCache, Object... extra) {
			int currentPage = (Integer) extra[0];
			if (currentPage == 1) {
				mAdapter.setData(result);
			} else {
				mAdapter.addData(result);
			}

			if (mAdapter.isEmpty()) {
				mLayoutHappen.setEmpty(true, "暂无会议");
			} else {
				// Clears a notice left by an earlier empty load, e.g. when a reload now returns
				// meetings.
				mLayoutHappen.cancelEmpty();
			}
		}

		@Override
		public void onFailure(Exception e) {

		}
	};

	private AdapterView.OnItemClickListener mItemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Header views are counted in position, so they are subtracted to reach the adapter
			// index.
			Meet meet = mAdapter.getItem(position - mLv.getHeaderViewsCount());
			Intent intent = new Intent(mAct, MeetingDetailActivity.class);
			intent.putExtra("meetingId", meet.id);
			startActivityForResult(intent, REQUEST_DETAIL);
		}
	};

	@Override
	public PagingListCallback getRequestCallback() {
		return mCallback;
	}

	@Override
	public SimpleRequest getRequest(int page) {
		// The third argument is true only for page 1, unlike the search screen, which passes false
		// for every page.
		return new SimpleRequest(URL.getMeetingListUrl(page), mCallback, page == 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A reply changes the meeting's confirmation, so the list is loaded again.
		if (requestCode == REQUEST_DETAIL && resultCode == RESULT_OK) {
			doRequest(1);
		}
	}
}
