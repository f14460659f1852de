/*
 * Robolectric tests of the home screen's alarm list: rows built from stored alarms, the on/off
 * switch, swipe-to-delete with its confirm dialog, and the add button. setUp writes four database
 * rows that use three unique ids, because one Mon and Wed alarm is stored as two rows, and the
 * list shows a single row per id. Every time the tests set or expect is an offset from now, which
 * is taken once per test. The helpers read state from three places: the rows as bound, the stored
 * statuses as "uniqueId status" strings, and the broadcasts in the shadow alarm manager.
 * switchingAnAlarm… and confirmingSwipes… depend on earlier steps, so their order matters.
 */
package com.lanlelio.kiranpuppala.shouldwakeup.activities;

import static com.lanlelio.kiranpuppala.shouldwakeup.activities.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

import com.lanlelio.kiranpuppala.shouldwakeup.R;
import com.lanlelio.kiranpuppala.shouldwakeup.adapters.RecyclerAdapter;
import com.lanlelio.kiranpuppala.shouldwakeup.gameVariables.Constants;
import com.lanlelio.kiranpuppala.shouldwakeup.utils.Alarm;
import com.lanlelio.kiranpuppala.shouldwakeup.utils.AlarmDatabase;
import com.lanlelio.kiranpuppala.shouldwakeup.utils.SetAlarm;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h800dp")
public class HomeScreenTest {
    /**
     * HOUR is 3,600,000 ms, and WEEK is 604,800,000 ms, the repeat interval expected on weekly
     * broadcasts.
     */
    private static final long HOUR = 3600 * 1000L;
    private static final long WEEK = 7 * 24 * HOUR;
    /**
     * Taken once when the test object is built, so the seeded times and the expected triggers all
     * use the same base.
     */
    private final long now = System.currentTimeMillis();
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    /**
     * A one-time alarm that is on, a Mon and Wed alarm that is off and was set three weeks ago,
     * and an alarm for all seven days (ticked from Wed) that is on.
     */
    @Before
    public void setUp() {
        setUpDevice();
        AlarmDatabase database = new AlarmDatabase(app());
        database.addAlarm(new Alarm("" + (now + HOUR), Constants.WORD, "five_min", "on", "sunrise", Constants.ONE_TIME, "100"));
        // This row and the next share unique id "200" and lie 48 hours apart, so switching it on
        // or off changes both of them.
        database.addAlarm(new Alarm("" + (now - 3 * WEEK + 2 * HOUR), Constants.DOTS, "five_min", "off", "3x3[0, 1, 2]", "[Mon, Wed]", "200"));
        database.addAlarm(new Alarm("" + (now - 3 * WEEK + 50 * HOUR), Constants.DOTS, "five_min", "off", "3x3[0, 1, 2]", "[Mon, Wed]", "200"));
        // The day list starts at Wed yet holds all seven days, and its row is expected to show
        // Constants.DAILY.
        database.addAlarm(new Alarm("" + (now + 3 * HOUR), Constants.SHAKE, "five_min", "on", "easy", "[Wed, Sun, Mon, Tue, Thu, Fri, Sat]", "300"));
        openHomeScreen();
    }

    private void openHomeScreen() {
        // The controller is kept so swipeAway can run the activity through its lifecycle. Calling
        // this again builds a new MainActivity that reads the database afresh.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        idle();
    }

    private static String time(long millis) {
        // The 12-hour pattern matches how rows and the next-alarm label are expected to read,
        // using the default locale and time zone.
        return new SimpleDateFormat("hh:mm a").format(new Date(millis));
    }

    private RecyclerView list() {
        return (RecyclerView) main.findViewById(R.id.alarmList);
    }

    private RecyclerAdapter.ViewHolder row(int position) {
        // findViewHolderForAdapterPosition returns null for a position that is not laid out, so
        // these tests need every row to fit the h800dp screen.
        return (RecyclerAdapter.ViewHolder) list().findViewHolderForAdapterPosition(position);
    }

    private String nextAlarm() {
        return text(main.getWindow().getDecorView(), R.id.nextAlarmText);
    }

    private void toggle(int position) {
        // performClick flips the switch and fires its listener. idle then lets any posted list or
        // label updates run.
        row(position).simpleSwitch.performClick();
        idle();
    }

