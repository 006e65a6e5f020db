/*
 * Gives native code push-notification setup and local alarm scheduling. Most members are static
 * pass-throughs to NativePushManager and PushConstants that return their boolean or int results
 * unchanged, with alarms named by alarm id. The constructor stores the activity and registers the
 * class with native code. initialize starts the push service and then publishes the instance.
 * getWeekConstant turns day names into weekday bit masks.
 */
package com.netease.messiah;

import android.app.Activity;
import android.util.Log;

import com.netease.push.utils.PushConstants;
import com.netease.pushclient.NativePushManager;
import com.netease.pushclient.PushManager;

import java.util.HashMap;
import java.util.Map;

public class Push {
	private static final String TAG = "Messiah Push"; 
	private Activity m_activity;

	public static Push instance = null;

	/**
	 * Returns null until initialize has run.
	 */
	public static Push getInstance() {
		Log.d(TAG, "getSocial");
		if( instance == null ) {
			Log.d(TAG, "instance is null");
		}
		return instance;
	}

	public void initialize() {
		PushManager.init(m_activity);
		PushManager.startService();
		
		// Set only after init and startService return, so getInstance stays null if either throws.
		instance = this;
	}
	
	public static String getPushDevId() {
		Log.d(TAG, "getPushDevId");
		Log.d(TAG, PushManager.getDevId());
		return PushManager.getDevId();
	}

	public static boolean newAlarm( String alarmId, String intentContext, String channelId, String channelAck) {
		return NativePushManager.newAlarm(alarmId, intentContext, channelId, channelAck);
	}

	public static boolean setAlarmTime( String alarmId, int hour, int min, int sec, String timeTag ) {
		return NativePushManager.setAlarmTime(alarmId, hour, min, sec, timeTag);
	}

	public static boolean setOnce( String alarmId, int year, int month, int day) {
		return NativePushManager.setOnce(alarmId, year, month, day);
	}

	public static boolean setOnceLater( String alarmId, int offset ) {
		return NativePushManager.setOnceLater(alarmId, offset);
	}

	public static boolean setWeekRepeat( String alarmId, int week) {
		return NativePushManager.setWeekRepeat(alarmId, week);
	}

	public static boolean setMonthRepeatBackwards( String alarmId, int backward) {
		return NativePushManager.setMonthRepeatBackwards(alarmId, backward);
	}

	public static boolean setMonthRepeat( String alarmId, int day) {
		return NativePushManager.setMonthRepeat(alarmId, day);
	}

	// day name -> weekday bit mask
	private static Map<String, Integer> _WEEKS_DAY = new HashMap<String, Integer>() {{
		put("MONDAY", 1);
		put("TUESDAY", 2);
		put("WEDNESDAY", 4);
		put("THURSDAY", 8);
		put("FRIDAY", 16);
		put("SATURDAY", 32);
		put("SUNDAY", 64);
		// Combined names are ORs of single days: WEEKEND is 32+64, WORKDAY is Monday to Friday,
		// 1+2+4+8+16, and EVERYDAY is all seven bits.
		put("WEEKEND", 96);
		put("WORKDAY", 31);
		put("EVERYDAY", 127);
	}};

	public static int getWeekConstant(String week) {
		int retval = 0;

		// Lookup is exact and case-sensitive; unknown or null names give 0.
		if( _WEEKS_DAY.containsKey(week) ) {
			retval = _WEEKS_DAY.get(week);
		}

		return retval;
	}

	public static int getMonthDay(int day) {
		return PushConstants.MONTH_DAY(day);
	}

	public static int getMonthDayRange(int start, int end) {
		return PushConstants.MONTH_DAY_RANGE(start, end);
	}

	public static boolean startAlarm( String alarmId ) {
		return NativePushManager.startAlarm(alarmId);
	}

	public static boolean removeAlarm( String alarmId ) {
		return NativePushManager.removeAlarm(alarmId);
	}

	public static boolean removeAllAlarms() {
		return NativePushManager.removeAllAlarms();
	}

	public static boolean stopPush( String alarmId ) {
		return NativePushManager.stopPush(alarmId);
	}
	
	public Push(Activity activity) {
		m_activity = activity;
		// Registers with native code at construction, unlike the other classes, which register in
		// initialize.
		NativeRegisterClass();
	}

	// native interface
	public static native void NativeRegisterClass();

	// so load
	static {
		// Loads the native library when the class first initializes, before any native method can
		// be called.
		System.loadLibrary("Game");
	}
}
