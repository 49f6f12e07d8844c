/*
 * Runs the app's start, login and account flows under Robolectric against the local business and
 * chat servers, which are started before the class. Static state outlives each test's application,
 * so freshInstall logs out and clears the config flag before every test. Tests move between
 * screens by taking the intent a screen started and building that activity. They wait with
 * Session.await while the main looper runs, and they read outcomes from toasts, dialogs, the User
 * singleton and the screens' views.
 */
package com.dalrirel.xqd;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrirel.base.config.Config;
import com.dalrirel.base.core.AccoutManager;
import com.dalrirel.base.core.User;
import com.dalrirel.im.client.XmppHelper;
import com.dalrirel.im.listeners.SimpleXmppConnectionStatusListener;
import com.dalrirel.xqd.ui.BindServerActivity;
import com.dalrirel.xqd.ui.more.AccoutManagerActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import static com.dalrirel.xqd.Session.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@BeforeClass
	public static void servers() throws Exception {
		// Servers.start returns at once when an earlier class in the same JVM already started the
		// servers.
		Servers.start();
	}

	@Before
	public void freshInstall() {
		// static state outlives the test's application: start as a fresh install would
		User.getInstance().logout();
		// With the flag cleared, the app behaves as if no server config had loaded yet.
		Config.CONFIG_LOAD_SUCCESS = false;
	}

	/**
	 * WelcomeActivity starts nothing at first. After 2400 ms of main-looper time it starts
	 * MainActivity, which finishes itself because nobody is logged in and then starts the login
	 * screen.
	 */
	private static LoginActivity launchToLogin() throws Exception {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, launch).setup().get();
		assertNull(shadowOf(welcome).getNextStartedActivity());
		ShadowLooper.idleMainLooper(2400, TimeUnit.MILLISECONDS);
		MainActivity main = follow(welcome);
		assertTrue(main.isFinishing());
		return follow(main);
	}

	private static void logIn(LoginActivity login, String phone, String password) {
		((EditText) login.findViewById(R.id.username)).setText(phone);
		((EditText) login.findViewById(R.id.passwword)).setText(password);
		withText(login, "登录").performClick();
	}

	// J01, J05, J13: the start also fetches the patch that seed.json declares for this version
	@Test
	public void launcherLeadsToLoginWhenNoOneIsLoggedIn() throws Exception {
		LoginActivity login = launchToLogin();
		assertTrue(login.findViewById(R.id.username).isShown());
		File patch = new File(login.getFilesDir(), Config.HACK_PATCH);
		// The patch is fetched in the background, so the test polls for up to about 10 s until the
		// file exists with the expected text.
		await("patch", () -> patch.exists() && "patch 1 for version 1.0".equals(read(patch)));
	}

	/**
	 * Returns null on any read error, so the await condition stays false until the file can be
	 * read.
	 */
	private static String read(File f) {
		try {
			return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
		} catch (IOException e) {
			return null;
		}
	}

	// J05: a user whose server config did not load is logged out and sent to login
	@Test
	public void unloadedServerConfigSendsBackToLogin() throws Exception {
		login(3);
		// Clearing the flag after login models a logged-in user whose config failed to load, which
		// MainActivity must handle while it is being created.
		Config.CONFIG_LOAD_SUCCESS = false;
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals("服务器配置加载失败，请重新绑定服务器，或使用默认服务器重新登陆", ShadowToast.getTextOfLatestToast());
		assertFalse(User.getInstance().isLogin());
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	// J03, J04, J11
	@Test
	public void bindDefaultServerThenLogInOpensTheTabs() throws Exception {
		LoginActivity login = launchToLogin();
		logIn(login, "13800000003", "123456");
		// no server bound yet: the prompt leads to the bind screen
		ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
		BindServerActivity bind = follow(login);
		bind.findViewById(R.id.use_default).performClick();
		// The default server is the local business server on Servers.HTTP_PORT.
		assertEquals("http://127.0.0.1:18080", Config.HOST);
		bind.finish();

		withText(login, "登录").performClick();
		// Waits until the login answer arrives and a screen is started, then opens that screen.
		MainActivity main = followAfterHttp(login);
		assertTrue(login.isFinishing());
		assertEquals("王小明", User.getInstance().name);
		// Five footer tabs are expected, with My Zone selected first.
		assertEquals(5, ((android.view.ViewGroup) main.findViewById(R.id.footer_tab)).getChildCount());
		assertTrue(main.findViewById(R.id.item_my_zone).isSelected());
	}

	// J04: a wrong password keeps the login screen and says why; one that only begins with the right one is sent whole
	@Test
	public void wrongPasswordStaysOnLogin() throws Exception {
		Config.loadDefaultConfig(RuntimeEnvironment.getApplication());
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// The ampersand checks that the password is sent as one value. If it were cut at "&", the
		// server would see the right password and the login would wrongly succeed.
		logIn(login, "13800000003", "123456&wrong");
		await(() -> ShadowToast.getLatestToast() != null);
		// Only a toast may appear: no screen is started and nobody is logged in.
		assertNull(shadowOf(login).getNextStartedActivity());
		assertFalse(User.getInstance().isLogin());
	}

	// J07, J08: the chat connection logs in; the same account logging in elsewhere takes this one off
	@Test
	public void loginElsewhereSignsThisDeviceOut() throws Exception {
		// A one-element array lets the anonymous listener record the callback.
		final boolean[] authenticated = new boolean[1];
		XmppHelper.getInstance().bindObject(this).regiestConnectionStatusListener(new SimpleXmppConnectionStatusListener() {
			@Override
			public void onAuthenticated() {
				authenticated[0] = true;
			}
		});
		login(4);
		// Building MainActivity is followed by waiting for the app's chat connection to report
		// authentication.
		Robolectric.buildActivity(MainActivity.class).setup();
		await(() -> authenticated[0]);

		// A second connection logs in with the same user id and IMTic under the resource "Mobile",
		// so the server must take the app's session off.
		XMPPTCPConnection elsewhere = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
				.setHost(Config.IM_SERVER_HOST).setPort(Config.IM_PORT).setServiceName(Config.IM_SERVER_NAME)
				.setResource("Mobile").setUsernameAndPassword(String.valueOf(User.getInstance().id), User.getInstance().IMTic)
				.build());
		elsewhere.connect().login();
		try {
			await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
			assertEquals("下线通知", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.title)).getText().toString());
			assertFalse(User.getInstance().isLogin());
		} finally {
			// The second connection is closed even if an assertion fails.
			elsewhere.disconnect();
		}
	}

	// J09, J02: logging out closes every open screen and returns to login
	@Test
	public void logoutFromAccountManager() throws Exception {
		login(4);
		MainActivity main = main(R.id.item_more);
		main.findViewById(R.id.accout_manager).performClick();
		AccoutManagerActivity accounts = follow(main);
		accounts.findViewById(R.id.logout).performClick();
		assertFalse(User.getInstance().isLogin());
		// Logging out must finish both the main screen and the account manager, not only the one
		// in front.
		assertTrue(main.isFinishing() && accounts.isFinishing());
		assertEquals(LoginActivity.class.getName(), shadowOf(accounts).getNextStartedActivity().getComponent().getClassName());
	}

	// J11: the my-zone tab counts the manager's waiting items
	@Test
	public void myZoneBadgeCountsWaitingItems() throws Exception {
		login(2);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		TextView badge = (TextView) main.findViewById(R.id.myzone_badge);
		// The badge becomes visible only after the waiting items load, so the test waits for it
		// before reading the number.
		await(badge::isShown);
		assertTrue(Integer.parseInt(badge.getText().toString()) > 0);
	}

	// J10: an account saved at its login is switched back to from the account manager
	@Test
	public void switchToASavedAccount() throws Exception {
		Config.loadDefaultConfig(RuntimeEnvironment.getApplication());
		LoginActivity first = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// User 3 logs in through the login screen first, so the account manager has an entry with
		// id 3 to find after user 4 logs in.
		logIn(first, "13800000003", "123456");
		followAfterHttp(first);
		login(4);

		MainActivity main = main(R.id.item_more);
		main.findViewById(R.id.accout_manager).performClick();
		AccoutManagerActivity accounts = follow(main);
		ListView lv = (ListView) accounts.findViewById(R.id.lv);
		int row = -1;
		// Scans every row and keeps the last one whose saved user has id 3. Items of any other
		// type are passed over.
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			Object ab = lv.getAdapter().getItem(i);
			if (ab instanceof AccoutManager.AccoutBunle && ((AccoutManager.AccoutBunle) ab).user.id == 3) {
				row = i;
			}
		}
		assertTrue("王小明 was not saved", row >= 0);
		// The row position alone picks the account, so no view is passed in.
		lv.performItemClick(null, row, 0);
		followAfterHttp(accounts);
		assertEquals("王小明", User.getInstance().name);
		assertTrue(User.getInstance().isLogin());
		assertTrue(main.isFinishing());
	}
}
