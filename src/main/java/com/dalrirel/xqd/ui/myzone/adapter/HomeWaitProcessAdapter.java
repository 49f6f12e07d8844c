/*
 * Turns one HomeWaitProcess snapshot into the grouped home list shown by an ExpandableListView.
 * setData rebuilds mList in a fixed order, adding only the sections that have content: board,
 * secretary, current plan, current task and cooperation work. The list then reads counts, types
 * and views by position from that list. Group and child view types are enum ordinals, so a
 * recycled row only comes back for rows of the same kind. getChildView picks a layout and fill
 * routine by group type, and the helpers then hide or resize the trailing divider on the last row
 * of each group.
 */
package com.dalrirel.xqd.ui.myzone.adapter;

import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrirel.base.utils.UnitUtils;
import com.dalrirel.xqd.R;
import com.dalrirel.xqd.base.BaseActivity;
import com.dalrirel.xqd.bean.TempTask;
import com.dalrirel.xqd.rubbish.bean.PlanDetail;
import com.dalrirel.xqd.ui.myzone.bean.CoordinateItem;
import com.dalrirel.xqd.ui.myzone.bean.HomeWaitProcess;
import com.dalrirel.xqd.ui.myzone.bean.PlanItem;
import com.dalrirel.xqd.ui.myzone.bean.TaskDetail;
import com.dalrirel.xqd.widget.BadgeMsgView;
import com.dalrirel.xqd.widget.Space;

import java.util.ArrayList;
import java.util.List;

public class HomeWaitProcessAdapter extends BaseExpandableListAdapter {
    /**
     * Indent in pixels for the divider under plan and cooperation rows other than the last. It is
     * computed once, when the class loads, from 47 via UnitUtils.dp2px.
     */
    private static int leftMargin = UnitUtils.dp2px(47f);
    private LayoutInflater mInflater;
    /**
     * Groups in display order; a group position is an index into this list, so it only holds the
     * sections setData found non-empty.
     */
    private List<HomeWaitProcess.CategoryGroup> mList = new ArrayList<>();
    /**
     * Gap in pixels above every group header except the first.
     */
    public static int MARGIN_TOP = UnitUtils.dp2px(10f);
    /**
     * Left and right inset in pixels for the divider under secretary and board rows that are not
     * last in their group.
     */
    public static int MARGIN_LEFT = UnitUtils.dp2px(15f);
    private BaseActivity mCtx;
    /**
     * Assigned only when setData sees a task section; a later call without tasks does not reset
     * it, so it keeps the earlier header.
     */
    private TaskDetail.Header mTaskHeader;

    public HomeWaitProcessAdapter(BaseActivity act) {
        mCtx = act;
        mInflater = LayoutInflater.from(act);
    }

    public TaskDetail.Header getTaskHeader() {
        return mTaskHeader;
    }