    private List<String> statuses() {
        List<String> statuses = new ArrayList<>();
        // There is one entry per database row, so the shared id 200 appears twice.
        for (Alarm alarm : storedAlarms())
            statuses.add(alarm.getUniqueId() + " " + alarm.getStatus());
        return statuses;
    }

    /**
     * Rings the alarm and presses Snooze on its Word puzzle.
     */
    private static void snooze(String uniqueId) {
        // Rings the alarm by giving its id to the ringing activity as the "uniqueId" extra.
        Robolectric.buildActivity(AlarmLaucherActivity.class, new Intent().putExtra("uniqueId", uniqueId)).setup();
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.snooze).performClick();
        idle();
    }

    /**
     * Swipes the row away and, while the dialog asks, turns the screen off and on again.
     */
    private void swipeAway(int position, int button) {
        // Calls the activity's swipe callback directly with a left swipe, with no drag gestures.
        main.swipeCallback.onSwiped(row(position), ItemTouchHelper.LEFT);
        idle();
        // The dialog read next must be the same confirm dialog after the full pause, stop,
        // restart, start and resume cycle, with its buttons still working.
        controller.pause().stop().restart().start().resume();
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        idle();
    }

    private List<String> scheduledIds() {
        List<String> ids = new ArrayList<>();
        for (ScheduledAlarm alarm : alarmManager().getScheduledAlarms())
            ids.add(uniqueIdOf(alarm));
        return ids;
    }

    @Test
    public void showsOneRowPerAlarmWithItsTimePuzzleDaysAndSwitch() {
        assertEquals(3, list().getAdapter().getItemCount());
        // Columns are time, weekText (the puzzle name), repeatText and switch state. The Mon/Wed
        // row shows now + 2 hours because its stored time is exactly three weeks earlier at the
        // same clock time.
        String[][] rows = {
                {time(now + HOUR), "Word", Constants.ONE_TIME, "true"},
                {time(now + 2 * HOUR), "Dots", "Mon, Wed", "false"},
                {time(now + 3 * HOUR), "Shake", Constants.DAILY, "true"}};
        for (int i = 0; i < 3; i++) {
            RecyclerAdapter.ViewHolder row = row(i);
            assertEquals(Arrays.asList(rows[i]), Arrays.asList(row.timeText.getText().toString(), row.weekText.getText().toString(),
                    row.repeatText.getText().toString(), "" + row.simpleSwitch.isChecked()));
        }
        // The next alarm is the earliest one that is on: 100 at now + 1 hour, since 200 is off.
        assertEquals("Next alarm: " + time(now + HOUR), nextAlarm());
    }

    @Test
    public void switchingAnAlarmChangesOnlyItsStatusAndBroadcasts() {
        toggle(1);
        // One switch changes both rows of id 200, and the other alarms stay as seeded.
        assertEquals(Arrays.asList("100 on", "200 on", "200 on", "300 on"), statuses());
        assertEquals("Next alarm: " + time(now + HOUR), nextAlarm());
        List<Long> triggers = new ArrayList<>();
        // Only 200's broadcasts exist, because the other alarms were seeded straight into the
        // database. Each past entry is moved forward by whole weeks, so now − 3 weeks + 2 hours
        // becomes now + 2 hours, and + 50 hours becomes now + 50 hours.
        for (ScheduledAlarm alarm : alarmManager().getScheduledAlarms()) {
            assertEquals("200", uniqueIdOf(alarm));
            assertEquals(WEEK, alarm.interval);
            triggers.add(alarm.triggerAtTime);
        }
        assertEquals(Arrays.asList(now + 2 * HOUR, now + 50 * HOUR), triggers);

        toggle(1);
        // Snoozing 100 adds a broadcast for it. Switching 100 off afterwards must cancel that
        // snooze as well, so nothing is left scheduled.
        snooze("100");
        toggle(0);
        assertEquals(Arrays.asList("100 off", "200 off", "200 off", "300 on"), statuses());
        assertTrue(alarmManager().getScheduledAlarms().isEmpty());
        assertEquals("Next alarm: " + time(now + 3 * HOUR), nextAlarm());

        toggle(0);
        // Switching 100 back on schedules a single broadcast at its stored time, now + 1 hour.
        assertEquals(Arrays.asList("100"), scheduledIds());
        assertEquals(now + HOUR, alarmManager().getNextScheduledAlarm().triggerAtTime);
        assertEquals("Next alarm: " + time(now + HOUR), nextAlarm());
    }

    @Test
    public void switchingOnAOneTimeAlarmThatRangDaysAgoSetsItForItsNextTime() {
        // A one-time alarm stored 50 hours ago. Moving it forward by whole days gives −50 + 72 =
        // now + 22 hours, the trigger expected below.
        new AlarmDatabase(app()).addAlarm(new Alarm("" + (now - 50 * HOUR), Constants.WORD, "five_min", "off", "dawn", Constants.ONE_TIME, "400"));
        openHomeScreen();

        // The new alarm is row 3, after the three seeded rows.
        toggle(3);
        ScheduledAlarm scheduled = alarmManager().getNextScheduledAlarm();
        assertEquals("400", uniqueIdOf(scheduled));
        assertEquals(now + 22 * HOUR, scheduled.triggerAtTime);
    }

    @Test
    public void swipingAnAlarmAwayAndUndoingLeavesAllAsTheyWere() {
        // The negative button undoes the swipe. Count, statuses and the empty broadcast list must
        // all match setUp.
        swipeAway(0, DialogInterface.BUTTON_NEGATIVE);

        assertEquals(3, list().getAdapter().getItemCount());
        assertEquals(Arrays.asList("100 on", "200 off", "200 off", "300 on"), statuses());
        assertTrue(alarmManager().getScheduledAlarms().isEmpty());
        assertEquals("Word", row(0).weekText.getText().toString());
        // After the undo, position 1 must still be alarm 200, so its row is back where it was.
        toggle(1);
        assertEquals(Arrays.asList("100 on", "200 on", "200 on", "300 on"), statuses());
    }

    @Test
    public void confirmingSwipesDeletesExactlyThoseAlarmsAndTheirBroadcasts() {
        // Schedules one broadcast per database row, with request code ID + time. Snoozing 100 then
        // adds another, so a deletion has to remove the snooze too.
        for (Alarm alarm : storedAlarms()) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(Long.parseLong(alarm.getTime()));
            new SetAlarm(calendar, main, (int) (alarm.getID() + Long.parseLong(alarm.getTime())), alarm.getUniqueId()).set();
        }
        snooze("100");

        swipeAway(0, DialogInterface.BUTTON_POSITIVE);
        // With 100 deleted and 200 off, the next alarm is 300 at now + 3 hours. The next swipe at
        // position 0 removes 200, both of its rows.
        assertEquals("Next alarm: " + time(now + 3 * HOUR), nextAlarm());
        swipeAway(0, DialogInterface.BUTTON_POSITIVE);

        assertEquals(Arrays.asList("300 on"), statuses());
        assertEquals(Arrays.asList("300"), scheduledIds());
        assertEquals(1, list().getAdapter().getItemCount());
        assertEquals("Shake", row(0).weekText.getText().toString());

        // Removing the last row leaves the database and the schedule empty, and the label reads
        // "No alarms".
        swipeAway(0, DialogInterface.BUTTON_POSITIVE);
        assertTrue(storedAlarms().isEmpty());
        assertTrue(alarmManager().getScheduledAlarms().isEmpty());
        assertEquals("No alarms", nextAlarm());
    }

    @Test
    public void twoRowsRemovedBeforeADeletionAreTheOnesDeleted() {
        RecyclerAdapter adapter = (RecyclerAdapter) list().getAdapter();
        // Two rows are removed before a single deleteAlarm call, and that call must delete both
        // alarms, 100 and 200, leaving only 300.
        adapter.remove(0);
        adapter.remove(0);
        adapter.deleteAlarm();

        assertEquals(Arrays.asList("300 on"), statuses());
    }

    @Test
    public void addButtonOpensSetAlarmAndTheNewAlarmShowsOnReturn() {
        main.findViewById(R.id.addAlarm).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(SetAlarmActivity.class.getName(), started.getComponent().getClassName());

        SetAlarmActivity setAlarm = Robolectric.buildActivity(SetAlarmActivity.class, started).setup().get();
        choosePuzzle(setAlarm, Constants.SEQUENCE, "nothing");
        submit(setAlarm);
        // MainActivity receives RESULT_CANCELED with no data, yet the new alarm still shows. The
        // list reloads from the database whatever the result code is.
        shadowOf(main).receiveResult(started, Activity.RESULT_CANCELED, null);
        idle();

        assertEquals(4, list().getAdapter().getItemCount());
        assertEquals("Sequence", row(3).weekText.getText().toString());
    }
}
