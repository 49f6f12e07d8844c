package com.dalrirel.xqd.ui.echat.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrirel.base.bean.ChatGroup;
import com.dalrirel.base.core.GroupManager;
import com.dalrirel.base.core.User;
import com.dalrirel.base.utils.ELog;
import com.dalrirel.base.utils.IMG;
import com.dalrirel.im.bean.XmppMessage;
import com.dalrirel.xqd.R;
import com.dalrirel.xqd.base.ItemRefreshAdapter;
import com.dalrirel.xqd.ui.echat.ChatGroupIcoLoader;
import com.dalrirel.xqd.ui.echat.bean.SimpleConversation;
import com.dalrirel.xqd.utils.DateUtils;
import com.dalrirel.xqd.utils.Utils;
import com.dalrirel.xqd.utils.face.ExpressionUtils;
import com.dalrirel.xqd.widget.BadgeMsgView;
import com.dalrirel.xqd.widget.ItemAnimaDeleteLayout;

/**
 * Conversation rows. Each row's Holder forwards its two click targets to the listeners set on the
 * adapter, reporting the row position.
 */
public class ConversationListAdapter extends ItemRefreshAdapter<SimpleConversation> {
    private final static String TAG = "ConversationListAdapter";
    private AdapterView.OnItemClickListener mListener;
    private AdapterView.OnItemClickListener mDelClick;

    public ConversationListAdapter(Activity context) {
        super(context);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener mListener) {
        this.mListener = mListener;
    }

    public void setDelClickListener(AdapterView.OnItemClickListener mDelClick) {
        this.mDelClick = mDelClick;
    }

    @Override
    public View getView(int position, View convertView) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_conversation_list, null);
            Holder holder = new Holder(convertView);
            convertView.setTag(holder);
        }
        ((ItemAnimaDeleteLayout) convertView).reset();
        // Recycled rows keep the previous row's Holder, so its index and listeners are rewritten
        // on every bind, not only when the view is first inflated.
        Holder holder = (Holder) convertView.getTag();
        holder.index = position;
        holder.mItemClick = mListener;
        holder.mDelClick = mDelClick;
        SimpleConversation cov = getItem(position);
        holder.name.setText(cov.name);
        holder.msgTime.setText(DateUtils.parseChatConversitionTime(cov.xsc.lastTime));
        String usr;
        ELog.d(TAG, "  " + cov.lastMsgUserJid + "   " + cov.lastMsgUsergName);
        // The own-message prefix wins even in group chats. Group chats otherwise name the sender,
        // and one-to-one chats get no prefix.
        if (Utils.JidToId(cov.lastMsgUserJid) == User.getInstance().id) {
            usr = "我：";
        } else if (cov.xsc.chatType == XmppMessage.ChatType.groupchat) {
            usr = cov.lastMsgUsergName + "：";
        } else {
            usr = "";
        }
        switch (cov.xsc.contentType) {
            case TEXT:
                // Only text previews go through expression translation; the other types show a
                // fixed label, plus the file name or location text for files and locations.
                holder.msg.setText(ExpressionUtils.translate(mCtx, usr + cov.xsc.lastMsg + " ", true));
                break;
            case IMAGE:
                holder.msg.setText(usr + "[图片]");
                break;
            case FILE:
                holder.msg.setText(usr + "[文件] " + cov.xsc.lastMsg);
                break;
            case VOICE:
                holder.msg.setText(usr + "[语音]");
                break;
            case LOCATION:
                holder.msg.setText(usr + "[位置] " + cov.xsc.lastMsg);
                break;
            case UNKNOW:
                // Unknown messages show the label alone, without the sender prefix.
                holder.msg.setText("未知类型消息");
                break;
            default:
                break;
        }
        if (cov.xsc.chatType == XmppMessage.ChatType.groupchat) {
            // The group lookup can return null, and then no group icon is loaded.
            ChatGroup group = GroupManager.getInstance().getTargetIdGroup(Utils.JidToId(cov.xsc.jid));
            if (group != null) {
                ChatGroupIcoLoader.loadGroupIco(holder.ico, group);
            }
        } else {
            IMG.displayUserIco(cov.ico, holder.ico);
        }
        // Hides the divider under the last row only.
        checkLastViewCutline(holder, position);
        // The unread badge is set through onViewRefresh, so a full bind and a badge refresh set it
        // the same way.
        onViewRefresh(cov, convertView);
        return convertView;
    }

    @Override
    public void onViewRefresh(SimpleConversation item, View view) {
        // The view must be one built by getView, whose tag holds a Holder.
        ConversationListAdapter.Holder holder = (ConversationListAdapter.Holder) view.getTag();
        holder.unreadMsg.setMsgCount(item.xsc.unReadMsgCount);
    }

    private void checkLastViewCutline(Holder holder, int index) {
        if (index == this.getCount() - 1) {
            holder.cut.setVisibility(View.INVISIBLE);
        } else {
            holder.cut.setVisibility(View.VISIBLE);
        }
    }

    public static class Holder implements View.OnClickListener {
        public ImageView ico;
        public TextView name;
        public TextView msg;
        public TextView msgTime;
        public BadgeMsgView unreadMsg;
        public View cut;
        public ViewGroup itemView;
        public AdapterView.OnItemClickListener mItemClick;
        private AdapterView.OnItemClickListener mDelClick;
        public int index;

        /**
         * Relies on the row layout: child 1 of the root, and the first child of child 0, receive
         * clicks. Only the view with id del counts as delete.
         */
        public Holder(View view) {
            itemView = (ViewGroup) view;
            ico = (ImageView) view.findViewById(R.id.ico);
            name = (TextView) view.findViewById(R.id.name);
            msg = (TextView) view.findViewById(R.id.recently_msg);
            msgTime = (TextView) view.findViewById(R.id.msg_time);
            unreadMsg = (BadgeMsgView) view.findViewById(R.id.unread_msg);
            cut = view.findViewById(R.id.cut);
            ((ViewGroup) view).getChildAt(1).setOnClickListener(this);
            ((ViewGroup) ((ViewGroup) view).getChildAt(0)).getChildAt(0).setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.del) {
                if (mDelClick != null) {
                    // The parent is passed as null and the id as 0, so listeners must use only the
                    // view and the position.
                    mDelClick.onItemClick(null, itemView, index, 0);
                }
            } else {
                if (mItemClick != null) {
                    mItemClick.onItemClick(null, itemView, index, 0);
                }
            }
        }
    }
}
