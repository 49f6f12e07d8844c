/*
 * Binds plan items into evaluation rows, reusing convertView when given. getView sets the title,
 * weight and source user, then branches on planType. Type 1 shows target, base and actual values
 * with their unit. Other types hide those fields, show the cooperator, completion date and status
 * text, use a separate icon for type 4, and append a colored suffix for type 2. onViewRefresh
 * draws the evaluation badge from evaluateStatus and score, and needs only the item and a row
 * view. The last row gets the long footer divider instead of the short one.
 */
package com.dalrirel.xqd.ui.myzone.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrirel.xqd.R;
import com.dalrirel.xqd.base.SuperBaseAdapter;
import com.dalrirel.xqd.ui.myzone.bean.PlanItem;

public class CheckUserEvalutationAdapter extends SuperBaseAdapter<PlanItem> {

    public CheckUserEvalutationAdapter(Activity ctx) {
        super(ctx);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewGroup view = (ViewGroup) convertView;
        if (view == null) {
            view = (ViewGroup) mInflater.inflate(R.layout.item_plan_task_evaluate, null);
        }
        PlanItem item = getItem(position);
        // Replacing a null unit with "" changes the item itself, so the string joins below never
        // print "null".
        if (item.unit == null) item.unit = "";
        // 标题
        ImageView planType = (ImageView) view.findViewById(R.id.ico_type);
        TextView title = (TextView) view.findViewById(R.id.title);
        TextView targetTitle = (TextView) view.findViewById(R.id.targetTitle);
        TextView targetValue = (TextView) view.findViewById(R.id.targetValue);
        TextView baseTitle = (TextView) view.findViewById(R.id.baseTitle);
        TextView baseValue = (TextView) view.findViewById(R.id.baseValue);
        TextView actualTitle = (TextView) view.findViewById(R.id.actualTitle);
        TextView actualValue = (TextView) view.findViewById(R.id.actualValue);
        TextView cooperationName = (TextView) view.findViewById(R.id.cooperationUser);
        TextView weight = (TextView) view.findViewById(R.id.weight);
        TextView completeTime = (TextView) view.findViewById(R.id.completeTime);

        title.setText(item.name);
        // 权重
        Integer weightInt = item.weight;
        String weightStr;
        if (weightInt == null) {
            weightStr = "未设置";
        } else {
            weightStr = String.valueOf(weightInt);
        }
        weight.setText(weightStr);
        // 合作人
        cooperationName.setText("来自 : " + item.userName);

        if (item.planType == 1) {
            planType.setImageResource(R.mipmap.ico_dl);
            // Visibility is set on every bind because a recycled row may still be INVISIBLE from
            // the other branch.
            visibilityBatchChange(View.VISIBLE, targetValue, baseTitle, baseValue);
            targetTitle.setText("目标值 : ");
            actualTitle.setText("实际值：");
            // For example, a targetValue of 100 with unit "kg" shows "100kg"; a null actualValue
            // shows only the unit.
            targetValue.setText(item.targetValue + item.unit);
            baseValue.setText(item.baseValue + item.unit);
            actualValue.setText((item.actualValue == null ? "" : item.actualValue) + item.unit);
            // Clears any completion time left on a recycled row from a non-type-1 item.
            completeTime.setText(null);
        } else {

            if (item.planType == 4) {
                planType.setImageResource(R.drawable.temp_task);
            } else {
                planType.setImageResource(R.mipmap.ico_dx);
            }
            // 定性、定时 没有以下选项
            visibilityBatchChange(View.INVISIBLE, targetValue, baseTitle, baseValue);

            String x;
            // A null cooperationName shows "无" after the label.
            if (item.cooperationName == null) {
                x = "无";
            } else {
                x = item.cooperationName;
            }
            targetTitle.setText("配合人 : " + x);

            completeTime.setText("完成时间 : " + item.estimateDate);
            actualTitle.setText("提交结果：");
            actualValue.setText(item.getCompleteStatusMean());
            // For example, with the name "Sales", the span colors from index 5 to the end, so only
            // "(上周未完成)" is tinted. Its color is 0xffed5564 when completeStatus is 2 and gray
            // otherwise. Other types keep the plain title set earlier, which also resets a span
            // left on a recycled row.
            if (item.planType == 2) {
                int typeColor;
                if (item.completeStatus == 2) {
                    typeColor = 0xffed5564;
                } else {
                    typeColor = 0xff999999;
                }
                SpannableString spannableString = new SpannableString(item.name + "(上周未完成)");
                spannableString.setSpan(new ForegroundColorSpan(typeColor), item.name.length(), spannableString.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                title.setText(spannableString);
            }
        }

        onViewRefresh(item, view);

        View cutShort = view.findViewById(R.id.sp_footer_short);
        View cutLong = view.findViewById(R.id.sp_footer_long);

        // Only the row at mData.size() - 1 gets the long footer.
        if (position + 1 == mData.size()) {
            cutShort.setVisibility(View.GONE);
            cutLong.setVisibility(View.VISIBLE);
        } else {
            cutLong.setVisibility(View.GONE);
            cutShort.setVisibility(View.VISIBLE);
        }

        return view;
    }

    /**
     * For type 1, status 0 shows the "点击评价" prompt and status 1 shows the numeric score and
     * rewrites the actual value; any other status leaves the badge as it was.
     */
    public void onViewRefresh(PlanItem item, View view) {
        TextView status = (TextView) view.findViewById(R.id.plan_evaluate_result);
        if (item.planType == 1) {
            if (item.evaluateStatus == 0) {
                status.setText("点击评价");
                status.setTextColor(0xFFF6A54A);
                status.setBackgroundResource(R.drawable.bg_click_evaluate);
            }else if(item.evaluateStatus == 1){
                status.setTextColor(0xFF1AA187);
                status.setBackgroundResource(0);
                TextView actualValue = (TextView) view.findViewById(R.id.actualValue);
                actualValue.setText((item.actualValue == null ? "" : item.actualValue) + item.unit);
                status.setText(String.valueOf(item.score));
            }
        } else if (item.evaluateStatus == 0) {
            status.setText("点击评价");
            status.setTextColor(0xFFF6A54A);
            status.setBackgroundResource(R.drawable.bg_click_evaluate);
        } else if (item.evaluateStatus == 1) {
            status.setTextColor(Color.WHITE);
            // A score of 3 or less gets the purple background and any higher score gets the green
            // one.
            if (item.score <= 3) {
                status.setBackgroundResource(R.drawable.bg_evaluate_purple);
            } else {
                status.setBackgroundResource(R.drawable.bg_evaluate_green);
            }
            // The score is used directly as an index into EVALUATE_SOURCE, so it must lie within
            // that array's bounds.
            status.setText(PlanItem.EVALUATE_SOURCE[item.score]);
        }
    }

    private void visibilityBatchChange(int visibility, View... views) {
        for (int i = 0; i < views.length; i++) {
            View v = views[i];
            v.setVisibility(visibility);
        }
    }

}
