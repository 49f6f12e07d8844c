/*
 * Binds plan items to examine rows without a view holder: each bind looks up its views with
 * findViewById on the row. planType 1 rows show target and base values with the unit, plus the
 * actual value when completeStatus is 1. Other plan types hide those and show the cooperating
 * person and planned completion date, and planType 2 adds a status note. The margin read from the
 * first inflated row is reused so the last row's final child can be zeroed and other rows
 * restored.
 */
package com.dalrirel.xqd.ui.operatecontrol.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrirel.xqd.R;
import com.dalrirel.xqd.base.ItemRefreshAdapter;
import com.dalrirel.xqd.ui.myzone.bean.PlanItem;

public class PlanExamineAdapter extends ItemRefreshAdapter<PlanItem> {
    // Left margin of the root's final child as inflated from the layout.
    private int mCutLeftMargin;

    public PlanExamineAdapter(Activity ctx) {
        super(ctx);
    }

    @Override
    public View getView(int position, View convertView) {
        ViewGroup convert = (ViewGroup) convertView;
        if (convert == null) {
            convert = (ViewGroup) mInflater.inflate(R.layout.item_plan_examine, null, false);
            View inflatedCut = convert.getChildAt(convert.getChildCount() - 1);
            // Read only when a new row is inflated; every row uses the same layout, so one read
            // serves all rows.
            mCutLeftMargin = ((ViewGroup.MarginLayoutParams) inflatedCut.getLayoutParams()).leftMargin;
        }
        PlanItem item = getItem(position);
        // Replaced in the item itself, so the concatenations below show nothing rather than the
        // text "null" after each value.
        if (item.unit == null) {
            item.unit = "";
        }
        ImageView ico_type = (ImageView) convert.findViewById(R.id.ico_type);
        TextView title = (TextView) convert.findViewById(R.id.title);
        TextView unfinish = (TextView) convert.findViewById(R.id.unfinish);
        TextView targetTitle = (TextView) convert.findViewById(R.id.targetTitle);
        TextView targetValue = (TextView) convert.findViewById(R.id.targetValue);
        TextView baseTitle = (TextView) convert.findViewById(R.id.baseTitle);
        TextView baseValue = (TextView) convert.findViewById(R.id.baseValue);
        TextView actualTitle = (TextView) convert.findViewById(R.id.actualTitle);
        TextView actualValue = (TextView) convert.findViewById(R.id.actualValue);
        TextView cooperationUser = (TextView) convert.findViewById(R.id.cooperationUser);
        TextView weight = (TextView) convert.findViewById(R.id.weight);
        TextView completeTime = (TextView) convert.findViewById(R.id.completeTime);
        title.setText(item.name);
        weight.setText(String.valueOf(item.weight));
        cooperationUser.setText("检查人:" + item.checkUserName);
        if (item.planType == 1) {
            ico_type.setImageResource(R.mipmap.ico_dl);
            // Switching types on a reused row depends on these visibility calls, since the other
            // branch hides the same views.
            visibilityBatchChange(View.VISIBLE, targetValue, baseTitle, baseValue);
            targetTitle.setText("目标值:");
            targetValue.setText(item.targetValue + item.unit);
            baseValue.setText(item.baseValue + item.unit);
            completeTime.setText(null);
            if (item.completeStatus == 1) {//显示
                actualValue.setText(item.actualValue + item.unit);
                visibilityBatchChange(View.VISIBLE, actualTitle, actualValue);
            } else {//隐藏
                visibilityBatchChange(View.GONE, actualTitle, actualValue);
            }
            unfinish.setVisibility(View.GONE);
        } else {
            ico_type.setImageResource(R.mipmap.ico_dx);
            visibilityBatchChange(View.GONE, targetValue, baseTitle, baseValue, actualTitle, actualValue, unfinish);
            String cooperation;
            // A missing cooperation name falls back to "无" in the label.
            if (item.cooperationName == null) {
                cooperation = "无";
            } else {
                cooperation = item.cooperationName;
            }
            targetTitle.setText("配合人:" + cooperation);
            completeTime.setText("计划完成:" + item.estimateDate);
            if (item.planType == 2) {
                unfinish.setVisibility(View.VISIBLE);
                // A closed item shows grey whatever its completeStatus, and an open one is red
                // only for completeStatus 2. Types other than 1 and 2 leave the note hidden by the
                // batch call above.
                if (item.isClosed) {
                    unfinish.setTextColor(0xff999999);
                    unfinish.setText("(已关闭)");
                } else {
                    unfinish.setText("(上周未完成)");
                    if (item.completeStatus == 2) {
                        unfinish.setTextColor(0xffed5564);
                    } else {
                        unfinish.setTextColor(0xff999999);
                    }
                }
            }
        }
        // In the last row, the root's final child gets a zero left margin. Other rows get the
        // inflated margin back.
        View cut = convert.getChildAt(convert.getChildCount() - 1);
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) cut.getLayoutParams();
        // Example: with five items, position 4 gives 4 + 1 == 5 and a zero margin, while positions
        // 0 to 3 get mCutLeftMargin.
        layoutParams.leftMargin = position + 1 == getCount() ? 0 : mCutLeftMargin;
        cut.setLayoutParams(layoutParams);
        return convert;
    }

    @Override
    public void onViewRefresh(PlanItem item, View view) {

    }

    /**
     * Applies one visibility to every view passed; a call with no views does nothing.
     */
    private void visibilityBatchChange(int visibility, View... views) {
        for (int i = 0; i < views.length; i++) {
            views[i].setVisibility(visibility);
        }
    }

}
