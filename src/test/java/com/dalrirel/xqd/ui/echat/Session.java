package com.dalrirel.xqd.ui.echat;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.dalrirel.base.bean.ChatGroup;
import com.dalrirel.base.bean.Person;
import com.dalrirel.base.config.Config;
import com.dalrirel.base.core.PersonManager;
import com.dalrirel.im.manager.XmppConnectManager;
import com.dalrirel.xqd.MainActivity;
import com.dalrirel.xqd.R;
import com.dalrirel.xqd.Servers;
import com.dalrirel.xqd.base.LoginManager;
import com.dalrirel.xqd.ui.echat.activity.ChatActivity;
import com.dalrirel.xqd.ui.echat.activity.UserDetailActivity;
import com.dalrirel.xqd.utils.Utils;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

/** Logs a seed user into the app the way LoginActivity does, and gives tests the other side of a chat. */
public final class Session {
	public static final String PASSWORD = "123456";

	private Session() {
	}

	/** Seed user n (1..6) logs in through LoginManager; waits until the app's XMPP session is up. */
	public static void login(int n) throws Exception {
		Servers.start();
		Config.loadDefaultConfig(RuntimeEnvironment.getApplication());
		AtomicBoolean ok = new AtomicBoolean();
		new LoginManager(new LoginManager.LoginListener() {
			@Override
			public void onLoginSuccess() {
				Utils.onLogin();
				ok.set(true);
			}

			@Override
			public void onLoginFailure(LoginManager manager, String error, int code) {
				throw new AssertionError("login failed: " + error);
			}

			@Override
			public void beforeChangeAccout() {
			}
		}).login("1380000000" + n, PASSWORD);
		await("login", ok::get);
		String jid = n + "@" + Config.IM_SERVER_NAME + "/";
		await("xmpp login", () -> {
			XMPPTCPConnection c = XmppConnectManager.getInstance().getConnection();
			return c.isAuthenticated() && c.getUser() != null && c.getUser().startsWith(jid);
		});
	}

