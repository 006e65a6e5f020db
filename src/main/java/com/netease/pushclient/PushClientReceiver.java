/*
 * Turns the alarms that NativePushManager fires into system notifications. onReceive drops any
 * broadcast whose action is not the alarm action. Otherwise it builds a NotifyMessage titled with
 * the app's label from the intent's content and channel extras, shows it through
 * onReceiveNotifyMessage, and then tells NativePushManager which alarm fired.
 * onReceiveNotifyMessage skips showing while the app's process is in the foreground unless
 * forceShowMsgOnFront is set, makes sure the channel exists on Android 8 and later, and posts each
 * message under a fresh id.
 */
package com.netease.pushclient;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.netease.push.utils.NotifyMessage;

import java.util.List;

/**
 * Receives the push client's alarms and shows them as notifications. While the game is in front
 * a message is not shown, unless forceShowMsgOnFront is set.
 */
public class PushClientReceiver extends BroadcastReceiver {
    private static final String TAG = "PushClientReceiver";
    private static final String DEFAULT_CHANNEL = "push";
    /**
     * Next notification id, shared by every receiver instance and raised by one per posted
     * message, so a new message gets its own slot instead of replacing the previous one.
     */
    private static int sNotifyId = 1;

    /**
     * A subclass sets this to true to post messages even while the app is in front.
     */
    protected boolean forceShowMsgOnFront = false;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!NativePushManager.ACTION_ALARM.equals(intent.getAction())) {
            return;
        }
        String title = context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
        onReceiveNotifyMessage(context, new NotifyMessage(title,
                intent.getStringExtra(NativePushManager.EXTRA_CONTENT),
                intent.getStringExtra(NativePushManager.EXTRA_CHANNEL_ID)));
        // Runs after the message is handled, whether it was shown or skipped because the app was
        // in front, so the alarm is reported either way.
        NativePushManager.onAlarmFired(intent.getStringExtra(NativePushManager.EXTRA_ALARM_ID));
    }

    public void onReceiveNotifyMessage(Context context, NotifyMessage message) {
        if (!forceShowMsgOnFront && isAppInFront(context)) {
            Log.d(TAG, "app in front, message not shown: " + message.getMsg());
            return;
        }
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // A null or empty channel id falls back to "push", so a message without a channel still
        // has one to be posted on.
        String channelId = message.getChannelId() == null || message.getChannelId().length() == 0
                ? DEFAULT_CHANNEL : message.getChannelId();
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel that already exists under the same id is allowed by the platform,
            // so this runs for every message; the id also serves as the channel's visible name.
            nm.createNotificationChannel(new NotificationChannel(channelId, channelId, NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, channelId);
        } else {
            builder = new Notification.Builder(context);
        }
        builder.setSmallIcon(context.getApplicationInfo().icon)
                .setContentTitle(message.getTitle())
                .setContentText(message.getMsg())
                .setAutoCancel(true);
        // Tapping the notification opens the app's launcher activity; an app without one gets a
        // notification that only dismisses itself, since auto-cancel is on.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launch != null) {
            // Newer Android releases require a PendingIntent to state one of the mutability flags.
            builder.setContentIntent(PendingIntent.getActivity(context, 0, launch, PendingIntent.FLAG_IMMUTABLE));
        }
        nm.notify(sNotifyId++, builder.build());
    }

    /**
     * True only when a running process named exactly as the package has IMPORTANCE_FOREGROUND; a
     * null process list, or a process under a suffixed name such as "pkg:remote", counts as not in
     * front.
     */
    private static boolean isAppInFront(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (process.processName.equals(context.getPackageName())
                        && process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    return true;
                }
            }
        }
        return false;
    }
}
