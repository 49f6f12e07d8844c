/*
 * Installs itself as the process-wide default handler for uncaught exceptions. It logs each
 * uncaught throwable through ELog, then passes it to whatever default handler was in place when
 * add ran, so that handler's crash behaviour still follows.
 */
package com.dalrirel.xqd.base.core;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.dalrirel.base.utils.ELog;
import com.dalrirel.xqd.APP;
import com.dalrirel.xqd.MainActivity;
import com.dalrirel.xqd.WelcomeActivity;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
	
	private static final String TAG = "CrashHandler";
	/**
	 * The default handler captured at install time. uncaughtException forwards every throwable to
	 * it after logging.
	 */
	Thread.UncaughtExceptionHandler handler = null;
	int delay = 3;
	private Activity mCtx;

	public CrashHandler(Activity ctx, Thread.UncaughtExceptionHandler h) {
		this.mCtx = ctx;
		this.handler = h;
	}

	public static void add(MainActivity act) {
		// Calling add a second time wraps the handler already installed, so each call adds one
		// more logging step in front of the first handler.
		CrashHandler ch = new CrashHandler(act, Thread.getDefaultUncaughtExceptionHandler());
		Thread.setDefaultUncaughtExceptionHandler(ch);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		ELog.printException(ex);
		handler.uncaughtException(thread, ex);
	}


	private void exitAndRestartApp(Thread thread, Throwable throwable, Looper looper) {
		APP.getInstance().exitsAllActivity();
		if (looper != null) {
			looper.quit();
		}
		System.exit(0);
		
		ELog.d(TAG, "exit And Restart App");
		
        Intent  intent = new Intent(APP.getInstance(), WelcomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        APP.getInstance().startActivity(intent);
	}

}
