/*
 * Base fragment with the same paged-refresh delegate as BaseActivity: a header pull loads page 1,
 * the footer loads the page after the last one reported, and each cancels the outstanding request.
 * The page and indicator state live in this fragment, not in the host. The host must be a
 * BaseActivity because onAttach casts it. setUseRefreshDelegate and requestWithLayoutHappen read
 * getView(), so they can be called only once the fragment view exists. Empty hooks let subclasses
 * react to page selection, clicks and SkipInfo routing.
 */
package com.dalrirel.xqd.base;

import android.app.Activity;
import android.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;

import com.dalrirel.base.net.HTTP;
import com.dalrirel.base.net.RequestController;
import com.dalrirel.base.net.SimpleRequest;
import com.dalrirel.base.net.callback.PagingListCallback;
import com.dalrirel.xqd.R;
import com.dalrirel.xqd.base.core.push.bean.SkipInfo;
import com.dalrirel.xqd.ui.echat.RefreshHeader;
import com.dalrirel.xqd.utils.dialog.LayoutHappen;

import java.util.List;

import okhttp3.Headers;

public class BaseFragment extends Fragment {

    protected HTTP mHttp;
    protected SwipeRefreshLayout mHeaderView;
    protected RefreshHeader mFooterView;

    protected BaseActivity mAct;
    protected LayoutHappen mLayoutHappen;

    private RequestController mRequestController;
    private PagingListCallback mCallbak;

    private int mCurrentPager;

    private int mTotalPager;

    private boolean isFooterRefresh;
    private boolean isHeaderRefresh;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the host activity is not a BaseActivity.
        mAct = (BaseActivity) activity;
    }

    public BaseActivity act() {
        // Falls back to getActivity() while mAct has not been set by onAttach.
        return mAct != null ? mAct : (BaseActivity) getActivity();
    }

    public SimpleRequest getRequest(int page) {
        return null;
    }

    public PagingListCallback getDelegateRequestCallback() {
        return mCallbak;
    }


    /////////////////////////////////////////
    ///////////Refresh User Http///////////
    ////////////////////////////////////////


    public void requestWithLayoutHappen(int page) {
        if (mLayoutHappen != null) {
            mLayoutHappen.onDestory();
        }
        SimpleRequest request = getRequest(page);
        request.setRequestCallback(mCallbak);
        // The LayoutHappen is given the R.id.content_empty container of this fragment's view
        // rather than the activity.
        LayoutHappen layoutHappen = onCreateLayoutHappen(request, (ViewGroup) getView().findViewById(R.id.content_empty));
        mLayoutHappen = layoutHappen.run();
    }

    protected LayoutHappen onCreateLayoutHappen(SimpleRequest request, ViewGroup view) {
        return new LayoutHappen(mHttp, request, view);
    }

    /////////////////////////////////////////
    ///////////Do Something ///////////
    ////////////////////////////////////////
    public void onPageSelete() {

    }


    /**
     * Empty hook for subclasses; the base class does nothing.
     */
    public void onPageClick() {

    }

    public void performSkipInfo(SkipInfo skip) {

    }

    /**
     * The controller is not kept, so the refresh listeners and onDestroy cannot cancel this
     * request, and no indicator flag is set for its callback to clear.
     */
    public void refreshData(int page) {
        SimpleRequest request = this.getRequest(page);
        request.setRequestCallback(mCallbak);
        mHttp.execute(request);
    }

    ///////////////////////////////////////////////////////////////////////
    ///////////Refresh User Refresh ListView///////////
    //////////////////////////////////////////////////////////////////////

    public void setUseRefreshDelegate() {
        mHttp = new HTTP();
        // getView() must already return the fragment view here, so call this from onViewCreated or
        // later.
        mHeaderView = (SwipeRefreshLayout) getView().findViewById(R.id.refreshview);
        if (mHeaderView != null) {
            mHeaderView.setOnRefreshListener(mHeaderRefresh);
        }
        // getRequestCallback must return non-null before this runs, because its target class is
        // read at construction.
        mCallbak = new PagingListCallback(getRequestCallback().getTargetClass()) {

            @Override
            public void afterProcess(Object date, Object... extra) {
                getRequestCallback().afterProcess((List) date, extra);
            }

            @Override
            public void onSuccess(Headers headers, Object result, boolean isCache, Object... extra) {
                // extra[0] is the current page and extra[1] the total, for example 2 of 5 keeps
                // footer loading on.
                mCurrentPager = (int) extra[0];
                mTotalPager = (int) extra[1];
                getRequestCallback().onSuccess(headers, (List) result, isCache, extra);
                // mFooterView must have been created by createAndInitFooterView before any success
                // arrives.
                mFooterView.setHasMore(mCurrentPager < mTotalPager);

                stopRefreshIndicators();

            }

            @Override
            public void onFailure(Exception e) {
                getRequestCallback().onFailure(e);
                stopRefreshIndicators();
            }
        };
    }

    /** Only the indicator of the refresh that issued the request is stopped. */
    private void stopRefreshIndicators() {
        if (isHeaderRefresh) {
            isHeaderRefresh = false;
            mHeaderView.setRefreshing(false);
        }
        if (isFooterRefresh) {
            isFooterRefresh = false;
            mFooterView.onLoadComplete();
        }
    }

    public PagingListCallback getRequestCallback() {

        return null;
    }

    /**
     * The controller is stored so the next pull or onDestroy can cancel the request.
     */
    protected void doRequest(int page) {
        SimpleRequest request = getRequest(page);
        request.setRequestCallback(mCallbak);
        mRequestController = mHttp.execute(request);
    }

    private SwipeRefreshLayout.OnRefreshListener mHeaderRefresh = new SwipeRefreshLayout
            .OnRefreshListener() {

        @Override
        public void onRefresh() {
            // Cancelling both request and callback stops an older page from being delivered after
            // this reload.
            if (mRequestController != null) {
                mRequestController.cancel();
                mRequestController.cancelCallback();
            }
            if (isFooterRefresh) {
                mFooterView.onLoadComplete();
                isFooterRefresh = false;
            }
            isHeaderRefresh = true;
            // A header pull always starts again from page 1.
            doRequest(1);
        }
    };
    private RefreshHeader.RefreshListener mFooterRefresh = new RefreshHeader.RefreshListener() {

        @Override
        public void onRefresh() {
            if (mRequestController != null) {
                mRequestController.cancel();
                mRequestController.cancelCallback();
            }

            if (isHeaderRefresh) {
                mHeaderView.setRefreshing(false);
                isHeaderRefresh = false;
            }

            isFooterRefresh = true;
            // With mCurrentPager at 3 the footer asks for page 4.
            doRequest(mCurrentPager + 1);
        }
    };

    protected View createAndInitFooterView() {
        // act() is used so the footer can be built even before onAttach has stored mAct.
        mFooterView = new RefreshHeader(act());
        mFooterView.setRefreshListener(mFooterRefresh);
        mFooterView.setHasMore(false);
        return mFooterView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The LayoutHappen and any running request are released so neither calls back into a
        // destroyed fragment.
        if (mLayoutHappen != null) {
            mLayoutHappen.onDestory();
        }
        if (mRequestController != null) {
            mRequestController.cancel();
            mRequestController.cancelCallback();
        }
    }

    public String getName() {
        return getClass().getSimpleName();
    }
}
