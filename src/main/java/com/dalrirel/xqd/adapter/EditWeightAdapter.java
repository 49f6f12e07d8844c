/*
 * Backs a ListView where the user redistributes weights. Plan items come first, followed by a plan
 * footer; if any temporary tasks exist, the tasks, a task footer and a tip row follow, and
 * otherwise only the tip follows. Each picker change goes through planListener or taskListener,
 * which store the new weight, recompute that group's total and each picker's allowed maximum, then
 * refresh the whole list. Callers check canCommit, which needs both totals at 100, and read the
 * edited weights from getPlanWeightList and getTaskWeightList.
 */
package com.dalrirel.xqd.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrirel.xqd.R;
import com.dalrirel.xqd.bean.TempTask;
import com.dalrirel.xqd.ui.myzone.bean.PlanItem;
import com.dalrirel.xqd.widget.WeightPicker;

import java.util.ArrayList;
import java.util.List;

public class EditWeightAdapter extends BaseAdapter {
    private static final String TAG = "EditWeightAdapter";
    /**
     * View type ids must stay in the range 0 to getViewTypeCount() - 1, because ListView uses them
     * as recycling indices.
     */
    private static final int TYPE_QUANTITY = 0;
    private static final int TYPE_QUALITY = 1;
    private static final int TYPE_FOOTER = 2;
    private static final int TYPE_TIP = 3;
    private LayoutInflater layoutInflater;

    // 权数修改页面，展示的实际权数（默认是记录权数）
    private List<Integer> planWeightList;
    /**
     * Indexed in parallel with tempTasks, just as planWeightList is indexed in parallel with
     * planItems.
     */
    private List<Integer> taskWeightList;
    // 点击滚动权数改变时，内存中实时更新的权数
    private int currentPlanWeight = 100;
    /**
     * Both totals start at 100 instead of being summed from the loaded weights, so footers show
     * 100 and canCommit passes until a picker first changes. A group with no pickers, such as
     * absent temp tasks, stays at 100.
     */
    private int currentTaskWeight = 100;

    // 滚动权数列表时，可供选择的权数数据
    private List<Integer> planWeightOptList;
    /**
     * Each entry is the maximum its picker offers: the item's own weight plus whatever is left of
     * 100 in its group. It starts equal to the weight.
     */
    private List<Integer> taskWeightOptList;

    private List<TempTask> tempTasks;
    private List<PlanItem> planItems;

    public EditWeightAdapter(Context context, List<PlanItem> planItems, List<TempTask>  tempTasks) {
        layoutInflater = LayoutInflater.from(context);
        this.planItems = planItems;
        this.tempTasks = tempTasks;
        this.planWeightList = new ArrayList<>();
        this.taskWeightList = new ArrayList<>();
        this.planWeightOptList = new ArrayList<>();
        this.taskWeightOptList = new ArrayList<>();

        for (int i = 0; i < planItems.size(); i++) {
            Integer weight = planItems.get(i).weight;
            // A null plan weight is stored as 0, so later sums and picker values never unbox null.
            if(weight==null) weight = 0;
            this.planWeightList.add(weight);
            this.planWeightOptList.add(weight);
        }

        // tempTasks may be null or empty; in that case both task lists stay empty.
        if(tempTasks!=null && !tempTasks.isEmpty()){
            for (int i = 0; i < tempTasks.size(); i++) {
                this.taskWeightList.add(tempTasks.get(i).getWeight());
                this.taskWeightOptList.add(tempTasks.get(i).getWeight());
            }
        }
    }

    @Override
    public int getCount() {
        if (tempTasks == null || tempTasks.isEmpty()) {
            // Without tasks there are n plan rows, the plan footer and the tip. With m tasks there
            // are n plans, the plan footer, m tasks, the task footer and the tip; for example, 3
            // plans and 2 tasks give 8 rows.
            return planItems.size() + 2;
        }
        return planItems.size() + tempTasks.size() + 3;
    }

