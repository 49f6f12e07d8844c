/*
 * Feeds one list with a single flat run of rows: plan items, then temporary tasks, then an
 * optional accident header, accident rows and an optional accident footer, then an optional
 * comment header and comment rows. A section's first position is the sum of the sizes and header
 * or footer counts of every section before it. getItemViewType and getItem map a position back to
 * its section with those sums, and getView hands each type to its own builder, which reuses
 * convertView through a holder kept as the view's tag. The header and footer counts are cached
 * 0-or-1 fields, so each change to their list must be followed by the matching cal* method and
 * then notifyDataSetChanged, or positions drift.
 */
package com.dalrirel.xqd.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrirel.base.config.Config;
import com.dalrirel.base.utils.IMG;
import com.dalrirel.im.bean.XmppMessage;
import com.dalrirel.im.bean.XmppSimpleConversation;
import com.dalrirel.xqd.R;
import com.dalrirel.xqd.bean.PlanProgressItem;
import com.dalrirel.xqd.bean.TempTask;
import com.dalrirel.xqd.rubbish.bean.EvaluateSubmit;
import com.dalrirel.xqd.ui.echat.activity.ChatActivity;
import com.dalrirel.xqd.ui.echat.bean.SimpleConversation;
import com.dalrirel.xqd.ui.myzone.bean.PlanItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Plan rows and temporary-task rows share one view type and layout, so a recycled row can move
 * between them; every binder therefore resets each view it may have changed.
 */
public class EvaluatePlanAdapter extends BaseAdapter {

    private static final String TAG = "EvaluatePlanAdapter";

    private Context context;
    private LayoutInflater layoutInflater;
    /**
     * The four lists are the adapter's own ArrayLists, filled by addAll, so later changes to a
     * caller's list object do not change the rows; the elements themselves are shared references.
     */
    private List<PlanItem> planItemList = new ArrayList<>();
    private List<TempTask> tempTaskList = new ArrayList<>();
    private List<EvaluateSubmit.AccidentItem> accidentItemList = new ArrayList<>();
    private List<PlanProgressItem> commentList = new ArrayList<>();

    /**
     * Set by enableAddAccidentItem and cleared in addAccident once two accidents are held; only
     * calAccidentFooterCount reads it.
     */
    private boolean canAddAccident;

    /**
     * Each count is 0 or 1: accidentHeaderCount is 1 while accidents exist, accidentFooterCount is
     * 1 if canAddAccident was true at the last calAccidentFooterCount, and commentHeaderCount is 1
     * while comments exist.
     */
    private int accidentHeaderCount, accidentFooterCount, commentHeaderCount;

    /**
     * Type values must stay in 0..5 because getViewTypeCount returns 6 and the list requires every
     * type to be below that count.
     */
    private static final int TYPE_ITEM_PLAN_TASK = 0;
    private static final int TYPE_HEADER_ACCIDENT = 1;
    private static final int TYPE_ITEM_ACCIDENT = 2;
    private static final int TYPE_FOOTER_ACCIDENT = 3;
    private static final int TYPE_HEADER_COMMENT = 4;
    private static final int TYPE_ITEM_COMMENT = 5;

    /**
     * Null lists are accepted and leave that section empty; header counts are only computed for
     * non-empty input and otherwise keep their default 0, and the footer count stays 0 because
     * canAddAccident starts false.
     */
    public EvaluatePlanAdapter(Context context, List<PlanItem> planItemList, List<TempTask> tempTaskList,
                               List<EvaluateSubmit.AccidentItem> accidentItemList,
                               List<PlanProgressItem> commentList) {
        this.context = context;
        if (planItemList != null) this.planItemList.addAll(planItemList);
        if (tempTaskList != null) this.tempTaskList.addAll(tempTaskList);
        if (accidentItemList != null && !accidentItemList.isEmpty()) {
            this.accidentItemList.addAll(accidentItemList);
            calAccidentHeaderCount();
        }
        if (commentList != null && !commentList.isEmpty()) {
            this.commentList.addAll(commentList);
            calCommentHeaderCount();
        }
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // Example: 3 plans, 2 tasks, 1 accident with no footer and 2 comments give 3+2+1+1+0+1+2 =
        // 10 rows.
        return planItemList.size() + tempTaskList.size() +
                accidentHeaderCount + accidentItemList.size() + accidentFooterCount +
                commentHeaderCount + commentList.size();
    }

