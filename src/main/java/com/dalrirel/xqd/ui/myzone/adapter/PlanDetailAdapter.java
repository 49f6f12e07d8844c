/*
 * Binds rows of a plan's item list, and the static inflatePlanItem can also fill the same item
 * layout for a caller outside this adapter. Rows take one of two layouts depending on planType.
 * Type 1 shows target, base and actual values with a unit. Any other type hides those values and
 * shows the cooperating person plus an optional red or grey tag. Each call then adjusts the row's
 * last child, a divider, so that only the final row's divider starts at the left edge.
 */
package com.dalrirel.xqd.ui.myzone.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.MarginLayoutParams;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrirel.base.utils.UnitUtils;
import com.dalrirel.xqd.R;
import com.dalrirel.xqd.base.SuperBaseAdapter;
import com.dalrirel.xqd.ui.myzone.bean.PlanItem;

public class PlanDetailAdapter extends SuperBaseAdapter<PlanItem> {
    /**
     * Indent for every divider except the last one, converted from dp once when the class loads
     * and shared by all instances.
     */
    private static int leftMargin = UnitUtils.dp2px(47);

    public PlanDetailAdapter(Activity ctx) {
        super(ctx);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_plan_detail, null);
        }

        PlanItem item = getItem(position);
        // getCount() is passed so the static helper can tell whether this row is the last one.
        inflatePlanItem(position, getCount(), item, convertView);
        return convertView;
    }

    /**
     * position and count only decide the divider margin. The view must be a ViewGroup whose last
     * child has MarginLayoutParams, or the cast in checkLastCutline fails.
     */
    public static void inflatePlanItem(int position, int count, PlanItem item, View view) {
        // This writes back into the item, so later string joins append nothing instead of the text
        // "null".
        if (item.unit == null) {
            item.unit = "";
        }
        ImageView planType = (ImageView) view.findViewById(R.id.ico_type);
        TextView title = (TextView) view.findViewById(R.id.title);
        TextView unfinish = (TextView) view.findViewById(R.id.unfinish);
        TextView planStatus = (TextView) view.findViewById(R.id.status);
        TextView targetTitle = (TextView) view.findViewById(R.id.targetTitle);
        TextView targetValue = (TextView) view.findViewById(R.id.targetValue);
        TextView baseTitle = (TextView) view.findViewById(R.id.baseTitle);
        TextView baseValue = (TextView) view.findViewById(R.id.baseValue);
        TextView actualTitle = (TextView) view.findViewById(R.id.actualTitle);
        TextView actualValue = (TextView) view.findViewById(R.id.actualValue);
        TextView cooperationUser = (TextView) view.findViewById(R.id.cooperationUser);
        TextView weight = (TextView) view.findViewById(R.id.weight);
        TextView completeTime = (TextView) view.findViewById(R.id.completeTime);

        title.setText(item.name);

        String weightStr;
        int color = Color.parseColor("#f8be7f");
        // A missing weight shows placeholder text in red. A present weight shows its value in the
        // default orange.
        if (item.weight == null) {
            weightStr = "未设置";
            color = Color.parseColor("#ffcc0000");
        } else {
            weightStr = String.valueOf(item.weight);
        }
        weight.setText(weightStr);
        weight.setTextColor(color);

        completeTime.setText("计划完成:" + (item.estimateDate == null ? "" : item.estimateDate));
        cooperationUser.setText("检查人:" + item.checkUserName);
        // The tag text is cleared first, so qualitative items that match neither tag case keep an
        // empty, hidden tag.
        unfinish.setText("");
        if (item.planType == 1) {//定量
            planType.setImageResource(R.mipmap.ico_dl);
            visibilityBatchChange(View.VISIBLE, targetValue, baseTitle, baseValue);
            visibilityBatchChange(View.GONE, unfinish);
            targetTitle.setText("目标值:");
            // The unit is appended directly after the number with no space. An empty unit shows
            // only the value.
            targetValue.setText(item.targetValue + item.unit);
            baseValue.setText(item.baseValue + item.unit);

            if (item.completeStatus == 0) {//实际值未填
                planStatus.setVisibility(View.VISIBLE);
                planStatus.setText(item.getCompleteStatusMean());
                planStatus.setBackgroundResource(item.getCompleteBackgroud());
                planStatus.setTextColor(item.getCompleteColor());

                visibilityBatchChange(View.GONE, actualTitle, actualValue);
            } else {//实际值已填
                planStatus.setVisibility(View.GONE);
                // When an actual value is marked as filled but the value is null, both the actual
                // label and the value stay hidden rather than showing an empty field.
                if (item.actualValue != null) {
                    actualValue.setText(item.actualValue + item.unit);
                    visibilityBatchChange(View.VISIBLE, actualTitle, actualValue);
                } else {
                    visibilityBatchChange(View.GONE, actualTitle, actualValue);
                }
            }
        } else {//定性
            planType.setImageResource(R.mipmap.ico_dx);
            // The target label is reused here to show the cooperating person, so only targetTitle
            // stays visible among the value fields.
            visibilityBatchChange(View.GONE, targetValue, baseTitle, baseValue, actualTitle, actualValue, unfinish);
            targetTitle.setText("配合人:" + (item.cooperationName == null ? "无" : item.cooperationName));

            planStatus.setVisibility(View.VISIBLE);
            planStatus.setText(item.getCompleteStatusMean());
            planStatus.setBackgroundResource(item.getCompleteBackgroud());
            planStatus.setTextColor(item.getCompleteColor());

            // The meeting-resolution tag wins over the unfinished-last-week tag, and it is always
            // red.
            if (item.isMinutesTask || item.planType == 3) {//会议决议计划需要显示
                unfinish.setTextColor(0xffed5564);
                unfinish.setVisibility(View.VISIBLE);
                unfinish.setText("(会议决议)");
            } else if (item.planType == 2) {
                unfinish.setVisibility(View.VISIBLE);
                // An unfinished-last-week tag turns red only when completeStatus is 2. Otherwise
                // it is grey.
                if (item.completeStatus == 2) {
                    unfinish.setTextColor(0xffed5564);
                } else {
                    unfinish.setTextColor(0xff999999);
                }
                unfinish.setText("(上周未完成)");
            }
        }
        if (planStatus != null)
            planStatus.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        checkLastCutline(position, count, (ViewGroup) view);
    }

    private static void checkLastCutline(int position, int count, ViewGroup view) {
        MarginLayoutParams param = (MarginLayoutParams) view.getChildAt(view.getChildCount() - 1).getLayoutParams();
        // For example, with count 5 only position 4 gets a full-width divider. Every other row
        // restores the indent, because a recycled view may have been the last row before.
        if (position == count - 1) {//最后一项,cutline全宽
            param.leftMargin = 0;
        } else {                   //恢复默认
            param.leftMargin = leftMargin;
        }
        view.getChildAt(view.getChildCount() - 1).setLayoutParams(param);
    }

    /**
     * Gives every listed view the same visibility value, in argument order.
     */
    private static void visibilityBatchChange(int vis, View... vs) {
        for (int i = 0; i < vs.length; i++) {
            vs[i].setVisibility(vis);
        }
    }
}
