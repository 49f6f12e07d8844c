/*
 * Posts EQTNotifycation objects through the system NotificationManager, created once when the
 * class loads using the APP instance, so APP must already exist. Before posting it mutes sounds
 * that come too close together and sets the badge count from the push and chat counters. It also
 * clears those counters and all notifications together, and can briefly wake the screen.
 */
package com.dalrirel.xqd.base.core.notification;

import android.app.NotificationManager;
import android.content.Context;
import android.os.PowerManager;

import com.dalrirel.base.core.badge.BadgeCountManager;
import com.dalrirel.xqd.APP;
import com.dalrirel.xqd.base.core.push.PushNotifyInterceptor;

public class EQTNotifycationManager {
	
	private static EQTNotifycationManager instance = new EQTNotifycationManager();

	private NotificationManager mNotificationManager;
	private APP app;
	private PowerManager mPowerManager;
	private long lastSoudTime;
	
	public static EQTNotifycationManager getInstance() {
		return instance;
	}
	

	
	public EQTNotifycationManager() {
		this.app = APP.getInstance();
		mNotificationManager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		mPowerManager = (PowerManager) app.getSystemService(Context.POWER_SERVICE);
	}
	
	
	
	public NotificationManager getNotificationManager() {
		return mNotificationManager;
	}




	public void sendNotifycation(EQTNotifycation notifycation) {
		
		/* 频繁消息弹出处理 */
		long time = System.currentTimeMillis();
		// Mutes any notification within 500 ms of the last sounded one. Only a sounded post moves
		// lastSoudTime: with sound at 1000 ms, a post at 1300 is muted and 1600 sounds again.
		if (time - lastSoudTime < 500) {
			notifycation.sound(false);
		} else if (notifycation.isSound()) {
			lastSoudTime = time;
		}
		
		/* 是否显示小红点 */
		int messageCount = PushNotifyInterceptor.getInstance().messageCount() + EChatMsgNoticeProcess.getInstance().messageCount();
		notifycation.messageCount(messageCount);
		
		mNotificationManager.notify(notifycation.getId(), notifycation.build(app));
		
	}
	
	
	
	
	/**
	 * 点击清空所有小标签显示
	 */
	@SuppressWarnings("deprecation")
	public void clearAllMessage() {
		// Resets both counters used for the badge, then cancels every notification posted through
		// this manager and clears the launcher icon count.
		EChatMsgNoticeProcess.getInstance().clearNofiice();
		PushNotifyInterceptor.getInstance().clearMessage();
		mNotificationManager.cancelAll();
		
		BadgeCountManager.clearDestopIcoCount();
	}
	
	
	public void checkScreenAndWakeupIfNeed() {
		if (!mPowerManager.isScreenOn()) {
			PowerManager.WakeLock lock = mPowerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK  
					| PowerManager.FULL_WAKE_LOCK
					| PowerManager.ACQUIRE_CAUSES_WAKEUP
					| PowerManager.ON_AFTER_RELEASE, "notify");
			// The lock is released straight away. ACQUIRE_CAUSES_WAKEUP turns the screen on, and
			// ON_AFTER_RELEASE keeps it lit for a while after release; the 5-second timeout is
			// only a backstop.
			lock.acquire(5 * 1000);
			lock.release();
		}
	}
	
	
	public boolean isScreenOn() {
		return mPowerManager.isScreenOn();
	}
	


}
