/*
 * Binds each business target to a row showing target and base totals plus an expandable area of up
 * to twelve monthly rows. A static ViewHolder is cached in the row's tag and reused, and getView
 * refreshes its item reference on every bind so the expand widget toggles the entry currently
 * shown. The expanded flag is kept on the data item and reapplied on each bind. The root's last
 * child is hidden only on the final row.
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

public class BusinessGloalAdapter extends SuperBaseAdapter<OperateGloaDetail.Business> {

    public BusinessGloalAdapter(Activity ctx) {
        super(ctx);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_business_gloal, null, false);
            convertView.setTag(new ViewHolder(convertView));
        }
        OperateGloaDetail.Business item = getItem(position);
        ViewHolder holder = (ViewHolder) convertView.getTag();
        holder.type_name.setText(item.referenceName + item.targetItem);
        holder.target.setText("目标销售额 (" + item.unit + ")");
        holder.min.setText("底限销售额 （" + item.unit + ")");
        holder.target_totlal.setText(String.valueOf(item.targetValue));
        holder.min_total.setText(String.valueOf(item.baseValue));
        holder.item = item;
        // Month rows start at child index 1 of the expandable layout, so child 0 is never touched
        // here, and twelve rows must follow it. Labels come from the list index, not from a field
        // of the entry: the third entry reads "3月目标".
        for (int i = 0; i < 12; i++) {
            ViewGroup group = (ViewGroup) holder.animalayout.getChildAt(i + 1);
            if (i < item.decompositions.size()) {
                group.setVisibility(View.VISIBLE);
                TextView tv1 = (TextView) group.getChildAt(0);
                TextView tv2 = (TextView) group.getChildAt(1);
                TextView tv3 = (TextView) group.getChildAt(2);
                OperateGloaDetail.BusinessDecomposition bd = item.decompositions.get(i);
                tv1.setText((i + 1) + "月目标");
                tv2.setText(bd.targetValue + "");
                tv3.setText(bd.baseValue + "");
            } else {
                group.setVisibility(View.GONE);
            }
        }
        if (item.isExpend) {
            holder.animalayout.showRightKnow();
            holder.extend.extendRightKnow();
        } else {
            holder.animalayout.hideRightKnow();
            holder.extend.closeRightKnow();
        }
        // Example: with four items, only position 3 hides the root's final child and rows 0 to 2
        // show it. Both cases must be set explicitly because rows are reused.
        if (position == getCount() - 1) {
            holder.last.setVisibility(View.GONE);
        } else {
            holder.last.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    /**
     * Static, so it holds no reference to the adapter; everything it needs comes from the row view
     * passed in and the item field set by getView.
     */
    private static class ViewHolder implements View.OnClickListener {
        TextView type_name;
        TextView target;
        TextView min;
        TextView target_totlal;
        TextView min_total;
        AnimaHeightLinearLayout animalayout;
        ExtendRotateWidget extend;
        View last;
        OperateGloaDetail.Business item;

        public ViewHolder(View view) {
            type_name = (TextView) view.findViewById(R.id.type_name);
            target = (TextView) view.findViewById(R.id.target);
            min = (TextView) view.findViewById(R.id.min);
            target_totlal = (TextView) view.findViewById(R.id.target_totlal);
            min_total = (TextView) view.findViewById(R.id.min_total);
            extend = (ExtendRotateWidget) view.findViewById(R.id.extend);
            animalayout = (AnimaHeightLinearLayout) view.findViewById(R.id.animalayout);
            // Only the expand widget receives clicks in this row. The listener reads the item
            // field, which getView sets before returning the view.
            extend.setOnClickListener(this);
            ViewGroup group = (ViewGroup) view;
            last = group.getChildAt(group.getChildCount() - 1);
        }

        @Override
        public void onClick(View v) {
            // The toggle decides from the item's flag rather than from the layout's shown state,
            // so flag and view must stay in step through the bind above.
            if (item.isExpend) {
                extend.close();
                animalayout.hide();
                item.isExpend = false;
            } else {
                extend.extend();
                animalayout.show();
                item.isExpend = true;
            }
        }

    }

}
