/*
 * Intercepts XMPP messages whose JSON body has a groupChatAction key. handleMessage marks such
 * messages as intercepted, updates local group and contact caches, and stores the parsed
 * GroupChatAction in the OutBundle. handleIntercepterMessage expects that bundle: it reloads all
 * groups from the network and, when the user was removed or the group dissolved, tells a
 * ChatActivity that is showing that group, then recycles the bundle.
 */
package com.dalrirel.xqd.base.core.notification;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.util.TypeUtils;
import com.dalrirel.base.bean.Person;
import com.dalrirel.base.config.Config;
import com.dalrirel.base.core.GroupManager;
import com.dalrirel.base.core.PersonManager;
import com.dalrirel.base.core.User;
import com.dalrirel.base.utils.ELog;
import com.dalrirel.im.bean.OutBundle;
import com.dalrirel.im.listeners.XmppMessageInterceptor;
import com.dalrirel.im.manager.XmppMessageListManager;
import com.dalrirel.xqd.APP;
import com.dalrirel.xqd.base.core.notification.bean.GroupChatAction;
import com.dalrirel.xqd.ui.echat.activity.ChatActivity;

import org.jivesoftware.smack.packet.Message;

public class ChatGroupMsgIntercept implements XmppMessageInterceptor {

	@Override
	public boolean handleMessage(Message msg, OutBundle out) {
		boolean intercept = false;
		// A body that is not JSON, or any failure below, is logged instead of thrown. If the
		// failure comes after the key check, intercept is already true and the message still
		// counts as intercepted.
		try {
			JSONObject jObject = JSON.parseObject(msg.getBody());
			if (jObject.containsKey("groupChatAction")) {
				intercept = true;
				GroupChatAction action = TypeUtils.castToJavaBean(jObject, GroupChatAction.class);
				out.set(action);
				
				// Only codes 1 to 4 have handling; any other value is still intercepted, with no
				// cache change.
				switch (action.groupChatAction) {
					case 1:
						// 成员加入, 缓存其信息
						if (action.targetId != User.getInstance().id) {
							// Only members other than the current user are looked up. An uncached
							// one is loaded with a null callback, so nothing waits for the result.
							Person p = PersonManager.getInstance().getTargetIdPerson(action.targetId);
							if (p == null) {
								PersonManager.getInstance().loadTargetIdPerson(action.targetId, null);
							}
						}
						break;
					case 2:
						// 删除了部分成员, 自己被删除
						if (action.targetId == User.getInstance().id) {
							GroupManager.getInstance().removeGroup(action.groupId);
							// The conversation JID is groupId@group. plus the server name, for
							// example 42@group.<server>, matching how the message list stores
							// group chats.
							String groupJid = action.groupId + "@group." + Config.IM_SERVER_NAME;
							XmppMessageListManager.getInstance().deleteConversationByJid(groupJid);
						}
						break;
					case 3:
						// 群组被解散
						GroupManager.getInstance().removeGroup(action.groupId);
						String groupJid = action.groupId + "@group." + Config.IM_SERVER_NAME;
						XmppMessageListManager.getInstance().deleteConversationByJid(groupJid);
						break;
					case 4:
						// 目标离开;
						if (action.targetId == User.getInstance().id) {
							GroupManager.getInstance().removeGroup(action.groupId);
							String _groupJid = action.groupId + "@group." + Config.IM_SERVER_NAME;
							XmppMessageListManager.getInstance().deleteConversationByJid(_groupJid);
						}
						break;
				}
				
			}
		} catch (Exception e) {
			ELog.printException(e);
		}
		return intercept;
	}

	@Override
	public void handleIntercepterMessage(Message msg, OutBundle in) {
		
		// 重新拉取最新所有群组记录
		GroupManager.getInstance().loadAllGroupFromNet();
		
		// The bundle is empty when handleMessage did not store an action, in which case only the
		// reload above happens.
		if (in.get() != null) {
			GroupChatAction action = (GroupChatAction) in.get();
			switch (action.groupChatAction) {
				case 2:
					// 删除了部分成员, 自己被删除
					if (action.targetId == User.getInstance().id) {
						ChatActivity act = findAndCheckCurrentChatActivity(action.getGroupJid());
						if (act != null) {
							act.onSelfRemove(action.groupName);
						}
					}
					break;
				case 3:
					// 群组被解散
					ChatActivity act = findAndCheckCurrentChatActivity(action.getGroupJid());
					if (act != null) {
						act.onGroupDissolve(action.groupName);
					}
					break;
			}
		}
		in.recycle();
	}
	
	
	public ChatActivity findAndCheckCurrentChatActivity(String groupJid) {
		// Returns the ChatActivity the app finds only if it is chatting with groupJid, otherwise
		// null.
		ChatActivity act = APP.getInstance().findTargetClassActivity(ChatActivity.class);
		if (act != null) {
			String chatTargetJid = act.getChatTargetJid();
			if (!chatTargetJid.equals(groupJid)) {
				act = null;
			}
		}
		return act;
	}

}