    /**
     * Clearing first means a null snapshot leaves an empty list. Every path ends in
     * notifyDataSetChanged so the view re-reads the counts.
     */
    public void setData(HomeWaitProcess data) {
        mList.clear();
        if (data == null) {
            notifyDataSetChanged();
            return;
        }
        // The board group takes its header text from barTitle and is skipped when it has no items.
        if (data.dynamicBar != null && data.dynamicBar.items != null && !data.dynamicBar.items.isEmpty()) {
            HomeWaitProcess.CategoryGroup dynamic_bar = new HomeWaitProcess.CategoryGroup(HomeWaitProcess.GroupType.dynamic_bar, HomeWaitProcess.ChildType.dynamic_bar, data.dynamicBar.barTitle);
            dynamic_bar.list.addAll(data.dynamicBar.items);
            mList.add(dynamic_bar);
        }
        if (data.myProcess != null && !data.myProcess.isEmpty()) {
            HomeWaitProcess.CategoryGroup wait_process = new HomeWaitProcess.CategoryGroup(HomeWaitProcess.GroupType.wait_process, HomeWaitProcess.ChildType.wait_process, "无忧小秘书");
            wait_process.list.addAll(data.myProcess);
            mList.add(wait_process);
        }
        // The plan group appears only when checkHashPlan is true. Its children are dl, then dx,
        // then lastUnfinished, then temporary tasks, so it mixes PlanItem and TempTask rows, and
        // getChildView tells them apart with instanceof.
        if (data.myPlan != null && data.myPlan.checkHashPlan()) {
            HomeWaitProcess.CategoryGroup plan = new HomeWaitProcess.CategoryGroup(HomeWaitProcess.GroupType.plan, HomeWaitProcess.ChildType.plan, "当前计划 (" + data.myPlan.header.getStatus2() + ")");
            if (data.myPlan.dl != null) {
                plan.list.addAll(data.myPlan.dl);
            }
            if (data.myPlan.dx != null) {
                plan.list.addAll(data.myPlan.dx);
            }
            if (data.myPlan.lastUnfinished != null) {
                plan.list.addAll(data.myPlan.lastUnfinished);
            }
            {
                // Temporary tasks go last, after every plan item, and are drawn by
                // setTempTaskItemView in the same layout.
                PlanDetail myPlan = data.myPlan;
                if (myPlan != null) {
                    List<TempTask> tempTasks = myPlan.task;
                    if (tempTasks != null && !tempTasks.isEmpty()) {
                        plan.list.addAll(tempTasks);
                    }
                }
            }
            mList.add(plan);
        }
        if (data.myTask != null && data.myTask.hasTask()) {
            // The group's own child type is not used for task rows, because getChildTypeOrigin
            // picks task_dl or task_dx per item. dl rows come before dx rows.
            HomeWaitProcess.CategoryGroup task = new HomeWaitProcess.CategoryGroup(HomeWaitProcess.GroupType.task, HomeWaitProcess.ChildType.task_dl, "当前任务");
            task.list.addAll(data.myTask.dl);
            task.list.addAll(data.myTask.dx);
            mList.add(task);
            mTaskHeader = data.myTask.header;
        }
        if (data.cooperationDetail != null && !data.cooperationDetail.isEmpty()) {
            // Cooperation reuses ChildType.plan, so its rows share recycled views with plan rows;
            // both inflate item_plan_detail2.
            HomeWaitProcess.CategoryGroup cooperation = new HomeWaitProcess.CategoryGroup(HomeWaitProcess.GroupType.cooperation, HomeWaitProcess.ChildType.plan, "当前需要我配合的工作");
            cooperation.list.addAll(data.cooperationDetail);
            mList.add(cooperation);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        return mList.size();
    }

    @Override
    public int getGroupTypeCount() {
        // Returning the enum size keeps every ordinal from getGroupType inside the range the list
        // expects.
        return HomeWaitProcess.GroupType.values().length;
    }

    @Override
    public int getGroupType(int groupPosition) {
        return getGroupTypeOrigin(groupPosition).ordinal();
    }

    public HomeWaitProcess.GroupType getGroupTypeOrigin(int groupPosition) {
        return mList.get(groupPosition).groupType;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return mList.get(groupPosition).list.size();
    }

    @Override
    public int getChildTypeCount() {
        // Matches getChildType: each ChildType ordinal is a valid view type below this count.
        return HomeWaitProcess.ChildType.values().length;
    }

    @Override
    public String getGroup(int groupPosition) {
        return mList.get(groupPosition).name;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return mList.get(groupPosition).list.get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are all 0, which is consistent with hasStableIds returning false; rows are only told
        // apart by position.
        return 0;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public int getChildType(int groupPosition, int childPosition) {
        return getChildTypeOrigin(groupPosition, childPosition).ordinal();
    }

    /**
     * For the task group each child's own isDx decides between task_dx and task_dl; the cast
     * assumes every task child is a TaskItem. Every other group returns the child type it was
     * created with.
     */
    public HomeWaitProcess.ChildType getChildTypeOrigin(int groupPosition, int childPosition) {
        HomeWaitProcess.ChildType childType;
        if (getGroupTypeOrigin(groupPosition) == HomeWaitProcess.GroupType.task) {
            TaskDetail.TaskItem task = (TaskDetail.TaskItem) getChild(groupPosition, childPosition);
            childType = task.isDx() ? HomeWaitProcess.ChildType.task_dx : HomeWaitProcess.ChildType.task_dl;
        } else {
            childType = mList.get(groupPosition).childType;
        }
        return childType;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.group_home_type, null, false);
        }
        Space cut = (Space) convertView.findViewById(R.id.cut);
        TextView title = (TextView) convertView.findViewById(R.id.title);

        // A recycled header may have held either height, so both branches set it: the first header
        // gets 0 and later ones get MARGIN_TOP.
        if (groupPosition == 0) {
            cut.setHeightPixs(0);
        } else {
            cut.setHeightPixs(MARGIN_TOP);
        }
        title.setText(getGroup(groupPosition));
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // Each branch inflates its own layout only when convertView is null; the per-type view
        // types make sure a reused view already has that layout.
        HomeWaitProcess.GroupType type = getGroupTypeOrigin(groupPosition);
        if (type == HomeWaitProcess.GroupType.wait_process) { // 无忧小秘书
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_main_wait_pain, null, false);
            }
            TextView tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
            TextView tvMsg = (TextView) convertView.findViewById(R.id.tv_msg);
            TextView tvSubMsg = (TextView) convertView.findViewById(R.id.tv_sub_msg);
            BadgeMsgView count = (BadgeMsgView) convertView.findViewById(R.id.count);
            ImageView iv_type = (ImageView) convertView.findViewById(R.id.iv_type);

