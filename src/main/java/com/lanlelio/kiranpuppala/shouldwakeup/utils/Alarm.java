package com.lanlelio.kiranpuppala.shouldwakeup.utils;

import android.app.AlarmManager;

import com.lanlelio.kiranpuppala.shouldwakeup.gameVariables.Constants;

/**
 * One stored alarm row. An alarm set for several weekdays has one row per day, all sharing its
 * uniqueId; time is the trigger time in millis, as text.
 */
public class Alarm {
    private int id;
    private String time;
    private String puzzle;
    private String snooze;
    private String status;
    private String puzzlePref;
    private String repeatDays;
    private String uniqueId;

    public Alarm(String time, String puzzle, String snooze, String status, String puzzlePref, String repeatDays, String uniqueId) {
        this.time = time;
        this.puzzle = puzzle;
        this.snooze = snooze;
        this.status = status;
        this.puzzlePref = puzzlePref;
        this.repeatDays = repeatDays;
        this.uniqueId = uniqueId;
    }

    public int getID() {
        return id;
    }

    public void setID(int id) {
        this.id = id;
    }

    public String getTime() {
        return time;
    }

    /**
     * The first time after now that this alarm rings: the stored time, moved a week at a time for
     * a repeating alarm and a day at a time for a one-time alarm.
     */
    public long getNextTime() {
        long step = repeatDays.equals(Constants.ONE_TIME) ? AlarmManager.INTERVAL_DAY : AlarmManager.INTERVAL_DAY * 7;
        long nextTime = Long.parseLong(time);
        while (System.currentTimeMillis() > nextTime)
            nextTime += step;
        return nextTime;
    }

    public String getPuzzle() {
        return puzzle;
    }

    public String getSnooze() {
        return snooze;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getPuzzlePref() {
        return puzzlePref;
    }

    public String getrepeatDays() {
        return repeatDays;
    }

    public String getUniqueId() {
        return uniqueId;
    }
}
