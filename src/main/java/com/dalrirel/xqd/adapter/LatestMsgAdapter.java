/*
 * Shows notification messages, followed by a single "load more" footer row while hasMore is true.
 * The adapter keeps its own copy of the messages, which updateViews replaces and addData extends.
 * Binding the footer records its holder and notifies OnFooterShowListener. Callers then drive that
 * footer through startLoadingAnim, stopLoadingAnim, stopLoadingAnimAndShowTip and hideFooter.
 * Tapping a sender's portrait opens ChatActivity with a conversation built from that message.
 */
package com.dalrirel.xqd.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.view.animation.RotateAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrirel.base.config.Config;
import com.dalrirel.base.utils.IMG;
import com.dalrirel.im.bean.XmppMessage;
import com.dalrirel.im.bean.XmppSimpleConversation;
import com.dalrirel.xqd.R;
import com.dalrirel.xqd.bean.NotificationMsgList;
import com.dalrirel.xqd.ui.echat.activity.ChatActivity;
import com.dalrirel.xqd.ui.echat.bean.SimpleConversation;

import java.util.ArrayList;
import java.util.List;

public class LatestMsgAdapter extends BaseAdapter {
    /**
     * Content text colours for unread and read messages. These are ARGB values with full alpha.
     */
    private int mUnReadTxtColor = 0xff333333;
    private int mReadTxtColor = 0xff999999;
    private Context context;
    private List<NotificationMsgList> msgs = new ArrayList<>();
    private LayoutInflater layoutInflater;
    /**
     * Indexed by getItemView: the first four entries match fixed scenario types, and the last is
     * the fallback for any other type.
     */
    private static final int[] TEXT_COLORS = new int[]{
            Color.parseColor("#19b495"), Color.parseColor("#9aa9e5"),
            Color.parseColor("#c19dee"), Color.parseColor("#23c7c9"),
            Color.parseColor("#f8ab59")};
    private final static int TYPE_ITEM = 0;
    private final static int TYPE_FOOTER = 1;
    /**
     * One animation instance, applied to whichever footer view is current.
     */
    private RotateAnimation rotateAnimation;
    /**
     * Holder of the most recently bound footer. It is null until the footer is first shown, which
     * is why each footer-control method checks it.
     */
    private FooterViewHolder footerViewHolder;
    private LatestMsgAdapter.OnFooterShowListener listener;
    /**
     * While true, getCount adds the footer row at index msgs.size().
     */
    private boolean hasMore;
    private View.OnClickListener retryListener;

