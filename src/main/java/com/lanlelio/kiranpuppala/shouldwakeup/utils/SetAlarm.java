/*
 * Schedules broadcasts to AlarmReceiver through AlarmManager at the Calendar's time, either once
 * or weekly, with uniqueId attached as an extra. Both methods build the same PendingIntent from
 * intentUniqueId, so scheduling through either replaces an alarm already set with that request
 * code.
 */
package com.lanlelio.kiranpuppala.shouldwakeup.utils;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.lanlelio.kiranpuppala.shouldwakeup.receivers.AlarmReceiver;

import java.util.Calendar;

public class SetAlarm {
    Activity activity;
    Calendar calendar;
    int intentUniqueId;
    String puzzle;
    String uniqueId;


    public SetAlarm(Calendar calendar, Activity activity, int intentUniqueId, String uniqueId) {
        this.activity = activity;
        this.calendar = calendar;
        this.intentUniqueId = intentUniqueId;
        this.uniqueId = uniqueId;
    }

    public void set()
    {
        try {
            Intent alarmIntent = new Intent(activity, AlarmReceiver.class);
            alarmIntent.putExtra("uniqueId", uniqueId);
            // With flags 0, an existing matching PendingIntent for this request code is reused as
            // is, keeping the uniqueId extra it was first created with.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(activity, intentUniqueId, alarmIntent, 0);
            AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
            // RTC_WAKEUP uses wall-clock time and wakes the device; this alarm fires once.
            alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
        }catch (Exception err)
        {
            // Failures are only printed, so callers get no sign that the alarm was not scheduled.
            err.printStackTrace();
        }
    }

    public void setRepeating() {
        try {
            Intent alarmIntent = new Intent(activity, AlarmReceiver.class);
            alarmIntent.putExtra("uniqueId", uniqueId);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(activity, intentUniqueId, alarmIntent, 0);
            AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
            // Repeats every week from the first trigger. A start time already in the past fires
            // right away.
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY * 7, pendingIntent);
        }
        catch (Exception err)
        {
            err.printStackTrace();
        }
    }
}
