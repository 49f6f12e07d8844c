/*
 * Backs a list for one plan's detail screen by flattening four lists into a single run of
 * positions: plan items, then temporary tasks, then an optional accident header with accident
 * rows, then an optional comment header with comment rows. The row count, view type and item
 * lookup all work out section boundaries from the current list sizes through the position
 * predicates, so these must stay in agreement whenever the layout changes. getView dispatches on
 * the view type to one builder per row kind, and each builder reuses convertView through a holder
 * kept in the view tag. The adapter owns its four lists: updateViews replaces them all,
 * updateCommentView prepends a comment, and both end with notifyDataSetChanged.
 */
package com.dalrirel.xqd.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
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
import com.dalrirel.xqd.rubbish.bean.PlanAccidentItem;
import com.dalrirel.xqd.ui.echat.activity.ChatActivity;
import com.dalrirel.xqd.ui.echat.bean.SimpleConversation;
import com.dalrirel.xqd.ui.myzone.bean.PlanItem;

import java.util.ArrayList;
import java.util.List;

/**
 * A header occurs only when its section has rows. With P plans, T tasks and A accidents, the
 * accident header sits at P+T, and the comment header sits at P+T+A+1, or at P+T when A is 0.
 */
public class PlanDetailAdapter extends BaseAdapter {

    /**
     * These are the view type ids returned by getItemViewType. They must stay within 0..5 because
     * getViewTypeCount reports 6, and ListView reuses convertView only among rows with the same
     * id.
     */
    private static final int TYPE_ITEM_QUANTITY = 0; //项目工程量计划
    private static final int TYPE_ITEM_QUALITY = 1; //项目质量安全行为计划

    private static final int TYPE_HEADER_ACCICDENT = 2; //安全事故头
    private static final int TYPE_ITEM_ACCIDENT = 3; //安全事故条目

    private static final int TYPE_HEADER_COMMENT = 4; //评论头
    private static final int TYPE_ITEM_COMMENT = 5; //评论条目

    private Context context;
    private LayoutInflater layoutInflater;

    /**
     * These are adapter-owned lists filled by addAll, so later changes to a caller's list do not
     * reach the adapter until updateViews runs. The elements themselves are shared, not copied.
     */
    private List<PlanItem> planItemList = new ArrayList<>(); //计划
    private List<TempTask> tempTaskList = new ArrayList<>(); //临时任务
    private List<PlanAccidentItem> accidentItemList = new ArrayList<>(); //安全事故，
    private List<PlanProgressItem> commentList = new ArrayList<>(); //评论

    /**
     * A null argument leaves that section empty.
     */
    public PlanDetailAdapter(Context context, List<PlanItem> planItemList, List<TempTask> tempTaskList,
                             List<PlanAccidentItem> accidentItemList, List<PlanProgressItem> commentList) {
        this.context = context;
        if (planItemList != null) {
            this.planItemList.addAll(planItemList);
        }

        if (tempTaskList != null) {
            this.tempTaskList.addAll(tempTaskList);
        }

        if (accidentItemList != null) {
            this.accidentItemList.addAll(accidentItemList);
        }

        if (commentList != null) {
            this.commentList.addAll(commentList);
        }

        // The inflater is created once here and reused by every row builder.
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // Example: 2 plans, 1 task, 2 accidents and 3 comments give 8 rows plus 2 headers, so 10.
        // With no accidents, 2 plans, 1 task and 3 comments give 6 rows plus 1 header, so 7.
        int count = planItemList.size() + tempTaskList.size() + accidentItemList.size() + commentList.size();
        if (!accidentItemList.isEmpty() && !commentList.isEmpty()) {
            count += 2; //头
        } else if (!accidentItemList.isEmpty() || !commentList.isEmpty()) {
            count += 1; //头
        }

        return count;
    }

    @Override
    public Object getItem(int position) {
        // Header positions match none of the branches and return null, so callers must check the
        // view type before casting.
        Object object = null;
        if (position < planItemList.size()) {
            object = planItemList.get(position);
        } else if (isTask(position)) {
            object = tempTaskList.get(position - planItemList.size());
        } else if (isAccident(position)) {
            // The -1 skips the accident header at P+T. With P=2 and T=1, position 4 maps to
            // accident index 0.
            object = accidentItemList.get(position - planItemList.size() - tempTaskList.size() - 1);
        } else if (isComment(position)) {
            object = getComment(position);
        }

        return object;
    }