            HomeWaitProcess.WaitProcessItem item = (HomeWaitProcess.WaitProcessItem) getChild(groupPosition, childPosition);
            Integer msgCount = item.count;

            tvTitle.setText(item.title);
            tvMsg.setText(item.message);
            iv_type.setImageResource(item.getImgRes(item.type));

            // A null or zero count shows the sub-message and hides the badge. For example, a count
            // of 3 hides the sub-message and shows a badge of 3. Both branches set both
            // visibilities because views are reused.
            if (msgCount == null || msgCount == 0) {
                tvSubMsg.setVisibility(View.VISIBLE);
                count.setVisibility(View.GONE);

                tvSubMsg.setText(item.subMessage);
            } else {
                tvSubMsg.setVisibility(View.GONE);
                count.setVisibility(View.VISIBLE);

                count.setMsgCount(msgCount);
            }
            processCutLine(convertView, childPosition, groupPosition);
        } else if (type == HomeWaitProcess.GroupType.cooperation || type == HomeWaitProcess.GroupType.plan) { // 当前计划、配合工作
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_plan_detail2, null, false);
            }
            Object child = getChild(groupPosition, childPosition);
            // Plan groups hold PlanItem and TempTask children, and each kind has its own fill
            // method.
            if (child instanceof PlanItem) {
                PlanItem item = (PlanItem) child;
                int count = getChildrenCount(groupPosition);
                setPlanItemView(childPosition, count, item, convertView); // 动态更改布局结构了

                // The layout's last child is the divider; on the group's last row it is made
                // INVISIBLE, which keeps its space, rather than GONE.
                if (count - 1 == childPosition) {
                    ((ViewGroup) convertView).getChildAt(((ViewGroup) convertView).getChildCount() - 1).setVisibility(View.INVISIBLE);
                } else {
                    ((ViewGroup) convertView).getChildAt(((ViewGroup) convertView).getChildCount() - 1).setVisibility(View.VISIBLE);
                }

                // Cooperation rows are cast to CoordinateItem, and the status label is restyled to
                // show who the work comes from. The background resource 0 clears the status badge
                // drawn by setPlanItemView.
                if (type == HomeWaitProcess.GroupType.cooperation) {
                    CoordinateItem ci = (CoordinateItem) item;
                    TextView tv = (TextView) convertView.findViewById(R.id.status);
                    // The single-argument setTextSize uses sp, so this becomes 13sp;
                    // setPlanItemView had just set 11sp.
                    tv.setTextSize(13);
                    tv.setTextColor(0xff999999);
                    tv.setVisibility(View.VISIBLE);
                    tv.setBackgroundResource(0);
                    tv.setText("来自：" + ci.userName);
                }
            } else if (child instanceof TempTask) {
                setTempTaskItemView(groupPosition, childPosition, (TempTask) child, convertView);
            }
        } else if (type == HomeWaitProcess.GroupType.dynamic_bar) { // 看板
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_plan_statistics, null, false);
            }
            // Board rows show one title and value pair, then adjust the divider insets.
            HomeWaitProcess.DynamicBarItem item = (HomeWaitProcess.DynamicBarItem) getChild(groupPosition, childPosition);
            TextView title = (TextView) convertView.findViewById(R.id.title);
            TextView number = (TextView) convertView.findViewById(R.id.number);

            title.setText(item.itemTitle);
            number.setText(item.itemValue);

            processCutLine(convertView, childPosition, groupPosition);
        } else if (type == HomeWaitProcess.GroupType.task) { // 我的任务
            // The child type is read before inflating so a new view gets the dx or dl layout that
            // matches the view type reported for this row.
            HomeWaitProcess.ChildType cType = getChildTypeOrigin(groupPosition, childPosition);

            if (convertView == null) {
                if (cType == HomeWaitProcess.ChildType.task_dx) {
                    convertView = mInflater.inflate(R.layout.item_task_detail_dx, null, false);
                } else {
                    convertView = mInflater.inflate(R.layout.item_task_detail_dl, null, false);
                }
            }
            TaskDetail.TaskItem task = (TaskDetail.TaskItem) getChild(groupPosition, childPosition);
            // Filling is handed to TaskDetailAdapter's static helper, which gets the position and
            // the group size.
            TaskDetailAdapter.inflateTaskItem(childPosition, getChildrenCount(groupPosition), task, convertView);
        }

        return convertView;
    }

    // 动态更改布局结构了
    private void setTempTaskItemView(int groupPosition, int position, TempTask tempTask, View planItem) {
        // Fills the plan layout for a temporary task: the value fields are always hidden, the
        // status label is always shown, and the icon is fixed to temp_task.
        ImageView planType = (ImageView) planItem.findViewById(R.id.ico_type);
        TextView title = (TextView) planItem.findViewById(R.id.title);
        TextView planStatus = (TextView) planItem.findViewById(R.id.status);
        TextView targetTitle = (TextView) planItem.findViewById(R.id.targetTitle);
        TextView targetValue = (TextView) planItem.findViewById(R.id.targetValue);
        TextView baseTitle = (TextView) planItem.findViewById(R.id.baseTitle);
        TextView baseValue = (TextView) planItem.findViewById(R.id.baseValue);
        TextView actualTitle = (TextView) planItem.findViewById(R.id.actualTitle);
        TextView actualValue = (TextView) planItem.findViewById(R.id.actualValue);
        TextView cooperationUser = (TextView) planItem.findViewById(R.id.cooperationUser);
        TextView weight = (TextView) planItem.findViewById(R.id.weight);
        TextView completeTime = (TextView) planItem.findViewById(R.id.completeTime);


        // These fields are hidden explicitly because the view may be reused from a planType 1
        // PlanItem row that made them visible.
        targetValue.setVisibility(View.GONE);
        baseTitle.setVisibility(View.GONE);
        baseValue.setVisibility(View.GONE);
        actualTitle.setVisibility(View.GONE);
        actualValue.setVisibility(View.GONE);
        planStatus.setVisibility(View.VISIBLE);

        title.setText(tempTask.getName());
        weight.setText(String.valueOf(tempTask.getWeight()));
        weight.setTextColor(Color.parseColor("#f8be7f"));
        completeTime.setText("计划完成:" + (tempTask.getEstimateDate() == null ? "" : tempTask.getEstimateDate()));
        cooperationUser.setText("检查人:" + tempTask.getCheckUserName());
        planType.setImageResource(R.drawable.temp_task);
        // targetTitle is reused to show the cooperating person, or "无" when there is none.
        targetTitle.setText("配合人:" + (tempTask.getCooperationName() == null ? "无" : tempTask.getCooperationName()));
        planStatus.setText(PlanItem.getCompleteStatusMean(tempTask.getCompleteStatus()));
        // Status text, background and color all come from PlanItem's static helpers keyed by the
        // task's completeStatus, so temporary tasks share the plan rows' status styling.
        planStatus.setBackgroundResource(PlanItem.getCompleteBackgroud(tempTask.getCompleteStatus()));
        planStatus.setTextColor(PlanItem.getCompleteColor(tempTask.getCompleteStatus()));
        if (planStatus != null) {
            planStatus.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        }

        // Only the divider's visibility is set here, using the same last-row rule as for plan
        // items.
        int count = getChildrenCount(groupPosition);

        if (count - 1 == position) {
            ((ViewGroup) planItem).getChildAt(((ViewGroup) planItem).getChildCount() - 1).setVisibility(View.INVISIBLE);
        } else {
            ((ViewGroup) planItem).getChildAt(((ViewGroup) planItem).getChildCount() - 1).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Expects the last child of the row to be a Space with margin layout params. The last row's
     * divider runs full width (margins 0); other rows are inset by MARGIN_LEFT on both sides.
     * Calling setLayoutParams again applies the changed margins.
     */
    private void processCutLine(View convertView, int childPosition, int groupPosition) {
        Space space = (Space) ((ViewGroup) convertView).getChildAt(((ViewGroup) convertView).getChildCount() - 1);
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) space.getLayoutParams();
        if (childPosition == getChildrenCount(groupPosition) - 1) {
            params.leftMargin = 0;
            params.rightMargin = 0;
        } else {
            params.leftMargin = MARGIN_LEFT;
            params.rightMargin = MARGIN_LEFT;
        }
        space.setLayoutParams(params);
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every row reports itself selectable, so child click callbacks fire for all sections.
        return true;
    }

    private void setPlanItemView(int position, int count, PlanItem item, View planItem) {
        // Writes "" into the item itself, so the unit concatenations below never print "null".
        if (item.unit == null) {
            item.unit = "";
        }

        ImageView planType = (ImageView) planItem.findViewById(R.id.ico_type);
        TextView title = (TextView) planItem.findViewById(R.id.title);
        TextView planStatus = (TextView) planItem.findViewById(R.id.status);
        TextView targetTitle = (TextView) planItem.findViewById(R.id.targetTitle);
        TextView targetValue = (TextView) planItem.findViewById(R.id.targetValue);
        TextView baseTitle = (TextView) planItem.findViewById(R.id.baseTitle);
        TextView baseValue = (TextView) planItem.findViewById(R.id.baseValue);
        TextView actualTitle = (TextView) planItem.findViewById(R.id.actualTitle);
        TextView actualValue = (TextView) planItem.findViewById(R.id.actualValue);
        TextView cooperationUser = (TextView) planItem.findViewById(R.id.cooperationUser);
        TextView weight = (TextView) planItem.findViewById(R.id.weight);
        TextView completeTime = (TextView) planItem.findViewById(R.id.completeTime);


        title.setText(item.name);

        // A missing weight shows "未设置" in red; otherwise the number is shown in the default
        // orange.
        int weightColor = Color.parseColor("#f8be7f");
        String weightStr;
        if (item.weight == null) {
            weightColor = Color.parseColor("#ffcc0000");
            weightStr = "未设置";
        } else {
            weightStr = String.valueOf(item.weight);
        }

        weight.setText(weightStr);
        weight.setTextColor(weightColor);
        completeTime.setText("计划完成:" + (item.estimateDate == null ? "" : item.estimateDate));
        cooperationUser.setText("检查人:" + item.checkUserName);
        // planType 1 shows target and base values with the unit appended, for example a target
        // value 100 with unit "件" gives "100件". The status label shows only when completeStatus is
        // 0; otherwise the actual value shows if present, or the actual fields hide.
        if (item.planType == 1) {
            targetValue.setVisibility(View.VISIBLE);
            baseTitle.setVisibility(View.VISIBLE);
            baseValue.setVisibility(View.VISIBLE);

            planType.setImageResource(R.mipmap.ico_dl);
            targetTitle.setText("目标值:");
            targetValue.setText(item.targetValue + item.unit);
            baseValue.setText(item.baseValue + item.unit);
            if (item.completeStatus == 0) {
                planStatus.setVisibility(View.VISIBLE);
                planStatus.setText(item.getCompleteStatusMean());
                planStatus.setBackgroundResource(item.getCompleteBackgroud());
                planStatus.setTextColor(item.getCompleteColor());
                actualTitle.setVisibility(View.GONE);
                actualValue.setVisibility(View.GONE);
            } else {
                planStatus.setVisibility(View.GONE);
                if (item.actualValue != null) {
                    actualValue.setText(item.actualValue + item.unit);
                    actualTitle.setVisibility(View.VISIBLE);
                    actualValue.setVisibility(View.VISIBLE);
                } else {
                    actualTitle.setVisibility(View.GONE);
                    actualValue.setVisibility(View.GONE);
                }
            }
        } else {
            // Every planType other than 1 hides all numeric fields and always shows the status
            // label. targetTitle is reused for the cooperating person.
            targetValue.setVisibility(View.GONE);
            baseTitle.setVisibility(View.GONE);
            baseValue.setVisibility(View.GONE);
            actualTitle.setVisibility(View.GONE);
            actualValue.setVisibility(View.GONE);

            planType.setImageResource(R.mipmap.ico_dx);
            targetTitle.setText("配合人:" + (item.cooperationName == null ? "无" : item.cooperationName));
            planStatus.setVisibility(View.VISIBLE);
            planStatus.setText(item.getCompleteStatusMean());
            planStatus.setBackgroundResource(item.getCompleteBackgroud());
            planStatus.setTextColor(item.getCompleteColor());

            int typeColor = 0;
            String typeStr = null;
            // Minutes tasks and planType 3 get a red "(会议决议)" suffix. planType 2 gets "(上周未完成)",
            // in red when completeStatus is 2 and gray otherwise. Other types keep the plain title
            // set earlier.
            if (item.isMinutesTask || item.planType == 3) {
                typeColor = Color.parseColor("#ffed5564");
                typeStr = "(会议决议)";
            } else if (item.planType == 2) {
                if (item.completeStatus == 2) {
                    typeColor = Color.parseColor("#ffed5564");
                } else {
                    typeColor = Color.parseColor("#ff999999");
                }
                typeStr = "(上周未完成)";
            }
            if (typeStr != null) {
                SpannableString spannableString = new SpannableString(item.name + typeStr);
                // The span starts at the end of the name, so only the suffix is colored. For
                // example, a 2-character name plus the 6-character suffix gives a span from 2 to
                // 8.
                spannableString.setSpan(new ForegroundColorSpan(typeColor), item.name.length(), spannableString.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                title.setText(spannableString);
            }
        }
        // Runs after both branches so every plan row's status label ends at 11sp, overriding any
        // size left by a reused cooperation row.
        if (planStatus != null) {
            planStatus.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        }

        ViewGroup viewGroup = (ViewGroup) planItem;
        // The divider is the row's last child: it gets no left margin on the group's last row and
        // the 47dp indent on the others.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) viewGroup.getChildAt(viewGroup.getChildCount() - 1).getLayoutParams();
        if (position == count - 1) {
            params.leftMargin = 0;
        } else {
            params.leftMargin = leftMargin;
        }
        viewGroup.getChildAt(viewGroup.getChildCount() - 1).setLayoutParams(params);
    }
}
