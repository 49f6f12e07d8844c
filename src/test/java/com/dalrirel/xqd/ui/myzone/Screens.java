package com.dalrirel.xqd.ui.myzone;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.dalrirel.base.bean.Person;
import com.dalrirel.base.config.Config;
import com.dalrirel.base.core.CookiesManager;
import com.dalrirel.xqd.ui.echat.activity.addressbook.AddressBookActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import static com.dalrirel.xqd.ui.operatecontrol.Driver.await;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the My Zone tests do on screens besides the operate tests' Driver: taps on views that
 * select by touch, popups, results handed back, and the stand-in's answer to the logged-in user.
 */
final class Screens {

	private Screens() {
	}

	static void tap(ViewGroup group, View child) {
		float x = child.getLeft() + child.getWidth() / 2f, y = child.getTop() + child.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		group.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		group.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The content of the popup shown last. */
	static View popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	/** Lets popups finish their closing animation, after which they report the choice. */
	static void settle() {
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
	}

	/** Hands the result of a screen that was started for one back to its starter. */
	static void finishInto(Activity started, Activity starter, Intent startedBy) {
		ShadowActivity s = shadowOf(started);
		assertTrue(started.isFinishing());
		shadowOf(starter).receiveResult(startedBy, s.getResultCode(), s.getResultIntent());
	}

	/** The screen the given one started for a result, with that intent. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T forResult(Activity from, Intent[] startedBy) throws Exception {
		Intent intent = shadowOf(from).getNextStartedActivityForResult().intent;
		startedBy[0] = intent;
		return (T) Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
	}

	/** Picks a person in the address book that the screen opened, and hands the choice back. */
	static void pickPerson(Activity from, String name) throws Exception {
		Intent[] intent = new Intent[1];
		AddressBookActivity book = forResult(from, intent);
		ListView lv = book.getListView();
		await(() -> row(lv, o -> o instanceof Person && name.equals(((Person) o).name)) >= 0);
		lv.performItemClick(null, row(lv, o -> o instanceof Person && name.equals(((Person) o).name)), 0);
		finishInto(book, from, intent[0]);
	}

	static int row(ListView lv, Predicate<Object> match) {
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			if (match.test(lv.getAdapter().getItem(i))) {
				return i;
			}
		}
		return -1;
	}

	/** Brings a row on screen and returns its view. */
	static View rowView(ListView lv, int position) {
		lv.setSelection(position);
		shadowOf(Looper.getMainLooper()).idle();
		return lv.getChildAt(position - lv.getFirstVisiblePosition());
	}

	/** What the stand-in answers the logged-in user on a path of the business server. */
	static String onServer(String path) {
		Request get = new Request.Builder().url(Config.HOST + path)
				.header("Cookie", CookiesManager.getInstance().get()).build();
		try (Response r = new OkHttpClient().newCall(get).execute()) {
			return r.body().string();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
