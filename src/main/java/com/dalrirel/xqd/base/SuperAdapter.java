package com.dalrirel.xqd.base;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Base of the RecyclerView adapters. mData holds the rows shown; while a filter is active mCopy
 * holds all rows, so each filter starts again from the full list.
 */
public abstract class SuperAdapter<T, VH extends SuperAdapter.SuperHolder> extends RecyclerView.Adapter<VH> {
    protected Context mCtx;
    protected LayoutInflater mInflater;
    protected List<T> mData = new ArrayList<>();
    protected List<T> mCopy = new ArrayList<>();

    public SuperAdapter(Context ctx) {
        mCtx = ctx;
        mInflater = LayoutInflater.from(ctx);
    }

    public abstract void setOnItemClickListener(OnItemClickListener l);

    /**
     * Replaces the rows; a null list empties the adapter.
     */
    public void setData(Collection<T> list) {
        mData.clear();
        mCopy.clear();
        if (list != null) {
            mData.addAll(list);
        }
        notifyDataSetChanged();
        onDataSizeChange();
    }

    public void addData(Collection<T> list) {
        if (list != null && !list.isEmpty()) {
            int start = mData.size();
            mData.addAll(list);
            if (!mCopy.isEmpty()) {
                mCopy.addAll(list);
            }
            notifyItemRangeInserted(start, list.size());
            onDataSizeChange();
        }
    }

    public void addData(T item) {
        addDataEx(item);
        onDataSizeChange();
    }

    /**
     * Appends one row without onDataSizeChange, for a caller that adds another row right after.
     */
    public void addDataEx(T item) {
        mData.add(item);
        if (!mCopy.isEmpty()) {
            mCopy.add(item);
        }
        notifyItemInserted(mData.size() - 1);
    }

    public void removeData(T item) {
        mCopy.remove(item);
        int index = mData.indexOf(item);
        if (index != -1) {
            mData.remove(index);
            notifyItemRemoved(index);
            onDataSizeChange();
        }
    }

    /**
     * Replaces the equal row and redraws it; an item that is not shown is ignored.
     */
    public void update(T item) {
        int index = mData.indexOf(item);
        if (index != -1) {
            mData.set(index, item);
            notifyItemChanged(index);
        }
    }

    /**
     * Called after the number of rows changed.
     */
    protected void onDataSizeChange() {
    }

    public T getItem(int position) {
        return mData.get(position);
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    /**
     * Keeps the rows for which filterClass.onComare(constraint, row) is true.
     */
    public void filter(Object constraint, SuperBaseAdapter.Filter<T> filterClass) {
        if (mCopy.isEmpty()) {
            mCopy.addAll(mData);
        }
        mData.clear();
        for (T item : mCopy) {
            if (filterClass.onComare(constraint, item)) {
                mData.add(item);
            }
        }
        notifyDataSetChanged();
        onDataSizeChange();
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public static class SuperHolder extends RecyclerView.ViewHolder {
        private OnItemClickListener mListener;

        public SuperHolder(View itemView) {
            this(itemView, null);
        }

        /**
         * A click on getItemClickTarget() reports the holder's adapter position to l.
         */
        public SuperHolder(View itemView, OnItemClickListener l) {
            super(itemView);
            mListener = l;
            View target = getItemClickTarget();
            if (l != null && target != null) {
                target.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mListener.onItemClick(v, getAdapterPosition());
                    }
                });
            }
        }

        protected View getItemClickTarget() {
            return itemView;
        }
    }
}
