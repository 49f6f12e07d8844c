/*
 * Shows a searchable ranking list. onCreateView wires the search box, the RecyclerView, the header
 * decoration and the scroll bar, and onActivityCreated sends the rank request through
 * LayoutHappen. A successful response fills RankListAdapter, and one flagged unsuccessful shows
 * the empty state. Typing filters the adapter as the text changes, and each list scroll moves
 * mScrollBar by the same vertical delta. onDestroy releases the LayoutHappen.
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

public class PerformanceFragment extends BaseFragment {

    private EditText mInput;
    private RecyclerView mLv;

    private RankListAdapter mAdapter;
    private ScrollControlBar mScrollBar;

    private LayoutHappen mLayoutHappen;


    private TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // A row matches when its department or user name contains the typed text, or when the
            // text equals its task count exactly. So "12" matches a count of 12 but not 120, while
            // names match on any substring. Empty text matches every row, since contains("") is
            // true.
            mAdapter.filter(s, new SuperBaseAdapter.Filter<RankBean>() {
                @Override
                public boolean onComare(Object cond, RankBean rankBean) {
                    String key = cond.toString();
                    return rankBean.deptName.contains(key) || rankBean.userName.contains(key)
                            || (key.equals(String.valueOf(rankBean.taskCount)));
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
            // Forwards each vertical delta, positive when scrolling down, so the bar moves with
            // the list.
            mScrollBar.scrollBy(dy);
        }
    };

    private ObjectCallback<RankList> mCallback = new ObjectCallback<RankList>(RankList.class) {

        @Override
        public void onSuccess(Headers headers, RankList rankList, boolean res, Object... objects) {
            // When success is false, the empty message replaces the list. A true response with no
            // items still goes to setData, and onFailure does nothing.
            if (rankList.success) {
                mAdapter.setData(rankList.items);
            } else {
                mLayoutHappen.setEmpty(true, "暂无数据");
            }
        }

        @Override
        public void onFailure(Exception e) {

        }
    };

    @Override
    @Nullable
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Inflated without a parent, so the root's XML layout parameters are not applied.
        View root = inflater.inflate(R.layout.fgm_layout_performance, null, false);

        mInput = (EditText) root.findViewById(R.id.search_input);
        mInput.addTextChangedListener(mTextWatcher);

        mAdapter = new RankListAdapter(act());
        mAdapter.setMode(1);

        mScrollBar = (ScrollControlBar) root.findViewById(R.id.scrollControl);
        // The decoration is sized to the bar's measured height and applied to the list below.
        int barHeight = mScrollBar.measureMeHeight();

        FixHeaderHeightDecoration decoration = new FixHeaderHeightDecoration();
        decoration.setHeight(barHeight);

        mLv = (RecyclerView) root.findViewById(R.id.lv);

        // need a LayoutManager
        mLv.setLayoutManager(new LinearLayoutManager(act()));

        mLv.addItemDecoration(decoration);
        mLv.setAdapter(mAdapter);

        mLv.addOnScrollListener(mScrollLitener);

        // Fills the column header labels; the last two are recoloured further down.
        TextView t0 = (TextView) root.findViewById(R.id.item0);
        t0.setText("（总周数）");

        TextView t1 = (TextView) root.findViewById(R.id.item1);
        t1.setText("绩效");

        TextView t2 = (TextView) root.findViewById(R.id.item2);
        t2.setText("（总平均）");

        TextView t3 = (TextView) root.findViewById(R.id.item3);
        t3.setText("最新");

        TextView t4 = (TextView) root.findViewById(R.id.item4);
        t4.setText("（周绩效）");

        t3 = (TextView) root.findViewById(R.id.item3);
        t3.setTextColor(0xff1aa187);

        t4 = (TextView) root.findViewById(R.id.item4);
        t4.setTextColor(0xff1aa187);
        return root;
    }

    @Override
    public void onActivityCreated(@Nullable final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // This runs here rather than in onCreateView because LayoutHappen needs the content_empty
        // container from getView(). run() returns the same LayoutHappen, which onDestroy later
        // releases.
        SimpleRequest request = new SimpleRequest(URL.getPerformencePank(), mCallback, true);
        mLayoutHappen = new LayoutHappen(new HTTP(), request, (ViewGroup) getView().findViewById(R.id.content_empty)).run();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null check covers a fragment destroyed before onActivityCreated ran.
        if (mLayoutHappen != null) {
            mLayoutHappen.onDestory();
        }

    }
}
