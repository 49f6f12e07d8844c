/*
 * Paging list callback that, once a page of results arrives, hides or restores a list footer. It
 * decides from the current and total page counts it inherits from PagingListCallback. The footer,
 * refresh layout and PagerRequest all come in through the constructor.
 */
package com.dalrirel.xqd.rubbish;

import android.support.v4.widget.SwipeRefreshLayout;

import com.bm.pulltorefresh.widget.HFLayout;
import com.dalrirel.base.net.callback.PagingListCallback;

import java.util.List;

import okhttp3.Headers;

public abstract class ListViewPagingCallback<T> extends PagingListCallback<T> {
    private HFLayout             mFooter;
    private SwipeRefreshLayout   mRefresh;
    private PagerRequest         mRequest;

    public ListViewPagingCallback(Class<T> clazz, HFLayout footer, SwipeRefreshLayout refreshLayout, PagerRequest request) {
        super(clazz);
        mFooter = footer;
        mRefresh = refreshLayout;
        mRequest = request;
    }

    @Override
    public void onSuccess(Headers headers, List<T> result, boolean isCache, Object... extra) {
        // On the last page the footer collapses to zero height. While more pages remain, it gets
        // its original height back. A current page past the total leaves it unchanged.
        if (mTotalPage == mCurrendPage) {
            mFooter.setHeight(0);
        } else if (mCurrendPage < mTotalPage) {
            mFooter.resetOrightHeight();
        }
    }

    public interface PagerRequest {
        void onRequest(int currentPage);

    }
}
