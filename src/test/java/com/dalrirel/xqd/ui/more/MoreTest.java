/*
 * Robolectric tests for the More tab and the screens it leads to: message centre, avatar change on
 * the user's own profile, password change, notification sound switch, update check and cache
 * clearing. Each test logs in as a numbered user through the Session helpers, drives views with
 * clicks, and checks toasts, view state and, where data is stored, the server's own answer through
 * onServer or call. Session.close runs after each test; the sound test also calls it partway
 * through to show the setting survives a new session.
 */
package com.dalrirel.xqd.ui.more;

import static com.dalrirel.xqd.Session.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.dalrirel.base.config.Config;
import com.dalrirel.base.core.CookiesManager;
import com.dalrirel.base.core.User;
import com.dalrirel.xqd.MainActivity;
import com.dalrirel.xqd.R;
import com.dalrirel.xqd.Session;
import com.dalrirel.xqd.bean.NotificationMsgList;
import com.dalrirel.xqd.ui.echat.activity.UserDetailActivity;
import com.zcw.togglebutton.ToggleButton;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class MoreTest {

	@After
	public void close() {
		Session.close();
	}

	/**
	 * Scans every adapter row, skips rows that are not NotificationMsgList, and reports whether
	 * any has exactly this description; an empty adapter gives false.
	 */
	private static boolean lists(ListView lv, String description) {
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			Object row = lv.getAdapter().getItem(i);
			if (row instanceof NotificationMsgList && description.equals(((NotificationMsgList) row).getDescription())) {
				return true;
			}
		}
		return false;
	}

	// J63
	@Test
	public void messageCentreListsTheLatestAndOpensACategory() throws Exception {
		login(3);
		MainActivity main = main(R.id.ll_msg);
		ListView latest = (ListView) main.getFragnents().get(R.id.ll_msg).getView().findViewById(R.id.lv);
		// Only the first entry is awaited; the second is then checked without waiting, so both
		// must arrive in the same load.
		await("latest", () -> lists(latest, "请参加月度经营分析会"));
		assertTrue(lists(latest, "系统将于本周六凌晨进行维护"));

		main.findViewById(R.id.tv_meeting).performClick();
		MsgDetailActivvity meetings = follow(main);
		assertEquals("会议消息", text(meetings, R.id.title));
		ListView lv = (ListView) meetings.findViewById(R.id.lv);
		await("meetings", () -> lists(lv, "请参加月度经营分析会"));
		// The meeting category lists the meeting notice but not the maintenance notice that the
		// combined latest list shows.
		assertFalse(lists(lv, "系统将于本周六凌晨进行维护"));
	}

	// J64
	@Test
	public void newAvatarFromTheGalleryIsCroppedUploadedAndKept() throws Exception {
		login(4);
		MainActivity main = main(R.id.item_more);
		assertEquals("赵小红", text(main, R.id.user_name));
		assertEquals("账号：13800000004", text(main, R.id.accout));
		UserDetailActivity me = follow(main, R.id.user);
		assertTrue(me.findViewById(R.id.self_action).isShown());
		me.findViewById(R.id.edit_ico).performClick();
		// The avatar menu is a popup window, and its gallery entry is found by its text.
		withText(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "从相册选择").performClick();
		// The returned request holds the gallery pick's intent, which is later answered through
		// receiveResult.
		ShadowActivity.IntentForResult gallery = asked(me, Intent.ACTION_PICK);

		File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "me.jpg");
		Files.write(picked.toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8, 7, 7});
		// Answering the pick with the file's Uri makes the profile screen ask for a crop next.
		shadowOf(me).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		// the crop app writes its square into the file it was given
		ShadowActivity.IntentForResult crop = asked(me, "com.android.camera.action.CROP");
		// The crop output path comes from the request's EXTRA_OUTPUT, so the test writes exactly
		// where the screen will read.
		Uri out = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		Files.write(new File(out.getPath()).toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8, 8, 8});
		// The old URL is captured before the crop result, so the later comparison shows that the
		// upload changed it.
		String before = User.getInstance().pictureUrl;
		// A null result intent is enough, because the cropped image is passed through the output
		// file.
		shadowOf(me).receiveResult(crop.intent, Activity.RESULT_OK, null);

		await("uploaded", () -> "修改头像成功".equals(ShadowToast.getTextOfLatestToast()));
		String stored = JSON.parseObject(onServer("/dalrirel/ws/user/getUserDetailInfo?userId=4"))
				.getJSONObject("user").getString("pictureUrl");
		// The server's stored URL must differ from the old one and match the in-memory User, and
		// the profile must return RESULT_OK to its caller.
		assertNotEquals(before, stored);
		assertEquals(stored, User.getInstance().pictureUrl);
		assertEquals(Activity.RESULT_OK, shadowOf(me).getResultCode());
	}

	private static EditPasswordActivity editPassword(MainActivity main) throws Exception {
		// Goes from the More tab to the profile, then to the password screen.
		return follow(follow(main, R.id.user), R.id.edit_pwd);
	}

	/**
	 * Each call overwrites all three fields before saving, so no attempt depends on what an
	 * earlier attempt typed.
	 */
	private static void type(EditPasswordActivity act, String origin, String p1, String p2) {
		((EditText) act.findViewById(R.id.origin_pwd)).setText(origin);
		((EditText) act.findViewById(R.id.new_password)).setText(p1);
		((EditText) act.findViewById(R.id.password_again)).setText(p2);
		withText(act, "保存").performClick();
	}

	// J65: a new password with an "&" is stored whole
	@Test
	public void passwordChangeIsStoredOnTheServer() throws Exception {
		login(5);
		EditPasswordActivity act = editPassword(main(R.id.item_more));
		type(act, PASSWORD, "abc&789", "abc&789");
		await("saved", act::isFinishing);
		assertEquals("修改密码成功", ShadowToast.getTextOfLatestToast());
		try {
			// The login query sends the ampersand as %26; logging in with it only succeeds if the
			// server stored the full seven-character password.
			assertTrue(call("", Config.HOST + "/dalrirel/ws/user/login?phone=13800000005&password=abc%26789").contains("\"success\":true"));
		} finally {
			// The finally block sets the password back to PASSWORD with the current cookie, so
			// later logins as user 5 still work even when the assertion fails.
			call(CookiesManager.getInstance().get(), Config.HOST + "/dalrirel/ws/user/updateUserPwd?oldPwd=abc%26789&newPwd=" + PASSWORD);
		}
	}

	// J65, J06: a change sent on an expired session is replayed after logging in again, and its waiting dialog closes
	@Test
	public void waitingDialogClosesAfterAReplayedChange() throws Exception {
		login(5);
		EditPasswordActivity act = editPassword(main(R.id.item_more));
		// Replacing the cookie with an expired session id makes the save meet an expired session;
		// the screen finishes only if the request is sent again after a new login.
		CookiesManager.getInstance().save("JSESSIONID=expired; Path=/");
		type(act, PASSWORD, PASSWORD, PASSWORD);
		await("saved", act::isFinishing);
		// Every dialog shown during the test, including the waiting dialog, must be closed once
		// the screen has finished.
		for (Dialog shown : ShadowDialog.getShownDialogs()) {
			assertFalse(shown.isShowing());
		}
	}

	// J65: the screen checks its fields before asking the server, and reports a wrong old password
	@Test
	public void passwordScreenRejectsMismatchAndWrongOldPassword() throws Exception {
		login(5);
		EditPasswordActivity act = editPassword(main(R.id.item_more));
		type(act, PASSWORD, "abc789", "abc788");
		// A mismatch and an empty old password are refused before any request, so their toasts are
		// checked without waiting.
		assertEquals("两次输入的密码不相同", ShadowToast.getTextOfLatestToast());
		type(act, "", "abc789", "abc789");
		assertEquals("请输入原密码", ShadowToast.getTextOfLatestToast());
		type(act, "wrong", "abc789", "abc789");
		// A wrong old password reaches the server, so its refusal toast has to be awaited.
		await("refused", () -> "修改密码失败，请重新尝试".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(act.isFinishing());
		// Logging in with PASSWORD still works, which shows that none of the three attempts
		// changed the stored password.
		assertTrue(call("", Config.HOST + "/dalrirel/ws/user/login?phone=13800000005&password=" + PASSWORD).contains("\"success\":true"));
	}

	// J66
	@Test
	public void notificationSoundSwitchIsKept() throws Exception {
		login(3);
		MainActivity main = main(R.id.item_more);
		SettingActivity setting = follow(main, R.id.setting);
		assertTrue(((ToggleButton) setting.findViewById(R.id.voice_toggle)).isToggleOn());
		setting.findViewById(R.id.voice).performClick();
		// Pressing the row flips Config.PLAY_NOTIFY_SOUND at once, from the default on to off.
		assertFalse(Config.PLAY_NOTIFY_SOUND);
		Session.close();

		MainActivity again = main(R.id.item_more);
		SettingActivity reopened = follow(again, R.id.setting);
		// After Session.close the reopened screen reads the kept value; the second press puts it
		// back on, leaving the setting as it started.
		assertFalse(((ToggleButton) reopened.findViewById(R.id.voice_toggle)).isToggleOn());
		reopened.findViewById(R.id.voice).performClick();
		assertTrue(Config.PLAY_NOTIFY_SOUND);
	}

	// J67, J12: the stand-in's release is this version
	@Test
	public void aboutUsChecksForAnUpdateOnRequest() throws Exception {
		login(3);
		MainActivity main = main(R.id.item_more);
		AboutMeActivity about = follow(main, R.id.about_me);
		assertEquals("关于我们", text(about, R.id.title));
		// Resetting the toast record stops an earlier toast from satisfying the wait, so only the
		// answer to this check counts.
		ShadowToast.reset();
		about.findViewById(R.id.update).performClick();
		await("answer", () -> "暂无更新".equals(ShadowToast.getTextOfLatestToast()));
	}

	// J68
	@Test
	public void clearCacheEmptiesTheRequestCache() throws Exception {
		login(3);
		MainActivity main = main(R.id.item_more);
		// A one-byte file is planted in the httpCache folder under Config.APP_FILE_DIR.
		File cached = new File(new File(Config.APP_FILE_DIR, "httpCache"), "entry");
		cached.getParentFile().mkdirs();
		Files.write(cached.toPath(), new byte[]{1});
		main.findViewById(R.id.clear_cache).performClick();
		// The file is checked right after the click without waiting, so clearing must finish
		// before the click returns.
		assertFalse(cached.exists());
		assertEquals("缓存已清除", ShadowToast.getTextOfLatestToast());
	}
}
