/*
 * Feeds a ListView one flat sequence of rows: plan rows first, then, only when the comment list is
 * non-empty, one header row and then the comment rows. getCount, getItem and getItemViewType all
 * use the same index arithmetic on the two lists. getView picks one of three builders by view
 * type, and each builder reuses a recycled row through a holder stored in its tag. Tapping a
 * comment's portrait area builds a chat conversation from that comment and starts ChatActivity.
 * The constructor stores both lists as given, so their contents when a row is bound decide what it
 * shows.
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
import com.dalrirel.xqd.ui.echat.activity.ChatActivity;
import com.dalrirel.xqd.ui.echat.bean.SimpleConversation;
import com.dalrirel.xqd.ui.myzone.bean.PlanItem;

import java.util.List;

public class ExamineAdapter extends BaseAdapter {

    private List<PlanItem> planItems;
    private List<PlanProgressItem> comments;
    private LayoutInflater inflater;
    private Context context;
    /**
     * View type ids must stay within 0 to getViewTypeCount()-1, because ListView uses them to
     * index its recycled-view pools.
     */
    private final static int TYPE_ITEM_PLAN = 0;
    private final static int TYPE_HEADER_COMMENT = 1;
    private final static int TYPE_ITEM_COMMENT = 2;

    public ExamineAdapter(Context context, List<PlanItem> planItems, List<PlanProgressItem> comments) {
        this.context = context;
        this.planItems = planItems;
        this.comments = comments;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // plan items, then a header row followed by the comments
        return comments != null && !comments.isEmpty() ? planItems.size() + comments.size() + 1 : planItems.size();
    }

    @Override
    public Object getItem(int position) {
        // Maps a flat position back to an element. The position equal to planItems.size() is the
        // header and returns null. Example: 3 plans and 2 comments give plans at 0-2, the header
        // at 3, and positions 4 and 5 mapping to comments 0 and 1 (4-3-1=0).
        Object t = null;
        if (position < planItems.size()) {
            t = planItems.get(position);
        } else if (position > planItems.size()) {
            t = comments.get(position - planItems.size() - 1);
        }
        return t;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids carry no meaning for this list.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        View resultView = null;
        switch (type) {
            case TYPE_ITEM_PLAN:
                resultView = getPlanItemView(position, convertView, parent);
                break;
            case TYPE_HEADER_COMMENT:
                resultView = getHeaderView(convertView, parent);
                break;
            case TYPE_ITEM_COMMENT:
                resultView = getCommentItemView(position, convertView, parent);
                break;
        }
        return resultView;

    }

    private View getCommentItemView(int position, View convertView, ViewGroup parent) {
        CommentViewHolder holder;
        View resultView;
        // The cast holds because only TYPE_ITEM_COMMENT positions reach this method, and those lie
        // past the header.
        final PlanProgressItem planProgressItem = (PlanProgressItem) getItem(position);
        if (convertView == null) {

            resultView = inflater.inflate(R.layout.item_comment, parent, false);
            holder = new CommentViewHolder(resultView);
            resultView.setTag(holder);
        } else {
            resultView = convertView;
            holder = (CommentViewHolder) resultView.getTag();
        }
        IMG.displayUserIco(planProgressItem.getPortraitUrl(), holder.ivPortrait);
        holder.tvName.setText(planProgressItem.getUserName());
        // A new listener is attached on every bind so a recycled row opens the chat for the
        // comment it now shows, not the one it first displayed.
        holder.llPortrait.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SimpleConversation sc = new SimpleConversation();
                sc.name = planProgressItem.getUserName();
                sc.ico = planProgressItem.getPortraitUrl();
                sc.phone = planProgressItem.getPhone();
                sc.xsc = new XmppSimpleConversation();
                // The chat address joins the user id to the configured IM server name, e.g. user
                // 42 gives "42@" followed by that name.
                sc.xsc.jid = planProgressItem.getUserId() + "@" + Config.IM_SERVER_NAME;
                sc.xsc.uid = String.valueOf(planProgressItem.getUserId());
                sc.xsc.chatType = XmppMessage.ChatType.chat;
                Intent intent = new Intent(context, ChatActivity.class);
                intent.putExtra("conversation", sc);
                context.startActivity(intent);
            }
        });
        // Department and creation time share one line, separated by a tab.
        holder.tvResponsibilityDate.setText(planProgressItem.getDeptName() + "\t" + planProgressItem.getCreateTimeString());
        holder.tvContent.setText(planProgressItem.getContent());
        // Turns the position back into a comment index. Only the final comment (index
        // comments.size()-1) gets the long gap. Both gaps are set each time because a recycled row
        // may carry the other state.
        if (position - planItems.size() - 1 == comments.size() - 1) {
            holder.gapShort.setVisibility(View.GONE);
            holder.gapLong.setVisibility(View.VISIBLE);
        } else {
            holder.gapShort.setVisibility(View.VISIBLE);
            holder.gapLong.setVisibility(View.GONE);
        }
        return resultView;
    }

    private View getHeaderView(View convertView, ViewGroup parent) {
        View resultView;
        TextView tvHeader;
        if (convertView == null) {

            resultView = inflater.inflate(R.layout.header_common, parent, false);
            tvHeader = (TextView) resultView.findViewById(R.id.tv_header);
            // The header has a single dynamic view, so the TextView itself serves as the tag
            // instead of a holder.
            resultView.setTag(tvHeader);
        } else {
            resultView = convertView;
            tvHeader = (TextView) resultView.getTag();
        }
        tvHeader.setText("计划进程");
        return resultView;
    }

    private View getPlanItemView(int position, View convertView, ViewGroup parent) {
        View resultView;
        PlanViewHolder holder;
        if (convertView == null) {
            resultView = inflater.inflate(R.layout.item_plan_examine, parent, false);
            holder = new PlanViewHolder(resultView);
            resultView.setTag(holder);
        } else {
            resultView = convertView;
            holder = (PlanViewHolder) resultView.getTag();
        }
        PlanItem planItem = (PlanItem) getItem(position);
        // The item is changed in place to an empty unit so the concatenations below don't print
        // "null" after the values.
        if (planItem.unit == null) {
            planItem.unit = "";
        }
        holder.tvTitle.setText(planItem.name);
        String weightStr;
        // A set weight is shown as its number in one colour. A missing weight shows a placeholder
        // text in a second colour.
        int weightColor = Color.parseColor("#f8be7f");
        if (planItem.weight == null) {
            weightStr = "未设置";
            weightColor = Color.parseColor("#ffcc0000");
        } else {
            weightStr = String.valueOf(planItem.weight);
        }
        holder.tvWeight.setText(weightStr);
        holder.tvWeight.setTextColor(weightColor);
        holder.tvCooperationUser.setText("检查人:" + planItem.checkUserName);

        // planType 1 rows show target and base values, plus the actual value only when
        // completeStatus is 1, each followed by the unit. All other types hide those views and
        // show the cooperator and planned completion date instead. Views shown in one branch are
        // hidden or reset in the other so recycled rows keep no stale state.
        if (planItem.planType == 1) {
            holder.tvTargetValue.setVisibility(View.VISIBLE);
            holder.tvBaseTitle.setVisibility(View.VISIBLE);
            holder.tvBaseValue.setVisibility(View.VISIBLE);
            holder.ivPlanType.setImageResource(R.mipmap.ico_dl);
            holder.tvTargetTitle.setText("目标值:");
            holder.tvTargetValue.setText(planItem.targetValue + planItem.unit);
            holder.tvBaseValue.setText(planItem.baseValue + planItem.unit);
            holder.tvCompleteTime.setText(null);
            if (planItem.completeStatus == 1) {
                holder.tvActualValue.setText(planItem.actualValue + planItem.unit);
                holder.tvActualTitle.setVisibility(View.VISIBLE);
                holder.tvActualValue.setVisibility(View.VISIBLE);
            } else {
                holder.tvActualTitle.setVisibility(View.GONE);
                holder.tvActualValue.setVisibility(View.GONE);
            }
        } else {
            holder.tvTargetValue.setVisibility(View.GONE);
            holder.tvBaseTitle.setVisibility(View.GONE);
            holder.tvBaseValue.setVisibility(View.GONE);
            holder.tvActualTitle.setVisibility(View.GONE);
            holder.tvActualValue.setVisibility(View.GONE);
            holder.ivPlanType.setImageResource(R.mipmap.ico_dx);
            String cooperationUserName = planItem.cooperationName == null ? "无" : planItem.cooperationName;
            holder.tvTargetTitle.setText("配合人:" + cooperationUserName);
            holder.tvCompleteTime.setText("计划完成:" + planItem.estimateDate);
            // Suffix precedence: a meeting-minutes task wins. After that, only planType 2 gets a
            // closed or a not-finished-last-week suffix, and completeStatus 2 picks the colour of
            // the latter. Other types get no suffix and keep the plain title set above.
            String append = null;
            int appendColor = 0x00;
            if (planItem.isMinutesTask) {
                appendColor = Color.parseColor("#ffed5564");
                append = "(会议决议)";
            } else if (planItem.planType == 2) {
                if (planItem.isClosed) {
                    appendColor = Color.parseColor("#ff999999");
                    append = "(已关闭)";
                } else {
                    append = "(上周未完成)";
                    if (planItem.completeStatus == 2) {
                        appendColor = Color.parseColor("#ffed5564");
                    } else {
                        appendColor = Color.parseColor("#ff999999");
                    }
                }
            }
            if (append != null) {
                // colour only the appended status suffix of the title
                SpannableString spannableString = new SpannableString(planItem.name + append);
                // With a 4-character name and a 5-character suffix, the span covers indices 4 to
                // 9, which is the suffix alone.
                spannableString.setSpan(new ForegroundColorSpan(appendColor), planItem.name.length(), spannableString.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                holder.tvTitle.setText(spannableString);
            }
        }
        ViewGroup viewGroup = (ViewGroup) resultView;
        // Treats the row root's last child as the divider. This depends on the child order of
        // item_plan_examine and on that child having margin layout params.
        View ll = viewGroup.getChildAt(viewGroup.getChildCount() - 1);
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) ll.getLayoutParams();
        // the last plan item's bottom divider spans the full width; other rows keep the inflated margin
        layoutParams.leftMargin = position == planItems.size() - 1 ? 0 : holder.dividerLeftMargin;
        // Setting the params again is what applies the changed margin and requests a new layout.
        ll.setLayoutParams(layoutParams);
        return resultView;
    }
    @Override
    public int getViewTypeCount() {
        // Must equal the number of TYPE_ constants above.
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        // Comments count only when the list is non-empty, matching getCount. With no comments,
        // every position is a plan row.
        boolean isComment = position >= planItems.size() && comments != null && !comments.isEmpty();
        if (isComment) {
            boolean isHeader=position == planItems.size();
            return isHeader?TYPE_HEADER_COMMENT:TYPE_ITEM_COMMENT;
        }
        return TYPE_ITEM_PLAN;
    }

    /**
     * Caches the comment row's child views so rebinding a recycled row skips findViewById.
     */
    private class CommentViewHolder {
        private final ImageView ivPortrait;
        private final TextView tvName;
        private final TextView tvResponsibilityDate;
        private final TextView tvContent;
        private final View gapShort;
        private final View gapLong;
        private View llPortrait;

        public CommentViewHolder(View view) {
            ivPortrait = (ImageView) view.findViewById(R.id.iv_portrait);
            tvName = (TextView) view.findViewById(R.id.tv_name);
            tvResponsibilityDate = (TextView) view.findViewById(R.id.tv_responsibility_date);
            tvContent = (TextView) view.findViewById(R.id.tv_content);
            gapShort = view.findViewById(R.id.sp_short);
            gapLong = view.findViewById(R.id.sp_long);
            llPortrait = view.findViewById(R.id.ll_portrait);
        }
    }

    private class PlanViewHolder {
        ImageView ivPlanType;
        TextView tvTitle;
        TextView tvTargetTitle;
        TextView tvTargetValue;
        TextView tvBaseTitle;
        TextView tvBaseValue;
        TextView tvActualTitle;
        TextView tvActualValue;
        TextView tvCooperationUser;
        TextView tvWeight;
        TextView tvCompleteTime;
        /**
         * Original left margin of the divider, read once from the freshly inflated layout. It lets
         * a recycled view undo the zero margin given to the last plan row.
         */
        int dividerLeftMargin;

        public PlanViewHolder(View view) {
            ivPlanType = (ImageView) view.findViewById(R.id.ico_type);
            tvTitle = (TextView) view.findViewById(R.id.title);
            tvTargetTitle = (TextView) view.findViewById(R.id.targetTitle);
            tvTargetValue = (TextView) view.findViewById(R.id.targetValue);
            tvBaseTitle = (TextView) view.findViewById(R.id.baseTitle);
            tvBaseValue = (TextView) view.findViewById(R.id.baseValue);
            tvActualTitle = (TextView) view.findViewById(R.id.actualTitle);
            tvActualValue = (TextView) view.findViewById(R.id.actualValue);
            tvCooperationUser = (TextView) view.findViewById(R.id.cooperationUser);
            tvWeight = (TextView) view.findViewById(R.id.weight);
            tvCompleteTime = (TextView) view.findViewById(R.id.completeTime);
            ViewGroup viewGroup = (ViewGroup) view;
            // Reads the same last child that getPlanItemView adjusts, so both must agree on the
            // layout's child order.
            dividerLeftMargin = ((ViewGroup.MarginLayoutParams) viewGroup.getChildAt(viewGroup.getChildCount() - 1).getLayoutParams()).leftMargin;
        }
    }

}
