/*
 * Tracks a set of selected items in a list adapter and keeps each row's view in step with it.
 * getView records the item-view pairing and reapplies the stored state to each bound view;
 * onItemClick toggles an item, and deleteSelect clears one. Subclasses draw state in
 * onItemSelectStateChange, and the optional listener hears each change.
 */
package com.dalrirel.xqd.base;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public abstract class SelectableAdapter<T> extends SuperBaseAdapter<T> {
    private OnSelectChangeListener<T> mListener;
    /**
     * Only selected items are kept as keys, since deselecting removes the key, so the map's size
     * is the selected count.
     */
    protected HashMap<T, Boolean> mSelectState = new HashMap<>();

    private HashMap<T, View> mObjToView = new HashMap<>();
    private HashMap<View, T> mViewToObj = new HashMap<>();

    public SelectableAdapter(Activity ctx) {
        super(ctx);
    }

    public void setOnSelectStatusChangeListener(OnSelectChangeListener<T> l) {
        mListener = l;
    }

    public abstract void onItemSelectStateChange(boolean newState, int listIndex, T data, View changedView);

    public void onItemClick(int position) {
        final T item = getItem(position);
        if (handleItemClick(item)) {
            Boolean b = mSelectState.get(item);
            // A missing entry means not selected, so the first click selects; later clicks flip
            // the state.
            boolean status = b == null ? true : !b;
            if (status) {
                mSelectState.put(item, status);
            } else {
                mSelectState.remove(item);
            }
            View view = mObjToView.get(item);
            T obj = mViewToObj.get(view);
            // The state change is applied only when the view is still bound to this item, so the
            // listener is not called when the item is off screen.
            if (obj == item) {
                onItemSelectStateChange(status, position, item, view);
                if (mListener != null) {
                    mListener.onSelectChange(status, item);
                }
            }
        }
    }

    /**
     * Override this to return false, and the click then leaves the selection unchanged.
     */
    public boolean handleItemClick(T item) {
        return true;
    }

    public void deleteSelect(T item) {
        mSelectState.remove(item);
        View view = mObjToView.get(item);
        T obj = mViewToObj.get(view);
        if (item == obj) {
            // indexOf gives -1 if the item is no longer in mData.
            onItemSelectStateChange(false, mData.indexOf(item), item, view);
        }
        // Unlike onItemClick, the listener is notified even when no view currently shows the item.
        if (mListener != null) {
            mListener.onSelectChange(false, item);
        }
    }

    public int getSelectCount() {
        return mSelectState.size();
    }

    public List<T> getSelect() {
        // A new list of the selected keys, in HashMap order, which is not the list order.
        List<T> list = new ArrayList<>();
        list.addAll(mSelectState.keySet());
        return list;
    }

    public abstract View getView(int position, View convertView);

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = getView(position, convertView);
        mObjToView.put(getItem(position), view);
        mViewToObj.put(view, getItem(position));
        Boolean status = mSelectState.get(getItem(position));
        // Recycled views get the state of their new item, not that of the old one.
        onItemSelectStateChange(status == null ? false : status, position, getItem(position), view);
        return view;
    }

    public interface OnSelectChangeListener<T> {
        void onSelectChange(boolean status, T o);
    }
}
