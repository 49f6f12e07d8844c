/*
 * Lists workflows of one status type page by page in a ListView. Subclasses supply the status type
 * and the empty-state text, and can react to row taps and to each row's action button.
 * onCreateView builds the adapter and the list, and onActivityCreated starts loading page 1. The
 * shared mCallback fills the adapter from each page result. The adapter type, the request URL and
 * the empty tip all come from the same subclass values.
 */
package com.dalrirel.xqd.ui.bmp;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dalrirel.base.config.URL;
import com.dalrirel.base.net.SimpleRequest;
import com.dalrirel.base.net.callback.PagingListCallback;
import com.dalrirel.xqd.R;
import com.dalrirel.xqd.base.BaseFragment;
import com.dalrirel.xqd.ui.bmp.adapter.WorkflowAdapter;
import com.dalrirel.xqd.ui.bmp.bean.Workflow;

import java.util.List;

import okhttp3.Headers;

public abstract class BaseWorkflowFragment extends BaseFragment {

    protected ListView mLv;

    protected WorkflowAdapter mAdapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mAdapter = new WorkflowAdapter(act());
        // The adapter gets the same status type that getRequest puts in the URL, so rows are drawn
        // for the kind of list being loaded.
        mAdapter.setType(getStatusType());
        mAdapter.setOnActionClickListener(mActionClick);
        View view = inflater.inflate(R.layout.layout_listview, container, false);
        mLv = (ListView) view.findViewById(R.id.lv);
        mLv.setOnItemClickListener(mItemClick);
        // The footer is added with isSelectable false, so tapping it never reaches mItemClick.
        mLv.addFooterView(createAndInitFooterView(), null, false);
        mLv.setAdapter(mAdapter);
        return view;
    }

    private AdapterView.OnItemClickListener mItemClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The position maps straight to the adapter because the only extra view is a footer
            // after all rows, which does not shift row positions.
            onItemViewClick(mAdapter.getItem(position));

        }
    };

    /**
     * Hook for a row tap that subclasses override; the base does nothing.
     */
    protected void onItemViewClick(Workflow wf) {
        //默认什么都不做
    }

    private WorkflowAdapter.ActionClickListener mActionClick = new WorkflowAdapter.ActionClickListener() {
        @Override
        public void onActionClick(Workflow wf) {
            onActionViewClick(wf);
        }
    };

    protected void onActionViewClick(Workflow wf) {
        //默认什么都不做
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setUseRefreshDelegate();
        // Page 1 is requested as soon as the host activity exists, so the list needs no separate
        // start call.
        requestWithLayoutHappen(1);
    }

    private PagingListCallback<Workflow> mCallback = new PagingListCallback<Workflow>(Workflow.class) {
        @Override
        public void onSuccess(Headers headers, List<Workflow> result, boolean isCache, Object... extra) {
            // extra[0] is read as the page number of this result. Page 1 or lower replaces the
            // list and later pages append; for example, page 3 adds its rows after those of pages
            // 1 and 2.
            int current = (int) extra[0];
            if (current <= 1)//请求第一页时替换掉
                mAdapter.setData(result);
            else
                mAdapter.addData(result);

            // Emptiness is checked on the whole adapter after merging, so an empty later page does
            // not show the tip while earlier rows remain.
            if (mAdapter.isEmpty())
                mLayoutHappen.setEmpty(true, getNoStringTips());
            else
                mLayoutHappen.cancelEmpty();
        }

        @Override
        public void onFailure(Exception e) {

        }
    };

    /**
     * Status code that is sent in the list URL and given to the adapter.
     */
    public abstract int getStatusType();

    public abstract String getNoStringTips();

    @Override
    public PagingListCallback getRequestCallback() {
        return mCallback;
    }

    @Override
    public SimpleRequest getRequest(int page) {
        // The third argument is true only for the first page, which matches the
        // replace-versus-append choice in mCallback.
        return new SimpleRequest(URL.getWorkFlowListUrl(getStatusType(), page), mCallback, page <= 1);
    }
}
