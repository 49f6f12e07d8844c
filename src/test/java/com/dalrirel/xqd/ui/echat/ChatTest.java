/*
 * Exercises the chat tab's address book, contact profile, one-to-one chat and conversation list
 * under Robolectric. Each test logs in as a numbered user through the Session helpers, opens the
 * chat tab of the main activity and follows the activities it starts. Tests that need a second
 * party open a Peer for another user, which sends and receives Smack messages whose JSON body
 * carries the text in content. The After hook closes the session so no login or connection carries
 * into the next test.
 */
package com.dalrirel.xqd.ui.echat;

import static com.dalrirel.xqd.Session.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.dalrirel.xqd.MainActivity;
import com.dalrirel.xqd.R;
import com.dalrirel.xqd.Session;
import com.dalrirel.xqd.ui.echat.activity.ChatActivity;
import com.dalrirel.xqd.ui.echat.activity.UserDetailActivity;
import com.dalrirel.xqd.ui.echat.activity.addressbook.AddressBookActivity;

import org.jivesoftware.smack.packet.Message;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChatTest {

	@After
	public void close() {
		// Runs after failed tests too, so a left-over connection cannot feed messages into the
		// next test.
		Session.close();
	}

	// J51
	@Test
	public void addressBookListsMyDepartmentColleaguesAndGroupsAndDials() throws Exception {
		login(3);
		AddressBookActivity book = follow(main(R.id.item_echat), R.id.address_book);
		withText(book, "销售部 (我的部门)");
		withText(book, "我的群聊");
		ListView lv = (ListView) book.findViewById(R.id.lv);
		// The logged-in user must not list themselves; any match over all adapter items sets self.
		boolean self = false;
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			self |= person("王小明").test(lv.getAdapter().getItem(i));
		}
		assertFalse(self);
		// Views are built straight from the adapter, so rows outside the visible area are reached
		// too; tapping the phone icon of the matching colleague starts the dial intent checked
		// below.
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			if (person("李经理").test(lv.getAdapter().getItem(i))) {
				lv.getAdapter().getView(i, null, lv).findViewById(R.id.phone).performClick();
			}
		}
		Intent dial = shadowOf(book).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		// ACTION_DIAL only fills in the number and places no call.
		assertEquals("tel:13800000002", dial.getDataString());
	}

	// J52
	@Test
	public void profileShowsTheColleagueAndCalls() throws Exception {
		login(3);
		AddressBookActivity book = follow(main(R.id.item_echat), R.id.address_book);
		tapRow((ListView) book.findViewById(R.id.lv), person("赵小红"));
		UserDetailActivity detail = follow(book);
		assertEquals("手机：13800000004", ((TextView) detail.findViewById(R.id.phone)).getText().toString());
		// Viewing someone else shows the user actions and hides the ones for one's own profile.
		assertTrue(detail.findViewById(R.id.user_action).isShown());
		assertFalse(detail.findViewById(R.id.self_action).isShown());
		detail.findViewById(R.id.tel).performClick();
		assertEquals("tel:13800000004", shadowOf(detail).getNextStartedActivity().getDataString());
	}

	// J53
	@Test
	public void sendMessageOnAProfileOpensTheChatWithThatPerson() throws Exception {
		login(3);
		AddressBookActivity book = follow(main(R.id.item_echat), R.id.address_book);
		tapRow((ListView) book.findViewById(R.id.lv), person("李经理"));
		UserDetailActivity detail = follow(book);
		detail.findViewById(R.id.sendMessage).performClick();
		// The profile finishes before the chat is followed, so Back from the chat skips it.
		assertTrue(detail.isFinishing());
		ChatActivity chat = follow(detail);
		assertEquals("李经理", ((TextView) chat.findViewById(R.id.title)).getText().toString());
		// The chat target is the colleague's numeric id at the chat domain.
		assertEquals("2@exampleco", chat.getChatTargetJid());
	}

	// J54
	@Test
	public void textWithAnEmojiTypedAndSentReachesTheColleague() throws Exception {
		login(3);
		// The peer connects before the chat opens so the message sent below has a receiver;
		// try-with-resources closes it even when an assertion fails.
		try (Peer li = new Peer(2, "im-li-02")) {
			ChatActivity chat = chatWith(2);
			EditText input = (EditText) chat.findViewById(R.id.input);
			input.setText("下午三点开会");
			assertTrue(chat.findViewById(R.id.send).isShown());
			chat.findViewById(R.id.face).performClick();
			// The emoji panel fills later; the first child of its first page is the emoji whose
			// code [e1] is appended to the typed text.
			await("emoji", () -> ((ViewGroup) chat.findViewById(R.id.expression)).getChildCount() > 0);
			((ViewGroup) ((ViewGroup) chat.findViewById(R.id.expression)).getChildAt(0)).getChildAt(0).performClick();
			assertEquals("下午三点开会[e1]", input.getText().toString());
			chat.findViewById(R.id.send).performClick();

			Message m = li.next("3@exampleco");
			// The code travels inside the text; only the bubble renders it as a picture.
			assertEquals("下午三点开会[e1]", JSONObject.parseObject(m.getBody()).getString("content"));
			assertEquals("", input.getText().toString());
			await("bubble", () -> newest(chat) && shows(chat, "下午三点开会"));
			CharSequence bubble = ((TextView) withText(chat, "下午三点开会")).getText();
			// Exactly one ImageSpan means the code became a single picture in the bubble.
			assertEquals(1, ((Spanned) bubble).getSpans(0, bubble.length(), ImageSpan.class).length);
		}
	}

	// J49
	@Test
	public void conversationListShowsTheSenderTheLastTextAndTheUnreadCount() throws Exception {
		login(4);
		MainActivity main = main(R.id.item_echat);
		// The list comes from the fragment stored under the chat tab's id.
		ListView lv = (ListView) main.getFragnents().get(R.id.item_echat).getView().findViewById(R.id.lv);
		TextView badge = (TextView) main.findViewById(R.id.echat_badge);
		try (Peer li = new Peer(2, "im-li-02")) {
			li.send("4@exampleco", 0, "周报记得交");
			// Waiting after each send checks that every message raises the badge by one, from 1 to
			// 2.
			await("first", () -> badge.getText().toString().equals("1"));
			li.send("4@exampleco", 0, "明天之前");
			await("second", () -> badge.getText().toString().equals("2"));
		}
		// The newest conversation is row 0 and shows the sender, the last text and the unread
		// count 2.
		android.view.View row = lv.getAdapter().getView(0, null, lv);
		assertEquals("李经理", ((TextView) row.findViewById(R.id.name)).getText().toString());
		assertEquals("明天之前", ((TextView) row.findViewById(R.id.recently_msg)).getText().toString().trim());
		assertEquals("2", ((TextView) row.findViewById(R.id.unread_msg)).getText().toString());
	}

	// J50
	@Test
	public void deletedConversationLeavesTheListForGood() throws Exception {
		login(5);
		MainActivity main = main(R.id.item_echat);
		ListView lv = (ListView) main.getFragnents().get(R.id.item_echat).getView().findViewById(R.id.lv);
		try (Peer chen = new Peer(6, "im-chen-06")) {
			chen.send("5@exampleco", 0, "测试环境好了");
		}
		// The peer was already closed; the row comes from the app's own connection receiving the
		// message.
		await("row", () -> lv.getChildCount() == 1);
		lv.getChildAt(0).findViewById(R.id.del).performClick();
		// the display draws frames while the row slides away
		Canvas screen = new Canvas(Bitmap.createBitmap(lv.getWidth(), lv.getHeight(), Bitmap.Config.ARGB_8888));
		await("gone", () -> {
			lv.draw(screen);
			return lv.getAdapter().getCount() == 0;
		});
		assertTrue(main.findViewById(R.id.empty).isShown());
		// Closing the session and opening main again proves the deletion was stored, not just
		// removed from the view.
		Session.close();

		MainActivity again = main(R.id.item_echat);
		assertEquals(0, ((ListView) again.getFragnents().get(R.id.item_echat).getView().findViewById(R.id.lv)).getAdapter().getCount());
	}
}
