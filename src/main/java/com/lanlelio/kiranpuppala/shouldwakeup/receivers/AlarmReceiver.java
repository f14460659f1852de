package com.lanlelio.kiranpuppala.shouldwakeup.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lanlelio.kiranpuppala.shouldwakeup.activities.AlarmLaucherActivity;

/**
 * Receives the broadcasts that SetAlarm schedules and opens the ringing screen for the alarm whose
 * uniqueId the broadcast carries.
 */
public class AlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Intent launcher = new Intent(context, AlarmLaucherActivity.class);
        launcher.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        launcher.putExtra("uniqueId", intent.getStringExtra("uniqueId"));
        context.startActivity(launcher);
    }
}
