/*
 * Fills a ranking list of cooperation records. Each row shows a rank taken from its position, the
 * department and user names, a task count, an evaluated/satisfied pair and a percentage. It reuses
 * RankListAdapter's holder layout and click handling.
 */
package com.dalrirel.xqd.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.dalrirel.xqd.R;
import com.dalrirel.xqd.base.SuperAdapter;
import com.dalrirel.xqd.bean.CooperationRank;
import com.dalrirel.xqd.ui.myzone.adapter.RankListAdapter;

import java.text.DecimalFormat;

public class CooperationRankAdapter extends SuperAdapter<CooperationRank, RankListAdapter.Holder> {
    /**
     * Held here and handed to each holder when the holder is created, so a listener set after
     * holders exist does not reach those holders.
     */
    private SuperAdapter.OnItemClickListener mItemClick;
    public CooperationRankAdapter(Context context) {
        super(context);
    }

    @Override
    public void setOnItemClickListener(OnItemClickListener l) {
        mItemClick = l;
    }

    @Override
    public RankListAdapter.Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = mInflater.inflate(R.layout.item_unfinish_item, parent, false);
        return new RankListAdapter.Holder(v, mItemClick);
    }

    @Override
    public void onBindViewHolder(RankListAdapter.Holder holder, int position) {
        CooperationRank item = getItem(position);
        // The rank comes only from list order, so position 0 shows 1 and the data order decides
        // every rank.
        holder.getRank().setText(String.valueOf(position+1));
        holder.getDepartment().setText(item.deptName);
        holder.getName().setText(item.userName);
        holder.getTotal().setText(String.valueOf(item.coordinationTasks));
        holder.getUnfinish().setText(String.valueOf(item.coordinationEvaluatedTimes) + "/" +
                String.valueOf(item.satisfiedTimes));
        DecimalFormat df = new DecimalFormat("0.0");

        // The percentage is stored as a fraction, scaled to percent and shown with one decimal;
        // for example 0.8567 becomes 85.67 and is shown as "85.7%".
        String percent = df.format(item.percentage * 100) + "%";
        holder.getPercent().setText(percent);
    }
}
