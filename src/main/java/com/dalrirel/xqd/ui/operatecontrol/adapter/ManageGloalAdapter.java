/*
 * Binds each manager target to a row with an expandable detail area whose rows are built at bind
 * time. setType picks the mode: 0 lists the item's departments after the area's first child, and
 * any other value lists its monthly decomposition with the first child hidden. Detail rows move
 * through a pool shared by all rows of this adapter. Each bind strips the area's ViewGroup
 * children into the pool with recycle, then takes one row per entry with obtain. An empty or null
 * list freezes the area, and the item's expanded flag is reapplied each bind.
 */
package com.dalrirel.xqd.ui.operatecontrol.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalrirel.xqd.R;
import com.dalrirel.xqd.base.SuperBaseAdapter;
import com.dalrirel.xqd.ui.operatecontrol.bean.OperateGloaDetail;
import com.dalrirel.xqd.utils.Utils;
import com.dalrirel.xqd.widget.AnimaHeightLinearLayout;
import com.dalrirel.xqd.widget.ExtendRotateWidget;

import java.util.LinkedList;

public class ManageGloalAdapter extends SuperBaseAdapter<OperateGloaDetail.Manager> {

    /**
     * Pool of detached detail rows, filled by recycle and drained from its end by obtain, so a
     * detail row can move between list rows as they are rebound.
     */
    private LinkedList<ViewGroup> mViews = new LinkedList<>();
    /**
     * Read on every getView, so changing it affects only rows bound afterwards.
     */
    private int mType;

    public ManageGloalAdapter(Activity ctx) {
        super(ctx);
    }

    public void setType(int type) {
        this.mType = type;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_manage_gloal, null, false);
            convertView.setTag(new Holder(convertView));
        }
        Holder holder = (Holder) convertView.getTag();
        OperateGloaDetail.Manager item = getItem(position);
        holder.item = item;
        // The unit is appended in parentheses only when Utils.isNullOrEmpty reports it non-empty:
        // targetItem "Sales" with unit "kg" gives "Sales (kg)", otherwise just "Sales".
        holder.type_name.setText(item.targetItem + (Utils.isNullOrEmpty(item.unit) ? "" : " (" + item.unit + ")"));
        holder.target.setText(item.targetValue);
        if (mType == 0) {
            holder.animaHeight.setFreeze(item.depts == null || item.depts.isEmpty());
            if (item.depts != null && !item.depts.isEmpty()) {
                //      可以展开
                holder.animaHeight.setFreeze(false);
                //      显示第一行
                holder.animaHeight.getChildAt(0).setVisibility(View.VISIBLE);
                int size = item.depts.size();
                // Clears earlier detail rows before adding this item's, so a reused row never
                // keeps entries of the item it showed before. Example: three depts yield three
                // pooled rows inserted at indices 1 to 3.
                recycle(holder.animaHeight);
                for (int i = 0; i < size; i++) {
                    ViewGroup group = obtain();
                    OperateGloaDetail.ManagerDepts md = item.depts.get(i);
                    TextView childAt = (TextView) group.getChildAt(0);
                    TextView tv2 = (TextView) group.getChildAt(1);
                    tv2.setText(md.name);
                    holder.animaHeight.addView(group, i + 1);
                }
            } else {
                //      不能展开
                holder.animaHeight.setFreeze(true);
            }
        } else {
            if (item.decomposition != null && !item.decomposition.isEmpty()) {
                //      可以展开
                holder.animaHeight.setFreeze(false);
                //      隐藏第一行
                holder.animaHeight.getChildAt(0).setVisibility(View.GONE);
                int size = item.decomposition.size();
                recycle(holder.animaHeight);
                for (int i = 0; i < size; i++) {
                    ViewGroup group = obtain();
                    TextView tv1 = (TextView) group.getChildAt(0);
                    TextView tv2 = (TextView) group.getChildAt(1);
                    OperateGloaDetail.ManagerDecomposition md = item.decomposition.get(i);
                    tv1.setText(md.month + "月");
                    tv2.setText(String.valueOf(md.value));
                    // Inserted at index i, so the monthly rows keep the decomposition list's
                    // order.
                    holder.animaHeight.addView(group, i);
                }
            } else {
                //      不能展开
                holder.animaHeight.setFreeze(true);
            }
        }
        if (item.isExpend) {
            holder.animaHeight.showRightKnow();
            holder.extend.extendRightKnow();
        } else {
            holder.animaHeight.hideRightKnow();
            holder.extend.closeRightKnow();
        }
        return convertView;
    }

    /**
     * Walks children from the end so removing one doesn't shift the indices still to visit. Only
     * ViewGroup children move to the pool, and any other child stays in place.
     */
    public void recycle(ViewGroup group) {
        int childCount = group.getChildCount();
        for (int i = childCount - 1; i >= 0; i--) {
            View child = group.getChildAt(i);
            if (child instanceof ViewGroup) {
                mViews.add((ViewGroup) child);
                group.removeViewAt(i);
            }
        }
    }

    /**
     * Reuses the most recently pooled row when one exists, otherwise inflates a fresh detail row.
     * Callers must overwrite its texts, since a reused row keeps its old ones.
     */
    public ViewGroup obtain() {
        if (mViews.isEmpty()) {
            return (ViewGroup) mInflater.inflate(R.layout.item_manage_gloal_item_detail, null, false);
        } else {
            return mViews.removeLast();
        }
    }

    private class Holder implements View.OnClickListener {

        private ViewGroup itemView;
        private TextView type_name;
        private TextView target;
        private ExtendRotateWidget extend;
        private AnimaHeightLinearLayout animaHeight;
        private View mLastViewCut;
        public OperateGloaDetail.Manager item;

        public Holder(View v) {
            itemView = (ViewGroup) v;
            type_name = (TextView) v.findViewById(R.id.type_name);
            target = (TextView) v.findViewById(R.id.target);
            extend = (ExtendRotateWidget) v.findViewById(R.id.extend);
            animaHeight = (AnimaHeightLinearLayout) v.findViewById(R.id.animaHeight);
            v.findViewById(R.id.click).setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Toggles from the area's current shown state and stores the result on the item so the
            // next bind restores it.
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
