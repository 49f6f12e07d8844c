/*
 * Exercises HTTP.request against a local MockWebServer. Each test queues canned responses, sends
 * one request with a Result callback, then polls until the callback reports. setUp points
 * Config.HOST at the server and empties the shared cookie store, so each test's requests go to
 * that server and start without a session. The tests cover parsing the body into a bean, logging
 * in again when the session is not verified, an error status and a server that is not listening.
 */
package com.dalrirel.base.net;

import com.dalrirel.base.config.Config;
import com.dalrirel.base.core.Accout;
import com.dalrirel.base.core.CookiesManager;
import com.dalrirel.base.core.User;
import com.dalrirel.base.net.callback.ObjectCallback;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import okhttp3.Headers;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

@RunWith(RobolectricTestRunner.class)
public class RequestControllerTest {
	private MockWebServer server;

	public static class Reply {
		public boolean success;
		public String msg;
	}

	/**
	 * Records whichever of onSuccess or onFailure fires and sets done in both cases, so await
	 * stops on either outcome.
	 */
	private static class Result extends ObjectCallback<Reply> {
		Reply reply;
		Exception error;
		boolean done;

		Result() {
			super(Reply.class);
		}

		@Override
		public void onSuccess(Headers headers, Reply reply, boolean isCache, Object... extra) {
			this.reply = reply;
			done = true;
		}

		@Override
		public void onFailure(Exception e) {
			error = e;
			done = true;
		}
	}

	@Before
	public void setUp() throws Exception {
		server = new MockWebServer();
		server.start();
		Config.HOST = server.url("").toString().replaceAll("/$", "");
		CookiesManager.getInstance().clear();
	}

	@After
	public void tearDown() throws Exception {
		server.shutdown();
	}

	/**
	 * Polls up to 500 times, sleeping 10 ms and idling the main looper each round so callbacks
	 * delivered through it can run, which allows about 5 s before failing.
	 */
	private static void await(Result r) throws InterruptedException {
		for (int i = 0; i < 500 && !r.done; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue("request did not finish", r.done);
	}

	@Test
	public void parsesTheBodyIntoTheCallbackBean() throws Exception {
		server.enqueue(new MockResponse().setBody("{\"success\":true,\"msg\":\"好\"}"));
		Result r = new Result();
		new HTTP().request(Config.HOST + "/dalrirel/ws/x", r);
		await(r);
		assertTrue(r.reply.success);
		assertEquals("好", r.reply.msg);
	}

	@Test
	public void logsInAgainWhenTheSessionIsNotVerifiedAndKeepsTheNewCookie() throws Exception {
		Accout.getInstance().set(new Accout("13800000001", "pw", true));
		// The server answers in queue order. The first reply flags the session as not verified,
		// the second answers the login with a new cookie and user id 5, and the third answers the
		// repeated request.
		server.enqueue(new MockResponse().addHeader("notVerified", "true").setBody("{}"));
		server.enqueue(new MockResponse().addHeader("Set-Cookie", "JSESSIONID=abc")
				.setBody("{\"success\":true,\"id\":5,\"name\":\"张三\"}"));
		server.enqueue(new MockResponse().setBody("{\"success\":true,\"msg\":\"again\"}"));
		Result r = new Result();
		new HTTP().request(Config.HOST + "/dalrirel/ws/x", r);
		await(r);
		assertEquals("again", r.reply.msg);
		assertEquals("JSESSIONID=abc", CookiesManager.getInstance().get());
		assertEquals(5, User.getInstance().id);
		// takeRequest returns requests in arrival order, so this skips the original request and
		// the next one taken is the login.
		server.takeRequest();
		RecordedRequest login = server.takeRequest();
		assertTrue(login.getPath().startsWith("/dalrirel/ws/user/login?phone=13800000001&"));
		// The phone travels in the query string, but the password travels only in the form body.
		assertFalse(login.getPath().contains("password"));
		assertEquals("password=pw", login.getBody().readUtf8());
		assertEquals("JSESSIONID=abc", server.takeRequest().getHeader("Cookie"));
	}

	@Test
	public void reportsFailureWhenTheServerAnswersWithAnError() throws Exception {
		// The 500 status alone must make this a failure, even though the body would parse to
		// success true.
		server.enqueue(new MockResponse().setResponseCode(500).setBody("{\"success\":true}"));
		Result r = new Result();
		new HTTP().request(Config.HOST + "/dalrirel/ws/x", r);
		await(r);
		assertNull(r.reply);
		assertNotNull(r.error);
	}

	@Test
	public void reportsFailureWhenTheServerCannotBeReached() throws Exception {
		String url = Config.HOST + "/dalrirel/ws/x";
		// The URL is built before shutdown. The request then finds no server listening and has to
		// end in onFailure.
		server.shutdown();
		Result r = new Result();
		new HTTP().request(url, r);
		await(r);
		assertNull(r.reply);
		assertNotNull(r.error);
	}
}
