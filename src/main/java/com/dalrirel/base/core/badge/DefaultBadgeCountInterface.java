/*
 * No-op badge implementation that init installs when no maker-specific one applies; both calls do
 * nothing.
 */
package com.dalrirel.base.core.badge;

import android.app.Notification;

public class DefaultBadgeCountInterface implements BadgeCountInterface 
{
	public DefaultBadgeCountInterface()
	{
		
	}
	public void showBadgeCount(int count, Notification notification)
	{
		return;
	}

	@Override
	public void clearBadgeCount() {

		
	}
}
