/*
 * An adapter base for tables of title, group and child views over Object items, where every hook
 * has an empty default. The count methods return 0, the view factories return null and the inflate
 * methods do nothing, so a subclass overrides the ones it uses.
 */
package com.dalrirel.xqd.base;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public abstract class TableViewAdapter<VH extends SuperAdapter.SuperHolder> extends SuperAdapter<Object, VH> {
    public TableViewAdapter(Context ctx) {
        super(ctx);
    }

    public int getTitleViewCount() {
        return 0;
    }

    public View getTitleView(int position) {
        return null;
    }

    public int getGroupCount() {
        return 0;
    }

    public View createGroupView(int groupPostion) {
        return null;
    }

    public void inflaterGroup(View groupView, int groupPosition) {
    }

    public int getChildCount(int groupPosition) {
        return 0;
    }

    public View createChildView(int groupPostion) {
        return null;
    }

    public void inflaterChild(int groupPosition, int childPosition) {
    }

    /**
     * Overridden with an empty body, so this class does not store the listener.
     */
    @Override
    public void setOnItemClickListener(SuperAdapter.OnItemClickListener l) {
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        // Returns null unless a subclass overrides it.
        return null;
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
    }

}
