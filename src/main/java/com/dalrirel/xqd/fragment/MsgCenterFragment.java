/*
 * Shows the latest notifications in a paged ListView with pull-to-refresh, plus five category
 * buttons that each open the message detail screen with a numeric type. Page 1 is requested in
 * onActivityCreated. Further pages are requested when the adapter reports that its footer is
 * shown, and the page number and total in each response decide whether more remain.
 * Pull-to-refresh clears the list and reloads page 1 through a separate callback that also stops
 * the refresh spinner. Both callbacks format each message's date and fill in sender details from
 * PersonDB before handing the list to the adapter.
 */
package com.dalrirel.xqd.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.dalrirel.base.bean.Person;
import com.dalrirel.base.config.URL;
import com.dalrirel.base.db.PersonDB;
import com.dalrirel.base.net.HTTP;
import com.dalrirel.base.net.SimpleRequest;
import com.dalrirel.base.net.callback.PagingListCallback;
import com.dalrirel.xqd.R;
import com.dalrirel.xqd.adapter.LatestMsgAdapter;
import com.dalrirel.xqd.base.BaseFragment;
import com.dalrirel.xqd.bean.NotificationMsgList;
import com.dalrirel.xqd.ui.more.MsgDetailActivvity;
import com.dalrirel.xqd.utils.TimeUitl;
import com.dalrirel.xqd.widget.AppBar;

import java.util.List;

import okhttp3.Headers;

