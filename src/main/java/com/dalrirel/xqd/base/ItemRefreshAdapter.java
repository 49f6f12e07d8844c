/*
 * Records which view last displayed each item, so one row can be redrawn without refreshing the
 * whole list. getView delegates to the two-argument abstract getView and stores the pairing in
 * both maps; notifiItemRefresh swaps the item into mData and calls onViewRefresh only if that view
 * still belongs to it.
 */
package com.dalrirel.xqd.base;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;

public abstract class ItemRefreshAdapter<T> extends SuperBaseAdapter<T> {
    public HashMap<T, View> mObjToView = new HashMap<>();
    public HashMap<View, T> mViewToObj = new HashMap<>();

    public ItemRefreshAdapter(Activity ctx) {
        super(ctx);
    }

    public abstract View getView(int position, View convertView);

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = getView(position, convertView);
        mObjToView.put(getItem(position), view);
        mViewToObj.put(view, getItem(position));
        return view;
    }

    private void updateInter(T obj) {
        int index = mData.indexOf(obj);
        if (index != -1) {
            // indexOf matches by equals, so this places the passed instance in the slot that held
            // an equal object.
            mData.remove(index);
            mData.add(index, obj);
        }
    }

    public void notifiItemRefresh(T item) {
        updateInter(item);
        View view = mObjToView.get(item);
        T obj = mViewToObj.get(view);
        // Recycled views get remapped to other items, so the reverse map confirms by identity that
        // the view still shows this item; an item with no view yields null here and is skipped.
        if (obj == item) {
            onViewRefresh(obj, view);
        }
    }

    public void notifiItemRefresh(int position) {
        notifiItemRefresh(getItem(position));
    }

    public abstract void onViewRefresh(T obj, View rView);
}