    @Override
    public Object getItem(int position) {
        // Header and footer positions match none of the branches, so getItem returns null for
        // them. With the numbers above, position 9 maps to comment index 9-3-2-1-1-0-1 = 1.
        Object obj = null;
        if (position < planItemList.size()) {
            obj = planItemList.get(position);
        } else if (isTask(position)) {
            obj = tempTaskList.get(position - planItemList.size());
        } else if (isAccident(position)) {
            obj = accidentItemList.get(position - planItemList.size() - tempTaskList.size() - accidentHeaderCount);
        } else if (isComment(position)) {
            obj = commentList.get(position - planItemList.size() - tempTaskList.size()
                    - accidentHeaderCount - accidentItemList.size() - accidentFooterCount - commentHeaderCount);
        }
        return obj;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;

        // A position outside every section gives type -1, which matches no case, so getView
        // returns null for it.
        int type = getItemViewType(position);
        switch (type) {
            case TYPE_ITEM_PLAN_TASK:
                view = getPlanAndTaskItemView(position, convertView, parent);
                break;
            case TYPE_HEADER_ACCIDENT:
                view = getAccidentHeaderView(convertView, parent);
                break;
            case TYPE_ITEM_ACCIDENT:
                view = getAccidentItemView(position, convertView, parent);
                break;
            case TYPE_FOOTER_ACCIDENT:
                view = getAccidentFooterView(convertView, parent);
                break;
            case TYPE_HEADER_COMMENT:
                view = getCommentHeaderView(convertView, parent);
                break;
            case TYPE_ITEM_COMMENT:
                view = getCommentView(position, convertView, parent);
                break;
        }
        return view;
    }

    /**
     * The accident header has nothing to bind, so a recycled view is returned as is.
     */
    private View getAccidentHeaderView(View convertView, ViewGroup parent) {
        View view;

        if (convertView == null) {
            view = layoutInflater.inflate(R.layout.item_accident_header, parent, false);
        } else {
            view = convertView;
        }
        return view;
    }

    private View getPlanAndTaskItemView(int position, View convertView, ViewGroup parent) {
        View view;
        PlanAndTaskViewHolder holder;
        if (convertView == null) {
            view = layoutInflater.inflate(R.layout.item_plan_task_evaluate, parent, false);
            holder = new PlanAndTaskViewHolder(view);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (PlanAndTaskViewHolder) convertView.getTag();
        }

        // Type 0 is only given to plan and task positions, so anything that is not a PlanItem here
        // is a TempTask.
        Object obj = getItem(position);
        if (obj instanceof PlanItem) {
            setPlanItemView(view, position, (PlanItem) obj, holder);
        } else {
            setTaskItemView(view, position, (TempTask) obj, holder);
        }
        // 间隔
        if (position == planItemList.size()) {
            // The gap shows only above the first task row (position == planItemList.size()); with
            // no tasks that position is not a plan row, so no row shows it, and every other row
            // hides it because views are recycled.
            holder.headerGap.setVisibility(View.VISIBLE);
        } else {
            holder.headerGap.setVisibility(View.GONE);
        }

        // The last plan-or-task row gets the long divider instead of the short one; with 3 plans
        // and 2 tasks that is position 4.
        if (position == planItemList.size() + tempTaskList.size() - 1) {
            holder.cutShort.setVisibility(View.GONE);
            holder.cutLong.setVisibility(View.VISIBLE);
        } else {
            holder.cutShort.setVisibility(View.VISIBLE);
            holder.cutLong.setVisibility(View.GONE);
        }
        return view;
    }

