/*
 * Updates the Sony launcher's badge with a broadcast carrying the count, the launcher activity's
 * class name and the package name; the notification argument is not read.
 */
package com.dalrirel.base.core.badge;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;

import com.dalrirel.base.core.BaseApplication;

public class SonyBadgeCountInterface implements BadgeCountInterface {
	public String mClassName;
	public SonyBadgeCountInterface() {
		// The launcher class name is looked up once, here, and is sent with every update.
		mClassName = BadgeCountManager.getLauncherClassName(BaseApplication.getInstance());
	}

	@Override
	public void showBadgeCount(int count, Notification notification) {
		Context context = BaseApplication.getInstance();
		// The Sony launcher takes the count as text, and hides the badge when SHOW_MESSAGE is false.
		Intent localIntent = new Intent("com.sonyericsson.home.action.UPDATE_BADGE");
		localIntent.putExtra("com.sonyericsson.home.intent.extra.badge.ACTIVITY_NAME", mClassName);
		localIntent.putExtra("com.sonyericsson.home.intent.extra.badge.SHOW_MESSAGE", count > 0);
		localIntent.putExtra("com.sonyericsson.home.intent.extra.badge.MESSAGE", String.valueOf(count));
		localIntent.putExtra("com.sonyericsson.home.intent.extra.badge.PACKAGE_NAME", context.getPackageName());
		context.sendBroadcast(localIntent);
	}

	@Override
	public void clearBadgeCount() {
		// A count of zero sets SHOW_MESSAGE to false, which hides the badge.
		showBadgeCount(0, null);
	}

}
