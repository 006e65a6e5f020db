/*
 * All alarm state lives in the static alarms map, keyed by id and guarded by the class lock, so it
 * lasts only as long as the process. Each setter returns false and changes nothing when the id is
 * unknown or a value is out of range, so newAlarm must come before the setters, and startAlarm
 * comes last. nextTime works in the alarm's own time zone, and pendingIntent derives the broadcast
 * from the id alone, so cancel matches what schedule set.
 */
package com.netease.pushclient;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TimeZone;

/**
 * The local alarms Push forwards. An alarm is made with newAlarm, given a time of day and one
 * kind (once on a date, once some seconds later, weekly by weekday mask, monthly by day-of-month
 * mask or by days from the month's end), then startAlarm schedules its next time with
 * AlarmManager. When it fires, PushClientReceiver shows it and a repeating alarm is scheduled
 * again.
 */
public class NativePushManager {
    private static final String TAG = "NativePushManager";
    /**
     * The broadcast built in pendingIntent carries this action and these extras; the receiver
     * reads them by the same keys.
     */
    public static final String ACTION_ALARM = "com.netease.pushclient.ALARM";
    public static final String EXTRA_ALARM_ID = "alarmId";
    public static final String EXTRA_CONTENT = "content";
    public static final String EXTRA_CHANNEL_ID = "channelId";

    /**
     * Kinds from KIND_WEEK up are the repeating ones; onAlarmFired tests kind >= KIND_WEEK, so a
     * new repeating kind must sit above it and a one-shot kind below.
     */
    private static final int KIND_NONE = 0;
    private static final int KIND_ONCE = 1;
    private static final int KIND_ONCE_LATER = 2;
    private static final int KIND_WEEK = 3;
    private static final int KIND_MONTH = 4;
    private static final int KIND_MONTH_BACKWARDS = 5;

    /**
     * One alarm's settings; value means seconds for KIND_ONCE_LATER, a weekday mask for KIND_WEEK,
     * a day-of-month mask for KIND_MONTH and days from the end for KIND_MONTH_BACKWARDS.
     */
    static class Alarm {
        final String id;
        final String content;
        final String channelId;
        final String channelAck;
        /**
         * Wall-clock time of day in timeZone; KIND_ONCE_LATER ignores it.
         */
        int hour, min, sec;
        TimeZone timeZone = TimeZone.getDefault();
        int kind = KIND_NONE;
        /**
         * Only KIND_ONCE reads these; month is 1-based here and shifted for Calendar in nextTime.
         */
        int year, month, day;
        int value;

        Alarm(String id, String content, String channelId, String channelAck) {
            this.id = id;
            this.content = content;
            this.channelId = channelId;
            this.channelAck = channelAck;
        }
    }

    private static final Map<String, Alarm> alarms = new LinkedHashMap<String, Alarm>();

    public static synchronized boolean newAlarm(String alarmId, String intentContext, String channelId, String channelAck) {
        if (alarmId == null || alarmId.length() == 0) {
            return false;
        }
        // A replaced id has its pending broadcast cancelled; the new alarm starts with no kind, so
        // its settings must be given again before startAlarm can succeed.
        Alarm old = alarms.get(alarmId);
        if (old != null) {
            cancel(old);
        }
        alarms.put(alarmId, new Alarm(alarmId, intentContext, channelId, channelAck));
        return true;
    }

    /** timeTag names the time zone of the time ("GMT+8", "Asia/Shanghai"); empty is the device's. */
    public static synchronized boolean setAlarmTime(String alarmId, int hour, int min, int sec, String timeTag) {
        Alarm alarm = alarms.get(alarmId);
        if (alarm == null || hour < 0 || hour > 23 || min < 0 || min > 59 || sec < 0 || sec > 59) {
            return false;
        }
        alarm.hour = hour;
        alarm.min = min;
        alarm.sec = sec;
        // TimeZone.getTimeZone returns GMT for an ID it does not know, so a mistyped tag runs in
        // GMT instead of failing.
        alarm.timeZone = timeTag == null || timeTag.length() == 0 ? TimeZone.getDefault() : TimeZone.getTimeZone(timeTag);
        return true;
    }

