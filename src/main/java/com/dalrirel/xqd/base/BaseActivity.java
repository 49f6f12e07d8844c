/*
 * Base activity that every screen can extend: on creation it requests an overlaid action bar,
 * paints the content background, registers with the application and sets up the status bar. It
 * also offers helpers for views found by id, app bar helpers backed by the AppBar that
 * setContentView(int) looks up, and a single pending activity-result callback. Its paged-list
 * delegate works in three steps: setUseRefreshDelegate wraps the subclass callback from
 * getRequestCallback, the header pull requests page 1, and the footer requests the page after the
 * last one reported. Subclasses must override getRequest and getRequestCallback, and must call
 * createAndInitFooterView before any page arrives.
 */
package com.dalrirel.xqd.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.dalrirel.base.net.HTTP;
import com.dalrirel.base.net.RequestController;
import com.dalrirel.base.net.SimpleRequest;
import com.dalrirel.base.net.callback.PagingListCallback;
import com.dalrirel.xqd.APP;
import com.dalrirel.xqd.R;
import com.dalrirel.xqd.ui.echat.RefreshHeader;
import com.dalrirel.xqd.utils.StatusBarUtils;
import com.dalrirel.xqd.utils.dialog.LayoutHappen;
import com.dalrirel.xqd.widget.AppBar;

import java.util.List;

import okhttp3.Headers;

public class BaseActivity extends AppCompatActivity {

    protected HTTP mHttp;
    protected SwipeRefreshLayout mHeaderView;
    protected RefreshHeader mFooterView;

    protected LayoutHappen mLayoutHappen;

    public APP mApp;
    public BaseActivity mAct;

    private RequestController mRequestController;
    private PagingListCallback mCallbak;

    /**
     * Page number from extra[0] of the last successful response; the footer asks for the page
     * after it, and it stays 0 until a response arrives.
     */
    private int mCurrentPager;

    private int mTotalPager;

    private AppBar mAppBar;

    /**
     * Records which indicator started the outstanding request; each refresh listener clears the
     * other flag first, so at most one is true.
     */
    private boolean isFooterRefresh;
    private boolean isHeaderRefresh;

