/*
 * Shows a searchable cooperation ranking, fetched once from the Xt rank URL, in a RecyclerView
 * paired with a ScrollControlBar, using CooperationRankAdapter instead of the rank adapter.
 * onCreateView wires the search box, scroll listener and header decoration, and relabels the
 * shared performance layout so that every column but item4 stays visible. onActivityCreated starts
 * the request through LayoutHappen, which finds its empty-state container in the view built by
 * onCreateView. A successful response replaces the adapter's data and an unsuccessful one shows
 * the empty state, while typing re-filters the loaded items.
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
import com.dalrirel.xqd.adapter.CooperationRankAdapter;
import com.dalrirel.xqd.base.BaseFragment;
import com.dalrirel.xqd.base.SuperBaseAdapter;
import com.dalrirel.xqd.bean.CooperationRank;
import com.dalrirel.xqd.bean.CooperationRankResponce;
import com.dalrirel.xqd.ui.myzone.FixHeaderHeightDecoration;
import com.dalrirel.xqd.utils.dialog.LayoutHappen;
import com.dalrirel.xqd.widget.ScrollControlBar;

import okhttp3.Headers;

/**
 * 协同
 */

public class XtFragment extends BaseFragment {
    private EditText mInput;

    private CooperationRankAdapter adapter;

    private LayoutHappen mLayoutHappen;

    private ScrollControlBar mScrollBar;

    private RecyclerView mLv;

    /**
     * Each text change re-filters with the full current text. An item matches if its department or
     * user name contains the key, or if the key equals coordinationTasks as a decimal string.
     * Typing 30 keeps an item with coordinationTasks 30 but not one with 300, unless a name
     * contains 30. An empty key is contained in every name, so clearing the search keeps every
     * item.
     */
    private TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            adapter.filter(s, new SuperBaseAdapter.Filter<CooperationRank>() {
                @Override
                public boolean onComare(Object obj, CooperationRank item) {
                    String key = obj.toString();
                    return item.deptName.contains(key) || item.userName.contains(key) || key
                            .equals(String.valueOf(item.coordinationTasks));
                }
            });
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * Passes each vertical scroll delta to the scroll bar, so it follows the list's scrolling.
     */
    private RecyclerView.OnScrollListener mScrollLitener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            mScrollBar.scrollBy(dy);
        }
    };

    private ObjectCallback<CooperationRankResponce> mCallback = new ObjectCallback<CooperationRankResponce>(CooperationRankResponce.class) {
        @Override
        public void onSuccess(Headers headers, CooperationRankResponce result, boolean isCache, Object... extra) {
            // Only the success flag is checked: true gives the items to the adapter, and false
            // shows the empty-state message through LayoutHappen.
            if (result.success) {
                adapter.setData(result.items);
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

        adapter = new CooperationRankAdapter(getActivity());

        mScrollBar = (ScrollControlBar) view.findViewById(R.id.scrollControl);
        // The bar is measured before layout so that the decoration can carry its height from the
        // moment it is added to the list.
        int height = mScrollBar.measureMeHeight();

        FixHeaderHeightDecoration fixHeaderHeightDecoration = new FixHeaderHeightDecoration();
        fixHeaderHeightDecoration.setHeight(height);

        mLv = (RecyclerView) view.findViewById(R.id.lv);
        mLv.setLayoutManager(new LinearLayoutManager(act()));
        mLv.addItemDecoration(fixHeaderHeightDecoration);
        mLv.setAdapter(adapter);
        mLv.addOnScrollListener(mScrollLitener);

        ((TextView) view.findViewById(R.id.total)).setText("协同");

        ((TextView) view.findViewById(R.id.item0)).setText("（总次数）");

        ((TextView) view.findViewById(R.id.item1)).setText("评价/满意");
        ((TextView) view.findViewById(R.id.item2)).setText("（次数)");
        ((TextView) view.findViewById(R.id.item3)).setText("满意率");
        ((TextView) view.findViewById(R.id.item4)).setVisibility(View.GONE);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Run here, not in onCreateView, because the empty-state container comes from getView(),
        // which is null until onCreateView has returned. run() returns the LayoutHappen that the
        // callback and onDestroy later use.
        SimpleRequest request = new SimpleRequest(URL.getXtRankUrl(), mCallback, true);
        mLayoutHappen = new LayoutHappen(new HTTP(), request, (ViewGroup) getView().findViewById(R
                .id.content_empty)).run();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null check covers a fragment destroyed before onActivityCreated assigned
        // mLayoutHappen.
        if (mLayoutHappen != null) mLayoutHappen.onDestory();
    }
}
