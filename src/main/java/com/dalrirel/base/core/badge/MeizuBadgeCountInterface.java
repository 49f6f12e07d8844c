/*
 * Meizu badge implementation; both methods are empty and have no effect.
 */
package com.dalrirel.base.core.badge;

import android.app.Notification;

public class MeizuBadgeCountInterface implements BadgeCountInterface {

	@Override
	public void showBadgeCount(int count, Notification notification) {

	}

	@Override
	public void clearBadgeCount() {

	}

}
