/*
 * Shows a searchable ranking list, fetched once from the Cx rank URL, in a RecyclerView paired
 * with a ScrollControlBar. onCreateView builds the adapter in mode 2, relabels the shared
 * performance layout's column headers, and wires the search box and scroll listener.
 * onActivityCreated then starts the request through LayoutHappen, which needs the view from
 * onCreateView to find its empty-state container. A successful response fills the adapter and an
 * unsuccessful one shows the empty state, while each keystroke re-filters the adapter's items.
 */
package com.dalrirel.xqd.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dalrirel.base.config.URL;
import com.dalrirel.base.net.HTTP;
import com.dalrirel.base.net.SimpleRequest;
import com.dalrirel.base.net.callback.ObjectCallback;
import com.dalrirel.xqd.R;
import com.dalrirel.xqd.base.BaseFragment;
import com.dalrirel.xqd.base.SuperBaseAdapter;
import com.dalrirel.xqd.rubbish.bean.RankList;
import com.dalrirel.xqd.ui.myzone.FixHeaderHeightDecoration;
import com.dalrirel.xqd.ui.myzone.adapter.RankListAdapter;
import com.dalrirel.xqd.ui.myzone.bean.RankBean;
import com.dalrirel.xqd.utils.dialog.LayoutHappen;
import com.dalrirel.xqd.widget.ScrollControlBar;

import okhttp3.Headers;

public class CxFragment extends BaseFragment {
    private EditText mInput;

    private RankListAdapter mAdapter;

    private LayoutHappen mLayoutHappen;

    private ScrollControlBar mScrollBar;

    private RecyclerView mLv;

    /**
     * On every text change the adapter is re-filtered with the whole current text as the key. An
     * item stays if its department or user name contains the key, or if the key equals its task
     * count written as a decimal string. Typing 12 keeps an item whose taskCount is 12, but drops
     * one with 120 unless a name contains 12. An empty key is contained in every string, so
     * clearing the box keeps all items.
     */
    private TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            mAdapter.filter(s, new SuperBaseAdapter.Filter<RankBean>() {
                @Override
                public boolean onComare(Object obj, RankBean item) {
                    String key = obj.toString();
                    return item.deptName.contains(key) || item.userName.contains(key)
                            || key.equals(String.valueOf(item.taskCount));
                }
            });
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * Each vertical scroll delta is forwarded to the scroll bar; horizontal movement is ignored.
     */
    private RecyclerView.OnScrollListener mScrollLitener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            mScrollBar.scrollBy(dy);
        }
    };

    private ObjectCallback<RankList> mCallback = new ObjectCallback<RankList>(RankList.class) {
        @Override
        public void onSuccess(Headers headers, RankList result, boolean isCache, Object... extra) {
            // Only the success flag decides the outcome: true hands the items to the adapter, and
            // false shows the empty-state message through LayoutHappen instead of touching the
            // list.
            if (result.success) {
                mAdapter.setData(result.items);
            } else {
                mLayoutHappen.setEmpty(true, "暂无数据");
            }
        }

        @Override
        public void onFailure(Exception e) {

        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {
        View view = inflater.inflate(R.layout.fgm_layout_performance, null, false);

        mInput = (EditText) view.findViewById(R.id.search_input);
        mInput.addTextChangedListener(mTextWatcher);

        mAdapter = new RankListAdapter(act());
        mAdapter.setMode(2);

        mScrollBar = (ScrollControlBar) view.findViewById(R.id.scrollControl);
        // The bar is measured here, before the list is laid out, so its height can be handed to
        // the item decoration when the decoration is attached.
        int height = mScrollBar.measureMeHeight();

        FixHeaderHeightDecoration fixHeaderHeightDecoration = new FixHeaderHeightDecoration();
        fixHeaderHeightDecoration.setHeight(height);

        mLv = (RecyclerView) view.findViewById(R.id.lv);
        mLv.setLayoutManager(new LinearLayoutManager(act()));
        mLv.addItemDecoration(fixHeaderHeightDecoration);
        mLv.setAdapter(mAdapter);
        mLv.addOnScrollListener(mScrollLitener);

        ((TextView) view.findViewById(R.id.total)).setText("计划项");

        // The shared layout has the columns total and item0 to item4; this ranking keeps total,
        // item1 and item3 visible and hides the other three.
        view.findViewById(R.id.item0).setVisibility(View.GONE);

        ((TextView) view.findViewById(R.id.item1)).setText("达标项");
        view.findViewById(R.id.item2).setVisibility(View.GONE);
        ((TextView) view.findViewById(R.id.item3)).setText("达标率");
        view.findViewById(R.id.item4).setVisibility(View.GONE);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // This runs here rather than in onCreateView because LayoutHappen is given the
        // content_empty container from getView(), which is still null until onCreateView has
        // returned. The object returned by run() is kept so the callback and onDestroy can reach
        // it.
        SimpleRequest request = new SimpleRequest(URL.getCxRankUrl(), mCallback, true);
        mLayoutHappen = new LayoutHappen(new HTTP(), request, (ViewGroup) getView().findViewById(R
                .id.content_empty)).run();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // mLayoutHappen is only assigned in onActivityCreated, so it is still null if the fragment
        // is destroyed before that point.
        if (mLayoutHappen != null) mLayoutHappen.onDestory();
    }
}