    /** month is 1 to 12. */
    public static synchronized boolean setOnce(String alarmId, int year, int month, int day) {
        Alarm alarm = alarms.get(alarmId);
        // Day is checked against 31, not the month's length; Calendar is lenient, so April 31
        // rolls to May 1.
        if (alarm == null || month < 1 || month > 12 || day < 1 || day > 31) {
            return false;
        }
        alarm.kind = KIND_ONCE;
        alarm.year = year;
        alarm.month = month;
        alarm.day = day;
        return true;
    }

    /** offset in seconds from the start. */
    public static synchronized boolean setOnceLater(String alarmId, int offset) {
        return setKind(alarmId, KIND_ONCE_LATER, offset, offset >= 0);
    }

    /** week is a mask of Push's weekday bits, Monday 1 up to Sunday 64. */
    public static synchronized boolean setWeekRepeat(String alarmId, int week) {
        // 127 is all seven bits set, i.e. every day.
        return setKind(alarmId, KIND_WEEK, week, week > 0 && week <= 127);
    }

    /** backward 1 is the month's last day, 2 the day before it. */
    public static synchronized boolean setMonthRepeatBackwards(String alarmId, int backward) {
        return setKind(alarmId, KIND_MONTH_BACKWARDS, backward, backward >= 1 && backward <= 31);
    }

    /** day is a mask of PushConstants.MONTH_DAY bits. */
    public static synchronized boolean setMonthRepeat(String alarmId, int day) {
        return setKind(alarmId, KIND_MONTH, day, day != 0);
    }

    /**
     * Called only from synchronized methods, which guard the map here; a kind replaces the
     * previous one, so only the last setter call counts.
     */
    private static boolean setKind(String alarmId, int kind, int value, boolean valid) {
        Alarm alarm = alarms.get(alarmId);
        if (alarm == null || !valid) {
            return false;
        }
        alarm.kind = kind;
        alarm.value = value;
        return true;
    }

    public static synchronized boolean startAlarm(String alarmId) {
        Alarm alarm = alarms.get(alarmId);
        if (alarm == null) {
            return false;
        }
        // Setting an alarm again with an equal PendingIntent replaces the earlier one in
        // AlarmManager, so a second startAlarm does not double it.
        return schedule(alarm, System.currentTimeMillis());
    }

    public static synchronized boolean removeAlarm(String alarmId) {
        Alarm alarm = alarms.remove(alarmId);
        if (alarm == null) {
            return false;
        }
        cancel(alarm);
        return true;
    }

    public static synchronized boolean removeAllAlarms() {
        // Cancels in insertion order, then empties the map; the result is always true.
        for (Alarm alarm : alarms.values()) {
            cancel(alarm);
        }
        alarms.clear();
        return true;
    }

    /** Stops the alarm's scheduling; it stays defined and can be started again. */
    public static synchronized boolean stopPush(String alarmId) {
        Alarm alarm = alarms.get(alarmId);
        if (alarm == null) {
            return false;
        }
        cancel(alarm);
        return true;
    }

    /** Called when the alarm fired: a repeating one is scheduled for its next time. */
    static synchronized void onAlarmFired(String alarmId) {
        Alarm alarm = alarms.get(alarmId);
        // Only week, month and backwards-month kinds repeat; one-shot alarms are left as they are
        // after firing.
        if (alarm != null && alarm.kind >= KIND_WEEK) {
            // One second past now, so a firing that is slightly early or exactly on time does not
            // pick the same moment again.
            schedule(alarm, System.currentTimeMillis() + 1000);
        }
    }