    /**
     * Holds only one pending result callback; a second startActivityWithCallBack call replaces the
     * first.
     */
    private RequestBunlde mRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features have to be requested before any content is added, or Android throws, so
        // this runs ahead of super.onCreate.
        requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        super.onCreate(savedInstanceState);
        getWindow().findViewById(android.R.id.content).setBackgroundColor(0xFFF3F3F3);
        mApp = (APP) getApplication();
        mAct = this;
        // Paired with onActivityDestory in onDestroy.
        mApp.onActivityCreate(this);
        StatusBarUtils.setup(this);
    }

    /**
     * Ids not found in the current layout are skipped, and a null id array does nothing.
     */
    public void setTargetIdsClickListener(View.OnClickListener click, int... ids) {
        if (ids != null) {
            for (int id : ids) {
                View view = findViewById(id);
                if (view != null) {
                    view.setOnClickListener(click);
                }
            }
        }
    }

    public void setTargetIdsVisible(int visible, int... ids) {
        if (ids != null) {
            for (int id : ids) {
                View view = findViewById(id);
                if (view != null) {
                    view.setVisibility(visible);
                }
            }
        }
    }

    /////////////////////////////////////////////////////////////////////
    /////////////////////////// layoutHappen///////////////////////////
    ////////////////////////////////////////////////////////////////////

    public SimpleRequest getRequest(int page) {
        // Returns null unless overridden, and both requestWithLayoutHappen and doRequest call
        // setRequestCallback on the result, so a subclass using them must override this.
        return null;
    }

    public PagingListCallback getDelegateRequestCallback() {
        return mCallbak;
    }

    /**
     * mHttp and mCallbak are assigned only in setUseRefreshDelegate, so that must run first; the
     * previous LayoutHappen is destroyed before a new one replaces it.
     */
    public void requestWithLayoutHappen(int page) {
        if (mLayoutHappen != null) {
            mLayoutHappen.onDestory();
        }
        SimpleRequest request = getRequest(page);
        request.setRequestCallback(mCallbak);
        LayoutHappen layoutHappen = onCreateLayoutHappen(request);
        // The value returned by run() is kept, and that is the instance destroyed on the next call
        // or in onDestroy.
        mLayoutHappen = layoutHappen.run();
    }

    /**
     * Hook that lets a subclass supply its own LayoutHappen for the same HTTP, request and
     * activity.
     */
    protected LayoutHappen onCreateLayoutHappen(SimpleRequest request) {
        return new LayoutHappen(mHttp, request, this);
    }

    //////////////////////////////////////////////////////////////////
    /////////////////////////// Refresh///////////////////////////
    ///////////////////////////////////////////////////////////////

    public void setUseRefreshDelegate() {
        mHttp = new HTTP();
        // The swipe view is optional; without R.id.refreshview in the layout there is no header
        // pull, and only footer paging drives requests.
        mHeaderView = (SwipeRefreshLayout) findViewById(R.id.refreshview);
        if (mHeaderView != null) {
            mHeaderView.setOnRefreshListener(mHeaderRefresh);
        }

        // The target class comes from the subclass callback, so getRequestCallback must return
        // non-null by the time this runs; the anonymous callback forwards each result to it.
        mCallbak = new PagingListCallback(getRequestCallback().getTargetClass()) {

            @Override
            public void afterProcess(Object date, Object... extra) {
                getRequestCallback().afterProcess((List) date, extra);
            }

            @Override
            public void onSuccess(Headers headers, Object result, boolean isCache, Object... extra) {
                // The paging extras are read as ints: with current 2 and total 5 the footer keeps
                // more, while 5 of 5 turns it off.
                mCurrentPager = (int) extra[0];
                mTotalPager = (int) extra[1];
                getRequestCallback().onSuccess(headers, (List) result, isCache, extra);
                // mFooterView is set only by createAndInitFooterView, so that must have run before
                // the first success.
                mFooterView.setHasMore(mCurrentPager < mTotalPager);

                stopRefreshIndicators();

            }

            @Override
            public void onFailure(Exception e) {
                getRequestCallback().onFailure(e);
                // Failures also stop the indicator, so a failed pull does not leave a spinner
                // running.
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

    /**
     * Returns null unless overridden; the subclass callback receives the typed list results and
     * failures.
     */
    public PagingListCallback getRequestCallback() {
        return null;
    }

    protected void doRequest(int page) {
        SimpleRequest request = getRequest(page);
        request.setRequestCallback(mCallbak);
        // The controller is kept so a later pull or onDestroy can cancel this request.
        mRequestController = mHttp.execute(request);
    }

    private SwipeRefreshLayout.OnRefreshListener mHeaderRefresh = new SwipeRefreshLayout
            .OnRefreshListener() {

        @Override
        public void onRefresh() {
            // Both the request and its callback are cancelled, so results from the superseded page
            // cannot arrive after this refresh.
            if (mRequestController != null) {
                mRequestController.cancel();
                mRequestController.cancelCallback();
            }
            // A running footer load is abandoned, so its indicator is closed here and it is no
            // longer marked as running.
            if (isFooterRefresh) {
                mFooterView.onLoadComplete();
                isFooterRefresh = false;
            }
            isHeaderRefresh = true;
            // A header pull always reloads from the first page.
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
            // With mCurrentPager at 3 this asks for page 4.
            doRequest(mCurrentPager + 1);
        }
    };

    protected View createAndInitFooterView() {
        mFooterView = new RefreshHeader(mAct);
        mFooterView.setRefreshListener(mFooterRefresh);
        // More loading stays off until the first success reports the page counts.
        mFooterView.setHasMore(false);
        return mFooterView;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mApp.onActivityDestory(this);
        // Cancelling the callback as well keeps a late response from touching views of a destroyed
        // activity.
        if (mRequestController != null) {
            mRequestController.cancel();
            mRequestController.cancelCallback();
        }
        if (mLayoutHappen != null) {
            mLayoutHappen.onDestory();
        }
    }

    public void startActivityWithCallBack(int requestCode, Intent intent, ActivityResultCallback callback) {
        // The code is paired with the callback after the launch; onActivityResult matches on it.
        startActivityForResult(intent, requestCode);
        mRequest = new RequestBunlde(requestCode, callback);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for other request codes are ignored here; clearing mRequest makes the callback
        // fire only once.
        if (mRequest != null && mRequest.requestCode == requestCode) {
            // The callback takes data first, then request code, then result code, unlike the
            // framework order.
            mRequest.callback.onActivityResult(data, requestCode, resultCode);
            mRequest = null;
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // The app bar is looked up only in this overload, so mAppBar stays null if the layout has
        // no R.id.appbar, and the helpers below then do nothing.
        mAppBar = (AppBar) findViewById(R.id.appbar);
    }

    public void setTitle(String title) {
        if (mAppBar != null)
            mAppBar.setTitle(title);
    }

    @Override
    public void setTitle(int res) {
        // Unlike the String overload, this looks up the bar on every call instead of using
        // mAppBar.
        AppBar bar = (AppBar) findViewById(R.id.appbar);
        if (bar != null)
            bar.setTitle(res);
    }

    public void setSupportBack(boolean isSupport) {
        if (mAppBar != null)
            mAppBar.setSupportBack(isSupport);
    }

    public void setSupportRight(boolean isSupport, int res, View.OnClickListener listener) {
        if (mAppBar != null)
            mAppBar.setSupportRightImg(isSupport, res, listener);
    }

    public void setRightTxt(String txt) {
        if (mAppBar != null) {
            mAppBar.setRightText(txt);
        }
    }

    /**
     * Returns null when there is no app bar.
     */
    public TextView setSupportRightTxt(boolean isSupport, String txt, int color, View.OnClickListener listener) {
        return mAppBar != null ? mAppBar.setSupportRightTxt(isSupport, txt, color, listener) : null;
    }

    /**
     * Pairs the request code passed to startActivityForResult with the callback that should
     * receive its result.
     */
    public class RequestBunlde {
        int requestCode;
        ActivityResultCallback callback;

        public RequestBunlde(int requestCode, ActivityResultCallback callback) {
            this.requestCode = requestCode;
            this.callback = callback;
        }

    }

    public interface ActivityResultCallback {
        void onActivityResult(Intent data, int requestCode, int resultCode);
    }
}
