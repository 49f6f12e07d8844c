/*
 * Keeps the open one-to-one and multi-user conversations keyed by user and binds them to the Smack
 * chat managers of the current connection. createSingleTalkConversation and createMUCConversation
 * register a conversation and clear that user's message count; each new connection rebinds all
 * registered conversations to fresh Chat and MultiUserChat objects.
 */
package com.dalrirel.im.manager;

import com.dalrirel.im.bean.AbsConversation;
import com.dalrirel.im.bean.MultiUserChatConversation;
import com.dalrirel.im.bean.SingleTalkConversation;
import com.dalrirel.im.bean.XmppMessage;
import com.dalrirel.im.client.XmppConversation;
import com.dalrirel.im.db.XmppMessageDB;

import java.util.HashMap;

import org.jivesoftware.smack.chat.Chat;
import org.jivesoftware.smack.chat.ChatManager;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.MultiUserChatManager;

public class XmppConversationManager extends Manager {

	public static final XmppConversationManager instance = new XmppConversationManager();

	public static XmppConversationManager getInstance() {
		return instance;
	}

	private XmppConversationManager() {

	}

	/**
	 * Null until the first onConnectCreate, so creating a conversation before a connection exists
	 * fails.
	 */
	private ChatManager mChatManager;
	private MultiUserChatManager mMUCManager;
	private HashMap<String, SingleTalkConversation> mSingleTalks = new HashMap<String, SingleTalkConversation>();
	private HashMap<String, MultiUserChatConversation> mMucTalks = new HashMap<String, MultiUserChatConversation>();

	@Override
	public void onConnectCreate(XMPPTCPConnection conn) {
		mChatManager = ChatManager.getInstanceFor(conn);
		mMUCManager = MultiUserChatManager.getInstanceFor(conn);

		// Existing conversation objects are kept and only their chat is swapped, so references
		// held elsewhere stay valid across reconnects.
		for (String usr : mSingleTalks.keySet()) {// 重新与后台绑定聊天监听器
			SingleTalkConversation stc = mSingleTalks.get(usr);
			Chat chat = mChatManager.createChat(usr);
			stc.setChat(chat);
		}
		for (String usr : mMucTalks.keySet()) {
			MultiUserChatConversation muc = mMucTalks.get(usr);
			MultiUserChat chat = mMUCManager.getMultiUserChat(usr);
			muc.setMultiUserChat(chat);
		}
	}

	public XmppConversation createSingleTalkConversation(String user) {
		final Chat chat = mChatManager.createChat(user);
		SingleTalkConversation scc = new SingleTalkConversation(XmppMessageDB.getInstance(), chat, user);
		// A second conversation for the same user replaces the first in the map, and only the
		// newest one is rebound on reconnect.
		mSingleTalks.put(user, scc);
		XmppMessageListManager.getInstance().clearMsgCount(user);
		return scc;
	}

	public XmppConversation createMUCConversation(String user) {
		final MultiUserChat chat = mMUCManager.getMultiUserChat(user);
		MultiUserChatConversation muc = new MultiUserChatConversation(XmppMessageDB.getInstance(), chat, user);
		mMucTalks.put(user, muc);
		XmppMessageListManager.getInstance().clearMsgCount(user);
		return muc;
	}

	/**
	 * Returns null when no conversation was created for the user or when it was destroyed.
	 */
	AbsConversation getMultiUserChatConversation(String user) {
		return mMucTalks.get(user);
	}

	AbsConversation getSingleTalkConversation(String user) {
		return mSingleTalks.get(user);
	}

	public void destorySingleTalkConversation(String key) {
		mSingleTalks.remove(key);
	}

	public void handleMessage(XmppMessage msg) {
	}

	public void destoryMultiUserChatConversation(String key) {
		mMucTalks.remove(key);
	}
}
