/*
 * Shows a searchable ranking list, fetched once from the Sx rank URL, in a RecyclerView paired
 * with a ScrollControlBar. onCreateView builds the adapter in mode 3, relabels the shared
 * performance layout's columns and recolors two of them, then wires the search box and scroll
 * listener. onActivityCreated starts the request through LayoutHappen, which looks up its
 * empty-state container in the view created by onCreateView. A successful response fills the
 * adapter and an unsuccessful one shows the empty state. Each keystroke re-filters the adapter's
 * items.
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

public class SxFragment extends BaseFragment {
    private EditText mInput;

    private RankListAdapter mAdapter;

    private LayoutHappen mLayoutHappen;

    private ScrollControlBar mScrollBar;

    private RecyclerView mLv;

    /**
     * The adapter is re-filtered with the whole current text on each change. An item survives if
     * its department or user name contains the key, or if the key equals its task count as a
     * decimal string. For example, "7" keeps an item with taskCount 7 but not one with 17, unless
     * a name contains "7". An empty key is contained in every name, so clearing the box keeps all
     * items.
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
     * Forwards only the vertical scroll delta to the scroll bar on each scroll event.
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
            // A response whose success flag is false never reaches the adapter; it shows the
            // empty-state message through LayoutHappen instead.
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
        mAdapter.setMode(3);

        mScrollBar = (ScrollControlBar) view.findViewById(R.id.scrollControl);
        // Measured before the list is laid out so that the item decoration can be created with
        // this height already set.
        int height = mScrollBar.measureMeHeight();

        FixHeaderHeightDecoration fixHeaderHeightDecoration = new FixHeaderHeightDecoration();
        fixHeaderHeightDecoration.setHeight(height);

        // The decoration is added before the adapter and scroll listener, so it is in place for
        // the first layout of the items.
        mLv = (RecyclerView) view.findViewById(R.id.lv);
        mLv.setLayoutManager(new LinearLayoutManager(act()));
        mLv.addItemDecoration(fixHeaderHeightDecoration);
        mLv.setAdapter(mAdapter);
        mLv.addOnScrollListener(mScrollLitener);

        ((TextView) view.findViewById(R.id.total)).setText("计划项");

        ((TextView) view.findViewById(R.id.item0)).setVisibility(View.GONE);

        ((TextView) view.findViewById(R.id.item1)).setText("按时完成项");
        ((TextView) view.findViewById(R.id.item2)).setVisibility(View.GONE);
        ((TextView) view.findViewById(R.id.item3)).setText("完成比例");
        ((TextView) view.findViewById(R.id.item4)).setVisibility(View.GONE);

        ((TextView) view.findViewById(R.id.item3)).setTextColor(0xFF1AA187);
        ((TextView) view.findViewById(R.id.item4)).setTextColor(0xFF1AA187);

        // Of the columns item0 to item4, this ranking shows total, item1 and item3, and hides
        // item0, item2 and item4.
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Started here because LayoutHappen needs getView(), which is null until onCreateView has
        // returned. The object run() returns is kept for the callback's empty state and for
        // onDestroy.
        SimpleRequest request = new SimpleRequest(URL.getSxRankUrl(), mCallback, true);
        mLayoutHappen = new LayoutHappen(new HTTP(), request, (ViewGroup) getView().findViewById(R
                .id.content_empty)).run();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // mLayoutHappen is only set in onActivityCreated, so the null check covers a fragment
        // destroyed before that callback ran.
        if (mLayoutHappen != null) mLayoutHappen.onDestory();
    }
}
