/*
 * Tests the two message stores on Robolectric's application: the per-message store and the
 * conversation list. setUp initialises both singletons before each test. The first test stores
 * three received texts and checks the count, newest-first paging, updating and deleting. The
 * second test checks that updating a conversation changes its single row instead of adding one.
 */
package com.dalrirel.im.db;

import com.dalrirel.im.bean.XmppMessage;
import com.dalrirel.im.bean.XmppSimpleConversation;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class XmppMessageDBTest {
	private static final String PEER = "102@exampleco";

	@Before
	public void setUp() {
		XmppMessageDB.getInstance().init(RuntimeEnvironment.getApplication());
		XmppMessageListDB.getInstance().init(RuntimeEnvironment.getApplication());
	}

	/**
	 * Builds a received one-to-one text from PEER, repeating the id in the JSON content. mMsgTime
	 * decides the order the queries return.
	 */
	private static XmppMessage message(String id, long time) {
		XmppMessage m = new XmppMessage();
		m.id = id;
		m.mDirect = XmppMessage.Direct.receive;
		m.mChatType = XmppMessage.ChatType.chat;
		m.mContentType = XmppMessage.ContentType.TEXT;
		m.mSender = PEER;
		m.mTarget = PEER;
		m.mBody = "{\"content\":\"" + id + "\"}";
		m.mMsgTime = time;
		return m;
	}

	@Test
	public void storesMessagesAndPagesThemNewestFirst() {
		XmppMessageDB db = XmppMessageDB.getInstance();
		db.offlineMessage(message("m1", 1000));
		db.offlineMessage(message("m2", 2000));
		db.offlineMessage(message("m3", 3000));

		assertEquals(3, db.queryMessageCount(PEER, false));
		// The last two arguments act as page size and offset. Size 2 from offset 0 yields m3 then
		// m2 by descending time, and size 2 from offset 2 leaves only m1.
		List<XmppMessage> first = db.queryMessage(PEER, false, 2, 0);
		assertEquals("m3", first.get(0).id);
		assertEquals("m2", first.get(1).id);
		List<XmppMessage> second = db.queryMessage(PEER, false, 2, 2);
		assertEquals(1, second.size());
		assertEquals("m1", second.get(0).id);
		assertEquals(XmppMessage.Direct.receive, second.get(0).mDirect);

		XmppMessage read = first.get(0);
		read.isRead = true;
		db.updateMessage(read);
		// Deleting m2 leaves m3, now marked read, and m1, so m3 stays first and stays the newest.
		db.deleteMessage(first.get(1));
		List<XmppMessage> left = db.queryMessage(PEER, false, 10, 0);
		assertEquals(2, left.size());
		assertTrue(left.get(0).isRead);
		// the conversation's preview is then built from the newest message left
		assertEquals("m3", db.queryUserLastMessage(PEER, false).id);
	}

	@Test
	public void keepsOneConversationRowWithItsUnreadCount() {
		XmppMessageListDB list = XmppMessageListDB.getInstance();
		XmppSimpleConversation sc = new XmppSimpleConversation();
		sc.jid = PEER;
		sc.lastMsg = "你好";
		sc.unReadMsgCount = 1;
		sc.direct = XmppMessage.Direct.receive;
		sc.chatType = XmppMessage.ChatType.chat;
		sc.contentType = XmppMessage.ContentType.TEXT;
		list.insert(sc);
		// This changes the same jid that was just inserted, so the list must still hold one row
		// carrying the new count.
		sc.unReadMsgCount = 2;
		list.update(sc);

		List<XmppSimpleConversation> all = list.loadAllMsgList();
		assertEquals(1, all.size());
		assertEquals(2, all.get(0).unReadMsgCount);
		assertEquals("你好", all.get(0).lastMsg);
	}
}
