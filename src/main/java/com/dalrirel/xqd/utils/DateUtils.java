/*
 * Formats dates for display. It holds shared formatter instances and two relative formatters that
 * show only the time for today, 昨天 for yesterday, or the full date otherwise. Both relative
 * formatters set one shared static Calendar first to now and then to the target on every call.
 */
package com.dalrirel.xqd.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtils {
	/**
	 * Both parse methods overwrite this calendar's time on each call, so its value after a call is
	 * the last target time.
	 */
	public static final Calendar mCalender = Calendar.getInstance();
	public static final SimpleDateFormat SDM1 = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
	public static final SimpleDateFormat SDM2 = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
	public static final SimpleDateFormat SDM3 = new SimpleDateFormat("MM/dd-HH:mm", Locale.CHINA);
	public static final SimpleDateFormat SDM4 = new SimpleDateFormat("HH:mm", Locale.CHINA);

	/**
	 * Created on the first call to SDM5() and reused after that.
	 */
	public static SimpleDateFormat   SDM5;
	public static SimpleDateFormat   SDM5(){
		if(SDM5 == null){
			SDM5 = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
		}
		return SDM5;
	}
	
	public static String todayString(){
		return SDM5().format(new Date());
	}
	
	public static String parseChatConversitionTime(long timeMillis) {
		mCalender.setTimeInMillis(System.currentTimeMillis());
		int yearToday = mCalender.get(Calendar.YEAR);
		int dayToday = mCalender.get(Calendar.DAY_OF_YEAR);
		mCalender.setTimeInMillis(timeMillis);
		int dayTarget = mCalender.get(Calendar.DAY_OF_YEAR);
		// 不同年份时直接显示完整日期
		int delta = mCalender.get(Calendar.YEAR) == yearToday ? dayToday - dayTarget : -1;

		if (delta == 0) {
			return processTimeBits(mCalender.get(Calendar.HOUR_OF_DAY)) + ":"
					+ processTimeBits(mCalender.get(Calendar.MINUTE));
		} else if (delta == 1) {
			return "昨天";
		} else {
			return mCalender.get(Calendar.YEAR) + "-"
					+ processTimeBits(mCalender.get(Calendar.MONTH) + 1) + "-"
					+ processTimeBits(mCalender.get(Calendar.DAY_OF_MONTH)) + " "
					+ processTimeBits(mCalender.get(Calendar.HOUR_OF_DAY)) + ":"
					+ processTimeBits(mCalender.get(Calendar.MINUTE));
		}
	}
	
	/**
	 * Uses the same day logic as parseChatConversitionTime, but the today and yesterday branches
	 * keep the hour and minute after their label.
	 */
	public static String parseMsgCenterTime(long timeMillis) {
		mCalender.setTimeInMillis(System.currentTimeMillis());
		int yearToday = mCalender.get(Calendar.YEAR);
		int dayToday = mCalender.get(Calendar.DAY_OF_YEAR);
		mCalender.setTimeInMillis(timeMillis);
		int dayTarget = mCalender.get(Calendar.DAY_OF_YEAR);
		// 不同年份时直接显示完整日期
		int delta = mCalender.get(Calendar.YEAR) == yearToday ? dayToday - dayTarget : -1;

		if (delta == 0) {
			return "今天 " + processTimeBits(mCalender.get(Calendar.HOUR_OF_DAY)) + ":"
					+ processTimeBits(mCalender.get(Calendar.MINUTE));
		} else if (delta == 1) {
			return "昨天 " + processTimeBits(mCalender.get(Calendar.HOUR_OF_DAY)) + ":"
					+ processTimeBits(mCalender.get(Calendar.MINUTE));
		} else {
			return mCalender.get(Calendar.YEAR) + "-"
					+ processTimeBits(mCalender.get(Calendar.MONTH) + 1) + "-"
					+ processTimeBits(mCalender.get(Calendar.DAY_OF_MONTH)) + " "
					+ processTimeBits(mCalender.get(Calendar.HOUR_OF_DAY)) + ":"
					+ processTimeBits(mCalender.get(Calendar.MINUTE));
		}
	}


	/**
	 * Pads single digits to two characters: 7 gives "07", and 12 stays "12".
	 */
	public static String processTimeBits(int time) {
		return time < 10 ? ("0" + time) : String.valueOf(time);
	}
}
