/*
 * Helpers shared by the activity tests. They prepare the Robolectric device, reach the app's
 * database and the shadow alarm manager, and act for a user by clicking views, answering dialogs
 * and feeding results back as though started activities had returned. They act on the screen's
 * current state, so calls follow a user's order: open the screen, set the fields, then submit.
 */
package com.lanlelio.kiranpuppala.shouldwakeup.activities;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.lanlelio.kiranpuppala.shouldwakeup.R;
import com.lanlelio.kiranpuppala.shouldwakeup.utils.Alarm;
import com.lanlelio.kiranpuppala.shouldwakeup.utils.AlarmDatabase;
import com.lanlelio.kiranpuppala.shouldwakeup.utils.PatternView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

/**
 * Sets up the device as a phone would have it and drives the screens the way a user does.
 */
class TestSupport {
    /**
     * The default alarm tone uri written at setup; the refused-grant tone test expects it to
     * remain the default.
     */
    static final String TONE = "file:///system/media/audio/alarms/Cesium.ogg";

    /**
     * A device with a default alarm tone, on which every sound plays.
     */
    static void setUpDevice() {
        // Written into the shadow Settings.System table under ALARM_ALERT, the key RingtoneManager
        // reads for the default alarm tone.
        Settings.System.putString(app().getContentResolver(), Settings.System.ALARM_ALERT, TONE);
        // Robolectric's MediaPlayer needs media info for a data source before it will prepare it;
        // every source gets a 60,000 ms length and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource dataSource) {
                return new ShadowMediaPlayer.MediaInfo(60000, 0);
            }
        });
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static void idle() {
        // Runs every task queued on the main looper whose time has come.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static List<Alarm> storedAlarms() {
        // Opens a new AlarmDatabase on the app context on each call, so it reads whatever the
        // screen has written so far.
        return new AlarmDatabase(app()).getAllAlarms();
    }

    static ShadowAlarmManager alarmManager() {
        return shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
    }

    static String uniqueIdOf(ShadowAlarmManager.ScheduledAlarm alarm) {
        // The shadow of the alarm's PendingIntent gives back the intent it wraps, whose uniqueId
        // extra ties it to a stored row.
        return shadowOf(alarm.operation).getSavedIntent().getStringExtra("uniqueId");
    }

    static SetAlarmActivity openSetAlarm() {
        // setup takes the activity through create, start, post-create, resume and visible, so its
        // views are ready to click.
        return Robolectric.buildActivity(SetAlarmActivity.class).setup().get();
    }

    /**
     * Clicks the view's parent rather than the view, for labels whose click is handled by the row
     * that contains them.
     */
    static void clickParent(Activity activity, int id) {
        ((View) activity.findViewById(id).getParent()).performClick();
    }

    static void setTime(SetAlarmActivity setAlarm, int hour, int minute) {
        // Clicking the time text opens a TimePickerDialog, taken as the latest dialog; the
        // positive button then confirms the hour (0 to 23) and minute.
        setAlarm.findViewById(R.id.timeText).performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    static void tickDays(Activity activity, String... days) {
        // Finds each label among every check box in the window by its visible text. A label that
        // matches none is skipped silently, and one that matches several clicks them all.
        for (String day : days)
            for (View view : allViews(activity.getWindow().getDecorView()))
                if (view instanceof CheckBox && ((CheckBox) view).getText().toString().equals(day))
                    view.performClick();
    }

    static void chooseTenMinuteSnooze(SetAlarmActivity setAlarm) {
        // Opens the snooze dialog, picks the ten-minute option and confirms with the select
        // button; both lookups use the latest dialog, the one just opened.
        clickParent(setAlarm, R.id.snoozeTimeText);
        ShadowDialog.getLatestDialog().findViewById(R.id.snooze_ten_min).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.snoozeSelect).performClick();
    }

    /**
     * Hands Set Alarm the result that the puzzle chooser returns.
     */
    static void choosePuzzle(SetAlarmActivity setAlarm, String puzzle, String puzzlePref) {
        // The chooser intent is taken off the started-activity queue so receiveResult can answer
        // it, with both strings in a bundle under "puzzle_bundle".
        clickParent(setAlarm, R.id.puzzleAddText);
        Intent chooser = shadowOf(setAlarm).getNextStartedActivity();
        Bundle bundle = new Bundle();
        bundle.putString("puzzle", puzzle);
        bundle.putString("puzzlePref", puzzlePref);
        shadowOf(setAlarm).receiveResult(chooser, Activity.RESULT_OK, new Intent().putExtra("puzzle_bundle", bundle));
    }

    static void submit(SetAlarmActivity setAlarm) {
        setAlarm.findViewById(R.id.alarmSubmit).performClick();
    }

    static List<View> allViews(View view) {
        // Depth first, each parent before its children, with the root included.
        List<View> views = new ArrayList<>();
        views.add(view);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                views.addAll(allViews(((ViewGroup) view).getChildAt(i)));
        return views;
    }

    /**
     * Every dot of the grid lies inside the view, so each can be drawn through.
     */
    static void assertDotsInside(PatternView view) {
        // Each dot must lie strictly inside the bounds, so one on an edge fails, with the point's
        // text as the message.
        for (Point dot : view.getPoints())
            assertTrue(dot.toString(), dot.x > 0 && dot.x < view.getWidth() && dot.y > 0 && dot.y < view.getHeight());
    }

    static String text(View root, int id) {
        // Throws if the id is missing from the tree or is not a TextView.
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
