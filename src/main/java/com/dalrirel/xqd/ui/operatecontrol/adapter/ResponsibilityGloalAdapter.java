/*
 * Binds each OperateGloaDetail.Responsibility into an item_responsibility_gloal row. The row shows
 * the title, score, weight and evaluator, and for type 1 items the target, base and actual values,
 * each formatted by parse and followed by the item's unit. View references are kept in a Holder
 * stored as the row's tag. The last row hides its trailing divider.
 */
package com.dalrirel.xqd.ui.operatecontrol.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrirel.xqd.R;
import com.dalrirel.xqd.base.SuperBaseAdapter;
import com.dalrirel.xqd.ui.operatecontrol.bean.OperateGloaDetail;

import java.util.Formatter;
import java.util.Locale;

public class ResponsibilityGloalAdapter extends SuperBaseAdapter<OperateGloaDetail.Responsibility> {
    public ResponsibilityGloalAdapter(Activity ctx) {
        super(ctx);
    }

    /**
     * The Formatter writes into this builder, so every parse call on the adapter shares both
     * objects.
     */
    StringBuilder sb = new StringBuilder(10);
    Formatter f = new Formatter(sb, Locale.CHINESE);

    /**
     * Whole numbers print without decimals (5.0 gives "5"). Positive fractions print with one
     * decimal (3.14 gives "3.1"). Negative fractions also print with one decimal: -2.5 gives
     * "-2.5".
     */
    private String parse(double d) {
        // Clears what the previous format call left in the shared builder. Without this, results
        // would pile up: formatting 3.14 and then -2.5 would return "3.1-2.5".
        sb.setLength(0);

        // A value equals its int cast only when it is whole and inside int range. For example,
        // 3e10 casts to Integer.MAX_VALUE, so the two differ and the value goes through %.1f.
        if (d != (int) d) {
            return f.format("%.1f", d).toString();
        }

        return String.valueOf((int) d);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView != (convertView = mInflater.inflate(R.layout.item_responsibility_gloal, null, false))) {
            convertView.setTag(holder = new Holder(convertView));
        } else {
            holder = (Holder) convertView.getTag();
        }

        OperateGloaDetail.Responsibility item = getItem(position);
        holder.title.setText(item.targetItem);
        holder.source.setText(String.valueOf(item.score));
        holder.targetValue.setText("目标值：" + parse(item.targetValue) + item.unit);
        holder.baseValue.setText("底限值：" + parse(item.baseValue) + item.unit);
        holder.actualValue.setText("实际值：" + parse(item.actualValue) + item.unit);
        holder.cooperationUser.setText("评价人：" + item.evaluateUserName);
        holder.weight.setText(String.valueOf(item.weight));

        // Type 1 rows show the three values. Other types hide them with INVISIBLE, which keeps the
        // space the views take in the layout.
        if (item.type == 1) {
            holder.ico_type.setImageResource(R.mipmap.ico_dl);
            holder.targetValue.setVisibility(View.VISIBLE);
            holder.baseValue.setVisibility(View.VISIBLE);
            holder.actualValue.setVisibility(View.VISIBLE);
        } else {
            holder.ico_type.setImageResource(R.mipmap.ico_dx);
            holder.targetValue.setVisibility(View.INVISIBLE);
            holder.baseValue.setVisibility(View.INVISIBLE);
            holder.actualValue.setVisibility(View.INVISIBLE);
        }

        // Comparing against getCount() - 1 hides the divider only under the last row.
        if (position == getCount() - 1) {
            holder.lastCut.setVisibility(View.INVISIBLE);
        } else {
            holder.lastCut.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    private class Holder {
        private ImageView ico_type;
        private TextView title;
        private TextView source;
        private TextView targetValue;
        private TextView baseValue;
        private TextView actualValue;
        private TextView cooperationUser;
        private TextView weight;
        private View lastCut;

        public Holder(View parent) {
            ViewGroup line1 = (ViewGroup) parent;
            ico_type = (ImageView) parent.findViewById(R.id.ico_type);
            title = (TextView) parent.findViewById(R.id.title);
            source = (TextView) parent.findViewById(R.id.source);
            targetValue = (TextView) parent.findViewById(R.id.targetValue);
            baseValue = (TextView) parent.findViewById(R.id.baseValue);
            actualValue = (TextView) parent.findViewById(R.id.actualValue);
            cooperationUser = (TextView) parent.findViewById(R.id.cooperationUser);
            weight = (TextView) parent.findViewById(R.id.weight);
            // The divider is taken to be the last child of the row's root. The layout root must
            // therefore be a ViewGroup that ends with that divider; otherwise the cast fails or a
            // different view gets hidden.
            lastCut = line1.getChildAt(line1.getChildCount() - 1);
        }
    }
}
