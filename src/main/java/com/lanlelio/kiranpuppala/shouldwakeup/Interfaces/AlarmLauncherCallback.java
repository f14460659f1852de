package com.lanlelio.kiranpuppala.shouldwakeup.Interfaces;

/**
 * How a puzzle tells AlarmLaucherActivity that it was solved (Constants.SUCCESS_MESSAGE) or
 * snoozed (Constants.SNOOZE_MESSAGE).
 */
public interface AlarmLauncherCallback {
    void statusMessage(String msg);
}
