/*
 * Picks one badge implementation for the running device and keeps it in a shared static field that
 * the rest of the app reaches through the getter or clearDestopIcoCount. init reads
 * Build.MANUFACTURER and runs a maker-specific check, and any maker without a working check gets
 * the no-op default. getLauncherClassName resolves this package's launcher activity, and the
 * Samsung implementation uses it for its broadcast. init must run before clearDestopIcoCount,
 * because the field stays null until then.
 */
package com.dalrirel.base.core.badge;

import android.app.Notification;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.dalrirel.base.core.BaseApplication;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class BadgeCountManager 
{
	/**
	 * Shared by every caller; it is set once by init and not replaced on later init calls.
	 */
	public static BadgeCountInterface mMenufacturerBadgeCountInterface;
	
	public static BadgeCountInterface getMenufacturerBadgeCountInterface() {
		return mMenufacturerBadgeCountInterface;
	}
	private static final String TAG = "BadgeCountManager";
	
	/**
	 * The null check makes repeat calls do nothing, so the first successful choice sticks for the
	 * life of the process.
	 */
	public static void init(Context ctx)
	{
		if(mMenufacturerBadgeCountInterface == null)
		{
			String menufacturer = Build.MANUFACTURER;
			if(menufacturer == null) menufacturer = "";
			// Matching is case-insensitive, so "Xiaomi" and "XIAOMI" both take the xiaomi branch;
			// an unknown maker matches no case.
			switch(menufacturer.toLowerCase())
			{
			case "xiaomi" :
				checkXiaomiSupportBadge();
				break;
			// Assigns nothing, so Meizu devices end up with the default implementation below.
			case "meizu" :
				//TODO meizu
				break;
			case "huawei" :
				checkHuaweiSupportBadge(ctx);
				break;
			case "sony" :
				checkSonySupportBadge();
				break;
			case "samsung" :
				checkSamsungSupportBadge();
				break;
			}
			// Covers unknown makers, Meizu, Huawei, and a failed Xiaomi probe, so after init the
			// field is never null.
			if(mMenufacturerBadgeCountInterface == null) mMenufacturerBadgeCountInterface = new DefaultBadgeCountInterface();
		}
	}

	private static void checkSonySupportBadge() {
		mMenufacturerBadgeCountInterface = new SonyBadgeCountInterface();
	}

	private static void checkSamsungSupportBadge() {
		mMenufacturerBadgeCountInterface = new SamsungBadgeCountInterface();
	}

	/**
	 * Assigns nothing, so Huawei devices fall through to the default implementation.
	 */
	private static void checkHuaweiSupportBadge(Context ctx) {
	}

	/**
	 * @Description: 检测小米是否支持角标
	 */
	private static void checkXiaomiSupportBadge()
	{
		// Any reflection failure, such as a missing field or method, is swallowed, the field stays
		// null, and init falls back to the default.
		try {
			Field field = Notification.class.getDeclaredField("extraNotification");
			// Reads the field's value from a throwaway Notification built only for this probe.
			Object extraNotification = field.get(new Notification(1, "", 1));
			Method method = extraNotification.getClass().getDeclaredMethod("setMessageCount", int.class);
			if(method!=null)
			{
				mMenufacturerBadgeCountInterface = new XiaomiBadgeCount();
			}
		} catch (Exception e) {}
	}
	
    /**
     * 清除桌面图标未读消息数
    * @Description: 清除桌面图标未读消息数
    */
	public static void clearDestopIcoCount() {
		// Throws a NullPointerException if init has not been called yet.
		mMenufacturerBadgeCountInterface.clearBadgeCount();
	}

	/**
	 * 显示华为桌面图标未读消息数
	 * @param count
	 */
	private static void showHuaweiIconCount(int count) {
		Log.i(TAG, "showHuaweiIconCount: ---------------------");
		try {
			// The bundle carries the target package, the activity class and the count for the
			// launcher's content provider.
			Bundle bunlde = new Bundle();
			bunlde.putString("package", "com.dalrirel.xqd");
			bunlde.putString("class", "com.dalrirel.xqd.MainActivity");
			bunlde.putInt("badgenumber", count);
			ContentResolver controler = BaseApplication.getInstance()
					.getContentResolver();
			Uri uri = Uri.parse("content://com.huawei.android.launcher.settings/badge/");
			// Uses ContentResolver.call with the method name the launcher provider expects; any
			// failure is logged and ignored.
			controler.call(uri, "change_launcher_badge", "", bunlde);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Resolves the activity that handles MAIN plus LAUNCHER within this package and returns its
	 * class name.
	 */
	static String getLauncherClassName(Context context) {
		PackageManager packageManager = context.getPackageManager();
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.setPackage(context.getPackageName());
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		ResolveInfo info = packageManager.resolveActivity(intent,
				PackageManager.MATCH_DEFAULT_ONLY);

		// If no default-only match is found, it retries with no flags, which can match activities
		// lacking CATEGORY_DEFAULT.
		if (info == null) {
			info = packageManager.resolveActivity(intent, 0);
		}

		return info.activityInfo.name;
	}

}