    private void setTaskItemView(View view, int position, final TempTask tempTask, final PlanAndTaskViewHolder holder) {
        // Task rows have no target or base values; INVISIBLE keeps their layout space, and
        // setPlanItemView makes these views visible again for planType 1 rows that reuse this
        // view.
        holder.targetValue.setVisibility(View.INVISIBLE);
        holder.baseTitle.setVisibility(View.INVISIBLE);
        holder.baseValue.setVisibility(View.INVISIBLE);

        holder.title.setText(tempTask.getName());
        holder.weight.setText(String.valueOf(tempTask.getWeight()));
        holder.weight.setTextColor(Color.parseColor("#1aa187"));

        holder.cooperationUser.setText("检查人 : " + tempTask.getCheckUserName());


        holder.planType.setImageResource(R.drawable.temp_task);
        String x;
        // A missing cooperation name is shown as "无".
        if (tempTask.getCooperationName() == null) {
            x = "无";
        } else {
            x = tempTask.getCooperationName();
        }
        holder.targetTitle.setText("配合人 : " + x);
        holder.completeTime.setText("完成时间 : " + tempTask.getEstimateDate());
        holder.actualTitle.setText("提交结果：");
        holder.actualValue.setText(PlanItem.getCompleteStatusMean(tempTask.getCompleteStatus()));

        // Only evaluate statuses 0 and 1 set the status view: 0 shows an orange prompt, 1 shows
        // the evaluation text on a purple background for scores of 3 or less and a green one above
        // 3.
        if (tempTask.getEvaluateStatus() == 0) {
            holder.status.setText("点击评价");
            holder.status.setTextColor(0xFFF6A54A);
            holder.status.setBackgroundResource(R.drawable.bg_click_evaluate);
        } else if (tempTask.getEvaluateStatus() == 1) {
            holder.status.setTextColor(Color.WHITE);
            if (tempTask.getScore() <= 3) {
                holder.status.setBackgroundResource(R.drawable.bg_evaluate_purple);
            } else {
                holder.status.setBackgroundResource(R.drawable.bg_evaluate_green);
            }
            holder.status.setText(PlanItem.getEvaluateSource(tempTask.getScore()));
        }
    }


