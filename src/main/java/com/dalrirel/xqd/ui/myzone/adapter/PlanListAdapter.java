/*
 * Binds a ListView of the user's own plans through a cached view holder. Each row shows the title,
 * date text, item counts and a coloured status. The score appears only for evaluated plans, and an
 * abandon button appears only for drafts. Tapping abandon passes the plan id to the listener
 * registered through setPlanAbandonListener.
 */
package com.dalrirel.xqd.ui.myzone.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalrirel.xqd.R;
import com.dalrirel.xqd.base.SuperBaseAdapter;
import com.dalrirel.xqd.ui.myzone.bean.Plan;

import java.util.Formatter;
import java.util.Locale;

public class PlanListAdapter extends SuperBaseAdapter<Plan> {
    /**
     * sb and f form a reusable buffer for parse: the Formatter writes into sb, so sb must be
     * emptied before each use.
     */
    StringBuilder sb = new StringBuilder(10);
    Formatter f = new Formatter(sb, Locale.CHINESE);
    private OnPlanAbandonListener planAbandonListener;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_my_plan, parent, false);
            // The holder is stored in the view's tag, so recycled rows skip the findViewById
            // lookups.
            convertView.setTag(new Holder(convertView));
        }
        Holder holder = (Holder) convertView.getTag();

        final Plan plan = getItem(position);
        holder.title.setText(plan.getTitle());
        holder.processtime.setText(plan.dateDesc);
        holder.tvPlanCount.setText(String.format(Locale.CHINESE, "计划项：%d项", plan.totalNum));
        holder.tvFinishedCount.setText(String.format(Locale.CHINESE, "完成项：%d项", plan.completeCount));
        holder.status.setText(plan.getStatus1());
        holder.status.setTextColor(plan.getStatusTxtColor());
        if (plan.status == Plan.STATUS_EVALUATED) {
            holder.tvScore.setVisibility(View.VISIBLE);
            holder.tvScore.setText(String.format("%s 分", parse(plan.comprehensiveScore)));
        } else {
            holder.tvScore.setVisibility(View.GONE);
        }
        if (plan.status == Plan.STATUS_DRAFT) {
            holder.tvAbandon.setVisibility(View.VISIBLE);
            // A new listener is attached on every bind and captures this row's plan, so a recycled
            // row reports the current plan's id. Clicks do nothing until a listener is set.
            holder.tvAbandon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (planAbandonListener != null)
                        planAbandonListener.abandon(plan.id);
                }
            });
        } else {
            holder.tvAbandon.setVisibility(View.GONE);
        }
        return convertView;
    }

    public PlanListAdapter(Activity ctx) {
        super(ctx);
    }

    /**
     * Prints whole scores without a decimal and others with one decimal. For example, 87.0 gives
     * "87" and 87.46 gives "87.5". Resetting sb first keeps an earlier result from being prefixed
     * to this one.
     */
    private String parse(final float floatValue) {
        final int intValue = (int) floatValue;
        sb.setLength(0);
        return floatValue > intValue
                ? f.format("%.1f", floatValue).toString()
                : String.valueOf(intValue);
    }

    public void setPlanAbandonListener(OnPlanAbandonListener planAbandonListener) {
        this.planAbandonListener = planAbandonListener;
    }

    public interface OnPlanAbandonListener {
        void abandon(int planId);
    }

    /**
     * Extends RecyclerView.ViewHolder only to hold the looked-up views. The list itself is a plain
     * adapter that keeps the holder in the view tag.
     */
    private static class Holder extends RecyclerView.ViewHolder {
        TextView title;
        TextView processtime;
        TextView status, tvPlanCount, tvFinishedCount, tvAbandon;
        TextView tvScore;

        public Holder(View view) {
            super(view);
            processtime = (TextView) view.findViewById(R.id.processtime);
            status = (TextView) view.findViewById(R.id.status);
            tvPlanCount = (TextView) view.findViewById(R.id.tv_plan_count);
            tvFinishedCount = (TextView) view.findViewById(R.id.tv_finished_count);
            title = (TextView) view.findViewById(R.id.title);
            tvScore = (TextView) view.findViewById(R.id.tv_score);
            tvAbandon = (TextView) view.findViewById(R.id.tv_abandon);
        }
    }

}
