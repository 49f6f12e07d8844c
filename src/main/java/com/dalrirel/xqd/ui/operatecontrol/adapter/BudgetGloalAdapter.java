/*
 * Binds each budget entry to a list row whose expandable area holds up to twelve fixed month
 * slots, filled from the entry's decomposition list. A Holder is built once per inflated row and
 * stored in the row's tag. getView points the Holder at the current item on every bind, so the
 * click handler always toggles the entry now shown. The expanded flag lives on the data item, not
 * the view, so a recycled row is reset to that item's state on each bind.
 */
package com.dalrirel.xqd.ui.operatecontrol.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalrirel.xqd.R;
import com.dalrirel.xqd.base.SuperBaseAdapter;
import com.dalrirel.xqd.ui.operatecontrol.bean.OperateGloaDetail;
import com.dalrirel.xqd.widget.AnimaHeightLinearLayout;
import com.dalrirel.xqd.widget.ExtendRotateWidget;

public class BudgetGloalAdapter extends SuperBaseAdapter<OperateGloaDetail.Budget> {

    public BudgetGloalAdapter(Activity ctx) {
        super(ctx);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_budget_gloal, null, false);
            convertView.setTag(new Holder(convertView));
        }
        Holder holder = (Holder) convertView.getTag();
        OperateGloaDetail.Budget item = getItem(position);
        holder.item = item;
        holder.type_name.setText(item.targetItem);
        holder.total.setText("年度总额" + item.yearValue + item.unit);
        // The layout must provide at least twelve child ViewGroups, each with two TextViews.
        // Example: five decomposition entries show slots 0 to 4 and hide slots 5 to 11. Entries
        // past the twelfth are never shown.
        for (int i = 0; i < 12; i++) {
            ViewGroup group = (ViewGroup) holder.animaHeight.getChildAt(i);
            if (i < item.decomposition.size()) {
                group.setVisibility(View.VISIBLE);
                TextView tv1 = (TextView) group.getChildAt(0);
                TextView tv2 = (TextView) group.getChildAt(1);
                OperateGloaDetail.BudgetDecomposition bd = item.decomposition.get(i);
                tv1.setText(bd.month + "月");
                tv2.setText(String.valueOf(bd.value));
            } else {
                group.setVisibility(View.GONE);
            }
        }
        // Restores the item's saved state, since the reused row may still show the previous item's
        // expanded or closed area.
        if (item.isExpend) {
            holder.animaHeight.showRightKnow();
            holder.extend.extendRightKnow();
        } else {
            holder.animaHeight.hideRightKnow();
            holder.extend.closeRightKnow();
        }
        return convertView;
    }

    private class Holder implements View.OnClickListener {

        private ViewGroup itemView;
        private TextView type_name;
        private TextView total;
        private ExtendRotateWidget extend;
        private AnimaHeightLinearLayout animaHeight;
        private View mLastViewCut;
        public OperateGloaDetail.Budget item;

        public Holder(View v) {
            itemView = (ViewGroup) v;
            type_name = (TextView) v.findViewById(R.id.type_name);
            total = (TextView) v.findViewById(R.id.total);
            extend = (ExtendRotateWidget) v.findViewById(R.id.extend);
            animaHeight = (AnimaHeightLinearLayout) v.findViewById(R.id.animaHeight);
            v.findViewById(R.id.click).setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Decides from the area's current state, then writes the result back to the item so
            // the next bind of this row restores it.
            if (animaHeight.isShow()) {
                extend.close();
                animaHeight.hide();
                item.isExpend = false;
            } else {
                extend.extend();
                animaHeight.show();
                item.isExpend = true;
            }
        }

    }

}
