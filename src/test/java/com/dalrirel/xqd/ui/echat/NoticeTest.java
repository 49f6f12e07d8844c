/*
 * Robolectric tests that feed chat messages and a server push into the app while it looks to be in
 * the background, then check what reaches the shadowed NotificationManager. Before each test the
 * activity manager reports no processes, and the IM message listener and push interceptor are
 * cleared from their shared singletons and registered once. Each test logs in, empties the
 * notifications, triggers traffic from a peer or the server, and polls with shown until a
 * notification with the expected title appears. Session.close runs after every test.
 */
package com.dalrirel.xqd.ui.echat;

import static com.dalrirel.xqd.Session.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.dalrirel.base.config.URL;
import com.dalrirel.xqd.MainActivity;
import com.dalrirel.xqd.R;
import com.dalrirel.xqd.Session;
import com.dalrirel.im.MessageDistribute;
import com.dalrirel.im.manager.XmppMessageManager;
import com.dalrirel.xqd.base.core.notification.EChatMsgNoticeProcess;
import com.dalrirel.xqd.base.core.notification.EQTNotifycationManager;
import com.dalrirel.xqd.base.core.push.PushNotifyInterceptor;
import com.dalrirel.xqd.ui.echat.activity.ChatActivity;
import com.dalrirel.xqd.ui.echat.bean.SimpleConversation;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class NoticeTest {

	/** The app is in the background: no process of it has foreground importance. */
	@Before
	public void background() {
		ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
		// An empty process list leaves no process at all, so none can report foreground
		// importance; this holds for the whole test because it is set before login.
		shadowOf(am).setProcesses(Collections.emptyList());
		// every test's application registered the notifier again on the shared IM layer; the app has one
		for (int i = 0; i < 100; i++) {
			// Unregistering repeatedly clears registrations that earlier tests in the same JVM
			// left on the singletons; at most a hundred stale entries can be cleared this way.
			XmppMessageManager.getInstance().unregiestMessageListener(EChatMsgNoticeProcess.getInstance());
			MessageDistribute.getInstance().unregiestMessageInterceptor(PushNotifyInterceptor.getInstance());
		}
		// The new registration must come after the loop; if it came first, the loop would remove
		// it too.
		XmppMessageManager.getInstance().regiestMessageListener(EChatMsgNoticeProcess.getInstance());
		MessageDistribute.getInstance().regiestMessageInterceptor(PushNotifyInterceptor.getInstance());
	}

	@After
	public void close() {
		Session.close();
	}

	private static NotificationManager notifications() {
		// Lookups read the platform manager held by the app's notification singleton, so the
		// shadow lists exactly what the app posted.
		return EQTNotifycationManager.getInstance().getNotificationManager();
	}

	private static Notification shown(String title) throws InterruptedException {
		// shown waits until find succeeds and then searches again to return the match; find gives
		// null when no title matches.
		await("notification " + title, () -> find(title) != null);
		return find(title);
	}

	private static Notification find(String title) {
		for (Notification n : shadowOf(notifications()).getAllNotifications()) {
			// Titles are compared exactly, so every posted notification must carry an EXTRA_TITLE,
			// or toString would be called on null.
			if (title.equals(n.extras.getCharSequence(Notification.EXTRA_TITLE).toString())) {
				return n;
			}
		}
		return null;
	}

	// J69
	@Test
	public void chatMessagesInTheBackgroundBecomeOneNotificationPerSenderWithACount() throws Exception {
		login(6);
		// Clearing first means the final count of one includes only what this test posted.
		EQTNotifycationManager.getInstance().clearAllMessage();
		try (Peer liu = new Peer(5, "im-liu-05")) {
			liu.send("6@exampleco", 0, "服务器重启了吗");
			Notification n = shown("刘工");
			assertEquals("服务器重启了吗", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
			liu.send("6@exampleco", 0, "回个话");
			// A second message from the same sender updates the existing notification: the title
			// gains the count of two and the text becomes the latest message.
			n = shown("刘工(2条新消息)");
			assertEquals("回个话", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		}
		// The peer is closed by try-with-resources before this check, and one notification for the
		// sender must remain, not two.
		assertEquals(1, shadowOf(notifications()).getAllNotifications().size());
	}

	// J70
	@Test
	public void serverPushBecomesANotificationAndIsNotStoredAsChat() throws Exception {
		login(3);
		EQTNotifycationManager.getInstance().clearAllMessage();
		MainActivity main = main(R.id.item_echat);
		// User 2's session posts a progress comment on plan 102, and the resulting push reaches
		// the user logged in here.
		call(sessionOf(2), URL.getAddPlanProgressCommentUrl() + "?planId=102&content=进度请更新");
		Notification n = shown("计划评论");
		// Only the part after the full-width colon is asserted; the text before it is left
		// unchecked.
		assertTrue(n.extras.getCharSequence(Notification.EXTRA_TEXT).toString().endsWith("：进度请更新"));
		android.widget.ListAdapter rows = ((android.widget.ListView) main.getFragnents().get(R.id.item_echat).getView().findViewById(R.id.lv)).getAdapter();
		// No chat conversation may have a jid with the push sender's prefix, which shows the push
		// was not stored as a chat.
		for (int i = 0; i < rows.getCount(); i++) {
			assertFalse(((SimpleConversation) rows.getItem(i)).xsc.jid.startsWith("dalrirel"));
		}
	}

	// J72
	@Test
	public void tappingAChatNotificationOpensThatChatAndClearsTheNotifications() throws Exception {
		login(6);
		EQTNotifycationManager.getInstance().clearAllMessage();
		try (Peer liu = new Peer(5, "im-liu-05")) {
			liu.send("6@exampleco", 0, "看下日志");
		}
		// The saved intent behind the notification's PendingIntent is what a tap delivers, so it
		// is used to open a fresh MainActivity.
		Intent tap = shadowOf(shown("刘工").contentIntent).getSavedIntent();
		MainActivity main = open(MainActivity.class, tap);
		// MainActivity reaches the chat by starting another activity, so the test waits for that
		// start before following it.
		await("chat", () -> shadowOf(main).peekNextStartedActivity() != null);
		ChatActivity chat = follow(main);
		assertEquals("刘工", ((TextView) chat.findViewById(R.id.title)).getText().toString());
		assertTrue(shows(chat, "看下日志"));
		// Opening from a notification selects the chat tab and removes every notification,
		// including the one tapped.
		assertTrue(main.findViewById(R.id.item_echat).isSelected());
		assertEquals(0, shadowOf(notifications()).getAllNotifications().size());
	}
}
