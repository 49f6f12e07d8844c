/*
 * Group-chat conversation: the shared base logic with a transport that sends through the
 * connection held by XmppConnectManager. It reports itself as multi-user, so outgoing messages get
 * the groupchat type and have mGroupId set to the target.
 */
package com.dalrirel.im.bean;

import com.dalrirel.im.db.XmppMessageDB;
import com.dalrirel.im.manager.XmppConnectManager;
import com.dalrirel.im.manager.XmppConversationManager;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.muc.MultiUserChat;

public class MultiUserChatConversation extends AbsConversation {


    public MultiUserChatConversation(XmppMessageDB db, MultiUserChat muc,
                                     String target) {
        super(db, target);
    }

    public void setMultiUserChat(MultiUserChat muc) {
    }

    @Override
    protected void sendMessageImp(Message msg) throws Exception {
        // Type and recipient are overwritten here, so every stanza, receipts from readMessage
        // included, goes to the room as groupchat.
        msg.setType(Message.Type.groupchat);
        msg.setTo(mTarget);
        XmppConnectManager.getInstance().getConnection().sendStanza(msg);
    }

    @Override
    public boolean isSingleChat() {
        return false;
    }

    @Override
    public boolean isMultiUserChat() {
        return true;
    }

    @Override
    public void onDestory() {
        XmppConversationManager.getInstance().destoryMultiUserChatConversation(
                mTarget);
    }
}
