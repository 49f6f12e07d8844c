/*
 * Persists incoming and changed chat messages and fans them out to the matching conversation and
 * to registered listener lists. handleMessage stores a message and picks a conversation by group
 * id for group chats, or by sender or target otherwise. When no conversation matches, it falls
 * back to the unread-message listeners, then to the unhandled-message listeners, and the general
 * listeners hear every message. handUpdate saves or deletes a message, then tells its conversation
 * and every status listener. Both methods call, between UiDeliverManager lock and unlock, whatever
 * setTarget returns for each target.
 */
package com.dalrirel.im.manager;

import android.util.Log;

import com.dalrirel.im.bean.AbsConversation;
import com.dalrirel.im.bean.XmppMessage;
import com.dalrirel.im.client.XmppConversation;
import com.dalrirel.im.db.XmppMessageDB;
import com.dalrirel.im.listeners.XmppMessageListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class XmppMessageManager extends Manager {
	private static final String TAG = "XmppMessageManager";

	public static final int STATUS_UPDATE = 1;
	public static final int STATUS_DELETE = 2;

	/**
	 * Consulted only when no conversation matches, and while this list is non-empty, unhandleMsg
	 * is skipped.
	 */
	private List<XmppMessageListener> unreadMsg = new CopyOnWriteArrayList<XmppMessageListener>();
	/**
	 * Receives every message passed to handleMessage, whatever the routing result.
	 */
	private List<XmppMessageListener> listeners = new CopyOnWriteArrayList<XmppMessageListener>();
	/**
	 * Last-resort receivers, used only when no conversation matches and unreadMsg is empty.
	 */
	private List<XmppMessageListener> unhandleMsg = new CopyOnWriteArrayList<XmppMessageListener>();
	/**
	 * Notified by handUpdate for every update or delete, after the matching conversation.
	 */
	private List<XmppConversation.XmppMessageStatusListener> msgStatusListener = new CopyOnWriteArrayList<XmppConversation.XmppMessageStatusListener>();

	private XmppMessageDB XMDB = XmppMessageDB.getInstance();

	public static XmppMessageManager instance = new XmppMessageManager();

	public static XmppMessageManager getInstance() {
		return instance;
	}

	private XmppMessageManager() {
	}

	public void regiestMessageUnReadMessageListener(XmppMessageListener l) {
		unreadMsg.add(l);
	}

	public void unregiestMessageUnReadMessageListener(XmppMessageListener l) {
		unreadMsg.remove(l);
	}

	public void regiestMessageListener(XmppMessageListener l) {
		listeners.add(l);
	}

	public void unregiestMessageListener(XmppMessageListener l) {
		listeners.remove(l);
	}

	public void regiestUnHandleMessageListener(XmppMessageListener l) {
		unhandleMsg.add(l);
	}

	public void unregiestUnHandleMessageListener(XmppMessageListener l) {
		unhandleMsg.remove(l);
	}

	/**
	 * status is compared only with STATUS_UPDATE, so any other value, not just STATUS_DELETE,
	 * deletes the message from the database and triggers onMessageDelete.
	 */
	public void handUpdate(XmppMessage xmsg, int status) {
		Log.i(TAG, "handUpdate: -------------------");

		if (status == STATUS_UPDATE) {
			XMDB.updateMessage(xmsg);
		} else {
			XMDB.deleteMessage(xmsg);
		}
		UiDeliverManager udm = UiDeliverManager.getInstance();
		udm.lock();
		AbsConversation conversation = null;
		// The peer is the sender for received messages and the target for sent ones. A single-chat
		// conversation is tried first, and a multi-user chat is tried only when that lookup
		// returns null. If both are null, only the status listeners are told.
		if (xmsg.mDirect == XmppMessage.Direct.receive) {
			conversation = XmppConversationManager.getInstance().getSingleTalkConversation(xmsg.mSender);
			if (conversation == null) {
				conversation = XmppConversationManager.getInstance().getMultiUserChatConversation(xmsg.mSender);
			}
		} else {
			conversation = XmppConversationManager.getInstance().getSingleTalkConversation(xmsg.mTarget);
			if (conversation == null) {
				conversation = XmppConversationManager.getInstance().getMultiUserChatConversation(xmsg.mTarget);
			}

		}
		if (conversation != null) {
			XmppConversation.XmppMessageStatusListener l = (XmppConversation.XmppMessageStatusListener) udm.setTarget(conversation);
			if (status == STATUS_UPDATE) {
				l.onMessageStatusChange(xmsg);
			} else {
				l.onMessageDelete(xmsg);
			}
		}
		for (XmppConversation.XmppMessageStatusListener l1 : msgStatusListener) {
			XmppConversation.XmppMessageStatusListener l = (XmppConversation.XmppMessageStatusListener) udm.setTarget(l1);
			if (status == STATUS_UPDATE) {
				l.onMessageStatusChange(xmsg);
			} else {
				l.onMessageDelete(xmsg);
			}
		}
		udm.unlock();
	}

	/**
	 * Returns false only when no conversation matches and no unread listener is registered. For
	 * example, a group message whose group has no conversation, with unreadMsg empty, goes to
	 * unhandleMsg and yields false.
	 */
	public boolean handleMessage(XmppMessage xmsg) {
		Log.i(TAG, "handleMessage: -----------------------");

		boolean handle = true;
		// The message is stored before any listener sees it.
		XMDB.offlineMessage(xmsg);
		UiDeliverManager udm = UiDeliverManager.getInstance();
		udm.lock();

		AbsConversation conversation = null;
		// Group chats are looked up by mGroupId alone, with no single-chat fallback, unlike
		// handUpdate, which keys on sender or target.
		if (xmsg.mChatType == XmppMessage.ChatType.groupchat) {
			conversation = XmppConversationManager.getInstance().getMultiUserChatConversation(xmsg.mGroupId);
		} else {
			if (xmsg.mDirect == XmppMessage.Direct.receive) {
				conversation = XmppConversationManager.getInstance().getSingleTalkConversation(xmsg.mSender);
			} else {
				conversation = XmppConversationManager.getInstance().getSingleTalkConversation(xmsg.mTarget);
			}
		}

		if (conversation == null) {
			if (unreadMsg.isEmpty()) {
				for (XmppMessageListener l : unhandleMsg) {
					XmppMessageListener l1 = (XmppMessageListener) udm.setTarget(l);
					l1.onMessageReceive(xmsg);
				}
				handle = false;
			} else {
				for (XmppMessageListener l : unreadMsg) {
					XmppMessageListener l1 = (XmppMessageListener) udm.setTarget(l);
					l1.onMessageReceive(xmsg);
				}
			}
		} else {
			XmppMessageListener mr = (XmppMessageListener) udm.setTarget(conversation);
			mr.onMessageReceive(xmsg);
		}
		// General listeners are called after routing on every path, including when the result is
		// false.
		for (XmppMessageListener l : listeners) {
			XmppMessageListener l1 = (XmppMessageListener) udm.setTarget(l);
			l1.onMessageReceive(xmsg);
		}
		udm.unlock();
		return handle;
	}


}