    public LatestMsgAdapter(Context context, List<NotificationMsgList> msgs) {
        if (msgs != null && !msgs.isEmpty()) {
            // Copies into the adapter's own list so later updateViews or addData calls never
            // modify the caller's list.
            this.msgs.addAll(msgs);
        }
        this.context = context;
        layoutInflater = LayoutInflater.from(context);
        // Pivots at half the view's width and height so the icon spins about its centre. A repeat
        // count of -1 makes it run until cleared.
        rotateAnimation = new RotateAnimation(0.0f, 360.0f, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(1000);
        rotateAnimation.setRepeatCount(-1);
        rotateAnimation.setRepeatMode(RotateAnimation.RESTART);
        // rotate in 12 discrete steps instead of smoothly
        rotateAnimation.setInterpolator(new Interpolator() {
            float step = 1.0f / 12.0f;

            @Override
            public float getInterpolation(float input) {
                // Floors progress to a multiple of 1/12. For example, input 0.30 gives n=3 and
                // returns 0.25, i.e. 90 degrees, so the icon jumps 30 degrees at a time.
                int n = (int) (input / step);
                return n * step;
            }
        });
    }

    @Override
    public int getCount() {
        return msgs.size() + (hasMore ? 1 : 0);
    }

    @Override
    public Object getItem(int position) {
        // Position msgs.size() is the footer and has no backing message.
        return position == msgs.size() ? null : msgs.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View resultView = null;
        int type = getItemViewType(position);
        switch (type) {
            case TYPE_ITEM:
                resultView = getItemView(position, convertView, parent);
                break;
            case TYPE_FOOTER:
                resultView = getFooterView(convertView, parent);
                // Fires on every footer bind, including rebinds of a recycled view, so the
                // listener may be called repeatedly.
                if (listener != null) listener.onShow(resultView);

                break;
        }
        return resultView;
    }

    private View getFooterView(View convertView, ViewGroup parent) {
        View resultView;
        FooterViewHolder holder;
        if (convertView == null) {
            resultView = layoutInflater.inflate(R.layout.footer_more, parent, false);
            holder = new FooterViewHolder(resultView);
            resultView.setTag(holder);
        } else {
            resultView = convertView;
            holder = (FooterViewHolder) resultView.getTag();
        }
        // Remembered so the loading-animation methods act on the footer currently on screen.
        footerViewHolder = holder;
        // When no retry listener is set, a recycled footer keeps whatever click listener it
        // already had.
        if (retryListener != null) {
            holder.tvTip.setOnClickListener(retryListener);
        }
        return resultView;
    }

    private View getItemView(int position, View convertView, ViewGroup parent) {
        View resultView;
        ViewHolder holder;
        if (convertView == null) {
            resultView = layoutInflater.inflate(R.layout.item_msg, parent, false);
            holder = new ViewHolder(resultView);
            resultView.setTag(holder);
        } else {
            resultView = convertView;
            holder = (ViewHolder) resultView.getTag();
        }
        final NotificationMsgList msg = (NotificationMsgList) getItem(position);
        String type = msg.getScenariosType();
        final int typeColor;
        // Chooses a colour by exact text match. Any type other than the four listed falls through
        // to the last colour.
        if (type.equals("计划")) {
            typeColor = TEXT_COLORS[0];
        } else if (type.equals("项目")) {
            typeColor = TEXT_COLORS[1];
        } else if (type.equals("会议")) {
            typeColor = TEXT_COLORS[2];
        } else if (type.equals("其他")) {
            typeColor = TEXT_COLORS[3];
        } else {
            typeColor = TEXT_COLORS[4];
        }
        holder.tvDate.setText(msg.getDateString());
        holder.tvType.setText(type);
        holder.tvType.setTextColor(typeColor);
        holder.tvContent.setText(msg.getDescription());
        // Read state only changes the content colour. Both cases are set because rows are
        // recycled.
        if (msg.getIsRead()) {
            holder.tvContent.setTextColor(mReadTxtColor);
        } else {
            holder.tvContent.setTextColor(mUnReadTxtColor);
        }
        // A sender id that is null or 0 marks a message with no sender, shown with a fixed icon
        // and no name or department.
        if (msg.getSendUserId() != null && msg.getSendUserId() != 0) {
            IMG.displayUserIco(msg.getPortraitUrl(), holder.ivPortait);
            holder.tvName.setText(msg.getSendUserName());
            holder.tvDept.setText(msg.getDeptName());
            holder.tvName.setVisibility(View.VISIBLE);
            holder.tvDept.setVisibility(View.VISIBLE);
            holder.llPortrait.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    SimpleConversation sc = new SimpleConversation();
                    sc.name = msg.getSendUserName();
                    sc.ico = msg.getPortraitUrl();
                    sc.phone = msg.getPhone();
                    sc.xsc = new XmppSimpleConversation();
                    // The chat address is built the same way as elsewhere: sender id, "@",
                    // configured IM server name.
                    sc.xsc.jid = msg.getSendUserId() + "@" + Config.IM_SERVER_NAME;
                    sc.xsc.uid = String.valueOf(msg.getSendUserId());
                    sc.xsc.chatType = XmppMessage.ChatType.chat;
                    Intent intent = new Intent(context, ChatActivity.class);
                    intent.putExtra("conversation", sc);
                    context.startActivity(intent);
                }
            });
        } else {
            // system message without a sender
            holder.ivPortait.setImageResource(R.drawable.msg_sys);
            // Clearing the listener stops a recycled row that once showed a user message from
            // opening a chat.
            holder.llPortrait.setOnClickListener(null);
            holder.tvName.setVisibility(View.GONE);
            holder.tvDept.setVisibility(View.GONE);
        }
        // Compared against msgs.size()-1 rather than getCount()-1, so the last message gets the
        // long gap whether or not the footer follows.
        if (position == msgs.size() - 1) {
            holder.spShort.setVisibility(View.GONE);
            holder.spLong.setVisibility(View.VISIBLE);
        } else {
            holder.spShort.setVisibility(View.VISIBLE);
            holder.spLong.setVisibility(View.GONE);
        }
        return resultView;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Index msgs.size() only exists while hasMore is true, because getCount includes it only
        // then.
        return position == msgs.size() ? TYPE_FOOTER : TYPE_ITEM;
    }

    /**
     * Replaces all messages. A null or empty list leaves the adapter empty.
     */
    public void updateViews(List<NotificationMsgList> msgList) {
        msgs.clear();
        if (msgList != null && !msgList.isEmpty()) {
            msgs.addAll(msgList);
        }
        notifyDataSetChanged();
    }

    /**
     * Appends without touching hasMore, so the footer stays unless hideFooter or setHasMore
     * changes it.
     */
    public void addData(List<NotificationMsgList> msgList) {
        if (msgList != null && !msgList.isEmpty()) {
            msgs.addAll(msgList);
        }
        notifyDataSetChanged();
    }

    private class ViewHolder {
        ImageView ivPortait;
        TextView tvName;
        TextView tvDept;
        TextView tvDate;
        TextView tvType;
        TextView tvContent;
        View spShort;
        View spLong;
        View llPortrait;

        public ViewHolder(View view) {
            ivPortait = (ImageView) view.findViewById(R.id.iv_portrait);
            tvName = (TextView) view.findViewById(R.id.tv_name);
            tvDept = (TextView) view.findViewById(R.id.tv_dept);
            tvDate = (TextView) view.findViewById(R.id.tv_date);
            tvType = (TextView) view.findViewById(R.id.tv_cat);
            tvContent = (TextView) view.findViewById(R.id.tv_content);
            spShort = view.findViewById(R.id.sp_short);
            spLong = view.findViewById(R.id.sp_long);
            llPortrait = view.findViewById(R.id.ll_portrait);
        }
    }

    private class FooterViewHolder {
        ImageView ivProgress;
        TextView tvTip;

        public FooterViewHolder(View view) {
            ivProgress = (ImageView) view.findViewById(R.id.iv_progress);
            tvTip = (TextView) view.findViewById(R.id.tv_tip);
        }
    }

    public void setListener(LatestMsgAdapter.OnFooterShowListener listener) {
        this.listener = listener;
    }

    /**
     * Does not refresh the list. The footer appears or disappears on the next
     * notifyDataSetChanged, such as the one from updateViews or addData.
     */
    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    /**
     * Stops the spinner, then drops the footer row and refreshes immediately.
     */
    public void hideFooter() {
        if (footerViewHolder != null)
            footerViewHolder.ivProgress.clearAnimation();
        hasMore = false;
        notifyDataSetChanged();
    }

    public void stopLoadingAnim() {
        if (footerViewHolder != null)
            footerViewHolder.ivProgress.clearAnimation();
    }

    public interface OnFooterShowListener {
        void onShow(View footer);
    }

    /**
     * Swaps the tip text for the spinning icon on the current footer.
     */
    public void startLoadingAnim() {
        if (footerViewHolder != null) {
            footerViewHolder.ivProgress.setVisibility(View.VISIBLE);
            footerViewHolder.tvTip.setVisibility(View.GONE);
            footerViewHolder.ivProgress.startAnimation(rotateAnimation);
        }
    }

    /**
     * Replaces the spinner with the given tip, e.g. an error message that the retry listener lets
     * the user tap.
     */
    public void stopLoadingAnimAndShowTip(@NonNull String tip) {
        if (footerViewHolder != null) {
            footerViewHolder.ivProgress.setVisibility(View.GONE);
            footerViewHolder.tvTip.setVisibility(View.VISIBLE);
            footerViewHolder.ivProgress.clearAnimation();
            footerViewHolder.tvTip.setText(tip);
        }
    }

    public void setRetryListener(View.OnClickListener retryListener) {
        this.retryListener = retryListener;
    }
}
