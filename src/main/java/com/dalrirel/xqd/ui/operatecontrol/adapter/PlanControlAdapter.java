/*
 * Extends the plan list adapter, letting the base class bind each row first. It then overrides the
 * row's status label and adjusts the first children of its item view by position.
 */
package com.dalrirel.xqd.ui.operatecontrol.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.dalrirel.xqd.ui.myzone.adapter.PlanListRecyclerAdapter;
import com.dalrirel.xqd.ui.myzone.bean.Plan;

public class PlanControlAdapter extends PlanListRecyclerAdapter {

    /**
     * Text and colour for every row not sent back. They stay null and 0 until their setters are
     * called.
     */
    private String mStatusTxt;
    private int mStatusColor;

    public PlanControlAdapter(Activity ctx) {
        super(ctx);
    }

    public void setItemStatusColor(int color) {
        this.mStatusColor = color;
    }

    public void setStatusTxt(String txt) {
        this.mStatusTxt = txt;
    }

    @Override
    public void onBindViewHolder(PlanListRecyclerAdapter.Holder holder, int position) {
        super.onBindViewHolder(holder, position);
        // Only positions inside mData are handled here. A position equal to mData.size() gets
        // nothing beyond the base binding.
        if (position != mData.size()) {
            Plan item = getItem(position);
            // A plan sent back shows its own status text in red. Every other status uses the shared
            // text and colour set on this adapter.
            if (item.status == Plan.STATUS_SEND_BACK) {
                holder.status.setText(item.getStatus1());
                holder.status.setTextColor(Plan.RED);
            } else {
                holder.status.setText(mStatusTxt);
                holder.status.setTextColor(mStatusColor);
            }
            ViewGroup view = (ViewGroup) holder.itemView;
            // Row 0 hides the item view's first child, and every later row shows the first two,
            // which undoes the hide when a view is reused at another position.
            if (position == 0) {
                view.getChildAt(0).setVisibility(View.GONE);
            } else {
                view.getChildAt(0).setVisibility(View.VISIBLE);
                view.getChildAt(1).setVisibility(View.VISIBLE);
            }
        }
    }
}
