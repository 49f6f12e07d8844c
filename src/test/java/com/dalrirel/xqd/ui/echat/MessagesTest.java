/*
 * Sends and receives each kind of chat message and checks the JSON body the other party gets and
 * the bytes the server keeps. Outgoing messages are read through a Peer for user 2, with type 1
 * for a picture, 2 a file, 3 voice and 4 a location, and content and url depending on type.
 * Uploaded bytes are fetched back from the local HTTP port through the body's url, and incoming
 * messages are built by fromLi. Microphone replaces Robolectric's MediaRecorder shadow so a
 * recording leaves known bytes behind.
 */
package com.dalrirel.xqd.ui.echat;

import static com.dalrirel.xqd.Session.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.amap.api.maps.model.LatLng;
import com.dalrirel.xqd.R;
import com.dalrirel.xqd.Servers;
import com.dalrirel.xqd.Session;
import com.dalrirel.xqd.ui.echat.activity.ChatActivity;
import com.dalrirel.xqd.ui.echat.activity.FileExplorerActivity;
import com.dalrirel.xqd.ui.echat.activity.LocationActivity;
import com.dalrirel.xqd.ui.echat.activity.LocationBrowseActivity;

import org.jivesoftware.smack.packet.Message;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

	@After
	public void close() {
		Session.close();
	}

	private static JSONObject body(Message m) {
		return JSONObject.parseObject(m.getBody());
	}

	/** The bytes the business stand-in serves for a message's url. */
	private static byte[] download(JSONObject body) throws Exception {
		// The body's url is a path, joined here to the local HTTP port.
		try (InputStream in = new URL("http://127.0.0.1:" + Servers.HTTP_PORT + body.getString("url")).openStream()) {
			return readAll(in);
		}
	}

	private static byte[] readAll(InputStream in) throws Exception {
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		byte[] b = new byte[4096];
		// Copies 4096 bytes at a time until read reports the end of the stream.
		for (int n; (n = in.read(b)) > 0; ) {
			out.write(b, 0, n);
		}
		return out.toByteArray();
	}

	/**
	 * The more panel must be opened first, or the item is not on screen to click.
	 */
	private static void more(ChatActivity chat, int item) {
		chat.findViewById(R.id.more).performClick();
		chat.findViewById(item).performClick();
	}

	// J55
	@Test
	public void pictureFromTheGalleryIsUploadedAndSent() throws Exception {
		login(3);
		File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg");
		// Any bytes do, since the test only checks that they come back unchanged.
		Files.write(photo.toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2, 3, 4, 5});
		try (Peer li = new Peer(2, "im-li-02")) {
			ChatActivity chat = chatWith(2);
			more(chat, R.id.seletePhoto);
			// The pick request is answered with the file's Uri, as a gallery would.
			shadowOf(chat).receiveResult(asked(chat, Intent.ACTION_PICK).intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));

			JSONObject b = body(li.next("3@exampleco"));
			assertEquals(1, b.getIntValue("type"));
			assertArrayEquals(Files.readAllBytes(photo.toPath()), download(b));

			// the picture opens over the chat, and back closes it again
			await("picture bubble", () -> newest(chat) && chat.findViewById(R.id.img_bubble) != null);
			chat.findViewById(R.id.img_bubble).performClick();
			// The full-screen view is a fragment tagged photos, so its presence shows the picture
			// opened.
			await("full screen", () -> chat.getFragmentManager().findFragmentByTag("photos") != null);
			chat.onBackPressed();
			await("closed", () -> chat.getFragmentManager().findFragmentByTag("photos") == null);
			// Back removed only the fragment and left the chat running.
			assertFalse(chat.isFinishing());
		}
	}

	private static void touch(View v, int action, long t) {
		// Down time and event time are both t, and (5, 5) lies inside the button.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 5, 5, 0));
	}

	/** The device's microphone: Robolectric's recorder keeps no sound, this one leaves a take in the output file. */
	@Implements(MediaRecorder.class)
	public static class Microphone extends ShadowMediaRecorder {
		/**
		 * Written on every stop; the test compares the download with these bytes.
		 */
		static final byte[] TAKE = {'#', '!', 'A', 'M', 'R', '\n', 9, 9};

		@Implementation
		@Override
		protected void stop() {
			// The shadow's own stop runs first, then the take goes to the file the app chose as
			// output.
			super.stop();
			try {
				Files.write(new File(getOutputPath()).toPath(), TAKE);
			} catch (java.io.IOException e) {
				// stop declares no checked exception, so a failed write is rethrown unchecked.
				throw new IllegalStateException(e);
			}
		}
	}

	// J56
	@Test
	@Config(shadows = Microphone.class)
	public void heldRecordIsSentAsVoiceWithItsSecondsAndAShortOneIsDropped() throws Exception {
		login(3);
		try (Peer li = new Peer(2, "im-li-02")) {
			ChatActivity chat = chatWith(2);
			chat.findViewById(R.id.voice).performClick();
			View record = chat.findViewById(R.id.record_voice);
			assertTrue(record.isShown());
			// Frames come as time passes, as on a display; otherwise Robolectric runs the home
			// screen's bar animation to its end at once and moves the clock with it.
			ShadowChoreographer.setPaused(true);

			touch(record, MotionEvent.ACTION_DOWN, SystemClock.uptimeMillis());
			// A 500 ms hold is too short, so a toast appears and nothing is sent.
			ShadowLooper.idleMainLooper(500, java.util.concurrent.TimeUnit.MILLISECONDS);
			touch(record, MotionEvent.ACTION_UP, SystemClock.uptimeMillis());
			assertEquals("录音时间太短", ShadowToast.getTextOfLatestToast());

			// a take slid up is dropped; the next one, held without sliding, is sent
			touch(record, MotionEvent.ACTION_DOWN, SystemClock.uptimeMillis());
			ShadowLooper.idleMainLooper(1500, java.util.concurrent.TimeUnit.MILLISECONDS);
			long t = SystemClock.uptimeMillis();
			// A move to y -200 slides far above the button, which drops this take.
			record.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 5, -200, 0));
			touch(record, MotionEvent.ACTION_UP, SystemClock.uptimeMillis());

			touch(record, MotionEvent.ACTION_DOWN, SystemClock.uptimeMillis());
			// Held for 2500 ms; the only message the peer gets is this take, with content "2" as
			// its seconds.
			ShadowLooper.idleMainLooper(2500, java.util.concurrent.TimeUnit.MILLISECONDS);
			touch(record, MotionEvent.ACTION_UP, SystemClock.uptimeMillis());

			JSONObject b = body(li.next("3@exampleco"));
			assertEquals(3, b.getIntValue("type"));
			assertEquals("2", b.getString("content"));
			assertArrayEquals(Microphone.TAKE, download(b));
		}
	}

	private static View explorerRow(RecyclerView rv, String name) {
		// Lets the list lay out the current folder before its children are read; the last matching
		// child is returned, or null, which fails at the click.
		ShadowLooper.idleMainLooper();
		View row = null;
		for (int i = 0; i < rv.getChildCount(); i++) {
			if (shows(rv.getChildAt(i), name)) {
				row = rv.getChildAt(i);
			}
		}
		return row;
	}

	// J57
	@Test
	public void fileChosenInTheExplorerIsUploadedAndSent() throws Exception {
		login(3);
		// External storage gets a file and the nested folders 资料/合同 to walk through.
		File doc = new File(Environment.getExternalStorageDirectory(), "季度报告.txt");
		Files.write(doc.toPath(), "第一季度".getBytes("UTF-8"));
		new File(Environment.getExternalStorageDirectory(), "资料/合同").mkdirs();
		try (Peer li = new Peer(2, "im-li-02")) {
			ChatActivity chat = chatWith(2);
			more(chat, R.id.selectFile);
			FileExplorerActivity explorer = follow(chat);
			RecyclerView rv = (RecyclerView) explorer.findViewById(R.id.rv);
			// into 资料 and then 合同, whose own place in the path is tapped; Back twice leads home
			explorerRow(rv, "资料").performClick();
			explorerRow(rv, "合同").performClick();
			ViewGroup path = (ViewGroup) explorer.findViewById(R.id.navigation_layout);
			// The path's last entry is the folder already open, so tapping it stays put.
			path.getChildAt(path.getChildCount() - 1).performClick();
			explorer.onBackPressed();
			explorer.onBackPressed();
			assertFalse(explorer.isFinishing());
			explorerRow(rv, "季度报告.txt").performClick();
			// Picking a file finishes the explorer with a result, passed to the chat by hand next.
			assertTrue(explorer.isFinishing());
			shadowOf(chat).receiveResult(explorer.getIntent(), shadowOf(explorer).getResultCode(), shadowOf(explorer).getResultIntent());

			JSONObject b = body(li.next("3@exampleco"));
			assertEquals(2, b.getIntValue("type"));
			assertEquals("季度报告.txt", b.getString("content"));
			assertArrayEquals(Files.readAllBytes(doc.toPath()), download(b));
		}
	}

	// J58
	@Test
	public void myPositionIsSentAsLongitudeCommaLatitude() throws Exception {
		login(3);
		// The permission and an enabled GPS provider must exist before the location screen asks
		// for updates.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		try (Peer li = new Peer(2, "im-li-02")) {
			ChatActivity chat = chatWith(2);
			more(chat, R.id.local);
			LocationActivity where = follow(chat);
			Location fix = new Location(LocationManager.GPS_PROVIDER);
			fix.setLatitude(31.2304);
			fix.setLongitude(121.4737);
			fix.setTime(System.currentTimeMillis());
			shadowOf(lm).simulateLocation(fix);
			// The confirm text takes this color once a fix has arrived, and only then is it
			// clicked.
			await("fix", () -> ((TextView) where.findViewById(R.id.right_txt)).getCurrentTextColor() == 0xFF0BB90A);
			where.findViewById(R.id.right_txt).performClick();
			assertTrue(where.isFinishing());
			shadowOf(chat).receiveResult(where.getIntent(), shadowOf(where).getResultCode(), shadowOf(where).getResultIntent());

			JSONObject b = body(li.next("3@exampleco"));
			assertEquals(4, b.getIntValue("type"));
			// The url holds longitude first, then latitude.
			assertEquals("121.4737,31.2304", b.getString("url"));
		}
	}

	/** A chat message from 李经理 to user 3, with these body fields and the time of sending. */
	private static void fromLi(String fields) throws Exception {
		// The peer is closed when the block ends, after the stanza has been sent.
		try (Peer li = new Peer(2, "im-li-02")) {
			Message m = new Message("3@exampleco", Message.Type.chat);
			m.setBody("{" + fields + ",\"time\":" + System.currentTimeMillis() + "}");
			// The raw stanza bypasses Peer.send so any body fields can be set.
			li.conn.sendStanza(m);
		}
	}

	// J59
	@Test
	public void receivedLocationShowsInTheChatAndOpensOnItsMap() throws Exception {
		login(3);
		ChatActivity chat = chatWith(2);
		fromLi("\"type\":4,\"content\":\"人民广场\",\"url\":\"121.4737,31.2304\"");
		await("bubble", () -> newest(chat) && shows(chat, "人民广场"));
		View bubble = ((View) withText(chat, "人民广场").getParent()).findViewById(R.id.local_bubble);
		bubble.performClick();
		LocationBrowseActivity map = follow(chat);
		assertEquals("人民广场", ((TextView) map.findViewById(R.id.location)).getText().toString());
		LatLng at = map.getIntent().getParcelableExtra("latlng");
		assertEquals(31.2304, at.latitude, 1e-9);
		assertEquals(121.4737, at.longitude, 1e-9);
	}

	// J59: a received file whose download failed is offered again when the chat is opened anew
	@Test
	public void receivedFileThatFailedToDownloadIsOfferedAgain() throws Exception {
		login(3);
		ChatActivity chat = chatWith(2);
		// The test expects this uuid's download to fail.
		fromLi("\"type\":2,\"content\":\"合同.pdf\",\"uuid\":\"gone\",\"fileSize\":10");
		await("bubble", () -> newest(chat) && shows(chat, "合同.pdf"));
		fileRow(chat, "合同.pdf").findViewById(R.id.file_content).performClick();
		await("failed", () -> shows(chat, "下载失败"));
		// A new chat activity rebuilds the conversation from storage, where the failed file shows
		// as not downloaded.
		chat.finish();
		ChatActivity again = chatWith(2);
		await("offered", () -> newest(again) && shows(again, "合同.pdf"));
		assertEquals("未下载", ((TextView) fileRow(again, "合同.pdf").findViewById(R.id.file_status)).getText().toString());
	}

	private static View fileRow(Activity chat, String name) {
		View row = withText(chat, name);
		// Climbs from the text view until a view contains file_content, which is the message row.
		while (row.findViewById(R.id.file_content) == null) {
			row = (View) row.getParent();
		}
		return row;
	}

	// J60
	@Test
	public void longPressCopiesAndDeletesAMessage() throws Exception {
		login(3);
		ChatActivity chat = chatWith(4);
		((android.widget.EditText) chat.findViewById(R.id.input)).setText("复制我");
		chat.findViewById(R.id.send).performClick();
		await("bubble", () -> newest(chat) && shows(chat, "复制我"));

		// The long press opens a menu that popup() returns.
		withText(chat, "复制我").performLongClick();
		withText(popup(), "复制").performClick();
		ClipboardManager cm = (ClipboardManager) chat.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("复制我", cm.getPrimaryClip().getItemAt(0).getText().toString());

		withText(chat, "复制我").performLongClick();
		withText(popup(), "删除").performClick();
		await("gone", () -> newest(chat) && !shows(chat, "复制我"));
		// the stored conversation lost it too
		ChatActivity again = chatWith(4);
		assertFalse(shows(again, "复制我"));
	}
}
