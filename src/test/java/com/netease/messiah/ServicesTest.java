/*
 * Robolectric tests for the game's outside services: social sharing through Social, voice chat
 * through CCChat, and local push alarms through Push and its receivers. Share and chat results are
 * read from the calls recorded by Engine. Alarm tests read what was scheduled from the
 * AlarmManager shadow, matching each PendingIntent's saved intent by its "alarmId" extra. An alarm
 * is created, timed and repeated, then started, and only then is it found scheduled; stopping,
 * removing and restarting are checked against that order.
 */
package com.netease.messiah;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.netease.game.Game;
import com.netease.game.MessiahNativeActivity;
import com.netease.ntsharesdk.ShareArgs;
import com.netease.pushclient.PushClientReceiver;

import engine.Engine;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

import java.util.Calendar;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class ServicesTest {
    private MessiahNativeActivity activity;

    @Before
    public void start() {
        activity = Game.launch().get();
    }

    @Test
    public void shareReachesEachPlatform() {
        Social social = Social.getInstance();
        // The order of the expected results below shows Yixin as 1, Sina Weibo as 2 and Weixin as
        // 3; a share with some content succeeds with 0, one with nothing to share gives 1, and an
        // unknown platform 9 gives 999.
        social.shareToFriend(Social.SOCIAL_YIXIN, "title", "hello", "", "", "http://example.com", true);
        social.shareToFriend(Social.SOCIAL_SINA_WEIBO, "title", "hello", null, "http://example.com/a.png", null, true);
        social.shareToFriend(Social.SOCIAL_WEIXIN, "title", null, null, null, null, false);
        social.shareToFriend(9, "title", "hello", null, null, null, false);
        ShadowLooper.idleMainLooper();
        // The library may name the platform with a string of its own.
        social.onShareEnd(new String("Weixin"), 0, new ShareArgs());
        assertEquals("[Social.NativeOnShareEnd(1, 0, ), Social.NativeOnShareEnd(2, 0, ), "
                + "Social.NativeOnShareEnd(3, 1, nothing to share), "
                + "Social.NativeOnShareEnd(9, 999, Do not support such share platform), "
                + "Social.NativeOnShareEnd(3, 0, )]", Engine.calls("Social.NativeOnShareEnd").toString());
    }

    @Test
    public void voiceChatControlsOnlyWhileStarted() {
        CCChat chat = CCChat.getInstance();
        // Controls fail with -1 until StartCCMini has returned 0.
        assertEquals(-1, chat.ControlMini("{\"cmd\":\"mute\"}", 1));
        assertEquals(0, chat.StartCCMini(false));
        assertEquals(0, chat.ControlMini("{\"cmd\":\"mute\"}", 7));
        assertEquals(1, Engine.calls("CCChat.OnGetJsonDataCallback").size());
        // A control sends one JSON callback, whose last argument is the number passed with the
        // control.
        assertTrue(Engine.calls("CCChat.OnGetJsonDataCallback").get(0).endsWith(", 7)"));
        chat.GetJsonData();
        assertEquals(2, Engine.calls("CCChat.OnGetJsonDataCallback").size());
        chat.GetJsonData();
        // A second GetJsonData with nothing new adds no callback.
        assertEquals(2, Engine.calls("CCChat.OnGetJsonDataCallback").size());
        assertEquals(0, chat.CloseCCMini());
        assertEquals(-1, chat.ControlMini("{\"cmd\":\"mute\"}", 8));
    }

    /**
     * Finds the scheduled alarm whose saved intent has the given alarmId and returns its trigger
     * time as a Calendar, or null if none matches.
     */
    private static Calendar scheduledAt(String alarmId) {
        AlarmManager am = (AlarmManager) activity().getSystemService(Context.ALARM_SERVICE);
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(am).getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            if (alarmId.equals(intent.getStringExtra("alarmId"))) {
                Calendar c = Calendar.getInstance();
                c.setTimeInMillis(alarm.triggerAtTime);
                return c;
            }
        }
        return null;
    }

    /**
     * Returns the application context, so the static helper above can reach the alarm service
     * without the test's activity field.
     */
    private static Context activity() {
        return org.robolectric.RuntimeEnvironment.getApplication();
    }

    @Test
    public void pushAlarmsAreScheduled() {
        String devId = Push.getPushDevId();
        // The push device id is 32 characters long and stays the same after a second launch.
        assertEquals(32, devId.length());
        Game.launch();
        assertEquals(devId, Push.getPushDevId());

        long now = System.currentTimeMillis();
        assertTrue(Push.newAlarm("weekly", "Come back!", "push", "ack"));
        assertTrue(Push.setAlarmTime("weekly", 20, 30, 0, ""));
        assertTrue(Push.setWeekRepeat("weekly", Push.getWeekConstant("SUNDAY")));
        assertTrue(Push.startAlarm("weekly"));
        Calendar weekly = scheduledAt("weekly");
        assertEquals(Calendar.SUNDAY, weekly.get(Calendar.DAY_OF_WEEK));
        assertEquals(20, weekly.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, weekly.get(Calendar.MINUTE));
        // A Sunday 20:30 weekly alarm must trigger in the future and no more than seven days
        // ahead.
        assertTrue(weekly.getTimeInMillis() > now && weekly.getTimeInMillis() <= now + 7 * 86400000L);

        assertTrue(Push.newAlarm("monthly", "Pay day", "push", "ack"));
        assertTrue(Push.setAlarmTime("monthly", 9, 0, 0, ""));
        assertTrue(Push.setMonthRepeat("monthly", Push.getMonthDay(15)));
        assertTrue(Push.startAlarm("monthly"));
        assertEquals(15, scheduledAt("monthly").get(Calendar.DAY_OF_MONTH));

        assertTrue(Push.newAlarm("last", "Month end", "push", "ack"));
        // Counting back 1 from the end of the month lands on its last day, whatever that month's
        // length.
        assertTrue(Push.setMonthRepeatBackwards("last", 1));
        assertTrue(Push.startAlarm("last"));
        Calendar last = scheduledAt("last");
        assertEquals(last.getActualMaximum(Calendar.DAY_OF_MONTH), last.get(Calendar.DAY_OF_MONTH));

        assertTrue(Push.newAlarm("later", "Energy full", "push", "ack"));
        assertTrue(Push.setOnceLater("later", 3600));
        assertTrue(Push.startAlarm("later"));
        // 3600 seconds later is 3,600,000 ms after now, with 5 seconds allowed for time spent in
        // the test.
        assertEquals(now + 3600000L, scheduledAt("later").getTimeInMillis(), 5000);

        Calendar next = Calendar.getInstance();
        next.add(Calendar.YEAR, 1);
        assertTrue(Push.newAlarm("once", "Anniversary", "push", "ack"));
        assertTrue(Push.setAlarmTime("once", 12, 0, 0, ""));
        // Months are passed one-based, so 3 is Calendar.MARCH; the year is next year so the date
        // is in the future.
        assertTrue(Push.setOnce("once", next.get(Calendar.YEAR), 3, 1));
        assertTrue(Push.startAlarm("once"));
        Calendar once = scheduledAt("once");
        assertEquals(Calendar.MARCH, once.get(Calendar.MONTH));
        assertEquals(1, once.get(Calendar.DAY_OF_MONTH));
        assertTrue(Push.setOnce("once", 2000, 3, 1));
        // A date in the past, such as March 2000, can be set, but the alarm then refuses to start.
        assertFalse(Push.startAlarm("once"));

        assertFalse(Push.setWeekRepeat("missing", 1));
        // An unknown alarm id and an hour of 24 are both rejected.
        assertFalse(Push.setAlarmTime("weekly", 24, 0, 0, ""));
        assertTrue(Push.stopPush("weekly"));
        assertEquals(null, scheduledAt("weekly"));
        // stopPush unschedules the alarm but keeps it, so it can be started again; after
        // removeAlarm it cannot.
        assertTrue(Push.startAlarm("weekly"));
        assertTrue(Push.removeAlarm("weekly"));
        assertEquals(null, scheduledAt("weekly"));
        assertFalse(Push.startAlarm("weekly"));
        assertTrue(Push.removeAllAlarms());
        assertEquals(null, scheduledAt("monthly"));
    }

    @Test
    public void pushConstants() {
        // The week name must be upper case: "WEEKEND" gives 96, bits 5 and 6, and lower case gives
        // 0.
        assertEquals(96, Push.getWeekConstant("WEEKEND"));
        assertEquals(0, Push.getWeekConstant("weekend"));
        assertEquals(1, Push.getMonthDay(1));
        // Day d of the month is bit d - 1, so day 31 is 1 << 30, and days 3 to 5 set bits 2 to 4,
        // which is 0b11100, or 28.
        assertEquals(1 << 30, Push.getMonthDay(31));
        assertEquals(0b11100, Push.getMonthDayRange(3, 5));
    }

    @Test
    public void firedAlarmIsShownEvenInFrontOnlyByTheGamesReceiver() {
        assertTrue(Push.newAlarm("daily", "Daily reward", "push", "ack"));
        assertTrue(Push.setWeekRepeat("daily", Push.getWeekConstant("EVERYDAY")));
        assertTrue(Push.startAlarm("daily"));
        // Takes the intent that the alarm would deliver, so the receivers can be called directly
        // with it.
        Intent fired = shadowOf(shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE))
                .getNextScheduledAlarm().operation).getSavedIntent();

        ActivityManager.RunningAppProcessInfo front = new ActivityManager.RunningAppProcessInfo(activity.getPackageName(), 1, null);
        front.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(front));
        NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);

        new PushClientReceiver().onReceive(activity, fired);
        // With the app in the foreground, the library receiver posts no notification, but the
        // game's own receiver posts one with the alarm's text.
        assertEquals(0, shadowOf(nm).size());
        new PushReceiver().onReceive(activity, fired);
        assertEquals(1, shadowOf(nm).size());
        assertEquals("Daily reward", shadowOf(shadowOf(nm).getAllNotifications().get(0)).getContentText());
        // A repeating alarm is scheduled again for its next day.
        assertTrue(scheduledAt("daily").getTimeInMillis() > System.currentTimeMillis());
    }
}