    /**
     * Subtracts every row before the first comment: only the comment header when there are no
     * accidents, otherwise the accident header, A accidents and the comment header. Example: P=2,
     * T=1, A=2 puts comment 0 at position 7, and 7-2-1-2-2 = 0.
     */
    private Object getComment(int position) {
        Object object; //评论项
        if (accidentItemList.isEmpty()) {
            object = commentList.get(position - planItemList.size() - tempTaskList.size() - 1); //评论头
        } else {
            object = commentList.get(position - planItemList.size() - tempTaskList.size() - accidentItemList.size() - 2);
        }
        return object;
    }

    @Override
    public long getItemId(int position) {

        // Every row reports id 0, and BaseAdapter's hasStableIds is not overridden, so stable ids
        // are not promised.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // view stays null only if getItemViewType returns -1, which happens only for a position
        // outside 0..getCount()-1.
        View view = null;
        int type = getItemViewType(position);
        switch (type) {
            case TYPE_ITEM_QUALITY: //质量计划
                view = getQualityView(position, convertView, parent);
                break;
            case TYPE_ITEM_QUANTITY: //工程计划
                view = getQuantityView(position, convertView, parent);
                break;
            case TYPE_HEADER_ACCICDENT: //安全事故标题头
                view = getAccidentHeaderView(convertView, parent);
                break;
            case TYPE_ITEM_ACCIDENT: //安全事故项
                view = getAccidentItemView(position, convertView, parent);
                break;
            case TYPE_HEADER_COMMENT: //评论头
                view = getCommentHeaderView(convertView, parent);
                break;
            case TYPE_ITEM_COMMENT: //评论项
                view = getCommentView(position, convertView, parent);
                break;
        }

        return view;
    }

    private View getAccidentItemView(int position, View convertView, ViewGroup parent) {
        View view;
        PlanAccidentItem item = (PlanAccidentItem) getItem(position);
        AccidentViewHolder holder;
        if (convertView == null) {
            view = layoutInflater.inflate(R.layout.item_accident_item, parent, false);
            holder = new AccidentViewHolder(view);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (AccidentViewHolder) view.getTag();
        }

        // The type and time labels are prefixed with a tab-separated caption, while the level is
        // shown as it comes.
        holder.tvTitle.setText(item.description);
        holder.tvType.setText("类型:\t" + item.accidentItemsName);
        holder.tvTime.setText("时间:\t" + item.happenDate);
        holder.tvLevel.setText(item.accidentScaleName);

        // A deductscore of 5 or 10 maps to a fixed point-deduction label. Every other value,
        // including 0, is shown as performance reset to zero.
        String des;
        if (item.deductscore == 5) {
            des = "绩效扣5分";
        } else if (item.deductscore == 10) {
            des = "绩效扣10分";
        } else {
            des = "绩效归零";
        }
        holder.tvScoreDes.setText(des);

        // Position P+T+A is the last accident row. It shows the long divider instead of the short
        // one to close the accident section, and other rows reset both because rows are reused.
        if (position == planItemList.size() + tempTaskList.size() + accidentItemList.size()) {
            holder.cutLong.setVisibility(View.VISIBLE);
            holder.cut.setVisibility(View.GONE);
        } else {
            holder.cutLong.setVisibility(View.GONE);
            holder.cut.setVisibility(View.VISIBLE);
        }
        return view;
    }

    private View getAccidentHeaderView(View convertView, ViewGroup parent) {
        View view;
        if (convertView == null) {
            // The accident header has no data to bind, so a reused view is returned unchanged.
            view = layoutInflater.inflate(R.layout.item_accident_header, parent, false);
        } else {
            view = convertView;
        }
        return view;
    }

