/*
 * Shows the resolution tracks of one meeting and lets the user send a reminder for a track by
 * tapping its row. onCreate builds the list with a header, then runs the track-list request
 * through LayoutHappen, whose callback fills the adapter or shows an empty message. Tapping an
 * eligible row sends a reminder request through the same HTTP instance. pendingReminderIds, shared
 * by the click listener and the reminder callbacks, blocks repeat reminders for a track unless its
 * last one failed.
 */
package com.dalrirel.xqd.ui.myzone.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.dalrirel.base.config.URL;
import com.dalrirel.base.net.HTTP;
import com.dalrirel.base.net.SimpleRequest;
import com.dalrirel.base.net.callback.ObjectCallback;
import com.dalrirel.xqd.R;
import com.dalrirel.xqd.base.BaseActivity;
import com.dalrirel.xqd.rubbish.bean.MeetTrackRequest;
import com.dalrirel.xqd.rubbish.bean.Status;
import com.dalrirel.xqd.ui.myzone.adapter.MeetingTraceAdapter;
import com.dalrirel.xqd.ui.myzone.bean.MeetTrack;
import com.dalrirel.xqd.utils.dialog.LayoutHappen;
import com.dalrirel.xqd.utils.dialog.WaitingDialog;

import java.util.HashSet;
import java.util.Set;

import okhttp3.Headers;

public class MeetingTraceActivity extends BaseActivity {
    private HTTP mHttp;
    private MeetingTraceAdapter mAdapter;
    private LayoutHappen mLayoutHappen;

    // Ids of tracks whose reminder request is in flight or has succeeded
    private Set<Integer> pendingReminderIds = new HashSet<>();
    private ListView mLv;

    public MeetingTraceActivity() {
        mHttp = new HTTP(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_meeting_trace);
        setTitle("决议追踪");
        setSupportBack(true);
        mAdapter = new MeetingTraceAdapter(mAct);
        mLv = (ListView) findViewById(R.id.lv);
        // Added before setAdapter, as older ListView versions require; isSelectable false keeps
        // the header from being clicked, but it still shifts item positions by one.
        mLv.addHeaderView(createAndInitHeader(), null, false);
        mLv.setAdapter(mAdapter);
        mLv.setOnItemClickListener(mItemClick);
        // Falls back to 0 when the intent carries no meetingId, and the list request is still sent
        // with that id.
        int meetingId = getIntent().getIntExtra("meetingId", 0);

        SimpleRequest request = new SimpleRequest(URL.getMeetingTrackList(meetingId),
                mRequestCallback);
        mLayoutHappen = new LayoutHappen(mHttp, request, this).run();
    }

    private ObjectCallback<MeetTrackRequest> mRequestCallback = new ObjectCallback<MeetTrackRequest>(
            MeetTrackRequest.class) {
        @Override
        public void onSuccess(Headers headers, MeetTrackRequest result, boolean isCache,
                              Object... extra) {
            // A response with success false shows the empty message, while a network failure in
            // onFailure shows a retry message instead.
            if (result.success) {
                mAdapter.setData(result.items);
            } else {
                mLayoutHappen.setEmpty(true, "暂时无数据");
            }

        }

        @Override
        public void onFailure(Exception e) {
            mLayoutHappen.setEmpty(false, "数据请求失败，请重新尝试");
        }
    };

    private View createAndInitHeader() {
        View view = View.inflate(mAct, R.layout.header_meeting_trace, null);
        return view;
    }

    private AdapterView.OnItemClickListener mItemClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Clicked positions count the header, so with one header the first track row, position
            // 1, maps to adapter item 0.
            MeetTrack track = mAdapter.getItem(position -
                    mLv.getHeaderViewsCount());
            // Reminders go only to tracks that are not complete (status 1), not closed, allowed
            // reminders, and not already pending.
            if (track.completeStatus != 1 && !track.isClosed && track.canReminders
                    && !pendingReminderIds.contains(track.id)) {
                // The id is marked before the request starts, so a second tap while the request is
                // in flight is ignored.
                pendingReminderIds.add(track.id);
                SimpleRequest request = new SimpleRequest(URL.getMeetingResolution(
                        track.id), new ObjectCallback<Status>(Status.class) {
                    @Override
                    public void onSuccess(Headers headers, Status result,
                                          boolean isCache, Object... extra) {
                        if (result.success) {
                            Toast.makeText(mAct, "催办成功", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(mAct, "催办失败，" + result.msg,
                                    Toast.LENGTH_SHORT).show();
                            // Clearing the id after a failure lets the user tap again to retry.
                            // After a success the id stays, so no further reminder is sent for
                            // that track.
                            pendingReminderIds.remove(track.id);
                        }

                    }

                    @Override
                    public void onFailure(Exception e) {
                        Toast.makeText(mAct, "催办失败，请重新尝试",
                                Toast.LENGTH_SHORT).show();
                        pendingReminderIds.remove(track.id);
                    }
                }, false);
                // WaitingDialog is the status listener for this request, so a waiting dialog is
                // tied to it while it runs.
                request.setRequestStatusListener(new WaitingDialog(mAct));
                mHttp.execute(request);
            }
        }
    };
}