    @Override
    public Object getItem(int position) {
        if (position < planItems.size()) {
            return planItems.get(position);
        } else if (tempTasks != null && !tempTasks.isEmpty()) {
            // Task rows sit after the plan footer, so the task index is position minus n minus 1;
            // with 3 plans, position 4 maps to task 0. Callers in this class pass only plan and
            // task positions here.
            return tempTasks.get(position - 1 - planItems.size());
        }

        return null;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = null;
        int itemType = getItemViewType(position);
        // ListView only hands back a convertView of the same view type, which keeps the holder
        // casts in each builder valid.
        switch (itemType) {
            case TYPE_QUALITY:
                v = getQualityView(position, convertView, parent);
                break;
            case TYPE_QUANTITY:
                v = getQuantityView(position, convertView, parent);
                break;
            case TYPE_FOOTER:
                v = getFooter(position, convertView, parent);
                break;
            case TYPE_TIP:
                v = getTipView(convertView, parent);
                break;
        }
        return v;
    }

    @Override
    public int getViewTypeCount() {
        // Must equal the number of TYPE_ constants.
        return 4;
    }

    private class QuantityViewHolder {
        View vSpace;
        TextView tvTitle;
        TextView tvUnit;
        TextView tvTargetVal;
        TextView tvBaseVal;
        TextView tvActualVal;
        WeightPicker wpWeight;
    }

    private class QualityViewHolder {
        ImageView ivType;
        TextView tvTitle;
        TextView tvSubType;
        TextView tvResult;
        WeightPicker wpWeight;
    }

    private class FooterViewHolder {
        TextView tvCurrentWeight;
        TextView tvVal;
    }

    @Override
    public int getItemViewType(int position) {
        if (position < planItems.size()) {
            PlanItem planItem = (PlanItem) getItem(position);
            // planType 1 gets the quantity row with target, base and actual values; any other plan
            // type gets the quality row.
            if (planItem.planType == 1) {
                return TYPE_QUANTITY;
            } else {
                return TYPE_QUALITY;
            }
        } else if (position == planItems.size()) {
            // 计划权数footer
            return TYPE_FOOTER;
        } else if (tempTasks != null && !tempTasks.isEmpty()) {
            if (position == (planItems.size() + tempTasks.size() + 1)) {
                // 任务权数footer
                return TYPE_FOOTER;
            } else if (position == (planItems.size() + tempTasks.size() + 2)) {
                // 底部提示信息
                return TYPE_TIP;
            }
        } else {
            return TYPE_TIP;
        }
        // Reached for task positions between the two footers; task rows share the quality layout
        // with non-quantity plans.
        return TYPE_QUALITY;
    }

    private View getQuantityView(int position, View convertView, ViewGroup parent) {
        PlanItem planItem = (PlanItem) getItem(position);
        QuantityViewHolder viewHolder;
        View v;
        if (convertView == null) {
            viewHolder = new QuantityViewHolder();
            v = layoutInflater.inflate(R.layout.item_edit_weight_plan_quantity, parent, false);
            viewHolder.vSpace = v.findViewById(R.id.v_space);
            viewHolder.tvTitle = (TextView) v.findViewById(R.id.tv_title);
            viewHolder.tvUnit = (TextView) v.findViewById(R.id.tv_unit);
            viewHolder.tvTargetVal = (TextView) v.findViewById(R.id.tv_target_value);
            viewHolder.tvBaseVal = (TextView) v.findViewById(R.id.tv_base_value);
            viewHolder.tvActualVal = (TextView) v.findViewById(R.id.tv_actual_val);
            viewHolder.wpWeight = (WeightPicker) v.findViewById(R.id.wv_weight);
            v.setTag(viewHolder);
        } else {
            viewHolder = (QuantityViewHolder) convertView.getTag();
            v = convertView;
        }

        // The top spacer shows only on the first row; it is reset on every bind because a recycled
        // view may come from row 0.
        if (position == 0) {
            viewHolder.vSpace.setVisibility(View.VISIBLE);
        } else {
            viewHolder.vSpace.setVisibility(View.GONE);
        }

        viewHolder.tvTitle.setText(planItem.name);
        viewHolder.tvUnit.setText(planItem.unit == null ? "" : planItem.unit);
        viewHolder.tvTargetVal.setText(planItem.targetValue);
        viewHolder.tvBaseVal.setText(planItem.baseValue);
        viewHolder.tvActualVal.setText(planItem.actualValue);
        // The picker receives the item's allowed maximum and its current weight, and its tag holds
        // the index into planWeightList.
        viewHolder.wpWeight.setMaxAndSelectVal(planWeightOptList.get(position), planWeightList.get(position));
        viewHolder.wpWeight.setTag(position);
        viewHolder.wpWeight.setSelectChangeListener(planListener);

        return v;
    }

