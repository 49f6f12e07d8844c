package com.dalrirel.base.core.badge;

import android.app.Notification;

import com.dalrirel.base.utils.ELog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * MIUI shows the count carried by the notification itself, in its extraNotification field. Chosen
 * by BadgeCountManager only when that field and its setMessageCount(int) exist.
 */
public class XiaomiBadgeCount implements BadgeCountInterface {
	@Override
	public void showBadgeCount(int count, Notification notification) {
		try {
			Field field = notification.getClass().getDeclaredField("extraNotification");
			Object extraNotification = field.get(notification);
			Method method = extraNotification.getClass().getDeclaredMethod("setMessageCount", int.class);
			method.invoke(extraNotification, count);
		} catch (Exception e) {
			ELog.printException(e);
		}
	}

	@Override
	public void clearBadgeCount() {
		// The count goes away with the notifications that carry it, which the caller cancels.
	}
}
