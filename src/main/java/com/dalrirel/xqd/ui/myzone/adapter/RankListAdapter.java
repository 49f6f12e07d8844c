/*
 * Binds ranking rows in which the rank number comes from list position and the last two columns
 * change meaning with mode. Mode 0 and MODE_CX show the count of unfinished tasks and the
 * unfinished percentage. MODE_PERMENCE shows the composite score and the last score. MODE_SX shows
 * the advance count and its percentage.
 */
package com.dalrirel.xqd.ui.myzone.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalrirel.xqd.R;
import com.dalrirel.xqd.base.SuperAdapter;
import com.dalrirel.xqd.ui.myzone.bean.RankBean;

import java.text.DecimalFormat;

public class RankListAdapter extends SuperAdapter<RankBean, RankListAdapter.Holder> {
    public final static int MODE_UNFINISH = 0;
    public final static int MODE_PERMENCE = 1;
    public final static int MODE_CX = 2;
    public final static int MODE_SX = 3;
    /**
     * Defaults to 0, which is MODE_UNFINISH. setMode only stores the value, so rows already bound
     * keep their old text until they are bound again.
     */
    public int mode;
    /**
     * Passed into each holder when it is created, so it must be set before rows are created.
     */
    private OnItemClickListener mItemClick;

    public RankListAdapter(Context ctx) {
        super(ctx);
    }

    public void setMode(int m) {
        mode = m;
    }

    @Override
    public void setOnItemClickListener(OnItemClickListener l) {
        mItemClick = l;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_unfinish_item, parent, false);
        return new Holder(view, mItemClick);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        RankBean item = getItem(position);
        // The rank is position plus one, so the data must already be sorted in rank order.
        holder.getRank().setText(String.valueOf(position + 1));
        holder.getDepartment().setText(item.deptName);
        holder.getName().setText(item.userName);
        holder.getTotal().setText(String.valueOf(item.taskCount));

        if (mode == MODE_UNFINISH) {
            holder.getUnfinish().setText(String.valueOf(item.unCompleteTaskCount));
            // DecimalFormat rounds half-even. A ratio of 0.12345 becomes 12.345 and prints as
            // "12.3%", and 0.5 prints as "50.0%".
            DecimalFormat decimalFormat = new DecimalFormat("0.0");//构造方法的字符格式这里如果小数不足1位,会以0补足.
            String p = decimalFormat.format(item.unCompletePrecent * 100.0) + "%";//format 返回的是字符串
            holder.getPercent().setText(p);
        } else if (mode == MODE_PERMENCE) {
            holder.getUnfinish().setText(String.valueOf(item.comprehensiveScore));
            holder.getPercent().setText(String.valueOf(item.lastScore));
        } else if (mode == MODE_CX) {
            holder.getUnfinish().setText(String.valueOf(item.unCompleteTaskCount));
            DecimalFormat decimalFormat = new DecimalFormat("0.0");//构造方法的字符格式这里如果小数不足1位,会以0补足.
            String p = decimalFormat.format(item.unCompletePrecent * 100.0) + "%";//format 返回的是字符串
            holder.getPercent().setText(p);
        } else if (mode == MODE_SX) {
            holder.getUnfinish().setText(String.valueOf(item.advanceCount));
            DecimalFormat decimalFormat = new DecimalFormat("0.0");//构造方法的字符格式这里如果小数不足1位,会以0补足.
            String p = decimalFormat.format(item.percentage * 100.0) + "%";//format 返回的是字符串
            holder.getPercent().setText(String.valueOf(p));
        }
    }

    /**
     * Caches the six column views once per holder. The getters return them for binding.
     */
    public static class Holder extends SuperAdapter.SuperHolder {
        TextView rank;
        TextView department;
        TextView name;
        TextView total;
        TextView unfinish;
        TextView percent;

        public Holder(View itemView, OnItemClickListener l) {
            super(itemView, l);
            rank = (TextView) itemView.findViewById(R.id.rank);
            department = (TextView) itemView.findViewById(R.id.department);
            name = (TextView) itemView.findViewById(R.id.name);
            total = (TextView) itemView.findViewById(R.id.total);
            unfinish = (TextView) itemView.findViewById(R.id.unfinish);
            percent = (TextView) itemView.findViewById(R.id.percent);
        }

        public TextView getRank() {
            return rank;
        }

        public TextView getDepartment() {
            return department;
        }

        public TextView getName() {
            return name;
        }

        public TextView getTotal() {
            return total;
        }

        public TextView getUnfinish() {
            return unfinish;
        }

        public TextView getPercent() {
            return percent;
        }
    }


}