    private View getQualityView(int position, View convertView, ViewGroup parent) {
        Object item = getItem(position);
        boolean isTempTask = false;
        String title = null;
        String subType = null;
        String result = null;
        int tempWeightIndex;
        if (item instanceof PlanItem) {
            // 计划
            PlanItem planItem = (PlanItem) item;
            title = planItem.name;
            // Types 2 and 3 add a subtitle; other quality plans leave subType null, which hides
            // it.
            if (planItem.planType == 2) {
                subType = "(上周未完成)";
            } else if (planItem.planType == 3) {
                subType = "(会议纪要任务)";
            }

            if (planItem.completeStatus == 1) result = "已完成";
            else result = "未完成";
            tempWeightIndex = position;
        } else {
            // 临时任务
            TempTask task = (TempTask) item;
            title = task.getName();
            isTempTask = true;
            if (task.getCompleteStatus() == 1) result = "已完成";
            else result = "未完成";
            // The task index is offset past the plans and the plan footer, matching getItem.
            tempWeightIndex = position - 1 - planItems.size();
        }
        QualityViewHolder viewHolder;
        View v;
        if (convertView == null) {
            viewHolder = new QualityViewHolder();
            v = layoutInflater.inflate(R.layout.item_edit_weight_plan_quality, parent, false);
            viewHolder.ivType = (ImageView) v.findViewById(R.id.iv_type);
            viewHolder.tvTitle = (TextView) v.findViewById(R.id.tv_title);
            viewHolder.tvSubType = (TextView) v.findViewById(R.id.tv_category);
            viewHolder.tvResult = (TextView) v.findViewById(R.id.tv_result);
            viewHolder.wpWeight = (WeightPicker) v.findViewById(R.id.wv_weight);
            v.setTag(viewHolder);
        } else {
            viewHolder = (QualityViewHolder) convertView.getTag();
            v = convertView;
        }

        // Icon, subtitle visibility and text are set on every bind, because a recycled view keeps
        // whatever the previous row set.
        if (isTempTask) {
            viewHolder.ivType.setImageResource(R.drawable.temp_task);
        } else {
            viewHolder.ivType.setImageResource(R.mipmap.ico_dx);
        }

        if (subType == null) {
            viewHolder.tvSubType.setVisibility(View.GONE);
        } else {
            viewHolder.tvSubType.setVisibility(View.VISIBLE);
            viewHolder.tvSubType.setText(subType);
        }

        viewHolder.tvTitle.setText(title);
        viewHolder.tvResult.setText(result);

        if (item instanceof PlanItem) {
            viewHolder.wpWeight.setMaxAndSelectVal(planWeightOptList.get(position), planWeightList.get(position));
        } else {
            viewHolder.wpWeight.setMaxAndSelectVal(taskWeightOptList.get(position - 1 - planItems.size()), taskWeightList.get(position - 1 - planItems.size()));
        }
        viewHolder.wpWeight.setTag(tempWeightIndex);
        // The listener is chosen by row kind, so a change updates either the plan weights or the
        // task weights, never both.
        viewHolder.wpWeight.setSelectChangeListener(isTempTask ? taskListener : planListener);

        return v;
    }

