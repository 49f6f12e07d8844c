/*
 * Checks group chat in both directions against the running servers. Seed user 3 logs in through
 * the app, user 4 connects separately, and the app's MUC conversation sends a text that user 4
 * must receive as a groupchat whose JSON body carries the content and the room id. After the chat
 * is closed, user 4 answers into the room, and the test waits for the stored conversation row to
 * show that answer as one unread message. The room's history must then end with the sent text
 * followed by the reply.
 */
package com.dalrirel.im;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dalrirel.im.bean.XmppMessage;
import com.dalrirel.im.bean.XmppSimpleConversation;
import com.dalrirel.im.client.XmppConversation;
import com.dalrirel.im.client.XmppHelper;
import com.dalrirel.im.db.XmppMessageListDB;
import com.dalrirel.xqd.Session;

import org.jivesoftware.smack.packet.Message;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;

/** A group message goes through the chat server's fan-out to the room's other members, both ways. */
@RunWith(RobolectricTestRunner.class)
public class GroupMessageTest {
	// 销售部群 of the seed: 李经理 (2), 王小明 (3), 赵小红 (4)
	private static final String ROOM = "51@group.exampleco";

	@Test
	public void groupMessagesReachTheOtherMembersAndAreListedUnread() throws Exception {
		Session.login(3);
		try (Session.Peer zhao = new Session.Peer(4, "im-zhao-04")) {
			IXmpp xmpp = XmppHelper.getInstance().bindObject(this);
			XmppConversation chat = xmpp.createMUCConversation(ROOM);
			chat.sendTextMessage("周五开会");
			// Waits, with the main looper running, for a message whose sender JID begins with user
			// 3's, skipping any others.
			Message got = zhao.next("3@exampleco");
			assertEquals(Message.Type.groupchat, got.getType());
			JSONObject body = JSON.parseObject(got.getBody());
			assertEquals("周五开会", body.getString("content"));
			assertEquals(ROOM, body.getString("groupId"));

			// the chat is left, so what comes next is unread
			chat.onDestory();
			// The body copies the app's JSON message shape, including groupId, so the app can file
			// the reply under the room.
			Message reply = new Message(ROOM, Message.Type.groupchat);
			reply.setBody("{\"type\":0,\"content\":\"收到\",\"time\":" + System.currentTimeMillis() + ",\"groupId\":\"" + ROOM + "\"}");
			zhao.conn.sendStanza(reply);
			Session.await("the reply listed", () -> conversation() != null && "收到".equals(conversation().lastMsg));
			assertEquals(1, conversation().unReadMsgCount);

			List<XmppMessage> history = new ArrayList<>();
			xmpp.createMUCConversation(ROOM).nextOfflineMessageSync(history);
			XmppMessage last = history.get(history.size() - 1);
			assertEquals("收到", last.mBody);
			assertEquals("4@exampleco", last.mSender);
			assertEquals("周五开会", history.get(history.size() - 2).mBody);
		}
	}

	/**
	 * Queries the stored list again on every call and returns the room's row, or null before one
	 * exists.
	 */
	private static XmppSimpleConversation conversation() {
		for (XmppSimpleConversation sc : XmppMessageListDB.getInstance().loadAllMsgList()) {
			if (ROOM.equals(sc.jid)) {
				return sc;
			}
		}
		return null;
	}
}
