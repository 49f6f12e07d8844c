package com.dalrirel.im.manager;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.dalrirel.base.bean.JID;
import com.dalrirel.base.core.User;
import com.dalrirel.base.utils.WorkerThreadManager;
import com.dalrirel.im.bean.XmppMessage;
import com.dalrirel.im.bean.XmppSimpleConversation;
import com.dalrirel.im.db.XmppMessageDB;
import com.dalrirel.im.db.XmppMessageListDB;
import com.dalrirel.im.listeners.XmppSimpleConversationListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Keeps the conversation list in memory, keyed by conversation jid: the group id for group chats,
 * otherwise the peer's jid. Incoming messages are queued and applied in batches on the worker
 * looper.
 */
public class XmppMessageListManager extends Manager {
	private static final String TAG = "XmppMessageListManager";

	public int initUser;

	private List<XmppSimpleConversationListener> listeners = new ArrayList<XmppSimpleConversationListener>();
	private boolean isInit = false;
	private Object mLock = new Object();
	private HashMap<String, XmppSimpleConversation> map = new HashMap<String, XmppSimpleConversation>();
	// Kept in arrival order, so the last message of a batch is the one a conversation shows.
	private final HashMap<XmppMessage, Boolean> waitProcessMsg = new LinkedHashMap<XmppMessage, Boolean>();
	private XmppMessageListDB XMLDB = XmppMessageListDB.getInstance();

	private static final int MSG_PROCESS_MSG = 1000;

	public static XmppMessageListManager instance = new XmppMessageListManager();

	public static XmppMessageListManager getInstance() {
		return instance;
	}

	private Handler mMsgProcessHandler = new Handler(WorkerThreadManager.getInstance().getWorkLooper()) {
		public void handleMessage(Message msg) {
			processWaitingMsg();
		};
	};

	private XmppMessageListManager() {
	}

	public void deleteConversationByJid(String jid) {
		Log.i(TAG, "deleteConversationByJid:  ---------  " + jid);

		XmppSimpleConversation xsc = map.remove(jid);
		if (xsc != null) {
			XMLDB.delete(xsc);
			for (final XmppSimpleConversationListener l : listeners) {
				notifyDelete(l, xsc);
			}
		}
	}

	public void onUserConversationMessageChange(String user, boolean isGroup) {
		XmppSimpleConversation xsc = map.get(user);
		if (xsc != null) {// 已经存在
			// Rebuilds the entry from the last stored message with hold true, so the unread count
			// is unchanged. When no message is left, the conversation is deleted. Users without an
			// entry are ignored.
			XmppMessage xmsg = XmppMessageDB.getInstance().queryUserLastMessage(user, isGroup);
			if (xmsg == null) {
				deleteConversationByJid(user);
			} else {
				process(xmsg, true, true);
			}
		}
	}

	public void regiestSimpleConversationListener(XmppSimpleConversationListener l) {
		listeners.add(l);
		// A listener added after loading gets the whole list at once. One added before that waits
		// for the first batch.
		if (isInit) {
			notifyChange(l, getSimpleConversationList());
		}
	}

	public void unregiestSimpleConversationListener(XmppSimpleConversationListener l) {
		listeners.remove(l);
	}

	private XmppSimpleConversation[] getSimpleConversationList() {
		// Snapshot of the values in HashMap order, so callers must not rely on any ordering.
		final XmppSimpleConversation[] xscs = new XmppSimpleConversation[map.size()];
		int index = 0;
		for (XmppSimpleConversation xsc : map.values()) {
			xscs[index++] = xsc;
		}
		return xscs;
	}

	public void init() {
		// Messages arriving before the load ends stay queued until isInit is true.
		isInit = false;
		initUser = User.getInstance().id;
		new Thread() {

			public void run() {
				synchronized (mLock) {
					List<XmppSimpleConversation> scs = XmppMessageListDB.getInstance().loadAllMsgList();
					map.clear();
					for (XmppSimpleConversation sc : scs) {
						map.put(sc.jid, sc);
					}
					isInit = true;
					// Flushes whatever was queued while the list was loading.
					processMsgDelayIfNeed();
				}
			}
		}.start();
	}

	private void processMsgDelayIfNeed() {
		// At most one flush is pending at a time. Messages arriving within the 700 ms window join
		// the same batch.
		if (!mMsgProcessHandler.hasMessages(MSG_PROCESS_MSG)) {
			mMsgProcessHandler.sendEmptyMessageDelayed(MSG_PROCESS_MSG, 700);
		}
	}

