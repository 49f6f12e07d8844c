/*
 * Contract for setting or clearing the app icon's unread badge count, with one implementation
 * picked per device maker.
 */
package com.dalrirel.base.core.badge;

import android.app.Notification;

public interface BadgeCountInterface {
	public void showBadgeCount(int count, Notification notification);
	public void clearBadgeCount();
}