    private void setPlanItemView(View view, int position, final PlanItem planItem, final PlanAndTaskViewHolder holder) {
        // Writing "" back into the PlanItem itself keeps "null" out of every later concatenation
        // with unit, here and on later binds.
        if (planItem.unit == null) {
            planItem.unit = "";
        }

        holder.title.setText(planItem.name);

        String weight;
        int weightColor = Color.parseColor("#1aa187");
        // weight is compared with null, so it is a nullable reference; a missing weight is shown
        // as "未设置" in red instead of the default green.
        if (planItem.weight == null) {
            weight = "未设置";
            weightColor = Color.parseColor("#ffcc0000");
        } else {
            weight = String.valueOf(planItem.weight);
        }
        holder.weight.setText(weight);
        holder.weight.setTextColor(weightColor);
        holder.cooperationUser.setText("检查人 : " + planItem.checkUserName);

        // planType 1 rows show target and base values with the unit and a "实际值" label;
        // completeTime is set to null so a recycled row does not keep an earlier date.
        if (planItem.planType == 1) {
            holder.planType.setImageResource(R.mipmap.ico_dl);
            holder.targetValue.setVisibility(View.VISIBLE);
            holder.baseTitle.setVisibility(View.VISIBLE);
            holder.baseValue.setVisibility(View.VISIBLE);

            holder.targetTitle.setText("目标值 : ");
            holder.targetValue.setText(planItem.targetValue + planItem.unit);
            holder.baseValue.setText(planItem.baseValue + planItem.unit);
            holder.completeTime.setText(null);
            holder.actualTitle.setText("实际值：");
        } else {
            // Every other planType hides the target and base views and shows the cooperation name,
            // the estimated date and the completion status instead.
            holder.planType.setImageResource(R.mipmap.ico_dx);
            holder.targetValue.setVisibility(View.INVISIBLE);
            holder.baseTitle.setVisibility(View.INVISIBLE);
            holder.baseValue.setVisibility(View.INVISIBLE);
            String x;
            if (planItem.cooperationName == null) {
                x = "无";
            } else {
                x = planItem.cooperationName;
            }
            holder.targetTitle.setText("配合人 : " + x);
            holder.completeTime.setText("完成时间 : " + planItem.estimateDate);
            holder.actualTitle.setText("提交结果：");
            holder.actualValue.setText(planItem.getCompleteStatusMean());

            // A minutes task takes precedence over planType 2 for the title suffix; with neither,
            // the plain title set above stays, so a recycled row never keeps an old suffix.
            int typeColor = 0;
            String typeStr = null;
            if (planItem.isMinutesTask) {
                typeStr = "(会议决议)";
                typeColor = Color.parseColor("#ffed5564");
            } else if (planItem.planType == 2) {
                typeStr = "(上周未完成)";
                // For carried-over plans, completeStatus 2 colours the suffix red and any other
                // status grey.
                if (planItem.completeStatus == 2) {
                    typeColor = Color.parseColor("#ffed5564");
                } else {
                    typeColor = Color.parseColor("#ff999999");
                }
            }
            if (typeStr != null) {
                // Only the suffix is coloured: with a 4-character name and the 6-character
                // "(会议决议)", the span covers characters 4 to 10.
                SpannableString spannableString = new SpannableString(planItem.name + typeStr);
                spannableString.setSpan(new ForegroundColorSpan(typeColor), planItem.name.length(), spannableString.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                holder.title.setText(spannableString);
            }
        }

        // planType 1 rows show the numeric score in green with no background (resource 0 clears
        // it) rather than an evaluate badge.
        if (planItem.planType == 1) {
            holder.status.setTextColor(0xFF1AA187);
            holder.status.setBackgroundResource(0);
            TextView actualValue = (TextView) view.findViewById(R.id.actualValue);
            // A null actual value shows only the unit.
            actualValue.setText((planItem.actualValue == null ? "" : planItem.actualValue) + planItem.unit);
            holder.status.setText(String.valueOf(planItem.score));
        } else {
            if (planItem.evaluateStatus == 0) {
                holder.status.setText("点击评价");
                holder.status.setTextColor(0xFFF6A54A);
                holder.status.setBackgroundResource(R.drawable.bg_click_evaluate);
            } else if (planItem.evaluateStatus == 1) {
                holder.status.setTextColor(Color.WHITE);
                if (planItem.score <= 3) {
                    holder.status.setBackgroundResource(R.drawable.bg_evaluate_purple);
                } else {
                    holder.status.setBackgroundResource(R.drawable.bg_evaluate_green);
                }
                holder.status.setText(PlanItem.getEvaluateSource(planItem.score));
            }
        }
    }

    private View getAccidentItemView(int position, View convertView, ViewGroup parent) {
        // Type 2 is only given to accident positions, so this cast holds whenever getView
        // dispatches here.
        final EvaluateSubmit.AccidentItem item = (EvaluateSubmit.AccidentItem) getItem(position);
        View view;
        AccidentViewHolder holder;
        if (convertView == null) {
            view = layoutInflater.inflate(R.layout.item_accident_item, parent, false);
            holder = new AccidentViewHolder(view);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (AccidentViewHolder) view.getTag();
        }
        holder.tvTitle.setText(item.reason);
        holder.tvType.setText("类型:\t" + item.typeMean());
        holder.tvTime.setText("时间:\t" + item.time);
        holder.tvLevel.setText(item.levelMean());
        String des;
        // level must be non-null because equals is called on it; "SLIGHT" and "GENERAL" map to
        // fixed deductions and any other level to a full reset.
        if (item.level.equals("SLIGHT")) {
            des = "绩效扣5分";
        } else if (item.level.equals("GENERAL")) {
            des = "绩效扣10分";
        } else {
            des = "绩效归零";
        }
        holder.tvScoreDes.setText(des);

        // The last accident row gets the long divider; with 3 plans, 2 tasks, a header and 2
        // accidents that is position 3+2+1+2-1 = 7.
        if (position == planItemList.size() + tempTaskList.size() + accidentHeaderCount + accidentItemList.size() - 1) {
            holder.cutLong.setVisibility(View.VISIBLE);
            holder.cut.setVisibility(View.GONE);
        } else {
            holder.cutLong.setVisibility(View.GONE);
            holder.cut.setVisibility(View.VISIBLE);
        }
        return view;
    }

    /**
     * The footer has no data to bind and is only reused or inflated.
     */
    private View getAccidentFooterView(View convertView, ViewGroup parent) {
        View view;
        if (convertView == null) {
            view = layoutInflater.inflate(R.layout.footer_plan_evaluate, parent, false);
        } else {
            view = convertView;
        }
        return view;
    }

    private View getCommentView(int position, View convertView, ViewGroup parent) {
        final PlanProgressItem comment = (PlanProgressItem) getItem(position);
        View view;
        CommentViewHolder holder;
        if (convertView == null) {
            view = layoutInflater.inflate(R.layout.item_comment, parent, false);
            holder = new CommentViewHolder(view);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (CommentViewHolder) view.getTag();
        }
        // The portrait, name, department with creation time and content all come from the comment
        // at this position.
        IMG.displayUserIco(comment.getPortraitUrl(), holder.ivPortrait);
        holder.tvName.setText(comment.getUserName());
        holder.tvResponsibilityDate.setText(comment.getDeptName() + "\t" +
                comment.getCreateTimeString());
        holder.tvContent.setText(comment.getContent());
        // The listener is replaced on every bind, so a recycled row always opens a chat with the
        // comment it currently shows.
        holder.llPortrait.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SimpleConversation sc = new SimpleConversation();
                sc.name = comment.getUserName();
                sc.ico = comment.getPortraitUrl();
                sc.phone = comment.getPhone();
                sc.xsc = new XmppSimpleConversation();
                // The chat id is the user id joined to Config.IM_SERVER_NAME with "@", and the
                // conversation is a one-to-one chat passed to ChatActivity under the
                // "conversation" extra.
                sc.xsc.jid = comment.getUserId() + "@" + Config.IM_SERVER_NAME;
                sc.xsc.uid = String.valueOf(comment.getUserId());
                sc.xsc.chatType = XmppMessage.ChatType.chat;
                Intent intent = new Intent(context, ChatActivity.class);
                intent.putExtra("conversation", sc);
                context.startActivity(intent);
            }
        });

        // Only the final row of the whole list gets the long separator.
        if (isLastComment(position)) {
            holder.spLong.setVisibility(View.VISIBLE);
            holder.spShort.setVisibility(View.GONE);
        } else {
            holder.spLong.setVisibility(View.GONE);
            holder.spShort.setVisibility(View.VISIBLE);
        }
        return view;
    }

    /**
     * The sum equals getCount() - 1, so this is true only for the very last row, which is a
     * comment whenever comments exist.
     */
    private boolean isLastComment(int position) {
        return position == planItemList.size() + tempTaskList.size() + accidentHeaderCount
                + accidentItemList.size() + accidentFooterCount + commentHeaderCount
                + commentList.size() - 1;
    }

    private View getCommentHeaderView(View convertView, ViewGroup parent) {
        View view;
        TextView tvHeader;
        if (convertView == null) {
            // The comment header keeps its single TextView directly as the tag instead of a holder
            // object.
            view = layoutInflater.inflate(R.layout.header_common, parent, false);
            tvHeader = (TextView) view.findViewById(R.id.tv_header);
            view.setTag(tvHeader);
        } else {
            view = convertView;
            tvHeader = (TextView) view.getTag();
        }
        tvHeader.setText("计划进程");
        return view;
    }

    @Override
    public int getViewTypeCount() {
        // Must equal the number of distinct type constants, which are 0 through 5.
        return 6;
    }

    @Override
    public int getItemViewType(int position) {
        // The checks run in section order; the first two branches both yield type 0, and a
        // position past every section falls through to -1.
        int type = -1;
        if (position < planItemList.size()) {
            type = TYPE_ITEM_PLAN_TASK;
        } else if (isTask(position)) {
            type = TYPE_ITEM_PLAN_TASK;
        } else if (isAccidentHeader(position)) {
            type = TYPE_HEADER_ACCIDENT;
        } else if (isAccident(position)) {
            type = TYPE_ITEM_ACCIDENT;
        } else if (isAccidentFooter(position)) {
            type = TYPE_FOOTER_ACCIDENT;
        } else if (isCommentHeader(position)) {
            type = TYPE_HEADER_COMMENT;
        } else if (isComment(position)) {
            type = TYPE_ITEM_COMMENT;
        }
        return type;
    }

    /**
     * The accident header sits directly after the last task and exists only while accidents exist.
     */
    private boolean isAccidentHeader(int position) {
        return !accidentItemList.isEmpty() &&
                position == planItemList.size() + tempTaskList.size();
    }

    /**
     * The footer exists only while accidentFooterCount is 1 and then sits right after the last
     * accident; with no accidents it follows the tasks directly.
     */
    private boolean isAccidentFooter(int position) {
        return accidentFooterCount == 1 &&
                position == planItemList.size() + tempTaskList.size() + accidentHeaderCount
                        + accidentItemList.size() + accidentFooterCount - 1;
    }

    /**
     * Only a lower bound is checked, so this relies on callers passing positions below getCount().
     */
    private boolean isComment(int position) {
        return !commentList.isEmpty() &&
                position >= planItemList.size() + tempTaskList.size() + accidentHeaderCount
                        + accidentItemList.size() + accidentFooterCount + commentHeaderCount;
    }

    /**
     * The comment header is the position just before the first comment.
     */
    private boolean isCommentHeader(int position) {
        return !commentList.isEmpty() &&
                position == planItemList.size() + tempTaskList.size() + accidentHeaderCount
                        + accidentItemList.size() + accidentFooterCount + commentHeaderCount - 1;
    }


    /**
     * Accident positions form the half-open range starting after the header; example: 3 plans, 2
     * tasks, a header and 2 accidents give positions 6 and 7.
     */
    private boolean isAccident(int position) {
        return !accidentItemList.isEmpty() &&
                position >= planItemList.size() + tempTaskList.size() + accidentHeaderCount &&
                position < planItemList.size() + tempTaskList.size() + accidentHeaderCount + accidentItemList.size();
    }

    /**
     * Task positions form the half-open range [plans, plans + tasks).
     */
    private boolean isTask(int position) {
        return !tempTaskList.isEmpty() &&
                position >= planItemList.size() && position < planItemList.size() + tempTaskList.size();
    }

    /**
     * Caches the findViewById lookups of the shared plan and task layout; one instance is stored
     * as the tag of each inflated row.
     */
    private class PlanAndTaskViewHolder {
        ImageView planType;
        TextView title;
        TextView targetTitle;
        TextView targetValue;
        TextView baseTitle;
        TextView baseValue;
        TextView actualTitle;
        TextView actualValue;
        TextView cooperationUser;
        TextView weight;
        TextView completeTime;
        TextView status;

        View headerGap;

        View cutShort;

        View cutLong;

        public PlanAndTaskViewHolder(View view) {
            planType = (ImageView) view.findViewById(R.id.ico_type);
            title = (TextView) view.findViewById(R.id.title);
            targetTitle = (TextView) view.findViewById(R.id.targetTitle);
            targetValue = (TextView) view.findViewById(R.id.targetValue);
            baseTitle = (TextView) view.findViewById(R.id.baseTitle);
            baseValue = (TextView) view.findViewById(R.id.baseValue);
            actualTitle = (TextView) view.findViewById(R.id.actualTitle);
            actualValue = (TextView) view.findViewById(R.id.actualValue);
            cooperationUser = (TextView) view.findViewById(R.id.cooperationUser);
            weight = (TextView) view.findViewById(R.id.weight);
            completeTime = (TextView) view.findViewById(R.id.completeTime);
            status = (TextView) view.findViewById(R.id.plan_evaluate_result);
            // headerGap marks the start of the task rows, and cutShort or cutLong is the divider
            // below a row.
            headerGap = view.findViewById(R.id.sp_header);

            cutShort = view.findViewById(R.id.sp_footer_short);
            cutLong = view.findViewById(R.id.sp_footer_long);
        }
    }

    /**
     * Holds the accident row's views; cut and cutLong are the normal and last-row dividers.
     */
    private class AccidentViewHolder {
        TextView tvTitle;
        TextView tvType;
        TextView tvLevel;
        TextView tvTime;
        TextView tvScoreDes;

        View cut;

        View cutLong;

        public AccidentViewHolder(View view) {
            tvTitle = (TextView) view.findViewById(R.id.title);
            tvType = (TextView) view.findViewById(R.id.iv_type);
            tvLevel = (TextView) view.findViewById(R.id.leven);
            tvTime = (TextView) view.findViewById(R.id.time);

            tvScoreDes = (TextView) view.findViewById(R.id.tv_score_des);

            cut = view.findViewById(R.id.cut);
            cutLong = view.findViewById(R.id.cut_long);
        }
    }

    /**
     * Holds the comment row's views; llPortrait is the click target that opens the chat.
     */
    private class CommentViewHolder {
        private ImageView ivPortrait;
        private TextView tvName;
        private TextView tvResponsibilityDate;
        private TextView tvContent;

        private View spLong;
        private View spShort;
        private View llPortrait;

        public CommentViewHolder(View view) {
            ivPortrait = (ImageView) view.findViewById(R.id.iv_portrait);
            tvName = (TextView) view.findViewById(R.id.tv_name);
            tvResponsibilityDate = (TextView) view.findViewById(R.id.tv_responsibility_date);
            tvContent = (TextView) view.findViewById(R.id.tv_content);

            spLong = view.findViewById(R.id.sp_long);
            spShort = view.findViewById(R.id.sp_short);
            llPortrait = view.findViewById(R.id.ll_portrait);
        }
    }

    /**
     * Replaces all four sections; header counts are reset to 0 right after clearing so an empty
     * new section leaves no stale header, while the footer count and canAddAccident keep their
     * previous values.
     */
    public void updateViews(List<PlanItem> planItems, List<TempTask> tasks,
                            List<EvaluateSubmit.AccidentItem> accidents,
                            List<PlanProgressItem> comments) {
        planItemList.clear();
        tempTaskList.clear();
        accidentItemList.clear();
        commentList.clear();
        calAccidentHeaderCount();
        calCommentHeaderCount();
        if (planItems != null) planItemList.addAll(planItems);
        if (tasks != null) tempTaskList.addAll(tasks);
        if (accidents != null && !accidents.isEmpty()) {
            accidentItemList.addAll(accidents);
            calAccidentHeaderCount();
        }
        if (comments != null && !comments.isEmpty()) {
            commentList.addAll(comments);
            calCommentHeaderCount();
        }
        notifyDataSetChanged();
    }

    public void updateCommentView(PlanProgressItem comment) {
        // The new comment is placed first so it appears directly under the header; the header
        // count is recomputed because the list may have been empty before.
        commentList.add(0, comment);
        calCommentHeaderCount();
        notifyDataSetChanged();
    }

    /**
     * Weights are applied by index, so each weight list must hold at least as many entries as the
     * plan or task list, or get throws IndexOutOfBoundsException.
     */
    public void notifyWeightChange(List<Integer> planWeightList, List<Integer> taskWeightList) {
        int i;
        for (i = 0; i < planItemList.size(); i++) {
            planItemList.get(i).weight = planWeightList.get(i);
        }
        for (i = 0; i < tempTaskList.size(); i++) {
            tempTaskList.get(i).setWeight(taskWeightList.get(i));
        }
        notifyDataSetChanged();
    }

    /**
     * When the list reaches two entries the add footer is removed by clearing canAddAccident and
     * recomputing the footer count before the refresh.
     */
    public void addAccident(EvaluateSubmit.AccidentItem item) {
        accidentItemList.add(item);
        calAccidentHeaderCount();
        // at most two accidents can be added
        if (accidentItemList.size() == 2) {
            canAddAccident = false;
            calAccidentFooterCount();
        }
        notifyDataSetChanged();
    }

    /**
     * Returns the adapter's own list rather than a copy, so changes made through it alter the rows
     * and need a notifyDataSetChanged to show.
     */
    public List<PlanItem> getPlanItemList() {
        return planItemList;
    }

    public List<TempTask> getTempTaskList() {
        return tempTaskList;
    }

    /**
     * Does not call notifyDataSetChanged itself, so the footer row appears only after the caller
     * or a later update refreshes the list.
     */
    public void enableAddAccidentItem() {
        canAddAccident = true;
        calAccidentFooterCount();
    }

    /**
     * The position just after the last accident, which is where isAccidentFooter places the
     * footer; with 3 plans, 2 tasks, a header and 1 accident it is 7.
     */
    public int getAccidentFooterPosition() {
        return planItemList.size() + tempTaskList.size() + accidentHeaderCount + accidentItemList.size();
    }

    /**
     * Must be called after every change to accidentItemList, since each position check reads this
     * cached count.
     */
    private void calAccidentHeaderCount() {
        accidentHeaderCount = accidentItemList.isEmpty() ? 0 : 1;
    }

    /**
     * Must be called after every change to commentList for the same reason.
     */
    private void calCommentHeaderCount() {
        commentHeaderCount = commentList.isEmpty() ? 0 : 1;
    }

    /**
     * Reads canAddAccident, so call it after that flag changes.
     */
    private void calAccidentFooterCount() {
        accidentFooterCount = canAddAccident ? 1 : 0;
    }
}
