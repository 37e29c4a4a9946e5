/*
 * Schedules, cancels and receives the daily report alarm. setupAlarm reads
 * "send_daily_report_time", aims a repeating RTC_WAKEUP alarm at the next matching clock time, and
 * targets the start PendingIntent; deleteAlarm cancels that same PendingIntent. onReceive maps
 * each of the two actions to a NotificationIntentService intent and starts it as a wakeful
 * service, and it ignores any other action.
 */
package io.ralralio.android;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.content.WakefulBroadcastReceiver;

import java.util.Calendar;

/**
 * Daily report alarm: fires once a day at send_daily_report_time ("H:M") and hands the work to
 * NotificationIntentService.
 */
public class NotificationEventReceiver extends WakefulBroadcastReceiver {

    private static final String ACTION_START_NOTIFICATION_SERVICE = "ACTION_START_NOTIFICATION_SERVICE";
    private static final String ACTION_DELETE_NOTIFICATION = "ACTION_DELETE_NOTIFICATION";

    public static void setupAlarm(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Integer.valueOf reads "00" and "0" alike, so "8:00" and the "7:5" form that
        // TimePreference writes both parse.
        String[] time = PreferenceManager.getDefaultSharedPreferences(context)
                .getString("send_daily_report_time", "8:00").split(":");

        // The next time the clock shows H:M, today or tomorrow.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, Integer.valueOf(time[0]));
        calendar.set(Calendar.MINUTE, Integer.valueOf(time[1]));
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        // The test uses <=, so a time equal to now also moves to tomorrow. For example, 7:05 set
        // at 9:00 first fires at 7:05 the next day.
        if (calendar.getTimeInMillis() <= System.currentTimeMillis()) {
            calendar.add(Calendar.DAY_OF_YEAR, 1);
        }

        // From API 19 on, setRepeating alarms are inexact, so each delivery may drift from H:M.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
                AlarmManager.INTERVAL_DAY, getStartPendingIntent(context));
    }

    public static void deleteAlarm(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Cancelling needs an equal intent, meaning the same component and action, which
        // getStartPendingIntent rebuilds.
        alarmManager.cancel(getStartPendingIntent(context));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Intent serviceIntent = null;
        if (ACTION_START_NOTIFICATION_SERVICE.equals(action)) {
            serviceIntent = NotificationIntentService.createIntentStartNotificationService(context);
        } else if (ACTION_DELETE_NOTIFICATION.equals(action)) {
            serviceIntent = NotificationIntentService.createIntentDeleteNotification(context);
        }

        if (serviceIntent != null) {
            // Holds a wake lock while the service is started, so the device does not sleep between
            // the alarm and the work.
            startWakefulService(context, serviceIntent);
        }
    }

    private static PendingIntent getStartPendingIntent(Context context) {
        Intent intent = new Intent(context, NotificationEventReceiver.class);
        intent.setAction(ACTION_START_NOTIFICATION_SERVICE);
        // Both PendingIntents use request code 0 but differ in action, so they stay distinct.
        // FLAG_UPDATE_CURRENT reuses an existing one.
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * When fired, it broadcasts ACTION_DELETE_NOTIFICATION back to this receiver.
     */
    public static PendingIntent getDeleteIntent(Context context) {
        Intent intent = new Intent(context, NotificationEventReceiver.class);
        intent.setAction(ACTION_DELETE_NOTIFICATION);
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
