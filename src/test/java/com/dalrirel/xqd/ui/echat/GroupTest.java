/*
 * Covers group chats: creating one from picked colleagues, the owner's and a member's detail
 * screen, adding a member, leaving, and being removed by the owner. room creates a group through
 * the server API with the current login's cookie, reloads the app's group list and waits until
 * GroupManager knows the new id; groupChat opens that group's chat from the main activity. Tests
 * switch logins between users, so a group made as one user is reloaded from the net as another
 * before use. roomMembers gives the server's member list as a JSON array of id strings.
 */
package com.dalrirel.xqd.ui.echat;

import static com.dalrirel.xqd.Session.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dalrirel.base.bean.ChatGroup;
import com.dalrirel.base.config.URL;
import com.dalrirel.base.core.CookiesManager;
import com.dalrirel.base.core.GroupManager;
import com.dalrirel.xqd.MainActivity;
import com.dalrirel.xqd.R;
import com.dalrirel.xqd.Session;
import com.dalrirel.xqd.ui.echat.activity.ChatActivity;
import com.dalrirel.xqd.ui.echat.activity.GroupChatDetailActivity;
import com.dalrirel.xqd.ui.echat.activity.addressbook.AddressBookActivity;
import com.dalrirel.xqd.ui.echat.bean.AddMember;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GroupTest {

	@After
	public void close() {
		Session.close();
	}

	/** A room the logged-in user creates on the stand-in with the given members; the app then knows it. */
	private static ChatGroup room(String name, String members) throws Exception {
		// members is a comma-separated id list such as "3,4"; the create call answers with the new
		// group id in obj, and the creator is counted too, as the three-member totals below show.
		int id = JSON.parseObject(call(CookiesManager.getInstance().get(), URL.getCreateGroupChatUrl(name, members))).getIntValue("obj");
		// The reload can finish later, so the lookup waits for the id instead of reading once.
		GroupManager.getInstance().loadAllGroupFromNet();
		await("group " + name, () -> GroupManager.getInstance().getTargetIdGroup(id) != null);
		return GroupManager.getInstance().getTargetIdGroup(id);
	}

	private static ChatActivity groupChat(ChatGroup group) throws Exception {
		MainActivity main = main(R.id.item_echat);
		// Opens the group through the address book's static entry, which starts the chat from
		// main.
		AddressBookActivity.chatWithGroup(main, group);
		return follow(main);
	}

	/**
	 * Clicks the first tile whose item has the given class, passing its index as both position and
	 * id; fails with the class name when no such tile is offered.
	 */
	private static void tapTile(GridView gv, Class<?> tile) {
		for (int i = 0; i < gv.getAdapter().getCount(); i++) {
			if (tile.isInstance(gv.getAdapter().getItem(i))) {
				gv.performItemClick(gv.getAdapter().getView(i, null, gv), i, i);
				return;
			}
		}
		throw new AssertionError("no " + tile.getSimpleName());
	}

	// J61
	@Test
	public void pickedColleaguesBecomeANamedGroupAndItsChatOpens() throws Exception {
		login(3);
		try (Peer zhao = new Peer(4, "im-zhao-04")) {
			MainActivity main = main(R.id.item_echat);
			main.findViewById(R.id.create_muc).performClick();
			AddressBookActivity pick = follow(main);
			ListView lv = (ListView) pick.findViewById(R.id.lv);
			tapRow(lv, person("李经理"));
			tapRow(lv, person("赵小红"));
			// Two picked colleagues show as the count on the confirm button.
			assertEquals("确定(2)", text(pick, R.id.right_txt));
			pick.findViewById(R.id.right_txt).performClick();
			Dialog name = ShadowDialog.getLatestDialog();
			((EditText) name.findViewById(R.id.input)).setText("周会群");
			name.findViewById(R.id.ok).performClick();

			// An invited member gets a notice whose JSON carries action 1, the group name and its
			// id.
			JSONObject joined = JSON.parseObject(zhao.next("dalrirel").getBody());
			assertEquals(1, joined.getIntValue("groupChatAction"));
			assertEquals("周会群", joined.getString("groupName"));
			// The creator comes first, then the picked members in the order they were tapped.
			assertEquals("[\"3\",\"2\",\"4\"]", roomMembers(joined.getIntValue("groupId")));
			// The group chat starts only after the server answers, so follow must wait for it.
			await("group chat", () -> shadowOf(pick).peekNextStartedActivity() != null);
			ChatActivity chat = follow(pick);
			assertEquals("周会群", text(chat, R.id.title));
		}
	}

	// J62
	@Test
	public void ownerSeesTheMembersAndAddsOne() throws Exception {
		login(2);
		ChatGroup group = room("预算群", "3,4");
		ChatActivity chat = groupChat(group);
		chat.findViewById(R.id.right_img).performClick();
		GroupChatDetailActivity detail = follow(chat);
		// The owner plus two members make 3, and the owner's exit button dissolves the group as
		// well.
		await("members", () -> text(detail, R.id.all_member).equals("全部群成员 (3)"));
		assertEquals("解散并退出群", text(detail, R.id.exit));

		tapTile((GridView) detail.findViewById(R.id.gv), AddMember.class);
		AddressBookActivity add = follow(detail);
		tapRow((ListView) add.findViewById(R.id.lv), person("张总"));
		add.findViewById(R.id.right_txt).performClick();
		await("added", () -> add.isFinishing());
		// The result is delivered with the add screen's own intent so the detail screen matches it
		// to its request; the count then rises to 4.
		shadowOf(detail).receiveResult(add.getIntent(), shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
		assertEquals("全部群成员 (4)", text(detail, R.id.all_member));
		assertTrue(roomMembers(group.id).contains("\"1\""));
	}

	// J62: a member (not the owner) leaves; the chat closes and the group is gone locally and on the server
	@Test
	public void memberLeavesTheGroupAndItsChatCloses() throws Exception {
		login(2);
		ChatGroup group = room("临时群", "3,4");
		// Switching to user 4 leaves the group unknown until the list is reloaded from the net.
		login(4);
		GroupManager.getInstance().loadAllGroupFromNet();
		await("group", () -> GroupManager.getInstance().getTargetIdGroup(group.id) != null);
		ChatActivity chat = groupChat(group);
		chat.findViewById(R.id.right_img).performClick();
		GroupChatDetailActivity detail = follow(chat);
		await("members", () -> text(detail, R.id.all_member).equals("全部群成员 (3)"));
		// A plain member only gets the leave label, not the dissolve one.
		assertEquals("退出群聊", text(detail, R.id.exit));
		detail.findViewById(R.id.exit).performClick();
		await("left", () -> detail.isFinishing());
		// The detail screen's result is what closes the chat.
		shadowOf(chat).receiveResult(detail.getIntent(), shadowOf(detail).getResultCode(), null);
		assertTrue(chat.isFinishing());
		assertFalse(roomMembers(group.id).contains("\"4\""));
		assertNull(GroupManager.getInstance().getTargetIdGroup(group.id));
	}

	// J71
	@Test
	public void removedMemberIsToldAndTheOpenGroupChatCloses() throws Exception {
		login(2);
		ChatGroup group = room("项目群", "3,4");
		login(3);
		GroupManager.getInstance().loadAllGroupFromNet();
		await("group", () -> GroupManager.getInstance().getTargetIdGroup(group.id) != null);
		ChatActivity chat = groupChat(group);

		// The owner's session removes user 3 on the server; user 3's app learns of it only through
		// its connection, then closes the chat, shows the toast and drops the group.
		call(sessionOf(2), URL.getDeleteChatGroupMemberUrl(group.id, "3"));
		await("closed", chat::isFinishing);
		assertEquals("你已被管理员移出项目群", ShadowToast.getTextOfLatestToast());
		assertNull(GroupManager.getInstance().getTargetIdGroup(group.id));
	}
}