public class MsgCenterFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = "MsgCenterFragment";

    private View rlEmpty;
    private ListView lv;
    private SwipeRefreshLayout sv;
    private LatestMsgAdapter adapter;

    /**
     * currentPage is the last page a response confirmed, and requestPage is the page most recently
     * asked for. The two differ while a request is pending or after one failed. onFailure uses
     * requestPage to tell a failed first page from a failed later one.
     */
    private int currentPage = 0;
    private int requestPage = 1;
    /**
     * Set from each successful response; while it is false, a shown footer hides itself instead of
     * loading.
     */
    private boolean hasMore;
    private HTTP httpClient;

    private PersonDB dbHelper;

    /**
     * Bound to the footer's retry tip. It asks for the page after currentPage again, so a page
     * that failed is retried with the same number.
     */
    private View.OnClickListener retryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            getNextPage();
        }
    };

    private LatestMsgAdapter.OnFooterShowListener onFooterShowListener = new LatestMsgAdapter.OnFooterShowListener() {

        @Override
        public void onShow(View view) {
            // When more pages exist, the footer only triggers a load while tv_tip is hidden. Once
            // a failure has shown the tip, scrolling back to the footer does not reload until the
            // tip is hidden again.
            if (!MsgCenterFragment.this.hasMore) {
                MsgCenterFragment.this.adapter.hideFooter();
            } else {
                View vTip = view.findViewById(R.id.tv_tip);
                if (vTip.getVisibility() != View.VISIBLE) {
                    getNextPage();
                }
            }
        }
    };

    private PagingListCallback<NotificationMsgList> refreshCallback = new
            PagingListCallback<NotificationMsgList>(NotificationMsgList.class) {
                @Override
                public void onSuccess(Headers headers, List<NotificationMsgList> result, boolean
                        isCache, Object... extra) {
                    rlEmpty.setVisibility(View.GONE);
                    sv.setRefreshing(false);
                    // extra[0] is unboxed as the returned page number and extra[1] as the total it
                    // is compared against. With page 3 and total 5, more pages remain. With page 5
                    // and total 5, hasMore becomes false and the footer hides the next time it is
                    // shown.
                    currentPage = (int) extra[0];
                    int total = (Integer) extra[1];
                    hasMore = currentPage < total;
                    adapter.setHasMore(hasMore);
                    if (result != null) {
                        for (NotificationMsgList msg : result) {
                            msg.setDateString(TimeUitl.format(msg.getCreateDate()));
                            // Portrait and phone are filled in from the local person table, keyed
                            // by the sender's id. Messages with no match keep their own values.
                            Person person = dbHelper.query(msg.getSendUserId());
                            if (person != null) {
                                msg.setPortraitUrl(person.pictureUrl);
                                msg.setPhone(person.phone);
                            }
                        }
                        dbHelper.onDestory();
                    }
                    // A refresh always replaces the adapter's contents, whatever page number came
                    // back.
                    adapter.updateViews(result);
                }

                @Override
                public void onFailure(Exception e) {
                    sv.setRefreshing(false);

                    // onRefresh emptied the list before this request, so a failed refresh normally
                    // leaves it empty and the empty view appears.
                    if (adapter.isEmpty()) {
                        rlEmpty.setVisibility(View.VISIBLE);
                    }
                }
            };

    private PagingListCallback<NotificationMsgList> pagingListCallback = new
            PagingListCallback<NotificationMsgList>(NotificationMsgList.class) {
                @Override
                public void onSuccess(Headers headers, List<NotificationMsgList> result, boolean
                        isCache, Object... extra) {
                    rlEmpty.setVisibility(View.GONE);

                    currentPage = (int) extra[0];
                    int total = (Integer) extra[1];
                    hasMore = currentPage < total;
                    adapter.setHasMore(hasMore);
                    if (result != null) {
                        // Same date formatting and sender lookup as in refreshCallback.
                        for (NotificationMsgList msg : result) {
                            msg.setDateString(TimeUitl.format(msg.getCreateDate()));
                            Person person = dbHelper.query(msg.getSendUserId());
                            if (person != null) {
                                msg.setPortraitUrl(person.pictureUrl);
                                msg.setPhone(person.phone);
                            }
                        }
                        dbHelper.onDestory();
                    }
                    // Page 1 replaces the list, which covers the initial load. Any later page is
                    // appended and the footer's loading animation is stopped.
                    if (currentPage == 1) {
                        adapter.updateViews(result);
                    } else {
                        adapter.addData(result);
                        adapter.stopLoadingAnim();
                    }
                }

                @Override
                public void onFailure(Exception e) {
                    // A failed first page with nothing listed shows the empty view. Every other
                    // failure, including a first page that fails while old items remain, puts a
                    // retry tip on the footer, and that tip also stops onShow from loading again.
                    if (requestPage == 1 && adapter.isEmpty()) {
                        rlEmpty.setVisibility(View.VISIBLE);
                    } else {
                        adapter.stopLoadingAnimAndShowTip("加载失败,点击重试");
                    }
                }

            };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_msg_center, container, false);
        setViews(view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        httpClient = new HTTP(false);
        // httpClient must exist before this first getPage call, which executes the request on it.
        getPage(1);
        dbHelper = new PersonDB(getActivity());
    }

    private void getPage(int page) {
        // The third argument is true only for page numbers up to 1, so first-page requests are
        // flagged differently from later pages.
        SimpleRequest request = new SimpleRequest(URL.getLatestMsgUrl(page),
                pagingListCallback, page <= 1);
        httpClient.execute(request);
    }

    private void setViews(View view) {
        ((AppBar) view.findViewById(R.id.appbar)).setTitle("消息中心");
        view.findViewById(R.id.tv_plan).setOnClickListener(this);
        view.findViewById(R.id.tv_work_flow).setOnClickListener(this);
        view.findViewById(R.id.tv_meeting).setOnClickListener(this);
        view.findViewById(R.id.tv_project).setOnClickListener(this);
        view.findViewById(R.id.tv_others).setOnClickListener(this);

        rlEmpty = view.findViewById(R.id.rl_empty);
        sv = (SwipeRefreshLayout) view.findViewById(R.id.rv);
        lv = (ListView) view.findViewById(R.id.lv);
        sv.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Empties the list and tells the adapter there are no more pages, then reloads
                // page 1 through refreshCallback rather than the paging callback. requestPage is
                // reset to match the page being requested.
                rlEmpty.setVisibility(View.GONE);
                MsgCenterFragment.this.adapter.setHasMore(false);
                MsgCenterFragment.this.adapter.updateViews(null);

                requestPage = 1;
                SimpleRequest request = new SimpleRequest(URL.getLatestMsgUrl(1),
                        refreshCallback, true);
                httpClient.execute(request);
            }
        });
        // The header is added before setAdapter, as ListView on older platform levels requires.
        lv.addHeaderView(getActivity().getLayoutInflater().inflate(R.layout.header_latest_msg,
                null));
        adapter = new LatestMsgAdapter(getActivity(), null);
        adapter.setListener(onFooterShowListener);
        adapter.setRetryListener(retryClickListener);
        lv.setAdapter(adapter);
    }

    private void getNextPage() {
        adapter.startLoadingAnim();
        // requestPage is recorded before the request so that onFailure sees the page that failed.
        // currentPage only advances when a page arrives, so a retry asks for the same number.
        requestPage = currentPage + 1;
        getPage(currentPage + 1);
    }

    @Override
    public void onClick(View v) {
        // Each category button maps to a fixed type number sent as the "type" extra. Any other id
        // leaves -1, and no screen is opened.
        int type = -1;
        switch (v.getId()) {
            case R.id.tv_plan:
                type = 0;
                break;
            case R.id.tv_work_flow:
                type = 3;
                break;
            case R.id.tv_meeting:
                type = 2;
                break;
            case R.id.tv_project:
                type = 1;
                break;
            case R.id.tv_others:
                type = 9;
                break;
        }
        if (type != -1) {
            Intent intent = new Intent(act(), MsgDetailActivvity.class);
            intent.putExtra("type", type);
            startActivity(intent);
        }
    }
}
