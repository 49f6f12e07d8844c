package com.dalrirel.xqd.base;

import android.app.Activity;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Base of the ListView adapters. mData holds the rows shown; while a filter is active mCopy holds
 * all rows, so each filter starts again from the full list.
 */
public abstract class SuperBaseAdapter<T> extends BaseAdapter {
    protected Activity mCtx;
    protected LayoutInflater mInflater;
    protected List<T> mData = new ArrayList<>();
    protected List<T> mCopy = new ArrayList<>();

    public SuperBaseAdapter(Activity ctx) {
        mCtx = ctx;
        mInflater = LayoutInflater.from(ctx);
    }

    /**
     * Replaces the rows; a null list empties the adapter.
     */
    public void setData(Collection<T> list) {
        setDataEx(list);
        notifyDataSetChanged();
    }

    /**
     * Replaces the rows without notifying, for a caller that adds more rows right after.
     */
    public void setDataEx(Collection<T> list) {
        mData.clear();
        mCopy.clear();
        if (list != null) {
            mData.addAll(list);
        }
    }

    public void addData(T item) {
        mData.add(item);
        if (!mCopy.isEmpty()) {
            mCopy.add(item);
        }
        notifyDataSetChanged();
    }

    public void addData(Collection<T> list) {
        addData(mData.size(), list);
    }

    public void addData(int index, Collection<T> list) {
        if (list != null) {
            mData.addAll(index, list);
            if (!mCopy.isEmpty()) {
                mCopy.addAll(Math.min(index, mCopy.size()), list);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Replaces the equal row, or adds the item when there is none.
     */
    public void update(T item) {
        int index = mData.indexOf(item);
        if (index != -1) {
            mData.set(index, item);
        } else {
            mData.add(item);
        }
        if (!mCopy.isEmpty()) {
            int copyIndex = mCopy.indexOf(item);
            if (copyIndex != -1) {
                mCopy.set(copyIndex, item);
            } else {
                mCopy.add(item);
            }
        }
        notifyDataSetChanged();
    }

    public List<T> getData() {
        return mData;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public T getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Keeps the rows for which filterClass.onComare(constraint, row) is true.
     */
    public void filter(Object constraint, Filter<T> filterClass) {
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
    }

    /**
     * Brings back all rows after filtering.
     */
    public void reStore() {
        if (!mCopy.isEmpty()) {
            mData.clear();
            mData.addAll(mCopy);
            mCopy.clear();
        }
        notifyDataSetChanged();
    }

    public interface Filter<T> {
        boolean onComare(Object constraint, T item);
    }
}
