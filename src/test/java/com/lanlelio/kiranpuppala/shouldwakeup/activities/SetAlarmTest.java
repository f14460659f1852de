/*
 * Drives the Set Alarm screen under Robolectric the way a user would, through the TestSupport
 * helpers, and then checks what ends up in the alarm database, in the shadow alarm manager and on
 * screen. Every test starts from setUpDevice, which writes a default alarm tone into settings.
 * Expected trigger times come from next, which works them out from the current clock, so the
 * assertions hold on any run date. A scheduled alarm is matched to its stored rows through the
 * uniqueId extra of its pending intent. The tone tests set the write-settings grant before
 * picking, because the two outcomes differ.
 */
package com.lanlelio.kiranpuppala.shouldwakeup.activities;

import static com.lanlelio.kiranpuppala.shouldwakeup.activities.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Process;
import android.provider.Settings;

import com.lanlelio.kiranpuppala.shouldwakeup.R;
import com.lanlelio.kiranpuppala.shouldwakeup.gameVariables.Constants;
import com.lanlelio.kiranpuppala.shouldwakeup.utils.Alarm;
import com.lanlelio.kiranpuppala.shouldwakeup.utils.AlarmDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class SetAlarmTest {
    /**
     * One week in milliseconds, 604,800,000. It is the repeat interval expected for weekday alarms
     * and the step from a weekday to the same weekday next week.
     */
    private static final long WEEK = 7 * 24 * 3600 * 1000L;

    @Before
    public void setUp() {
        setUpDevice();
    }

    /**
     * The next time, after now, that the clock shows hour:minute on the given weekday (any day
     * when dayOfWeek is 0).
     */
    private static long next(int dayOfWeek, int hour, int minute) {
        // Starts from today at the wanted hour and minute, with seconds and milliseconds zeroed so
        // the result compares exactly with the whole-minute triggers the screen schedules.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        // Steps one day at a time until the time is strictly after now and, when a weekday is
        // asked for, falls on it. For example, asked for Monday 7:05 on a Monday at 8:00, today
        // has passed, so it walks through Tuesday to Sunday and lands on next Monday, seven days
        // on.
        while (calendar.getTimeInMillis() <= System.currentTimeMillis()
                || (dayOfWeek != 0 && calendar.get(Calendar.DAY_OF_WEEK) != dayOfWeek))
            calendar.add(Calendar.DAY_OF_YEAR, 1);
        return calendar.getTimeInMillis();
    }

    /**
     * On a phone whose week starts on Monday.
     */
    @Test
    @Config(qualifiers = "en-rGB")
    public void weekdayAlarmSavesARowPerDayEachRepeatingWeeklyFromItsNextDay() {
        SetAlarmActivity setAlarm = openSetAlarm();
        // Before anything is picked, the tone label shows the default tone that setUp wrote to
        // settings.
        assertEquals("Cesium (Default)", text(setAlarm.getWindow().getDecorView(), R.id.toneSelected));
        setTime(setAlarm, 7, 5);
        assertEquals("7:05 am", text(setAlarm.getWindow().getDecorView(), R.id.timeText));
        // Ticking all seven boxes by their labels gives one row per day, and each row stores this
        // array in its Arrays.toString form, in this order.
        String[] days = {"Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat"};
        tickDays(setAlarm, days);
        chooseTenMinuteSnooze(setAlarm);
        assertEquals("10 min", text(setAlarm.getWindow().getDecorView(), R.id.snoozeTimeText));
        choosePuzzle(setAlarm, Constants.WORD, "sunrise");
        submit(setAlarm);

        // Seven rows share one uniqueId and the same puzzle, puzzle preference, snooze, status and
        // day list.
        List<Alarm> alarms = storedAlarms();
        assertEquals(7, alarms.size());
        String uniqueId = alarms.get(0).getUniqueId();
        for (Alarm alarm : alarms) {
            assertEquals(uniqueId, alarm.getUniqueId());
            assertEquals(Arrays.asList("Word", "sunrise", "ten_min", "on", Arrays.toString(days)),
                    Arrays.asList(alarm.getPuzzle(), alarm.getPuzzlePref(), alarm.getSnooze(), alarm.getStatus(), alarm.getrepeatDays()));
        }
        List<ScheduledAlarm> scheduled = alarmManager().getScheduledAlarms();
        assertEquals(7, scheduled.size());
        HashSet<Long> triggers = new HashSet<>();
        for (ScheduledAlarm alarm : scheduled) {
            assertEquals(WEEK, alarm.interval);
            assertEquals(uniqueId, uniqueIdOf(alarm));
            triggers.add(alarm.triggerAtTime);
        }
        // Triggers are compared as sets because the scheduled list's order is not pinned. Each
        // must be the next 7:05 on its own weekday, so today's alarm lands a week on once 7:05 has
        // passed.
        HashSet<Long> nextDays = new HashSet<>();
        for (int day = Calendar.SUNDAY; day <= Calendar.SATURDAY; day++)
            nextDays.add(next(day, 7, 5));
        assertEquals(nextDays, triggers);
        // A complete submit closes the screen.
        assertTrue(setAlarm.isFinishing());
    }

    @Test
    public void alarmSetWithoutOpeningThePickerIsSetForTheTimeShown() {
        // The default zone is JVM-wide, so the real one is kept and restored in finally; otherwise
        // later tests would run in the made-up zone.
        TimeZone zone = TimeZone.getDefault();
        // A zone in which the clock now shows five past, so the minutes need their leading zero.
        TimeZone.setDefault(new SimpleTimeZone((int) ((65 - System.currentTimeMillis() / 60000 % 60) % 60 * 60000), "five past"));
        try {
            SetAlarmActivity setAlarm = openSetAlarm();
            choosePuzzle(setAlarm, Constants.SEQUENCE, "nothing");
            submit(setAlarm);

            // With no setTime call, the time shown on opening is what gets scheduled, so
            // formatting the trigger in the same zone as "h:mm a", lowercased, must give the text
            // on screen.
            Date trigger = new Date(alarmManager().getNextScheduledAlarm().triggerAtTime);
            assertEquals(new SimpleDateFormat("h:mm a").format(trigger).toLowerCase(), text(setAlarm.getWindow().getDecorView(), R.id.timeText));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void alarmWithNoDayTickedIsSetOnceForItsNextTime() {
        SetAlarmActivity setAlarm = openSetAlarm();
        setTime(setAlarm, 7, 30);
        choosePuzzle(setAlarm, Constants.SEQUENCE, "nothing");
        submit(setAlarm);

        List<Alarm> alarms = storedAlarms();
        assertEquals(1, alarms.size());
        // With no day ticked, the single row stores Constants.ONE_TIME as its repeat days.
        assertEquals(Constants.ONE_TIME, alarms.get(0).getrepeatDays());
        ScheduledAlarm scheduled = alarmManager().getNextScheduledAlarm();
        // An interval of 0 means no repeat, and the trigger is the next 7:30 from now, today or
        // tomorrow.
        assertEquals(0, scheduled.interval);
        assertEquals(next(0, 7, 30), scheduled.triggerAtTime);
        assertEquals(alarms.get(0).getUniqueId(), uniqueIdOf(scheduled));
        // The shadow's getNextScheduledAlarm removes the alarm it returns, so null on this second
        // call shows that exactly one alarm was scheduled.
        assertEquals(null, alarmManager().getNextScheduledAlarm());
    }

    @Test
    public void todaysWeekdayWhoseTimeHasPassedIsSetAWeekAhead() {
        SetAlarmActivity setAlarm = openSetAlarm();
        // Midnight of today has already passed when the test runs, so ticking today's weekday must
        // schedule it seven days later.
        setTime(setAlarm, 0, 0);
        Calendar today = Calendar.getInstance();
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting 1 indexes the label
        // array; Wednesday is 4, which gives "Wed".
        tickDays(setAlarm, new String[]{"Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat"}[today.get(Calendar.DAY_OF_WEEK) - 1]);
        choosePuzzle(setAlarm, Constants.SEQUENCE, "nothing");
        submit(setAlarm);

        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        assertEquals(today.getTimeInMillis() + WEEK, alarmManager().getNextScheduledAlarm().triggerAtTime);
    }

    @Test
    public void submitWithoutPuzzleSaysSelectPuzzleAndSavesNothing() {
        SetAlarmActivity setAlarm = openSetAlarm();
        submit(setAlarm);

        // A submit with no puzzle shows only the toast; nothing is stored or scheduled and the
        // screen stays open.
        assertEquals("Select Puzzle", ShadowToast.getTextOfLatestToast());
        assertTrue(storedAlarms().isEmpty());
        assertTrue(alarmManager().getScheduledAlarms().isEmpty());
        assertFalse(setAlarm.isFinishing());
    }

    @Test
    public void alarmSetAfterADeletionIsTheOneScheduled() {
        // Two one-time rows go straight into the database, with times as millisecond strings and
        // ids "1" and "2", and are never given to the alarm manager. Deleting the first leaves one
        // row ahead of the one the screen adds.
        AlarmDatabase database = new AlarmDatabase(app());
        database.addAlarm(new Alarm("" + next(0, 6, 0), Constants.SEQUENCE, "five_min", "on", "nothing", Constants.ONE_TIME, "1"));
        database.addAlarm(new Alarm("" + next(0, 6, 30), Constants.SEQUENCE, "five_min", "on", "nothing", Constants.ONE_TIME, "2"));
        database.deleteAlarm(database.getAllAlarms().get(0));

        SetAlarmActivity setAlarm = openSetAlarm();
        setTime(setAlarm, 7, 30);
        choosePuzzle(setAlarm, Constants.SEQUENCE, "nothing");
        submit(setAlarm);

        // The test expects the new alarm as the second stored row, after the surviving "2". The
        // only scheduled alarm must be that row, matched by id and by its millisecond time string.
        Alarm added = storedAlarms().get(1);
        ScheduledAlarm scheduled = alarmManager().getNextScheduledAlarm();
        assertEquals(added.getUniqueId(), uniqueIdOf(scheduled));
        assertEquals(Long.parseLong(added.getTime()), scheduled.triggerAtTime);
    }

    /**
     * Grants or refuses the write-settings access that the user gives on its settings page.
     */
    private static void grantWriteSettings(boolean granted) {
        // Sets this app's mode for OPSTR_WRITE_SETTINGS, by uid and package, in the shadow
        // AppOpsManager; MODE_ERRORED is used for a refused grant.
        shadowOf((AppOpsManager) app().getSystemService(Context.APP_OPS_SERVICE)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS,
                Process.myUid(), app().getPackageName(), granted ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_ERRORED);
    }

    /**
     * Clicking the tone row must start the system ringtone picker, and its result is fed back as
     * if the user had chosen the given uri.
     */
    private SetAlarmActivity pickTone(String uri) {
        SetAlarmActivity setAlarm = openSetAlarm();
        clickParent(setAlarm, R.id.toneSelected);
        Intent picker = shadowOf(setAlarm).getNextStartedActivity();
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.getAction());
        shadowOf(setAlarm).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, Uri.parse(uri)));
        return setAlarm;
    }

    @Test
    public void pickedToneIsShownAndBecomesTheDefaultAlarmTone() {
        grantWriteSettings(true);
        String oxygen = "file:///system/media/audio/alarms/Oxygen.ogg";
        SetAlarmActivity setAlarm = pickTone(oxygen);

        assertEquals("Oxygen", text(setAlarm.getWindow().getDecorView(), R.id.toneSelected));
        // With the grant, the pick also becomes the device's default alarm tone, read back through
        // RingtoneManager.
        assertEquals(Uri.parse(oxygen), RingtoneManager.getActualDefaultRingtoneUri(app(), RingtoneManager.TYPE_ALARM));
    }

    @Test
    public void pickedToneWithoutTheWriteSettingsGrantOpensThatSettingsPage() {
        grantWriteSettings(false);
        SetAlarmActivity setAlarm = pickTone("file:///system/media/audio/alarms/Oxygen.ogg");

        // Without the grant, the next started activity is the write-settings page for this
        // package, and neither the label nor the default tone moves off TONE.
        Intent settings = shadowOf(setAlarm).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, settings.getAction());
        assertEquals("package:" + app().getPackageName(), settings.getDataString());
        assertEquals("Cesium (Default)", text(setAlarm.getWindow().getDecorView(), R.id.toneSelected));
        assertEquals(Uri.parse(TONE), RingtoneManager.getActualDefaultRingtoneUri(app(), RingtoneManager.TYPE_ALARM));
    }
}
