/*
 * Keeps a chat message list in which a ChatTime marker sits before the first message and before
 * any message sent more than two minutes after the one before it. setData and addData build these
 * markers while copying incoming messages, and addDataX adds one ahead of a newly appended message
 * when needed. removeData deletes a marker that would otherwise be left with no message of its
 * group. Markers live in the same mData list as messages, so positions count both.
 */
package com.dalrirel.xqd.ui.echat.adapter;

import android.content.Context;

import com.dalrirel.im.bean.XmppMessage;
import com.dalrirel.xqd.base.SuperAdapter;
import com.dalrirel.xqd.rubbish.bean.ChatTime;
import com.dalrirel.xqd.rubbish.bean.RefreshHeaderBean;
import com.dalrirel.xqd.utils.DateUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public abstract class TimeCalculateChatAdapter<VH extends SuperAdapter.SuperHolder> extends SuperAdapter<XmppMessage, VH> {

    public TimeCalculateChatAdapter(Context context) {
        super(context);
    }


    @Override
    public void setData(Collection<XmppMessage> data) {

        // An empty collection goes to the superclass unchanged. As an example, messages at 0,
        // 60000 and 200000 ms get markers before the first and third only: the 60000 gap is not
        // above 120000, but the 140000 gap is.
        if (data.size() > 0) {
            List<XmppMessage> newlist = new ArrayList<>();
            Iterator<XmppMessage> iterator = data.iterator();
            XmppMessage last = null;
            while (iterator.hasNext()) {
                XmppMessage xmsg = iterator.next();
                if (last == null) {
                    ChatTime ct = new ChatTime();
                    ct.mBody = DateUtils.parseChatConversitionTime(xmsg.mMsgTime);
                    newlist.add(ct);
                    newlist.add(xmsg);
                } else {
                    if (xmsg.mMsgTime - last.mMsgTime > 2 * 60 * 1000) {
                        ChatTime ct = new ChatTime();
                        ct.mBody = DateUtils.parseChatConversitionTime(xmsg.mMsgTime);
                        newlist.add(ct);
                    }
                    newlist.add(xmsg);
                }
                last = xmsg;
            }
            data = newlist;
        }
        super.setData(data);
    }

    @Override
    public void removeData(XmppMessage data) {

        int index = mData.indexOf(data);

        if (index != -1) {

            // The entry before a message is a marker only if that message opened a time group.
            // That marker is removed too when nothing of its group would remain after it, meaning
            // the message is last or the next entry is another marker.
            if (index == 0) {
                mData.remove(index);
                notifyItemRemoved(index);
            } else if (index == getItemCount() - 1) {
                XmppMessage last = mData.get(index - 1);
                if (last instanceof ChatTime) {
                    // Removing index before index - 1 keeps index - 1 pointing at the marker.
                    mData.remove(index);
                    mData.remove(index - 1);
                    notifyItemRangeRemoved(index - 1, 2);
                } else {
                    mData.remove(index);
                    notifyItemRemoved(index);
                }
            } else {
                if (mData.get(index - 1) instanceof ChatTime && mData.get(index + 1) instanceof ChatTime) {
                    mData.remove(index);
                    mData.remove(index - 1);
                    notifyItemRangeRemoved(index - 1, 2);
                } else {
                    mData.remove(index);
                    notifyItemRemoved(index);
                }
            }
            onDataSizeChange();
        }

        super.removeData(data);
    }

    @Override
    public void addData(Collection<XmppMessage> data) {

        // The new batch, led by a RefreshHeaderBean and carrying its own markers, goes in front of
        // the current items. The current first item is replaced by the batch's last message and
        // reported as changed. That entry is always a message, since each loop pass ends by adding
        // one. The remaining batch entries are then inserted at position 0.
        if (data.size() > 0) {
            LinkedList<XmppMessage> newlist = new LinkedList<>();
            Iterator<XmppMessage> iterator = data.iterator();
            XmppMessage last = null;
            newlist.add(new RefreshHeaderBean());
            while (iterator.hasNext()) {
                XmppMessage xmsg = iterator.next();
                if (last == null) {
                    ChatTime ct = new ChatTime();
                    ct.mBody = DateUtils.parseChatConversitionTime(xmsg.mMsgTime);
                    newlist.add(ct);
                    newlist.add(xmsg);
                } else {
                    if (xmsg.mMsgTime - last.mMsgTime > 2 * 60 * 1000) {
                        ChatTime ct = new ChatTime();
                        ct.mBody = DateUtils.parseChatConversitionTime(xmsg.mMsgTime);
                        newlist.add(ct);
                    }
                    newlist.add(xmsg);
                }
                last = xmsg;
            }
            mData.remove(0);

            mData.add(0, newlist.removeLast());
            notifyItemChanged(0);

            mData.addAll(0, newlist);
            notifyItemRangeInserted(0, newlist.size());

        }
    }

    public int addDataX(XmppMessage data) {
        int addCount = 0;

        // Compares against the last entry in the list and inserts a marker first when the gap
        // exceeds 120000 ms. The return value is 1 or 2, the number of entries added.
        if (getItemCount() > 0) {
            XmppMessage last = getItem(getItemCount() - 1);
            if (data.mMsgTime - last.mMsgTime > 2 * 60 * 1000) {
                ChatTime ct = new ChatTime();
                ct.mBody = DateUtils.parseChatConversitionTime(data.mMsgTime);
                super.addDataEx(ct);
                addCount++;
            }
        }
        addCount++;
        super.addData(data);
        return addCount;
    }
}