    private View getCommentView(final int position, View convertView, ViewGroup parent) {
        View view;
        // getItem maps the position to its comment through getComment, so this cast holds only for
        // comment positions.
        final PlanProgressItem comment = (PlanProgressItem) getItem(position);

        CommentViewHolder commentViewHolder;
        if (convertView == null) {
            view = layoutInflater.inflate(R.layout.item_comment, parent, false);
            commentViewHolder = new CommentViewHolder(view);
            view.setTag(commentViewHolder);
        } else {
            view = convertView;
            commentViewHolder = (CommentViewHolder) view.getTag();
        }

        IMG.displayUserIco(comment.getPortraitUrl(), commentViewHolder.ivPortrait);
        commentViewHolder.tvName.setText(comment.getUserName());
        commentViewHolder.tvResponsibilityDate.setText(comment.getDeptName() + "\t" + comment.getCreateTimeString());
        commentViewHolder.tvContent.setText(comment.getContent());
        // A new listener is set on every bind, so a reused row opens a chat with its current
        // comment's author and not the one it was first built for.
        commentViewHolder.llPortrait.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SimpleConversation sc = new SimpleConversation();
                sc.name = comment.getUserName();
                sc.ico = comment.getPortraitUrl();
                sc.phone = comment.getPhone();
                sc.xsc = new XmppSimpleConversation();
                // The chat address is built as userId@IM_SERVER_NAME, and uid carries the same id
                // as a string.
                sc.xsc.jid = comment.getUserId() + "@" + Config.IM_SERVER_NAME;
                sc.xsc.uid = String.valueOf(comment.getUserId());
                sc.xsc.chatType = XmppMessage.ChatType.chat;

                // startActivity is called without FLAG_ACTIVITY_NEW_TASK, so the adapter's context
                // is expected to be an Activity.
                Intent intent = new Intent(context, ChatActivity.class);
                intent.putExtra("conversation", sc);
                context.startActivity(intent);
            }
        });

        // Comments are the tail of the list, so getCount()-1 is the last comment, and it gets the
        // long separator.
        if (position == getCount() - 1) {
            commentViewHolder.spShort.setVisibility(View.GONE);
            commentViewHolder.spLong.setVisibility(View.VISIBLE);
        } else {
            commentViewHolder.spShort.setVisibility(View.VISIBLE);
            commentViewHolder.spLong.setVisibility(View.GONE);
        }
        return view;
    }

    private View getCommentHeaderView(View convertView, ViewGroup parent) {
        View view;
        TextView tvHeader;
        // This header stores its single TextView as the tag instead of a holder object.
        if (convertView == null) {
            view = layoutInflater.inflate(R.layout.header_common, parent, false);
            tvHeader = (TextView) view.findViewById(R.id.tv_header);
            view.setTag(tvHeader);
        } else {
            view = convertView;
            tvHeader = (TextView) view.getTag();
        }

        // The title text is fixed and is set on every bind, including for reused views.
        tvHeader.setText("计划进程");

        return view;
    }

    /**
     * Builds rows for plan items whose planType is not 1 and for every temporary task, both on
     * item_plan_detail2. The first block gathers the fields from whichever bean the position
     * holds, so the binding below is shared.
     */
    private View getQualityView(int position, View convertView, ViewGroup parent) {
        View view;

        /**
         * 计划
         */
        int resImg = 0;
        String title = null;
        String weight = null;
        String deadLine = null;
        String supervisor = null;
        String partner = null;
        int status = 0;
        boolean firstTask = false;
        int lastPosition = -1; //最后的位置

        /**
         * end 计划
         */

        int weightColor = Color.parseColor("#f8be7f"); //权重颜色


        // Temporary tasks keep this default of 0, so they never get a title suffix.
        int planType = TYPE_ITEM_QUANTITY; //计划类型
        // This is read only when planType is 2, to choose the suffix colour.
        int unFinishedStatus = -1; //未完成计划的类型
        PlanItem planItem = null;
        Object object = getItem(position);
        if (object instanceof PlanItem) {
            planItem = (PlanItem) object;
            resImg = R.mipmap.ico_dx;
            planType = planItem.planType;
            if (planType == 2) {
                unFinishedStatus = planItem.completeStatus;
            }

            // A missing weight shows a not-set label in red instead of the default weight colour.
            if (planItem.weight == null) {
                weight = "未设置";
                weightColor = Color.parseColor("#ffcc0000");
            } else {
                weight = String.valueOf(planItem.weight);
            }

            title = planItem.name;
            deadLine = planItem.estimateDate;
            supervisor = planItem.checkUserName;
            partner = planItem.cooperationName;
            status = planItem.completeStatus;
            // This is the last plan row index, used below to hide the row's trailing child.
            lastPosition = planItemList.size() - 1;
        } else { //临时任务
            TempTask tempTask = (TempTask) object;

            resImg = R.drawable.temp_task;
            title = tempTask.getName();
            weight = String.valueOf(tempTask.getWeight());
            deadLine = tempTask.getEstimateDate();
            supervisor = tempTask.getCheckUserName();
            partner = tempTask.getCooperationName();
            status = tempTask.getCompleteStatus();
            lastPosition = planItemList.size() + tempTaskList.size() - 1;
            // firstTask is true only for the task at position P, the first row after the plans. It
            // shows ll_top_space to open the task block.
            firstTask = (position == planItemList.size());
        }

        QualityViewHolder holder;
        if (convertView == null) {
            view = layoutInflater.inflate(R.layout.item_plan_detail2, parent, false);
            holder = new QualityViewHolder(view);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (QualityViewHolder) view.getTag();
        }

        holder.planType.setImageResource(resImg);
        holder.title.setText(title);
        holder.weight.setText(weight);
        holder.weight.setTextColor(weightColor);
        holder.completeTime.setText("计划完成:" + (deadLine == null ? "" : deadLine));
        holder.cooperationUser.setText("检查人:" + supervisor);
        holder.targetTitle.setText("配合人:" + (partner == null ? "无" : partner));
        // item_plan_detail2 is shared with quantity rows, so the target, base and actual fields
        // are hidden here on every bind.
        holder.targetValue.setVisibility(View.GONE);
        holder.baseTitle.setVisibility(View.GONE);
        holder.baseValue.setVisibility(View.GONE);
        holder.actualTitle.setVisibility(View.GONE);
        holder.actualValue.setVisibility(View.GONE);

        // The bean's planType is compared with the view-type constants by value. A value of 0 adds
        // nothing. A value of 2 adds a minutes or last-week-unfinished suffix, red when
        // completeStatus is 2 and grey otherwise. Any other value adds the minutes suffix in red.
        if (planType != TYPE_ITEM_QUANTITY) {
            int color;
            String des = null;
            if (planType == TYPE_HEADER_ACCICDENT) { // 未完成
                if (planItem != null) {
                    des = planItem.isMinutesTask ? "(会议决议)" : "(上周未完成)";
                }

                if (unFinishedStatus == 2) {
                    color = Color.parseColor("#ffed5564");
                } else {
                    color = Color.parseColor("#ff999999");
                }
            } else {
                color = Color.parseColor("#ffed5564");
                des = "(会议决议)";
            }

            if (des != null) {
                SpannableString spannableString = new SpannableString(title + des);
                // Colouring starts at title.length(), so only the appended suffix changes colour.
                // For example, a 4-character title with the 6-character minutes suffix is coloured
                // from 4 to 10.
                spannableString.setSpan(new ForegroundColorSpan(color), title.length(), spannableString.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                holder.title.setText(spannableString);
            }
        }

        //添加状态
        holder.planStatus.setVisibility(View.VISIBLE);
        // The status text, background and colour all come from PlanItem's static lookups keyed by
        // completeStatus, so tasks share the plan status styling.
        holder.planStatus.setText(PlanItem.getCompleteStatusMean(status));
        holder.planStatus.setBackgroundResource(PlanItem.getCompleteBackgroud(status));
        holder.planStatus.setTextColor(PlanItem.getCompleteColor(status));

        if (holder.planStatus != null) {
            holder.planStatus.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        }

        // The inflated root is cast to a ViewGroup, and its last child is made INVISIBLE, keeping
        // its space, on the last plan row and the last task row. It is set VISIBLE elsewhere
        // because rows are reused.
        ViewGroup viewGroup = (ViewGroup) view;
        if (lastPosition == position) {
            viewGroup.getChildAt(viewGroup.getChildCount() - 1).setVisibility(View.INVISIBLE);
        } else {
            viewGroup.getChildAt(viewGroup.getChildCount() - 1).setVisibility(View.VISIBLE);
        }

        // Both branches are needed because a reused row may have been the first task before.
        if (firstTask) {
            view.findViewById(R.id.ll_top_space).setVisibility(View.VISIBLE);
        } else {
            view.findViewById(R.id.ll_top_space).setVisibility(View.GONE);
        }


        return view;
    }

    /**
     * 工程量计划
     *
     * @param position
     * @param convertView
     * @param parent
     * @return
     */
    private View getQuantityView(int position, View convertView, ViewGroup parent) {
        // Handles plan items with planType 1. getItemViewType ensures the position holds a
        // PlanItem.
        View view;
        PlanItem item = (PlanItem) getItem(position);
        QuantityViewHolder holder;
        if (convertView == null) {
            view = layoutInflater.inflate(R.layout.item_plan_detail2, parent, false);
            holder = new QuantityViewHolder(view);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (QuantityViewHolder) view.getTag();
        }

        // Writes an empty unit back into the shared PlanItem, so the unit never shows as the text
        // null in the concatenations below. The change stays in the item.
        if (item.unit == null) {
            item.unit = "";
        }

        holder.title.setText(item.name);
        holder.weight.setText(item.weight == null ? "未设置" : String.valueOf(item.weight));
        holder.completeTime.setText("计划完成:" + (item.estimateDate == null ? "" : item.estimateDate));
        holder.cooperationUser.setText("检查人:" + item.checkUserName);
        holder.planType.setImageResource(R.mipmap.ico_dl);
        holder.targetValue.setVisibility(View.VISIBLE);
        holder.baseTitle.setVisibility(View.VISIBLE);
        holder.baseValue.setVisibility(View.VISIBLE);
        // Here targetTitle holds the target label, while quality rows use it for the partner.
        holder.targetTitle.setText("目标值:");
        holder.targetValue.setText(item.targetValue + item.unit);
        holder.baseValue.setText(item.baseValue + item.unit);

        // A completeStatus of 0 shows the status badge and hides the actuals. Any other status
        // hides the badge and shows the actual value only when one exists.
        if (item.completeStatus == 0) {
            holder.planStatus.setVisibility(View.VISIBLE);
            holder.planStatus.setText(item.getCompleteStatusMean());
            holder.planStatus.setBackgroundResource(item.getCompleteBackgroud());
            holder.planStatus.setTextColor(item.getCompleteColor());
            holder.actualTitle.setVisibility(View.GONE);
            holder.actualValue.setVisibility(View.GONE);
        } else {
            holder.planStatus.setVisibility(View.GONE);
            if (item.actualValue != null) {
                holder.actualValue.setText(item.actualValue + item.unit);
                holder.actualTitle.setVisibility(View.VISIBLE);
                holder.actualValue.setVisibility(View.VISIBLE);
            } else {
                holder.actualTitle.setVisibility(View.GONE);
                holder.actualValue.setVisibility(View.GONE);
            }
        }

        if (holder.planStatus != null) {
            holder.planStatus.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        }

        ViewGroup viewGroup = (ViewGroup) view;
        // Only the last plan row, at position P-1, hides the root's trailing child.
        if (planItemList.size() - 1 == position) {
            viewGroup.getChildAt(viewGroup.getChildCount() - 1).setVisibility(View.INVISIBLE);
        } else {
            viewGroup.getChildAt(viewGroup.getChildCount() - 1).setVisibility(View.VISIBLE);
        }


        return view;
    }

    @Override
    public int getViewTypeCount() {
        // Must equal the number of distinct ids from getItemViewType, 0 through 5.
        return 6;
    }

    @Override
    public int getItemViewType(int position) {
        // -1 remains only for positions outside 0..getCount()-1.
        int type = -1;
        if (position < planItemList.size()) { //计划
            PlanItem planItem = (PlanItem) getItem(position);
            // planType 1 uses the quantity layout. Every other plan type, and every task, uses the
            // quality layout.
            if (planItem.planType == 1) {
                type = TYPE_ITEM_QUANTITY;
            } else {
                type = TYPE_ITEM_QUALITY;
            }
        } else if (isTask(position)) { //临时任务
            type = TYPE_ITEM_QUALITY;
        } else if (isAccidentHeader(position)) { //安全事故头
            type = TYPE_HEADER_ACCICDENT;
        } else if (isAccident(position)) { //安全事故
            type = TYPE_ITEM_ACCIDENT;
        } else if (isCommentHeader(position)) { //评论头
            type = TYPE_HEADER_COMMENT;
        } else if (isComment(position)) { //评论项
            type = TYPE_ITEM_COMMENT;
        }
        return type;
    }

    /**
     * 是否是评论项
     *
     * @param position
     * @return
     */
    private boolean isComment(int position) {
        // A comment position lies strictly after the comment header: past P+T without accidents,
        // or past P+T+A+1 with them. The upper bound is left to getCount.
        boolean isComment = false;
        if (!commentList.isEmpty()) {
            if (accidentItemList.isEmpty()) { //无安全事故，没头
                isComment = position > planItemList.size() + tempTaskList.size();
            } else {
                isComment = position > planItemList.size() + tempTaskList.size() + accidentItemList.size() + 1;
            }
        }
        return isComment;
    }

    /**
     * 是否评论头
     *
     * @param position
     * @return
     */
    private boolean isCommentHeader(int position) {
        // Example: P=2, T=1, A=0 puts the comment header at 3, and with A=2 it moves to 6.
        boolean hasHeader = false;
        if (!commentList.isEmpty()) {
            if (accidentItemList.isEmpty()) { //无安全事故，没头
                hasHeader = position == planItemList.size() + tempTaskList.size();
            } else {
                hasHeader = position == planItemList.size() + tempTaskList.size() + accidentItemList.size() + 1;
            }
        }

        return hasHeader;
    }

    /**
     * 是否是安全事故项
     *
     * @param position
     * @return
     */
    private boolean isAccident(int position) {
        // Accident rows fill P+T+1 through P+T+A inclusive, after the header at P+T.
        boolean isAccident = false;
        if (!accidentItemList.isEmpty()) {
            isAccident = position > planItemList.size() + tempTaskList.size() //跳过任务
                    && position <= planItemList.size() + tempTaskList.size() + accidentItemList.size(); //跳过头
        }

        return isAccident;
    }

    /**
     * 是否是安全事故的头
     *
     * @param position
     * @return
     */
    private boolean isAccidentHeader(int position) {
        boolean hasHeader = false;
        if (!accidentItemList.isEmpty()) {
            hasHeader = position == planItemList.size() + tempTaskList.size(); //跳过任务
        }
        return hasHeader;
    }

    /**
     * 是否是临时任务
     *
     * @param position
     * @return
     */
    private boolean isTask(int position) {
        boolean isTask = false;
        if (!tempTaskList.isEmpty()) {
            // Tasks occupy P through P+T-1.
            isTask = position >= planItemList.size() && position < planItemList.size() + tempTaskList.size();
        }

        return isTask;
    }

    /**
     * Replaces all four sections at once, and a null argument leaves that section empty.
     * notifyDataSetChanged then makes the list query count, types and views again.
     */
    public void updateViews(List<PlanItem> planItems, List<TempTask> tasks, List<PlanAccidentItem> accidents, List<PlanProgressItem> comments) { //刷新视图
        this.planItemList.clear(); //计划
        this.tempTaskList.clear(); //临时任务
        this.accidentItemList.clear();
        this.commentList.clear(); //评论列表

        if (planItems != null) {
            this.planItemList.addAll(planItems);
        }

        if (tasks != null) {
            this.tempTaskList.addAll(tasks);
        }

        if (accidents != null) {
            this.accidentItemList.addAll(accidents);
        }

        if (comments != null) {
            this.commentList.addAll(comments);
        }

        notifyDataSetChanged();
    }

    public void updateCommentView(PlanProgressItem comment) {
        // Inserts at index 0, so the newest comment appears right below the comment header. If it
        // is the first comment, the header appears too, because getCount and the predicates read
        // the list sizes.
        commentList.add(0, comment);
        notifyDataSetChanged();

    }

    /**
     * Caches the item_plan_detail2 lookups once per inflated row. The tag cast in the builders
     * relies on ListView returning a convertView only of the same view type.
     */
    private class QualityViewHolder {
        private ImageView planType; //计划类别
        private TextView cooperationUser; //相关人
        private TextView baseValue; //基础值
        private TextView baseTitle;
        private TextView targetTitle; //目标标题
        private TextView targetValue; //目标值
        private TextView actualTitle; //事实标题
        private TextView actualValue; //事实值
        private TextView title;
        private TextView weight; //权重
        private TextView completeTime; //完成时间
        private TextView planStatus; //完成回馈


        public QualityViewHolder(View view) {
            planType = (ImageView) view.findViewById(R.id.ico_type);
            title = (TextView) view.findViewById(R.id.title);
            planStatus = (TextView) view.findViewById(R.id.status);
            targetTitle = (TextView) view.findViewById(R.id.targetTitle);
            targetValue = (TextView) view.findViewById(R.id.targetValue);

            baseTitle = (TextView) view.findViewById(R.id.baseTitle);
            baseValue = (TextView) view.findViewById(R.id.baseValue);
            actualTitle = (TextView) view.findViewById(R.id.actualTitle);
            actualValue = (TextView) view.findViewById(R.id.actualValue);

            cooperationUser = (TextView) view.findViewById(R.id.cooperationUser); //相关人
            weight = (TextView) view.findViewById(R.id.weight); //权重
            completeTime = (TextView) view.findViewById(R.id.completeTime); //完成时间
        }
    }

    /**
     * Uses the same ids as QualityViewHolder. It is kept separate so each view type's tag has its
     * own class.
     */
    private class QuantityViewHolder {
        private ImageView planType; //计划类别
        private TextView cooperationUser; //相关人
        private TextView baseValue; //基础值
        private TextView baseTitle; //基础值名
        private TextView targetTitle; //目标值名
        private TextView targetValue; //目标值
        private TextView actualTitle; //实测标题
        private TextView actualValue; //实测
        private TextView title;
        private TextView weight; //权重
        private TextView completeTime; //完成时间
        private TextView planStatus; //每周计划完成情况

        public QuantityViewHolder(View view) {
            planType = (ImageView) view.findViewById(R.id.ico_type);
            title = (TextView) view.findViewById(R.id.title);
            planStatus = (TextView) view.findViewById(R.id.status);

            targetTitle = (TextView) view.findViewById(R.id.targetTitle);
            targetValue = (TextView) view.findViewById(R.id.targetValue);

            baseTitle = (TextView) view.findViewById(R.id.baseTitle);
            baseValue = (TextView) view.findViewById(R.id.baseValue);

            actualTitle = (TextView) view.findViewById(R.id.actualTitle);
            actualValue = (TextView) view.findViewById(R.id.actualValue);

            cooperationUser = (TextView) view.findViewById(R.id.cooperationUser); //相关人
            weight = (TextView) view.findViewById(R.id.weight); //权重
            completeTime = (TextView) view.findViewById(R.id.completeTime); //完成时间
        }
    }

    /**
     * spShort and spLong are alternative separators, switched by whether the row is last.
     * llPortrait is the click target that opens a chat.
     */
    private class CommentViewHolder {
        private ImageView ivPortrait;
        private TextView tvName;
        private TextView tvResponsibilityDate; //责任日期
        private TextView tvContent;
        private View spShort;
        private View spLong;
        private View llPortrait;

        public CommentViewHolder(View view) {
            ivPortrait = (ImageView) view.findViewById(R.id.iv_portrait);
            tvName = (TextView) view.findViewById(R.id.tv_name);
            tvResponsibilityDate = (TextView) view.findViewById(R.id.tv_responsibility_date);
            tvContent = (TextView) view.findViewById(R.id.tv_content);
            spShort = view.findViewById(R.id.sp_short);
            spLong = view.findViewById(R.id.sp_long);
            llPortrait = view.findViewById(R.id.ll_portrait);
        }
    }


    /**
     * cut and cutLong are the short and long separators, and tvType is found by R.id.iv_type.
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
}
