package com.dalrirel.xqd.ui.operatecontrol;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.dalrirel.base.config.Config;
import com.dalrirel.xqd.MainActivity;
import com.dalrirel.xqd.R;
import com.dalrirel.xqd.base.LoginManager;
import com.dalrirel.xqd.utils.Utils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Drives the app's own screens under Robolectric against the stand-ins: logs a seed user in, follows
 * the intents the screens start and waits for their HTTP answers.
 */
public final class Driver {

    private Driver() {
    }

    public static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /** Logs a seed user in on the bundled server, as the login screen does. */
    public static void login(String phone) throws InterruptedException {
        Config.loadDefaultConfig(RuntimeEnvironment.getApplication());
        final boolean[] done = new boolean[1];
        new LoginManager(new LoginManager.LoginListener() {
            @Override
            public void onLoginSuccess() {
                Utils.onLogin();
                done[0] = true;
            }

            @Override
            public void onLoginFailure(LoginManager manager, String error, int code) {
                fail("login failed: " + error);
            }

            @Override
            public void beforeChangeAccout() {
            }
        }).login(phone, "123456");
        await(() -> done[0]);
    }

    /** Starts the screen that the given one started last. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T follow(Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing was started", intent);
        Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** The screen opened after an answer came back. */
    public static <T extends Activity> T followAfterHttp(Activity from) throws Exception {
        await(() -> shadowOf(from).peekNextStartedActivity() != null);
        return follow(from);
    }

    public static View withText(Activity act, String text) {
        ArrayList<View> found = new ArrayList<>();
        act.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        assertFalse("no view shows " + text, found.isEmpty());
        return found.get(0);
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

    /** The main screen with one footer tab tapped. */
    public static MainActivity mainWithTab(int tabId) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View tab = main.findViewById(tabId);
        ViewGroup footer = (ViewGroup) main.findViewById(R.id.footer_tab);
        float x = tab.getLeft() + tab.getWidth() / 2f, y = footer.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        footer.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        footer.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(tab.isSelected());
        return main;
    }
}