	public void clearMsgCount(String jid) {
		XmppSimpleConversation sc = map.get(jid);
		// Unknown jids and counts that are already zero skip the database write and the
		// notification.
		if (sc != null && sc.unReadMsgCount != 0) {
			sc.unReadMsgCount = 0;
			XMLDB.update(sc);
			for (final XmppSimpleConversationListener l : listeners) {
				notifyChange(l, sc);
			}
		}
	}

	public void handleMessage(XmppMessage xmsg, boolean hold) {
		synchronized (waitProcessMsg) {
			// A message equal to one already waiting keeps a single entry with the latest hold
			// flag.
			waitProcessMsg.put(xmsg, hold);
		}
		processMsgDelayIfNeed();
	}

	/**
	 * 将缓存在waitProcess中的消息与对应的XmppSimipleConversation对应上，并将集合
	 * 通过listener通知到视图层
	 */
	public void processWaitingMsg() {
		if (!waitProcessMsg.isEmpty() && isInit) {
			synchronized (waitProcessMsg) {
				XmppSimpleConversation[] xsc = new XmppSimpleConversation[waitProcessMsg.size()];

				int inex = 0;
				boolean hold;
				for (XmppMessage xmsg : waitProcessMsg.keySet()) {
					hold = waitProcessMsg.get(xmsg);
					// notify is false here so listeners get one call with the whole batch. Two
					// messages for the same conversation put the same object in the array twice.
					xsc[inex++] = process(xmsg, hold, false);
				}
				waitProcessMsg.clear();

				if (!listeners.isEmpty()) {
					for (final XmppSimpleConversationListener l : listeners) {
						notifyChange(l, xsc);
					}
				}
			}
		}
	}

	void notifyChange(XmppSimpleConversationListener l, XmppSimpleConversation... xsc) {
		UiDeliverManager udm = UiDeliverManager.getInstance().lock();
		XmppSimpleConversationListener l1 = (XmppSimpleConversationListener) udm.setTarget(l);
		l1.onSimpleConversationChange(xsc);
		udm.unlock();
	}

	void notifyDelete(XmppSimpleConversationListener l, XmppSimpleConversation xsc) {
		UiDeliverManager udm = UiDeliverManager.getInstance().lock();
		XmppSimpleConversationListener l1 = (XmppSimpleConversationListener) udm.setTarget(l);
		l1.onSimpleConversationDelete(xsc);
		udm.unlock();
	}

	/**
	 * 显示会话列表界面，将XmppMessage转成XmppSimplileConsration切换为视图层对象
	 */
	private XmppSimpleConversation process(XmppMessage xmsg, boolean hold, boolean notify) {
		Log.i(TAG, "process:   " + xmsg);

		XmppSimpleConversation sc;
		if (xmsg.mChatType == XmppMessage.ChatType.groupchat) {
			sc = map.get(xmsg.mGroupId);
		} else if (xmsg.mDirect == XmppMessage.Direct.send) {
			sc = map.get(xmsg.mTarget);
		} else {
			sc = map.get(xmsg.mSender);
		}

		// A new conversation takes jid, uid, direct and chatType from this message. An existing
		// one only updates the last-message fields and the count, and is marked not deleted.
		if (sc == null) {
			sc = new XmppSimpleConversation();

			if (xmsg.mChatType == XmppMessage.ChatType.groupchat) {
				sc.jid = xmsg.mGroupId;
			} else {
				sc.jid = xmsg.mDirect == XmppMessage.Direct.receive ? xmsg.mSender : xmsg.mTarget;
			}
			sc.uid = new JID(sc.jid).getNode();
			sc.lastTime = xmsg.mMsgTime;
			sc.lastMsg = xmsg.mBody;
			sc.isDelete = false;
			// hold true leaves the unread count unchanged. For example, three messages without
			// hold raise it from 0 to 3.
			sc.unReadMsgCount += hold ? 0 : 1;
			sc.direct = xmsg.mDirect;
			sc.chatType = xmsg.mChatType;
			sc.contentType = xmsg.mContentType;
			sc.lastMsgUserJid = xmsg.mSender;

			map.put(sc.jid, sc);
			XMLDB.insert(sc);

			if (notify) {
				for (final XmppSimpleConversationListener l : listeners) {
					notifyChange(l, sc);
				}
			}
		} else {
			sc.lastTime = xmsg.mMsgTime;
			sc.lastMsg = xmsg.mBody;
			sc.isDelete = false;
			sc.unReadMsgCount += hold ? 0 : 1;
			sc.contentType = xmsg.mContentType;
			sc.lastMsgUserJid = xmsg.mSender;
			XMLDB.update(sc);
			if (notify) {
				for (final XmppSimpleConversationListener l : listeners) {
					notifyChange(l, sc);
				}
			}
		}
		return sc;
	}

}
