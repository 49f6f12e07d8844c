/*
 * Wraps a SuperAdapter so a RecyclerView shows header views, then the wrapped items, then footer
 * views. Positions are shifted by the header count before being passed to the wrapped adapter.
 * View types encode the slot: header i uses MAX_VALUE minus i, and footer i uses MIN_VALUE plus i,
 * kept apart from the wrapped adapter's own types.
 */
package com.dalrirel.xqd.base;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class ContainAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static final int HEADER_INDEX = Integer.MAX_VALUE;
    public static final int FOOTER_INDEX = Integer.MIN_VALUE;

    public List<View> mHeaderViews = new ArrayList<>();
    public List<View> mFooterViews = new ArrayList<>();

    public SuperAdapter mAdapter;

    public ContainAdapter(SuperAdapter adapter) {
        this.mAdapter = adapter;
    }

    @Override
    public int getItemViewType(int position) {
        int type;
        // With 2 headers, 5 items and 1 footer, positions 0 and 1 are headers (MAX_VALUE,
        // MAX_VALUE-1), 2 to 6 map to items 0 to 4, and 7 gets MIN_VALUE.
        if (!mHeaderViews.isEmpty() && position < mHeaderViews.size())
            type = HEADER_INDEX - position;
        else if (!mFooterViews.isEmpty() && position >= mHeaderViews.size() + mAdapter
                .getItemCount())
            type = FOOTER_INDEX + (position - mHeaderViews.size() - mAdapter.getItemCount());
        else
            type = mAdapter.getItemViewType(position - mHeaderViews.size());
        return type;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // For a header, MAX_VALUE minus the type gives its index; for a footer, MIN_VALUE plus the
        // type wraps around in int arithmetic, so type MIN_VALUE+1 yields index 1.
        return (viewType > HEADER_INDEX - mHeaderViews.size()) ? new XHolder(mHeaderViews.get
                (HEADER_INDEX - viewType))
                : (viewType < FOOTER_INDEX + mFooterViews.size()) ? new XHolder(mFooterViews
                .get(FOOTER_INDEX + viewType))
                : mAdapter.onCreateViewHolder(parent, viewType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Header and footer holders are not bound; their views are shown as they were added.
        int reayPosition = position - mHeaderViews.size();
        if (reayPosition >= 0 && reayPosition < mAdapter.getItemCount())
            //noinspection unchecked
            mAdapter.onBindViewHolder(holder, reayPosition);
    }

    @Override
    public int getItemCount() {
        return mHeaderViews.size() + mFooterViews.size() + mAdapter.getItemCount();
    }

    /**
     * Plain holder wrapping a header or footer view.
     */
    public class XHolder extends RecyclerView.ViewHolder {
        public XHolder(View itemView) {
            super(itemView);
        }
    }

}
