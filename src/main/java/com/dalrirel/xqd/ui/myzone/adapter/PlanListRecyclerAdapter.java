/*
 * Binds a RecyclerView of plans from several users, with an optional footer view as one extra last
 * row. setData replaces the data and then looks up each plan owner's Person in PersonDB once,
 * caching the results in personMap. onBindViewHolder then reads avatar and department from that
 * map instead of querying the database per row. Positions at or beyond the data size are the
 * footer, and it is created through EmptyHolder and never bound.
 */
package com.dalrirel.xqd.ui.myzone.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrirel.base.bean.Person;
import com.dalrirel.base.db.PersonDB;
import com.dalrirel.base.utils.IMG;
import com.dalrirel.xqd.R;
import com.dalrirel.xqd.base.SuperAdapter;
import com.dalrirel.xqd.ui.myzone.bean.Plan;

import java.util.Collection;
import java.util.Formatter;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class PlanListRecyclerAdapter extends SuperAdapter<Plan, PlanListRecyclerAdapter.Holder> {
    /**
     * Read when holders are created, so a listener set after rows exist does not reach those
     * holders.
     */
    protected SuperAdapter.OnItemClickListener mItemClick;
    /**
     * View-type id reserved for the footer. Other view types come from the superclass.
     */
    private int FOOTER_TYPE = 10086;
    private Map<Integer, Person> personMap = new HashMap<>();
    private PersonDB personDB;
    StringBuilder sb = new StringBuilder(10);
    Formatter f = new Formatter(sb, Locale.CHINESE);
    private View mFooterView;

    public PlanListRecyclerAdapter(Activity ctx) {
        super(ctx);
        personDB = new PersonDB(ctx);
    }

    @Override
    public void setOnItemClickListener(OnItemClickListener l) {
        mItemClick = l;
    }

    /**
     * Stores only the view. Until this is called, getItemCount adds no footer row.
     */
    public void addFooterView(View view) {
        mFooterView = view;
    }

    @Override
    public int getItemViewType(int position) {
        // For example, with 3 plans and a footer, position 3 is the footer type.
        if (position >= mData.size()) {
            return FOOTER_TYPE;
        }
        return super.getItemViewType(position);
    }

    @Override
    public int getItemCount() {
        int itemCount = super.getItemCount();
        if (mFooterView != null) {
            itemCount++;
        }
        return itemCount;
    }

    // Number of data items, without the footer
    public int getCount() {
        return super.getItemCount();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == FOOTER_TYPE) {
            // The footer gets an EmptyHolder, which uses the one-argument constructor, so none of
            // the row's child fields are looked up.
            return new EmptyHolder(mFooterView);
        }
        View view = mInflater.inflate(R.layout.item_plan_list, null);
        return new Holder(view, mItemClick);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        // The footer row has no plan behind it, so binding stops before getItem.
        if (mFooterView != null && position == mData.size()) {
            return;
        }
        Plan plan = getItem(position);
        Person person = personMap.get(plan.userId);
        holder.tvPlanTitle.setText(plan.getTitle());
        holder.processtime.setText(plan.dateDesc);
        holder.tvPlanCount.setText(String.format(Locale.CHINESE, "计划项：%d项", plan.totalNum));
        holder.tvFinishedCount.setText(String.format(Locale.CHINESE, "完成项：%d项", plan.completeCount));
        holder.tvName.setText(plan.userName);
        holder.status.setText(plan.getStatus1());
        holder.status.setTextColor(plan.getStatusTxtColor());
        // A missing Person shows the default avatar through a null URL and placeholder department
        // text. This happens when the map has no entry or PersonDB returned null.
        if (person != null) {
            IMG.displayUserIco(person.pictureUrl, holder.ivPortrait);
            holder.tvDept.setText("(" + person.deptName + ")");
        } else {
            IMG.displayUserIco(null, holder.ivPortrait);
            holder.tvDept.setText("???");
        }

        if (plan.status == Plan.STATUS_EVALUATED) {
            holder.tvScore.setVisibility(View.VISIBLE);
            holder.tvScore.setText(String.format("%s 分", parse(plan.comprehensiveScore)));
        } else {
            holder.tvScore.setVisibility(View.GONE);
        }
    }

    /**
     * Same scheme as the list adapter: 90.0 gives "90" and 90.25 gives "90.3". sb must be cleared
     * because f appends into it.
     */
    private String parse(final float floatValue) {
        final int intValue = (int) floatValue;
        sb.setLength(0);
        return floatValue > intValue
                ? f.format("%.1f", floatValue).toString()
                : String.valueOf(intValue);
    }

    @Override
    public void setData(Collection<Plan> list) {
        mData.clear();
        if (list != null) mData.addAll(list);
        // The cache is rebuilt from scratch for the new data. Plans that share a userId query the
        // database again and overwrite the same key.
        if (!personMap.isEmpty()) personMap.clear();
        for (Plan plan : mData) {
            int userId = plan.userId;
            Person person = personDB.query(userId);
            personMap.put(userId, person);
        }
        // The change is announced only after personMap is filled, so the first bind already finds
        // each owner.
        notifyDataSetChanged();
        onDataSizeChange();
    }

    public static class Holder extends SuperAdapter.SuperHolder {
        ImageView ivPortrait;
        TextView tvName, tvDept;
        public TextView tvPlanTitle;
        public TextView processtime;
        public TextView status;
        TextView tvPlanCount;
        TextView tvFinishedCount;
        public TextView tvScore;

        public Holder(View view, OnItemClickListener l) {
            super(view, l);
            processtime = (TextView) view.findViewById(R.id.processtime);
            status = (TextView) view.findViewById(R.id.status);
            tvPlanCount = (TextView) view.findViewById(R.id.tv_plan_count);
            tvFinishedCount = (TextView) view.findViewById(R.id.tv_finished_count);
            tvPlanTitle = (TextView) view.findViewById(R.id.tv_plan_title);
            tvScore = (TextView) view.findViewById(R.id.tv_score);

            ivPortrait = (ImageView) view.findViewById(R.id.civ_portrait);
            tvName = (TextView) view.findViewById(R.id.tv_name);
            tvDept = (TextView) view.findViewById(R.id.tv_dept);
        }

        /**
         * Used only by EmptyHolder for the footer. The view fields stay null.
         */
        public Holder(View view) {
            super(view);
        }

        @Override
        protected View getItemClickTarget() {
            // Clicks are taken from the child view with id clickitem rather than from the whole
            // row.
            return itemView.findViewById(R.id.clickitem);
        }
    }

    public static class EmptyHolder extends Holder {

        public EmptyHolder(View itemView) {
            super(itemView);
        }
    }

}
