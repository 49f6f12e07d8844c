package com.dalrirel.xqd.base.core.notification;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;

import com.dalrirel.base.bean.ChatGroup;
import com.dalrirel.base.bean.JID;
import com.dalrirel.base.bean.Person;
import com.dalrirel.base.config.Config;
import com.dalrirel.base.core.GroupManager;
import com.dalrirel.base.core.PersonManager;
import com.dalrirel.im.bean.XmppMessage;
import com.dalrirel.im.listeners.XmppMessageListener;
import com.dalrirel.xqd.APP;
import com.dalrirel.xqd.MainActivity;
import com.dalrirel.xqd.base.core.push.bean.MainFragmentTabkSkip;
import com.dalrirel.xqd.utils.Utils;

import java.util.HashMap;

/**
 * Posts chat notifications and keeps an unread count per Person key. That count is used for the
 * title suffix and the badge total.
 */
public class EChatMsgNoticeProcess implements XmppMessageListener {
	
	private static EChatMsgNoticeProcess instance = new EChatMsgNoticeProcess();

	private APP app = APP.getInstance();
	private EQTNotifycationManager mNotifyManager = EQTNotifycationManager.getInstance();

	
	private HashMap<Person, Integer> mMsgCount = new HashMap<Person, Integer>();


	public static EChatMsgNoticeProcess getInstance() {
		return instance;
	}

	public void onMessageReceive(XmppMessage xmsg) {
		// Nothing is posted while the screen is on and an activity is running.
		if (!mNotifyManager.isScreenOn() || !app.hasRunningActivity()) {
			switch (xmsg.mChatType) {
				case chat: processSingleTalkMsg(xmsg);
					break;
				case groupchat: processGroupChatMsg(xmsg);
					break;
			}
		}
	}
	
	
	private void processGroupChatMsg(final XmppMessage xmsg) {
		JID groupJid = new JID(xmsg.mGroupId);
		String gid = groupJid.getNode();
		int igid = Utils.toInteger(gid);
		// Group and sender are resolved asynchronously. The group notification is posted from the
		// inner person callback, so both are loaded by then.
		GroupManager.getInstance().loadTargetIdGroup(igid, new GroupManager.SimpleGroupTask() {

			@Override
			public void onLoad(final ChatGroup group) {
				JID uJid = new JID(xmsg.mSender);
				String uid = uJid.getNode();
				int iuid = Utils.toInteger(uid);
				PersonManager.getInstance().loadTargetIdPerson(iuid, new PersonManager.SimplePersonTask() {

					@Override
					public void onLoad(Person p) {
						sendChatGroupMsgNotify(group, p, xmsg);
					}

					
					
				});
			}
		});
	}
	
	

	private void processSingleTalkMsg(XmppMessage xmsg) {
		JID uJid = new JID(xmsg.mSender);
		String uid = uJid.getNode();
		int iuid = Utils.toInteger(uid);
		Person p = PersonManager.getInstance().getTargetIdPerson(iuid);
		if (p != null) {
			sendSingleTalkMsgNotify(p, xmsg);
		} else {
			PersonManager.getInstance().loadTargetIdPerson(iuid, new SingleTalkPersonLoadTask(xmsg));
		}
	}
	
	
	private void sendChatGroupMsgNotify(ChatGroup group, Person p, XmppMessage xmsg) {
		String cs = getContentText(xmsg);
		// Content types that are not listed give null, so no notification is posted and the count
		// is not raised.
		if (cs != null) {
			// The id is the hash of "group"+id, so every message of one group replaces the same
			// notification. Single chats use Integer.hashCode, which is the person id itself.
			sendMessageNotification(("group" + group.id).hashCode(), group,
					XmppMessage.ChatType.groupchat.ordinal(), xmsg.mGroupId,
					group.name, String.format("%s:%s", p.name, cs), 
						String.format("%s(%s):%s", p.name, group.name, cs), xmsg.mMsgTime);
		}
	}
	
	
	private void sendSingleTalkMsgNotify(Person p, XmppMessage xmsg) {
		String cs = getContentText(xmsg);
		if (cs != null) {
			sendMessageNotification(Integer.valueOf(p.id).hashCode(), p,
					XmppMessage.ChatType.chat.ordinal(), xmsg.mSender,
					p.name, cs, 
						String.format("%s:%s", p.name, cs), xmsg.mMsgTime);
		}
	}


	private String getContentText(XmppMessage xmsg) {
		String mBody = null;
		switch (xmsg.mContentType) {
			// 1.文本消息
			case TEXT:
				mBody = xmsg.mBody;
				break;
			// 2.图片消息
			case IMAGE:
				mBody = "[图片]";
				break;
			// 3.文件消息
			case FILE:
				mBody = "[文件]" + xmsg.mBody;
				break;
			// 4.语音消息
			case VOICE:
				mBody = "[语音]";
				break;
			// 5.位置信息
			case LOCATION:
				mBody = "[位置]";
				break;
		default:
			break;
		}
		return mBody;
	}


	@SuppressWarnings("deprecation")
	private void sendMessageNotification(int id, Person p, int chatType, String target, String title, String content, String ticker, long when) {
		// The count starts at 1, and the suffix appears from the second message on; the third
		// message shows "(3条新消息)".
		Integer count = mMsgCount.get(p);
		if (count == null) {
			count = 1;
		} else {
			count += 1;
		}
		mMsgCount.put(p, count);
		
		Bundle bundle = new Bundle();
		bundle.putInt("chatType", chatType);
		bundle.putString("chatWithUser", target);
		
		MainFragmentTabkSkip skipInfo = new MainFragmentTabkSkip("com.dalrirel.xqd.ui.echat.FragmentEChat", bundle);
		
		Intent intent = new Intent(app, MainActivity.class);
		intent.putExtra("skipInfo", skipInfo);
		// The notification id is the request code, so each conversation's notification keeps its
		// own PendingIntent and target.
		PendingIntent action = PendingIntent.getActivity(app, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		String s = "";
		if (count.intValue() > 1) {
			s = "(" + count + "条新消息)";
		}
		
		EQTNotifycation notifycation = EQTNotifycation.defultStyle().id(id)
				.title(title + s)
				.content(content).when(when).sound(Config.PLAY_NOTIFY_SOUND)
				.ticker(ticker).action(action);
		EQTNotifycationManager.getInstance().sendNotifycation(notifycation);
	}
	
	
	private class SingleTalkPersonLoadTask extends PersonManager.SimplePersonTask {
		
		XmppMessage xmsg;
		
		SingleTalkPersonLoadTask(XmppMessage xm) {
			this.xmsg = xm;
		}

		@Override
		public void onLoad(Person p) {
			sendSingleTalkMsgNotify(p, xmsg);
		}
		
	}
	
	
	public interface PersonLoadListener {
		
		void onComplete();
		
		void onFauild();
		
	}
	
	
	/**
	 * Sum over all per-sender counts; it feeds the badge total.
	 */
	public int messageCount() {
		int msgCount = 0;
		for (Integer i : mMsgCount.values()) {
			msgCount += i.intValue();
		}
		return msgCount;
	}
	
	
	/**
	 * Resets only the counters; notifications already posted stay.
	 */
	public void clearNofiice() {
		mMsgCount.clear();
	}
	


}