    private WeightPicker.OnSelectChangeListener planListener = new WeightPicker.OnSelectChangeListener() {
        @Override
        public void onChange(int position, String value) {
            // Integer.valueOf throws NumberFormatException if the picker reports a non-numeric
            // value.
            int newWeight = Integer.valueOf(value);
            int oldWeight = planWeightList.get(position);
            // Re-selecting the same value changes nothing and skips the refresh.
            if (oldWeight != newWeight) {
                planWeightList.set(position, newWeight);
                currentPlanWeight = 0;
                // 重新计算所有的权数和
                for (int i = 0; i < planWeightList.size(); i++) {
                    currentPlanWeight = currentPlanWeight + planWeightList.get(i);
                }

                // Example: weights 30, 30 and 40 total 100. Moving the first to 20 gives a total
                // of 90 and a diff of 10, so the maxima become 30, 40 and 50, and each picker can
                // take up the remaining 10. A total above 100 makes diff negative, pushing the
                // maxima below the current weights.
                int diff = 100 - currentPlanWeight;
                // 目前计划权数改变差值diff
                for (int i = 0; i < planWeightOptList.size(); i++) {
                    planWeightOptList.set(i, planWeightList.get(i) + diff);
                }

                // Redraws every row so that all pickers show the new maxima and the footer shows
                // the new total.
                notifyDataSetChanged();
            }
        }
    };

    private WeightPicker.OnSelectChangeListener taskListener = new WeightPicker.OnSelectChangeListener() {
        @Override
        public void onChange(int position, String value) {
            int newWeight = Integer.valueOf(value);
            int oldWeight = taskWeightList.get(position);
            if (oldWeight != newWeight) {
                // Follows the same scheme as planListener, applied to temp-task weights, their
                // maxima and the task footer total.
                taskWeightList.set(position, newWeight);
                currentTaskWeight = 0;

                // 重新计算所有的权数和
                for (int i = 0; i < taskWeightList.size(); i++) {
                    currentTaskWeight = currentTaskWeight + taskWeightList.get(i);
                }

                int diff = 100 - currentTaskWeight;

                // 目前任务权数改变差值diff
                for (int i = 0; i < taskWeightOptList.size(); i++) {
                    taskWeightOptList.set(i, taskWeightList.get(i) + diff);
                }

                notifyDataSetChanged();
            }
        }
    };

    private View getFooter(int position, View convertView, ViewGroup parent) {
        String currentWeight;
        int currentVal;
        int resId;

        // Any footer position other than the plan footer is treated as the task footer.
        if (position == planItems.size()) {
            currentWeight = "计划权数:";
            currentVal = currentPlanWeight;
            // Despite its name, resId holds a parsed color value used as the text color, not a
            // resource id.
            resId = Color.parseColor("#19b495");
        } else {
            currentWeight = "任务权数:";
            currentVal = currentTaskWeight;
            resId = Color.parseColor("#f6a54a");
        }

        FooterViewHolder viewHolder;
        View v;
        if (convertView == null) {
            v = layoutInflater.inflate(R.layout.footer_edit_weight, parent, false);
            viewHolder = new FooterViewHolder();
            viewHolder.tvCurrentWeight = (TextView) v.findViewById(R.id.tv_current_weight);
            viewHolder.tvVal = (TextView) v.findViewById(R.id.tv_weight_val);
            v.setTag(viewHolder);
        } else {
            viewHolder = (FooterViewHolder) convertView.getTag();
            v = convertView;
        }
        viewHolder.tvCurrentWeight.setText(currentWeight);
        viewHolder.tvVal.setText(String.valueOf(currentVal));
        viewHolder.tvVal.setTextColor(resId);

        return v;
    }

    /**
     * The tip row has no bound data, so a recycled view is returned unchanged.
     */
    private View getTipView(View convertView, ViewGroup parent) {
        View v;
        if (convertView == null) {
            v = layoutInflater.inflate(R.layout.item_weight_tip, parent, false);
        } else {
            v = convertView;
        }
        return v;
    }

    public boolean canCommit() {
        // Both groups must total exactly 100; a group that was never edited still counts as 100.
        return currentPlanWeight == 100 && currentTaskWeight == 100;
    }

    public List<Integer> getPlanWeightList() {
        // Returns the adapter's own list rather than a copy, so later picker changes show through
        // to callers.
        return planWeightList;
    }

    public List<Integer> getTaskWeightList() {
        return taskWeightList;
    }
}
