package com.lanlelio.kiranpuppala.shouldwakeup.Interfaces;

/**
 * Told by RecyclerAdapter when an alarm is switched on or off, and when the last alarm in the
 * list is deleted.
 */
public interface AlarmEnabledListener {
    void onAlarmChecked();

    void alarmDeleted();
}
