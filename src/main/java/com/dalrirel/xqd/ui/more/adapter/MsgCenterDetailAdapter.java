/*
 * Binds notification messages to list rows through a cached ViewHolder. Read and unread entries
 * get different text colours. A message with no sender shows a system icon. A message from a
 * person shows name and department, and a tap on its portrait opens a chat with that sender. The
 * last row gets a long separator and all other rows a short one.
 */
package com.dalrirel.xqd.ui.more.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrirel.base.config.Config;
import com.dalrirel.base.utils.IMG;
import com.dalrirel.im.bean.XmppMessage;
import com.dalrirel.im.bean.XmppSimpleConversation;
import com.dalrirel.xqd.R;
import com.dalrirel.xqd.base.SuperBaseAdapter;
import com.dalrirel.xqd.bean.NotificationMsgList;
import com.dalrirel.xqd.ui.echat.activity.ChatActivity;
import com.dalrirel.xqd.ui.echat.bean.SimpleConversation;

public class MsgCenterDetailAdapter extends SuperBaseAdapter<NotificationMsgList> {
    /**
     * ARGB colours. Unread text uses the darker grey 0xff333333, and read text the lighter grey
     * 0xff999999.
     */
    private int mUnReadTxtColor = 0xff333333;
    private int mReadTxtColor = 0xff999999;
    private Context context;

    public MsgCenterDetailAdapter(Activity ctx) {
        super(ctx);
        context = ctx;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view;
        ViewHolder holder;
        // A new row stores its ViewHolder as the view tag, so a recycled row gets its holder back
        // from getTag without calling findViewById again.
        if (convertView == null) {
            view = mInflater.inflate(R.layout.item_msg, parent, false);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }

        // Declared final so the portrait click listener below can capture this row's message.
        final NotificationMsgList msg = getItem(position);

        holder.tvDate.setText(msg.getDateString());
        holder.tvContent.setText(msg.getDescription());

        if (msg.getIsRead()) {
            holder.tvContent.setTextColor(mReadTxtColor);
        } else {
            holder.tvContent.setTextColor(mUnReadTxtColor);
        }
        // The null test comes first so that comparing with 0 never unboxes a null id. Both null
        // and 0 count as a system message.
        if (msg.getSendUserId() == null || msg.getSendUserId() == 0) {//系统消息
            holder.ivPortait.setImageResource(R.drawable.msg_sys);
            // A recycled row may still carry the previous sender's click listener, so it is
            // cleared here. For the same reason name and department are hidden explicitly.
            holder.llPortrait.setOnClickListener(null);
            holder.tvName.setVisibility(View.GONE);
            holder.tvDept.setVisibility(View.GONE);
        } else {
            IMG.displayUserIco(msg.getPortraitUrl(), holder.ivPortait);
            holder.tvName.setText(msg.getSendUserName());
            holder.tvDept.setText(msg.getDeptName());
            // Restores visibility that an earlier system-message row on this recycled view may
            // have set to GONE.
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
                    // Builds the chat address as sender id plus "@" plus the IM server name. For
                    // example, id 42 gives "42@" followed by Config.IM_SERVER_NAME.
                    sc.xsc.jid = msg.getSendUserId() + "@" + Config.IM_SERVER_NAME;
                    sc.xsc.uid = String.valueOf(msg.getSendUserId());
                    sc.xsc.chatType = XmppMessage.ChatType.chat;

                    Intent intent = new Intent(context, ChatActivity.class);
                    intent.putExtra("conversation", sc);
                    context.startActivity(intent);
                }
            });
        }

        // Only the final row shows the long separator. With 5 items, position 4 gets spLong and
        // positions 0 to 3 get spShort.
        if (position == getCount() - 1) {
            holder.spShort.setVisibility(View.GONE);
            holder.spLong.setVisibility(View.VISIBLE);
        } else {
            holder.spShort.setVisibility(View.VISIBLE);
            holder.spLong.setVisibility(View.GONE);
        }
        return view;
    }

    /**
     * Holds the row's child views, looked up once when the row is inflated.
     */
    private class ViewHolder {
        ImageView ivPortait;
        TextView tvName;
        TextView tvDept;
        TextView tvDate;
        TextView tvContent;
        View spShort;
        View spLong;
        View llPortrait;

        public ViewHolder(View view) {
            ivPortait = (ImageView) view.findViewById(R.id.iv_portrait);
            tvName = (TextView) view.findViewById(R.id.tv_name);
            tvDept = (TextView) view.findViewById(R.id.tv_dept);
            tvDate = (TextView) view.findViewById(R.id.tv_date);
            tvContent = (TextView) view.findViewById(R.id.tv_content);
            spShort = view.findViewById(R.id.sp_short);
            spLong = view.findViewById(R.id.sp_long);
            llPortrait = view.findViewById(R.id.ll_portrait);
        }
    }
    
}
