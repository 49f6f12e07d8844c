/*
 * Lists the current user's tasks that still wait for confirmation, with pull-to-refresh. Every
 * load goes through one LayoutHappen built in onActivityCreated: the first load, a swipe refresh,
 * and the return from the confirm screen. Tapping a row opens TaskConfirmActivity with that task's
 * year and week. When that screen finishes with RESULT_OK, the list reloads and the my-zone data
 * is refreshed too. The shared callback fills the adapter, stops the refresh spinner and shows the
 * empty state when no task comes back.
 */
package com.dalrirel.xqd.ui.myzone.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dalrirel.base.config.URL;
import com.dalrirel.base.net.HTTP;
import com.dalrirel.base.net.SimpleRequest;
import com.dalrirel.base.net.callback.ObjectArrayCallback;
import com.dalrirel.xqd.R;
import com.dalrirel.xqd.base.BaseFragment;
import com.dalrirel.xqd.base.core.DataRefreshUtils;
import com.dalrirel.xqd.ui.myzone.activity.TaskConfirmActivity;
import com.dalrirel.xqd.ui.myzone.adapter.WaitProcessTaskAdapter;
import com.dalrirel.xqd.ui.myzone.bean.WaitProcessTask;
import com.dalrirel.xqd.utils.dialog.LayoutHappen;

import java.util.List;

import okhttp3.Headers;

public class WaitProcessTaskFragment extends BaseFragment {

    /**
     * Request code for the confirm screen; onActivityResult reacts only to this code.
     */
    public static final int CODE_REFRESH = 10086;

    /**
     * One client is kept for the fragment's life and reused by every reload LayoutHappen runs.
     */
    private HTTP mHttp = new HTTP(true);

    private WaitProcessTaskAdapter mAdapter;

    private SwipeRefreshLayout mRefreshView;

    private ListView mLv;

    private LayoutHappen mLayoutHappen;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fgm_wait_process_task, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        View view = getView();
        // All views and the LayoutHappen are set up only when the layout exists; the refresh
        // listener and the callbacks rely on these fields.
        if (view != null) {
            mRefreshView = (SwipeRefreshLayout) view.findViewById(R.id.refreshview);
            mRefreshView.setOnRefreshListener(mRefreshListener);

            mAdapter = new WaitProcessTaskAdapter(mAct);
            mLv = (ListView) view.findViewById(R.id.lv);
            mLv.setAdapter(mAdapter);
            mLv.setOnItemClickListener(mItemClick);
            mLayoutHappen = new LayoutHappen(mHttp, new SimpleRequest(URL.getWaitProcessTask(), mCallback, true), (ViewGroup) view.findViewById(R.id.content_empty));
            // The error hint uses the same text as the empty state set in the callback.
            mLayoutHappen.setErrorHit("暂无待确认任务");
            mLayoutHappen.run();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result for CODE_REFRESH triggers a reload; a cancelled confirm screen leaves
        // the list as it was.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == CODE_REFRESH) {
                mLayoutHappen.run();
                // Besides reloading this list, other my-zone data is asked to refresh, since
                // confirming a task may change it.
                DataRefreshUtils.refreshMyZoneDateIfNeed();
            }
        }
    }

    private AdapterView.OnItemClickListener mItemClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // No header views are added to this list, so the clicked position indexes the adapter
            // directly.
            WaitProcessTask task = mAdapter.getItem(position);
            final Intent intent = new Intent(mAct, TaskConfirmActivity.class);
            intent.putExtra("year", task.year);
            intent.putExtra("week", task.week);
            startActivityForResult(intent, CODE_REFRESH);
        }
    };

    private ObjectArrayCallback<WaitProcessTask> mCallback = new ObjectArrayCallback<WaitProcessTask>(WaitProcessTask.class) {
        @Override
        public void onSuccess(Headers headers, List<WaitProcessTask> result, boolean isCache, Object... extra) {
            mAdapter.setData(result);
            // The spinner is stopped on both success and failure, so a swipe refresh never stays
            // spinning.
            mRefreshView.setRefreshing(false);
            // The count is checked after setData, so an empty or fully replaced result switches to
            // the empty-state view.
            if (mAdapter.getCount() == 0) {
                mLayoutHappen.setEmpty(true, "暂无待确认任务");
            }
        }

        @Override
        public void onFailure(Exception e) {
            mRefreshView.setRefreshing(false);
        }
    };

    private SwipeRefreshLayout.OnRefreshListener mRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            requestData();
        }
    };

    private void requestData() {
        // A refresh reruns the same LayoutHappen request as the first load, and results come back
        // through mCallback.
        mLayoutHappen.run();
    }

}
