/*
 * Shows a searchable ranking list of unfinished items with a header bar that moves as the list
 * scrolls. onCreateView inflates the layout, connects the search box to the adapter's filter,
 * gives the list decoration the bar's measured height, and forwards list scroll deltas to the bar.
 * onActivityCreated then starts the load through LayoutHappen. The callback fills the adapter on
 * success, or shows the empty state when the response is not marked successful. onDestroy releases
 * the LayoutHappen.
 */
package com.dalrirel.xqd.ui.myzone.fragment;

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

public class UnFinishFragment extends BaseFragment {

    private RankListAdapter mAdapter;

    private EditText mInput;

    private ScrollControlBar mScrollBar;

    private RecyclerView mLv;

    private LayoutHappen mLayoutHappen;

    /**
     * Re-filters the adapter on every edit, passing the box's whole current text rather than just
     * the changed part.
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
                    // An item matches when the typed text is a substring of either its department
                    // name or its user name; String.contains is case-sensitive.
                    String key = obj.toString();
                    return item.deptName.contains(key) || item.userName.contains(key);
                }
            });
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    private RecyclerView.OnScrollListener mScrollLitener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // Each vertical scroll delta of the list is passed on as-is, so the bar's offset
            // follows the total distance scrolled.
            mScrollBar.scrollBy(dy);
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fgm_layout_performance, null, false);
        mInput = (EditText) view.findViewById(R.id.search_input);
        mInput.addTextChangedListener(mTextWatcher);

        mAdapter = new RankListAdapter(act());
        mAdapter.setMode(0);

        mScrollBar = (ScrollControlBar) view.findViewById(R.id.scrollControl);
        // The bar is measured here because the view is not laid out yet; its height tells the
        // decoration how much room to give the header area above the rows.
        int height = mScrollBar.measureMeHeight();

        FixHeaderHeightDecoration decoration = new FixHeaderHeightDecoration();
        decoration.setHeight(height);

        mLv = (RecyclerView) view.findViewById(R.id.lv);
        mLv.setLayoutManager(new LinearLayoutManager(act()));
        mLv.addItemDecoration(decoration);
        mLv.setAdapter(mAdapter);
        // The scroll listener is attached last, after the adapter and decoration are set, so every
        // scroll event arrives at a fully configured list.
        mLv.addOnScrollListener(mScrollLitener);

        ((TextView) view.findViewById(R.id.item0)).setText("（总项数）");
        ((TextView) view.findViewById(R.id.item1)).setText("挂单");
        ((TextView) view.findViewById(R.id.item2)).setText("（总项数）");
        ((TextView) view.findViewById(R.id.item3)).setText("挂单");
        ((TextView) view.findViewById(R.id.item4)).setText("（百分比）");
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The load starts here rather than in onCreateView because getView() only returns the
        // inflated layout after onCreateView has returned.
        SimpleRequest request = new SimpleRequest(URL.getUnfinishRank(), mCallback, true);
        // run() returns the LayoutHappen itself, so it is created, stored and started in one
        // chain; the callback reads this field later.
        mLayoutHappen = new LayoutHappen(new HTTP(), request, (ViewGroup) getView().findViewById(R.id.content_empty)).run();
    }

    private ObjectCallback<RankList> mCallback = new ObjectCallback<RankList>(RankList.class) {
        @Override
        public void onSuccess(Headers headers, RankList result, boolean isCache, Object... extra) {
            // A response without the success flag is treated as "no data" and shows the
            // empty-state message instead of clearing or keeping old rows.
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

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The field is still null if the fragment is destroyed before onActivityCreated has run.
        if (mLayoutHappen != null) {
            mLayoutHappen.onDestory();
        }
    }
}
