package com.dalrirel.xqd;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.EditText;

import com.dalrirel.xqd.ui.BindServerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import static com.dalrirel.xqd.Session.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command (not part of the test suite): starts the stand-ins, then the app from
 * its launcher as Android would, follows its own flow and saves the screen in front as a PNG
 * (target/screen.png, or -Dstart.screen). With -Dstart.phone (and -Dstart.password, default
 * 123456) it logs that user in on the login screen, binding the bundled server when asked.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		Servers.start();
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Activity front = Robolectric.buildActivity(WelcomeActivity.class, launch).setup().visible().get();
		ShadowLooper.idleMainLooper(2400, TimeUnit.MILLISECONDS);
		front = toFront(front);
		String phone = System.getProperty("start.phone");
		if (phone != null && front instanceof LoginActivity) {
			Activity login = front;
			((EditText) login.findViewById(R.id.username)).setText(phone);
			((EditText) login.findViewById(R.id.passwword)).setText(System.getProperty("start.password", "123456"));
			withText(login, "登录").performClick();
			Dialog ask = ShadowDialog.getLatestDialog();
			if (ask != null && ask.isShowing()) {
				ask.findViewById(R.id.ok).performClick();
				BindServerActivity bind = follow(login);
				bind.findViewById(R.id.use_default).performClick();
				bind.finish();
				withText(login, "登录").performClick();
			}
			await(() -> shadowOf(login).peekNextStartedActivity() != null);
			front = toFront(login);
			ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		}
		save(front.getWindow().getDecorView(), new File(System.getProperty("start.screen", "target/screen.png")));
		System.out.println("screen in front: " + front.getClass().getSimpleName());
	}

	// Opens each screen the one in front starts, until one starts nothing more.
	private static Activity toFront(Activity act) throws Exception {
		while (shadowOf(act).peekNextStartedActivity() != null) {
			Intent next = shadowOf(act).getNextStartedActivity();
			act = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
					.setup().visible().get();
		}
		return act;
	}

	private static void save(View root, File png) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		png.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
