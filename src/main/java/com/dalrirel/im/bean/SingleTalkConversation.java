/*
 * One-to-one conversation: the shared base logic sending through a Smack Chat, which setChat can
 * replace.
 */
package com.dalrirel.im.bean;

import com.dalrirel.im.db.XmppMessageDB;
import com.dalrirel.im.manager.XmppConversationManager;

import org.jivesoftware.smack.chat.Chat;
import org.jivesoftware.smack.packet.Message;

public class SingleTalkConversation extends AbsConversation {
    /**
     * Public and replaceable; sendMessageImp uses whichever Chat it holds at call time.
     */
    public Chat mChat;

    public SingleTalkConversation(XmppMessageDB db, Chat chat, String target) {
        super(db, target);
        mChat = chat;
    }

    public void setChat(Chat chat) {
        mChat = chat;
    }

    @Override
    protected void sendMessageImp(Message msg) throws Exception {
        mChat.sendMessage(msg);
    }

    @Override
    public boolean isSingleChat() {
        return true;
    }

    @Override
    public boolean isMultiUserChat() {
        return false;
    }

    @Override
    public void onDestory() {
        // After this mChat is null, so a later send fails inside sendMessageImp and sendDirect
        // marks the message SEND_FAIL.
        mChat.close();
        mChat = null;
        XmppConversationManager.getInstance().destorySingleTalkConversation(
                mTarget);
    }
}
