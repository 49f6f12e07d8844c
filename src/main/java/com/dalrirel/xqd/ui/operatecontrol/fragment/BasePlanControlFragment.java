/*
 * Shared paged list of Plan items shown in a RecyclerView. Subclasses choose the request URL, the
 * row status colour and label, the empty text and the click action. Once the activity is created,
 * it turns on the refresh delegate and requests page 1. mRequestCallback receives each response:
 * it replaces the adapter data for page 1, appends data for later pages, then shows or clears the
 * empty state. The host must be a PlanControlActvity, because onAttach casts the activity to it.
 */
package com.dalrirel.xqd.ui.operatecontrol.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalrirel.base.net.SimpleRequest;
import com.dalrirel.base.net.callback.PagingListCallback;
import com.dalrirel.base.utils.ELog;
import com.dalrirel.xqd.R;
import com.dalrirel.xqd.base.BaseFragment;
import com.dalrirel.xqd.base.SuperAdapter;
import com.dalrirel.xqd.ui.myzone.bean.Plan;
import com.dalrirel.xqd.ui.operatecontrol.activity.PlanControlActvity;
import com.dalrirel.xqd.ui.operatecontrol.adapter.PlanControlAdapter;

import java.util.List;

import okhttp3.Headers;

public  abstract class BasePlanControlFragment extends BaseFragment{

    /**
     * Set in onAttach. It is the Context for the adapter and layout manager, and subclasses use it
     * to start activities.
     */
    protected PlanControlActvity mAct;
    private RecyclerView         mLv;
    private PlanControlAdapter   mAdapter;
    private static final String TAG  = "BasePlanControlFragment";

    /**
     * Subclasses pass this same instance in getRequest, and getRequestCallback returns it, so this
     * tab's paged results arrive here.
     */
    protected PagingListCallback<Plan> mRequestCallback = new PagingListCallback<Plan>(Plan.class) {
        @Override
        public void onSuccess(Headers headers, List<Plan> result, boolean isCache, Object... extra) {
            // extra[0] is read as the page that was requested. A first page (1 or less) resets the
            // list, so reloading page 1 replaces old rows instead of duplicating them.
            int requestPage = (int) extra[0];
            if (requestPage <= 1) {
                mAdapter.setData(result);

            } else {
                mAdapter.addData(result);
            }
            ELog.d(TAG,"onSuccess   "+mAdapter.getCount()+"   "+getEmptyTipsString());
            // The empty state appears only for an empty first page. For example, page 1 with zero
            // rows shows the tips, while page 3 with no new rows keeps the loaded rows and clears
            // the tips.
            if (requestPage <= 1 && mAdapter.getCount() <= 0) {
                mLayoutHappen.setEmpty(true, getEmptyTipsString());
            } else {
                mLayoutHappen.cancelEmpty();
            }
        }

        @Override
        public void onFailure(Exception e) {
        }
    };

    private SuperAdapter.OnItemClickListener mItemClick = new SuperAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            // Turns the tapped position into its Plan and passes it to the subclass's click
            // action.
            performItemClick(mAdapter.getItem(position));
        }
    };

    public abstract void performItemClick(Plan plan);

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mAct = (PlanControlActvity) activity;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The adapter must exist before onActivityCreated sends the first request, because the
        // callback writes into mAdapter.
        View view = inflater.inflate(R.layout.fgm_wait_pj, container, false);
        mAdapter = new PlanControlAdapter(mAct);
        mAdapter.setOnItemClickListener(mItemClick);
        // The subclass getters for colour and label run here, once each time the view is created,
        // and apply to the whole adapter.
        mAdapter.setItemStatusColor(getItemStatusColor());
        mAdapter.setStatusTxt(getItemStatusTxt());
        mAdapter.addFooterView(createAndInitFooterView());
        mLv = (RecyclerView) view.findViewById(R.id.lv);
        mLv.setLayoutManager(new LinearLayoutManager(mAct));
        mLv.setAdapter(mAdapter);
        return view;
    }

    public abstract int getItemStatusColor();

    public abstract String getItemStatusTxt();

    public abstract String getEmptyTipsString();

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This runs after onCreateView, so mAdapter is ready when the page-1 response arrives.
        setUseRefreshDelegate();
        requestWithLayoutHappen(1);
    }

    @Override
    public PagingListCallback getRequestCallback() {
        return mRequestCallback;
    }

    @Override
    public abstract SimpleRequest getRequest(int page);

    /**
     * Reloads from page 1, which replaces the adapter contents. Sibling tabs call it after a
     * plan's status changes.
     */
    public void refreshData() {
        doRequest(1);
    }
}