	/** Runs the main looper, with the clock keeping pace, until the condition holds (at most 10 s). */
	public static void await(String what, BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
		}
		assertTrue(what + " did not happen", done.getAsBoolean());
	}

	private static final List<ActivityController<?>> SCREENS = new ArrayList<>();

	/** Builds and shows a screen; close() destroys it again, since the app's static state outlives a test. */
	public static <T extends Activity> T open(Class<T> cls, Intent intent) {
		ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
		SCREENS.add(c);
		return c.get();
	}

	/** Destroys the screens the test opened, newest first. */
	public static void close() {
		for (int i = SCREENS.size() - 1; i >= 0; i--) {
			try {
				SCREENS.get(i).pause().stop().destroy();
			} catch (RuntimeException ignored) {
			}
		}
		SCREENS.clear();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The main screen with one footer tab tapped, as a finger would. */
	public static MainActivity main(int tabId) {
		MainActivity main = open(MainActivity.class, null);
		View tab = main.findViewById(tabId);
		View footer = main.findViewById(R.id.footer_tab);
		float x = tab.getLeft() + tab.getWidth() / 2f, y = footer.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		footer.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		footer.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	/** The chat with seed user id, opened the way a profile's 发消息 opens it (the main screen comes first, as in the app). */
	public static ChatActivity chatWith(int id) throws Exception {
		MainActivity main = main(R.id.item_echat);
		UserDetailActivity.chatWithPerson(PersonManager.getInstance().getTargetIdPerson(id), main);
		return follow(main);
	}

	/** Scrolls a chat to its newest message, as the user would; the next layout shows it. */
	public static boolean newest(ChatActivity chat) {
		RecyclerView lv = (RecyclerView) chat.findViewById(R.id.lv);
		lv.scrollToPosition(lv.getAdapter().getItemCount() - 1);
		return true;
	}

	/** The latest screen started for a result with the given action (earlier ones are passed over). */
	public static IntentForResult asked(Activity act, String action) throws InterruptedException {
		IntentForResult[] found = new IntentForResult[1];
		await(action, () -> {
			for (IntentForResult r; (r = shadowOf(act).getNextStartedActivityForResult()) != null; ) {
				if (action.equals(r.intent.getAction())) {
					found[0] = r;
				}
			}
			return found[0] != null;
		});
		return found[0];
	}

	/** Starts the screen that the given one started last. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T follow(Activity from) throws Exception {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertTrue("nothing was started", intent != null);
		return open((Class<T>) Class.forName(intent.getComponent().getClassName()), intent);
	}

	/** Taps the first list row whose item passes the test. */
	public static void tapRow(ListView lv, Predicate<Object> which) {
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			if (which.test(lv.getAdapter().getItem(i))) {
				lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, i);
				return;
			}
		}
		throw new AssertionError("no such row");
	}

	/** The first view on the screen that shows the text. */
	public static View withText(Activity act, String text) {
		return withText(act.getWindow().getDecorView(), text);
	}

	public static View withText(View root, String text) {
		ArrayList<View> found = new ArrayList<>();
		root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		assertTrue("no view shows " + text, !found.isEmpty());
		return found.get(0);
	}

	public static boolean shows(Activity act, String text) {
		return shows(act.getWindow().getDecorView(), text);
	}

	public static boolean shows(View root, String text) {
		ArrayList<View> found = new ArrayList<>();
		root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		return !found.isEmpty();
	}

	/** Seed user n's session cookie on the business stand-in, as another device of that user would hold it. */
	public static String sessionOf(int n) throws Exception {
		okhttp3.Response r = HTTP.newCall(new okhttp3.Request.Builder()
				.url(Config.HOST + "/dalrirel/ws/user/login?phone=1380000000" + n + "&password=" + PASSWORD).build()).execute();
		r.close();
		return r.header("Set-Cookie");
	}

	/** Calls the business stand-in with a session cookie and returns the reply's body. */
	public static String call(String cookie, String url) throws Exception {
		try (okhttp3.Response r = HTTP.newCall(new okhttp3.Request.Builder().url(url).header("Cookie", cookie).build()).execute()) {
			return r.body().string();
		}
	}

	/** The member ids the stand-in keeps for a chat room. */
	public static String roomMembers(int roomId) throws Exception {
		return call("", "http://127.0.0.1:" + Servers.HTTP_PORT + "/stub/roomMembers?roomId=" + roomId);
	}

	private static final okhttp3.OkHttpClient HTTP = new okhttp3.OkHttpClient();

	/** A row of the address book that shows the named person. */
	public static Predicate<Object> person(String name) {
		return row -> row instanceof Person && !(row instanceof ChatGroup) && name.equals(((Person) row).name);
	}

	/** Seed user n on a connection of its own, collecting the messages it receives. */
	public static final class Peer implements AutoCloseable {
		public final XMPPTCPConnection conn;
		public final BlockingQueue<Message> inbox = new LinkedBlockingQueue<>();

		public Peer(int n, String imTic) throws Exception {
			conn = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
					.setHost(Config.IM_SERVER_HOST).setPort(Config.IM_PORT).setServiceName(Config.IM_SERVER_NAME)
					.setSecurityMode(ConnectionConfiguration.SecurityMode.required).setResource("peer")
					.setUsernameAndPassword(String.valueOf(n), imTic).build());
			conn.addAsyncStanzaListener(s -> inbox.add((Message) s), s -> s instanceof Message && ((Message) s).getBody() != null);
			conn.connect().login();
		}

		/** Sends a chat message the way the app writes one: a JSON body of type and content. */
		public void send(String to, int type, String content) throws Exception {
			Message m = new Message(to, Message.Type.chat);
			m.setBody("{\"type\":" + type + ",\"content\":\"" + content + "\",\"time\":" + System.currentTimeMillis() + "}");
			conn.sendStanza(m);
		}

		/** The next message this user receives from a JID that starts with from; the app's main looper runs meanwhile. */
		public Message next(String from) throws InterruptedException {
			Message[] m = new Message[1];
			await("a message from " + from, () -> {
				for (Message x; m[0] == null && (x = inbox.poll()) != null; ) {
					m[0] = x.getFrom().startsWith(from) ? x : null;
				}
				return m[0] != null;
			});
			return m[0];
		}

		@Override
		public void close() {
			conn.disconnect();
		}
	}
}
