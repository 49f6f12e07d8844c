/*
 * Collects notification settings through chained setters and turns them into an Android
 * Notification in build. Zero or null fields mean "not set" and fall back to defaults or are
 * skipped. Sound and lights go into the built notification's defaults bitmask, and a positive
 * message count is handed to the device's badge counter. defultStyle gives a preset with sound,
 * lights, auto-cancel and lock-screen visibility on.
 */
package com.dalrirel.xqd.base.core.notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v7.app.NotificationCompat;

import com.dalrirel.base.core.badge.BadgeCountInterface;
import com.dalrirel.base.core.badge.BadgeCountManager;
import com.dalrirel.xqd.R;

import java.util.Random;

public class EQTNotifycation {

	/**
	 * Zero means no id was chosen; see getId.
	 */
	private int id;
	private boolean sound;
	private boolean lights;
	private CharSequence mTitle;
	private CharSequence mContent;
	private long mWhen;
	private CharSequence mTicker;
	private boolean mAutoCancel;
	private PendingIntent mPendingIntent;
	private boolean showLockScreen;
	/**
	 * Stays at -1, or any value not above zero, to mean no badge is shown.
	 */
	private int mMessageCount = -1;
	/**
	 * Zero means no custom icon, which makes build use the launcher icons.
	 */
	private int mIcon;

	public static final Random mRandom = new Random();
	/**
	 * Decoded once from the launcher icon and shared by every instance afterwards.
	 */
	public static Bitmap DEFAULT_LATGET_ICON;
	/**
	 * Chosen once, when the class loads, and used by build for every badge update.
	 */
	public static BadgeCountInterface mBadgeCountInterface = BadgeCountManager.getMenufacturerBadgeCountInterface();

	
	public static EQTNotifycation obtain() {
		return new EQTNotifycation();
	}

	
	public static EQTNotifycation defultStyle() {
		return new EQTNotifycation().sound().lights().autoCancel(true).showInLockScreen(true);
	}

	
	public EQTNotifycation id(int id) {
		this.id = id;
		return this;
	}


	public int getId() {
		// 未指定 id 时每次取一个随机值
		return id == 0 ? mRandom.nextInt(Integer.MAX_VALUE) : id;
	}

	public EQTNotifycation sound() {
		this.sound = true;
		return this;
	}

	public EQTNotifycation sound(boolean sound) {
		this.sound = sound;
		return this;
	}

	public boolean isSound() {
		return sound;
	}

	public EQTNotifycation lights() {
		this.lights = true;
		return this;
	}

	public EQTNotifycation title(CharSequence title) {
		this.mTitle = title;
		return this;
	}

	public EQTNotifycation content(CharSequence content) {
		this.mContent = content;
		return this;
	}

	public EQTNotifycation when(long when) {
		this.mWhen = when;
		return this;
	}

	public EQTNotifycation ticker(CharSequence ticker) {
		this.mTicker = ticker;
		return this;
	}

	public EQTNotifycation autoCancel(boolean autoCancel) {
		this.mAutoCancel = autoCancel;
		return this;
	}

	public EQTNotifycation action(PendingIntent pi) {
		this.mPendingIntent = pi;
		return this;
	}

	public EQTNotifycation showInLockScreen(boolean showLockScreen) {
		this.showLockScreen = showLockScreen;
		return this;
	}

	public EQTNotifycation messageCount(int msgCount) {
		this.mMessageCount = msgCount;
		return this;
	}

	public EQTNotifycation icon(int icon) {
		this.mIcon = icon;
		return this;
	}
	
	
	private Bitmap getDefaultLatgetIcon(Context ctx) {
		if (DEFAULT_LATGET_ICON == null) {
			DEFAULT_LATGET_ICON = BitmapFactory.decodeResource(ctx.getResources(), R.mipmap.ic_launcher);
		}
		return DEFAULT_LATGET_ICON;
	}

	@SuppressWarnings("deprecation")
	Notification build(Context ctx) {
		// 将需要的参数设置注入到 builder 中
		NotificationCompat.Builder builder = new NotificationCompat.Builder(ctx);
		// The large icon is set only in this default branch; a custom small icon gets no large
		// icon.
		if (mIcon == 0) {
			builder.setSmallIcon(R.mipmap.ic_launcher_notify);
			builder.setLargeIcon(getDefaultLatgetIcon(ctx));
		} else {
			builder.setSmallIcon(mIcon);
		} 
		
		if (mTitle != null) {
			builder.setContentTitle(mTitle);
		}

		if (mContent != null) {
			builder.setContentText(mContent);
		}

		// A zero time leaves the builder's own timestamp in place.
		if (mWhen != 0) {
			builder.setWhen(mWhen);
		}

		if (mTicker != null) {
			builder.setTicker(mTicker);
		}

		builder.setAutoCancel(mAutoCancel);

		if (mPendingIntent != null) {
			builder.setContentIntent(mPendingIntent);
		}

		if (showLockScreen) {
			// Lock-screen visibility needs API 21 or above; on older versions the flag has no
			// effect here.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				builder.setVisibility(Notification.VISIBILITY_PUBLIC);
			}
		}
		
		// 对 notifys 进行进一步的调整
		Notification notification = builder.build();
		// Added after build by OR-ing into defaults, so both flags can be on at once: sound and
		// lights give DEFAULT_SOUND | DEFAULT_LIGHTS.
		if (sound) {
			notification.defaults |= Notification.DEFAULT_SOUND;
		}
		
		if (lights) {
			notification.defaults |= Notification.DEFAULT_LIGHTS;
		}
		
		if (mMessageCount > 0) {
			mBadgeCountInterface.showBadgeCount(mMessageCount, notification);
		}
		return notification;
	}

}