    private static boolean schedule(Alarm alarm, long now) {
        Context context = PushManager.getContext();
        long when = nextTime(alarm, now);
        if (context == null || when < 0) {
            Log.d(TAG, "alarm " + alarm.id + " has no time to run");
            return false;
        }
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP takes wall-clock milliseconds and wakes the device when due.
        am.set(AlarmManager.RTC_WAKEUP, when, pendingIntent(context, alarm));
        Log.d(TAG, "alarm " + alarm.id + " scheduled at " + when);
        return true;
    }

    private static void cancel(Alarm alarm) {
        Context context = PushManager.getContext();
        if (context != null) {
            ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(pendingIntent(context, alarm));
        }
    }

    private static PendingIntent pendingIntent(Context context, Alarm alarm) {
        Intent intent = new Intent(ACTION_ALARM);
        // Restricting the package keeps the broadcast inside this app.
        intent.setPackage(context.getPackageName());
        intent.putExtra(EXTRA_ALARM_ID, alarm.id);
        intent.putExtra(EXTRA_CONTENT, alarm.content);
        intent.putExtra(EXTRA_CHANNEL_ID, alarm.channelId);
        // The id's hash code is the request code, so the same id yields a matching PendingIntent;
        // FLAG_UPDATE_CURRENT refreshes the extras, and newer Android releases require a
        // mutability flag such as FLAG_IMMUTABLE.
        return PendingIntent.getBroadcast(context, alarm.id.hashCode(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /** The first time after now that the alarm runs, or -1 when there is none. */
    static long nextTime(Alarm alarm, long now) {
        // The fields below are in the alarm's zone: 20:00 in GMT+8 is 12:00 UTC.
        Calendar c = Calendar.getInstance(alarm.timeZone);
        c.setTimeInMillis(now);
        if (alarm.kind == KIND_ONCE_LATER) {
            // The long literal keeps the multiply from overflowing int: 3,000,000 seconds would be
            // 3,000,000,000 milliseconds.
            return now + alarm.value * 1000L;
        }
        if (alarm.kind == KIND_ONCE) {
            c.set(alarm.year, alarm.month - 1, alarm.day, alarm.hour, alarm.min, alarm.sec);
            c.set(Calendar.MILLISECOND, 0);
            // A date already past gives -1, so startAlarm returns false.
            return c.getTimeInMillis() > now ? c.getTimeInMillis() : -1;
        }
        if (alarm.kind == KIND_NONE) {
            return -1;
        }
        // Starts at today's date with the alarm's time, then steps one day at a time for up to 63
        // days, skipping any time not after now.
        c.set(Calendar.HOUR_OF_DAY, alarm.hour);
        c.set(Calendar.MINUTE, alarm.min);
        c.set(Calendar.SECOND, alarm.sec);
        c.set(Calendar.MILLISECOND, 0);
        for (int i = 0; i < 63; ++i, c.add(Calendar.DAY_OF_MONTH, 1)) {
            if (c.getTimeInMillis() <= now) {
                continue;
            }
            int dayOfMonth = c.get(Calendar.DAY_OF_MONTH);
            boolean due;
            // Monday is 2 in Calendar, (2+5)%7 = 0, bit 1; Sunday is 1, (1+5)%7 = 6, bit 64.
            if (alarm.kind == KIND_WEEK) {
                // Calendar counts Sunday 1 .. Saturday 7; Push's bits are Monday 1 .. Sunday 64.
                due = (alarm.value & (1 << ((c.get(Calendar.DAY_OF_WEEK) + 5) % 7))) != 0;
            } else if (alarm.kind == KIND_MONTH) {
                // Day 1 is bit 1 and day 15 is bit 1<<14.
                due = (alarm.value & (1 << (dayOfMonth - 1))) != 0;
            } else {
                // With value 1 a 30-day month fires on the 30th, and with value 3 on the 28th; a
                // value above the month's length matches no day in that month.
                due = dayOfMonth == c.getActualMaximum(Calendar.DAY_OF_MONTH) - alarm.value + 1;
            }
            if (due) {
                return c.getTimeInMillis();
            }
        }
        // No match within 63 days gives -1, and schedule reports false.
        return -1;
    }
}
