/*
 * Shows a paged task list through BaseFragment's refresh and paging support. onActivityCreated
 * sets up the ListView with a header spacer and a footer, turns on the refresh delegate and
 * requests page 1. getRequest builds each page's request, and mRequestCallback replaces the data
 * for page 1, appends it for later pages and toggles the empty state. Tapping a row opens
 * TaskDetailActivity with that task's id.
 */
package com.dalrirel.xqd.ui.myzone.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dalrirel.base.config.URL;
import com.dalrirel.base.net.SimpleRequest;
import com.dalrirel.base.net.callback.PagingListCallback;
import com.dalrirel.base.utils.UnitUtils;
import com.dalrirel.xqd.R;
import com.dalrirel.xqd.base.BaseFragment;
import com.dalrirel.xqd.ui.myzone.activity.TaskDetailActivity;
import com.dalrirel.xqd.ui.myzone.adapter.TaskListAdapter;
import com.dalrirel.xqd.ui.myzone.bean.XTask;
import com.dalrirel.xqd.utils.dialog.LayoutHappen;
import com.dalrirel.xqd.widget.Space;

import java.util.List;

import okhttp3.Headers;

public class TaskListFragment extends BaseFragment {

    private TaskListAdapter mAdapter;
    private ListView mLv;

    @Override
    @Nullable
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fgm_task_list, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.mAdapter = new TaskListAdapter(mAct);
        this.mLv = (ListView) getView().findViewById(R.id.lv);
        this.mLv.setOnItemClickListener(mItemClick);
        // The header and footer are added before setAdapter; older Android versions require this
        // order for ListView.
        this.mLv.addHeaderView(createHeaderSpace(), null, false);
        this.mLv.addFooterView(createAndInitFooterView(), null, false);
        this.mLv.setAdapter(this.mAdapter);
        setUseRefreshDelegate();
        requestWithLayoutHappen(1);
    }

    @Override
    protected LayoutHappen onCreateLayoutHappen(SimpleRequest request, ViewGroup viewGroup) {
        LayoutHappen happen = super.onCreateLayoutHappen(request, viewGroup);
        // The hint shown when the request fails.
        happen.setErrorHit("暂无任务");
        return happen;
    }

    private PagingListCallback mRequestCallback = new PagingListCallback<XTask>(XTask.class) {

        @Override
        public void onSuccess(Headers headers, List<XTask> taskList, boolean isBindData, Object... objects) {
            // The page number comes in objects[0]; page 1 replaces the adapter's data, while page
            // 2 or later is appended.
            int page = (int) objects[0];
            if (page == 1) {
                mAdapter.setData(taskList);
            } else {
                mAdapter.addData(taskList);
            }
            // The check is on the merged adapter contents, so an empty later page keeps the rows
            // already loaded.
            if (mAdapter.isEmpty()) {
                mLayoutHappen.setEmpty(true, "暂无任务");
            } else {
                mLayoutHappen.cancelEmpty();
            }
        }

        @Override
        public void onFailure(Exception e) {

        }
    };

    private View createHeaderSpace() {
        // A non-selectable Space header; as a header view it shifts ListView positions by one
        // relative to adapter positions.
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(10, UnitUtils.dp2px(0));
        View view = new Space(mAct);
        view.setLayoutParams(params);
        return view;
    }

    @Override
    public PagingListCallback getRequestCallback() {
        return mRequestCallback;
    }

    @Override
    public SimpleRequest getRequest(int page) {
        // Only the first page, or any page number at or below 1, uses the cache.
        return new SimpleRequest(URL.getTaskListUrl(page), mRequestCallback).setUseCache(page <= 1);
    }

    private AdapterView.OnItemClickListener mItemClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
            // Header views are subtracted to turn the ListView position into an adapter index.
            XTask task = mAdapter.getItem(position - mLv.getHeaderViewsCount());
            Intent i = new Intent(mAct, TaskDetailActivity.class);
            i.putExtra("taskid", task.id);
            startActivity(i);
        }
    };
}
