package com.dalrirel.xqd;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrirel.base.bean.ChatGroup;
import com.dalrirel.base.bean.Person;
import com.dalrirel.base.config.Config;
import com.dalrirel.base.core.CookiesManager;
import com.dalrirel.base.core.PersonManager;
import com.dalrirel.im.manager.XmppConnectManager;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

/**
 * Drives the app's own screens under Robolectric against the stand-ins: logs a seed user in the way
 * LoginActivity does, follows the intents the screens start, waits for their answers, and gives tests
 * the other side of a chat.
 */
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

	public static void await(BooleanSupplier done) throws InterruptedException {
		await("the awaited state", done);
	}

	private static final List<ActivityController<?>> SCREENS = new ArrayList<>();

	/** Builds and shows a screen; close() destroys it again, since the app's static state outlives a test. */
	public static <T extends Activity> T open(Class<T> cls, Intent intent) {
		ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
		SCREENS.add(c);
		return c.get();
	}

	/** Destroys the screens the test opened, newest first; those of earlier tests' applications are only dropped. */
	public static void close() {
		for (int i = SCREENS.size() - 1; i >= 0; i--) {
			try {
				if (SCREENS.get(i).get().getApplication() == RuntimeEnvironment.getApplication()) {
					SCREENS.get(i).pause().stop().destroy();
				}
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
		tap((ViewGroup) main.findViewById(R.id.footer_tab), tab);
		assertTrue(tab.isSelected());
		return main;
	}

	/** Seed user n logs in and the main screen opens on My Zone, its dashboard loaded. */
	public static MainActivity home(int n) throws Exception {
		login(n);
		MainActivity main = open(MainActivity.class, null);
		ExpandableListView lv = (ExpandableListView) main.findViewById(R.id.lv);
		await("dashboard", () -> lv.getExpandableListAdapter().getGroupCount() > 0);
		return main;
	}

	/** Starts the screen that the given one started last. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T follow(Activity from) throws Exception {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertTrue("nothing was started", intent != null);
		return open((Class<T>) Class.forName(intent.getComponent().getClassName()), intent);
	}

	/** Taps the view with the id and starts the screen that this opens. */
	public static <T extends Activity> T follow(Activity from, int id) throws Exception {
		from.findViewById(id).performClick();
		return follow(from);
	}

	/** The screen opened after an answer came back. */
	public static <T extends Activity> T followAfterHttp(Activity from) throws Exception {
		await("a started screen", () -> shadowOf(from).peekNextStartedActivity() != null);
		return follow(from);
	}

	/** The screen the given one started for a result, with that intent. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T forResult(Activity from, Intent[] startedBy) throws Exception {
		Intent intent = shadowOf(from).getNextStartedActivityForResult().intent;
		startedBy[0] = intent;
		return open((Class<T>) Class.forName(intent.getComponent().getClassName()), intent);
	}

	/** Hands the result of a screen that was started for one back to its starter. */
	public static void finishInto(Activity started, Activity starter, Intent startedBy) {
		ShadowActivity s = shadowOf(started);
		assertTrue(started.isFinishing());
		shadowOf(starter).receiveResult(startedBy, s.getResultCode(), s.getResultIntent());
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

	/**
	 * The chat with seed user id, opened the way a profile's 发消息 opens it once the address book has
	 * loaded (the main screen comes first, as in the app).
	 */
	public static ChatActivity chatWith(int id) throws Exception {
		MainActivity main = main(R.id.item_echat);
		await("person " + id, () -> PersonManager.getInstance().getTargetIdPerson(id) != null);
		UserDetailActivity.chatWithPerson(PersonManager.getInstance().getTargetIdPerson(id), main);
		return follow(main);
	}

	/** Scrolls a chat to its newest message, as the user would; the next layout shows it. */
	public static boolean newest(ChatActivity chat) {
		RecyclerView lv = (RecyclerView) chat.findViewById(R.id.lv);
		lv.scrollToPosition(lv.getAdapter().getItemCount() - 1);
		return true;
	}

	/** A finger's tap in the middle of a child, for views that select by touch. */
	public static void tap(ViewGroup group, View child) {
		float x = child.getLeft() + child.getWidth() / 2f, y = child.getTop() + child.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		group.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		group.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The content of the popup shown last. */
	public static View popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	/** Lets popups finish their closing animation, after which they report the choice. */
	public static void settle() {
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
	}

	/** The first list row whose item passes the test, or -1. */
	public static int row(ListView lv, Predicate<Object> match) {
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			if (match.test(lv.getAdapter().getItem(i))) {
				return i;
			}
		}
		return -1;
	}

	/** Taps the first list row whose item passes the test. */
	public static void tapRow(ListView lv, Predicate<Object> which) {
		int i = row(lv, which);
		assertTrue("no such row", i >= 0);
		lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, i);
	}

	/** Brings a row on screen and returns its view. */
	public static View rowView(ListView lv, int position) {
		lv.setSelection(position);
		shadowOf(Looper.getMainLooper()).idle();
		return lv.getChildAt(position - lv.getFirstVisiblePosition());
	}

	/** The list of the screen's page (fragment) of the given class. */
	public static ListView page(Activity act, Class<? extends Fragment> cls) {
		for (Fragment f : act.getFragmentManager().getFragments()) {
			if (cls.isInstance(f)) {
				return (ListView) f.getView().findViewById(R.id.lv);
			}
		}
		throw new AssertionError("no page " + cls.getSimpleName());
	}

	/** A row of the address book that shows the named person. */
	public static Predicate<Object> person(String name) {
		return row -> row instanceof Person && !(row instanceof ChatGroup) && name.equals(((Person) row).name);
	}

	/** Picks a person in the address book that the screen opened, and hands the choice back. */
	public static void pickPerson(Activity from, String name) throws Exception {
		Intent[] intent = new Intent[1];
		Activity book = forResult(from, intent);
		ListView lv = (ListView) book.findViewById(R.id.lv);
		await(name, () -> row(lv, person(name)) >= 0);
		tapRow(lv, person(name));
		finishInto(book, from, intent[0]);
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

	/** The text of the screen's TextView with the id. */
	public static String text(Activity act, int id) {
		return ((TextView) act.findViewById(id)).getText().toString();
	}

	/** The address a web screen loaded last. */
	public static String loaded(Activity web) {
		return shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl();
	}

	/** Calls the web screen's JS bridge as its page would. */
	public static void js(Activity web, String name, Object... args) throws Exception {
		Object bridge = shadowOf((WebView) web.findViewById(R.id.webview)).getJavascriptInterface("mobile");
		for (Method m : bridge.getClass().getMethods()) {
			if (m.getName().equals(name)) {
				m.setAccessible(true);
				m.invoke(bridge, args);
				return;
			}
		}
		fail("no bridge method " + name);
	}

	/** Seed user n's session cookie on the business stand-in, as another device of that user would hold it. */
	public static String sessionOf(int n) throws Exception {
		okhttp3.Response r = HTTP.newCall(new okhttp3.Request.Builder()
				.url(Config.HOST + "/dalrirel/ws/user/login?phone=1380000000" + n + "&password=" + PASSWORD).build()).execute();
		r.close();
		return r.header("Set-Cookie");
	}

	/** Calls the business stand-in with a session cookie and returns the reply's body. */
	public static String call(String cookie, String url) {
		try (okhttp3.Response r = HTTP.newCall(new okhttp3.Request.Builder().url(url).header("Cookie", cookie).build()).execute()) {
			return r.body().string();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** What the stand-in answers the logged-in user on a path of the business server. */
	public static String onServer(String path) {
		return call(CookiesManager.getInstance().get(), Config.HOST + path);
	}

	/** The member ids the stand-in keeps for a chat room. */
	public static String roomMembers(int roomId) {
		return call("", "http://127.0.0.1:" + Servers.HTTP_PORT + "/stub/roomMembers?roomId=" + roomId);
	}

	private static final okhttp3.OkHttpClient HTTP = new okhttp3.OkHttpClient();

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
