/*
 * Updates the Samsung launcher badge by broadcasting BADGE_COUNT_UPDATE with the count, this
 * package name and the launcher activity class. Clearing sends the same broadcast with a count of
 * zero.
 */
package com.dalrirel.base.core.badge;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;

import com.dalrirel.base.core.BaseApplication;

public class SamsungBadgeCountInterface implements BadgeCountInterface {
	/**
	 * Resolved once at construction, which requires BaseApplication's instance to exist by then.
	 */
	public String mClassName;
	public SamsungBadgeCountInterface() {
		mClassName = BadgeCountManager.getLauncherClassName(BaseApplication.getInstance());
	}

	@Override
	public void showBadgeCount(int count, Notification notification) {
		Context context = BaseApplication.getInstance();
		// The notification argument is never read, so null is accepted.
		Intent localIntent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
		localIntent.putExtra("badge_count", count);
		localIntent.putExtra("badge_count_package_name", context.getPackageName());
		localIntent.putExtra("badge_count_class_name", mClassName);
		context.sendBroadcast(localIntent);
	}
	@Override
	public void clearBadgeCount() {
		// Zero stands for no badge; the notification argument is not used.
		showBadgeCount(0,null);
	}

}
