/*
 * Lets the user pick a time, repeat days, alarm tone, snooze length and puzzle, then saves and
 * schedules one alarm row per chosen day. View callbacks fill the shared fields HOUR, MINUTE,
 * repeatList, SNOOZE_TIME, PUZZLE_SELECTED and PUZZLE_PREF, and onActivityResult takes in the
 * answers from the tone picker and the puzzle chooser. The submit listener will not go on until a
 * puzzle has come back. It then calls setAlarm once for a one-time alarm or once per ticked day,
 * and finishes. setAlarm works out the trigger time, stores it through AlarmDatabase, reads the
 * row back and hands the time to SetAlarm for scheduling.
 */
package com.lanlelio.kiranpuppala.shouldwakeup.activities;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.lanlelio.kiranpuppala.shouldwakeup.R;
import com.lanlelio.kiranpuppala.shouldwakeup.gameVariables.Constants;
import com.lanlelio.kiranpuppala.shouldwakeup.utils.Alarm;
import com.lanlelio.kiranpuppala.shouldwakeup.utils.AlarmDatabase;
import com.lanlelio.kiranpuppala.shouldwakeup.utils.SetAlarm;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class SetAlarmActivity extends AppCompatActivity {

    private Typeface mediumRoboto;
    private ImageView puzzleAdd;
    private TextView puzzleAddText;
    private String title = "Set Alarm";
    /**
     * Holds the texts of the ticked day checkboxes in the order they were ticked; an empty list
     * means a one-time alarm.
     */
    private ArrayList<String> repeatList = new ArrayList<>();
    private TextView toneSelected, timeText;
    /**
     * These hold the 24-hour time that is shown: the time the screen opened at, until
     * showTimePicker sets the picker's values.
     */
    private int HOUR, MINUTE;
    private SharedPreferences sharedPreferences;
    private TextView snoozeTimeText;
    /**
     * Request code for the tone picker; the puzzle chooser uses request code 1 in
     * onActivityResult.
     */
    private int TONE_PICKER = 22;
    /**
     * One of "five_min", "ten_min" or "thirty_min" as set by onRadioButtonClicked, stored
     * unchanged with each alarm row.
     */
    private String SNOOZE_TIME = "five_min";
    private Button alarmSubmit;
    private AlertDialog dialog;
    /**
     * Both stay null until the puzzle chooser returns RESULT_OK; the submit button refuses to save
     * while PUZZLE_SELECTED is null.
     */
    private String PUZZLE_SELECTED, PUZZLE_PREF;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.set_alarm_layout);
        mediumRoboto = Typeface.createFromAsset(getAssets(), "Roboto-Medium.ttf");
        puzzleAdd = (ImageView) findViewById(R.id.puzzleAdd);
        puzzleAddText = (TextView) findViewById(R.id.puzzleAddText);
        toneSelected = (TextView) findViewById(R.id.toneSelected);
        timeText = (TextView) findViewById(R.id.timeText);
        snoozeTimeText = (TextView) findViewById(R.id.snoozeTimeText);
        alarmSubmit = (Button) findViewById(R.id.alarmSubmit);
        alarmSubmit.setOnClickListener(setAlarmListener);

        Calendar calendar = Calendar.getInstance();
        // Calendar.HOUR runs from 0 to 11 and gives the 12-hour figure for the label, while HOUR
        // keeps the 24-hour value that setAlarm uses.
        int mHour = calendar.get(Calendar.HOUR);
        int mMinute = calendar.get(Calendar.MINUTE);
        HOUR = calendar.get(Calendar.HOUR_OF_DAY);
        MINUTE = mMinute;
        // Midnight and noon both read 0 here and are shown as 12, so 00:05 becomes "12:05 am" and
        // 12:05 becomes "12:05 pm".
        if (mHour == 0)
            mHour = 12;
        String ampm;
        int amPmField = calendar.get(Calendar.AM_PM);
        if (amPmField == Calendar.AM)
            ampm = "am";
        else
            ampm = "pm";

        // %02d pads the minute, so 7:05 reads "7:05" and not "7:5".
        timeText.setText(mHour+":"+String.format(Locale.US, "%02d", mMinute)+" "+ampm);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        SpannableString s = new SpannableString(title);
        s.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.neat)), 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        getSupportActionBar().setTitle(s);
        getSupportActionBar().setSubtitle("");
        getSupportActionBar().setElevation(0);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.white)));

        Drawable upArrow = getResources().getDrawable(R.drawable.ic_keyboard_backspace_black_24dp);
        upArrow.setColorFilter(getResources().getColor(R.color.neat), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        sharedPreferences = getSharedPreferences(Constants.SHARED_PREF_NAME, MODE_PRIVATE);
        // Reads the device's current default alarm tone, so the label shows what will ring before
        // any pick is made.
        Uri alarmUri = RingtoneManager.getActualDefaultRingtoneUri(getApplicationContext(), RingtoneManager.TYPE_ALARM);
        // A device without a default alarm tone shows no tone name.
        if (alarmUri == null)
            return;
        String ringTonePath = alarmUri.toString();
        // The tone name is the last path segment of the URI, cut at its first dot; a URI ending in
        // "/Alarm.ogg" shows as "Alarm (Default)".
        String defaultTone = ringTonePath.split("/")[ringTonePath.split("/").length - 1];
        // split drops trailing empty strings, so a segment made only of dots gives an empty array
        // and is shown whole.
        if (defaultTone.split("\\.").length != 0) {
            defaultTone = defaultTone.split("\\.")[0];
            toneSelected.setText(defaultTone+" (Default)");
        }
        else
            toneSelected.setText(defaultTone+" (Default)");
    }

    public void onCheckboxClicked(View view) {
        boolean checked = ((CheckBox)view).isChecked();
        String dayText = ((CheckBox) view).getText().toString();
        if (checked)
        {
            repeatList.add(dayText);
        } else {
            // Unchecking drops the matching day text, so that day gets no alarm on submit.
            if(repeatList.contains(dayText))
                repeatList.remove(dayText);
        }
        Log.d("TOTAL DAY LIST", repeatList.toString());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    public void onRadioButtonClicked(View view) {
        boolean checked = ((RadioButton) view).isChecked();

        // Check which radio button was clicked
        switch(view.getId()) {
            // Only the checked button updates SNOOZE_TIME; the shown text changes later, when the
            // dialog's snoozeSelect area is clicked.
            case R.id.snooze_five_min:
                if (checked)
                    SNOOZE_TIME = "five_min";
                break;
            case R.id.snooze_ten_min:
                if (checked)
                    SNOOZE_TIME = "ten_min";
                break;
            case R.id.snooze_thirty_min:
                if (checked)
                    SNOOZE_TIME = "thirty_min";
                break;
        }
    }

    public void handleToneClick(View view) {
        Intent tonePicker = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
        tonePicker.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, "Select ringtone for notifications:");
        // The silent entry is hidden and the default entry shown, TYPE_ALARM lists alarm sounds,
        // and the answer comes back under TONE_PICKER.
        tonePicker.putExtra(RingtoneManager
                .EXTRA_RINGTONE_SHOW_SILENT, false);
        tonePicker.putExtra(RingtoneManager
                .EXTRA_RINGTONE_SHOW_DEFAULT, true);
        tonePicker.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_ALARM);
        startActivityForResult(tonePicker, TONE_PICKER);
    }

    public void handleSnoozeClick(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View customView = getLayoutInflater().inflate(R.layout.snooze_time_chooser, null);
        LinearLayout snoozeSelect = (LinearLayout) customView.findViewById(R.id.snoozeSelect);
        snoozeSelect.setOnClickListener(onClickListener);
        builder.setView(customView);
        // The dialog is kept in a field so that onClickListener can dismiss it.
        dialog = builder.create();
        dialog.show();
    }

    public void handlePuzzleClick(View view) {
        Intent intent = new Intent(this, ChoosePuzzleActivity.class);
        // Request code 1 is the one matched for the puzzle result in onActivityResult.
        startActivityForResult(intent, 1);
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Maps the stored snooze key to its label; a value outside the three keys leaves the
            // old label.
            dialog.dismiss();
            if (SNOOZE_TIME.equals("five_min"))
                snoozeTimeText.setText("5 min");
            else if (SNOOZE_TIME.equals("ten_min"))
                snoozeTimeText.setText("10 min");
            else if (SNOOZE_TIME.equals("thirty_min"))
                snoozeTimeText.setText("30 min");
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == TONE_PICKER) {
            if (resultCode == RESULT_OK) {
                try {
                    // Changing the system default alarm tone requires the write-settings grant,
                    // which below API 23 is given at install. Without it, the user is sent to
                    // that settings page and this pick is dropped.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.System.canWrite(this)) {
                        Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
                        if (uri != null) {
                            String ringTonePath = uri.toString();
                            // Same naming as in onCreate, the last path segment cut at its first
                            // dot, but without the "(Default)" suffix.
                            String toneName = ringTonePath.split("/")[ringTonePath
                                    .split("/").length - 1];
                            if (toneName.split("\\.").length != 0) {
                                toneName = toneName.split("\\.")[0];
                                toneSelected.setText(toneName);
                            } else {
                                toneSelected.setText(toneName);
                            }

                        }
                        // The pick is written as the device's default alarm tone rather than
                        // stored with the alarm row.
                        RingtoneManager.setActualDefaultRingtoneUri(this, RingtoneManager.TYPE_ALARM, uri);
                    } else {
                        // ask the user to allow changing system settings
                        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        intent.setData(Uri.parse("package:" + getPackageName()));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                } catch (Exception e) {
                    // Any failure while reading the pick or changing the setting is printed, and
                    // the pick goes no further.
                    e.printStackTrace();
                }
            }
        }
        // Request code 1 is the puzzle chooser launched by handlePuzzleClick; its "puzzle_bundle"
        // carries the same "puzzle" and "puzzlePref" keys that the description activities fill.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                Bundle bundle = data.getBundleExtra("puzzle_bundle");
                String puzzle = bundle.getString("puzzle");
                String puzzlePref = bundle.getString("puzzlePref");
                PUZZLE_SELECTED = puzzle;
                PUZZLE_PREF = puzzlePref;
                // Colouring the submit button marks that a puzzle is chosen and that submitting
                // can now save.
                alarmSubmit.setBackground(getResources().getDrawable(R.color.neat));
                alarmSubmit.setTextColor(getResources().getColor(R.color.white));
                puzzleAddText.setText(puzzle);
            }
        }
    }

    public void showTimePicker(View view) {
        final Calendar c = Calendar.getInstance();
        // The picker opens at the current time, not at an earlier pick; the false argument asks
        // for a 12-hour display.
        int mHour = c.get(Calendar.HOUR_OF_DAY);
        int mMinute = c.get(Calendar.MINUTE);

        TimePickerDialog timePickerDialog = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                HOUR = hourOfDay;
                Log.d("HOUR WHILE SETTING", HOUR+"");
                MINUTE = minute;
                String AM_PM;
                // Turns the 24-hour pick into the label: 0 becomes "12 am", 12 stays "12 pm", 13
                // becomes "1 pm" and 9 stays "9 am", while HOUR keeps the 24-hour value.
                if (HOUR == 0) {
                    hourOfDay += 12;
                    AM_PM = "am";
                } else if(hourOfDay == 12) {
                    AM_PM = "pm";
                }
                else if(hourOfDay > 12) {
                    hourOfDay -= 12;
                    AM_PM = "pm";
                }
                else {
                    AM_PM = "am";
                }
                timeText.setText(hourOfDay+ ":"+ String.format(Locale.US, "%02d", MINUTE)+" "+AM_PM);
            }
        }, mHour, mMinute, false);
        timePickerDialog.show();
    }

    private Button.OnClickListener setAlarmListener = new Button.OnClickListener() {
        @Override
        public void onClick(View v) {
            Log.d("HOUR IN LISTENER", HOUR+"");
            if (PUZZLE_SELECTED == null)
                Toast.makeText(SetAlarmActivity.this, "Select Puzzle", Toast.LENGTH_SHORT).show();
            else {
                // One id taken from the current time is shared by every row saved in this submit,
                // tying the per-day alarms together.
                String uniqueId = String.valueOf(System.currentTimeMillis());
                if (repeatList.size() == 0)
                setAlarm(Constants.ONE_TIME, 0, uniqueId);
                else {
                    // day numbers follow Calendar.DAY_OF_WEEK (Sunday = 1)
                    for (String dayText : repeatList) {
                        // A day text outside these seven gets no alarm, as the switch has no
                        // default case.
                        switch(dayText) {
                            case "Sun":
                                setAlarm(Constants.REPEATING, 1, uniqueId);
                                Log.d("SUNDAY CODE", "1");
                                break;
                            case "Mon":
                                setAlarm(Constants.REPEATING, 2, uniqueId);
                                break;
                            case "Tue":
                                setAlarm(Constants.REPEATING, 3, uniqueId);
                                break;
                            case "Wed":
                                setAlarm(Constants.REPEATING, 4, uniqueId);
                                break;
                            case "Thu":
                                setAlarm(Constants.REPEATING, 5, uniqueId);
                                break;
                            case "Fri":
                                setAlarm(Constants.REPEATING, 6, uniqueId);
                                break;
                            case "Sat":
                                setAlarm(Constants.REPEATING, 7, uniqueId);
                                break;
                        }
                    }
                }
                // Finishes once every setAlarm call has run; failures inside setAlarm are only
                // printed.
                SetAlarmActivity.this.finish();
            }
        }
    };

    /**
     * type is Constants.ONE_TIME or Constants.REPEATING; dayInWeek runs from 1 (Sunday) to 7
     * (Saturday) and is ignored for one-time alarms.
     */
    public void setAlarm (String type, int dayInWeek, String uniqueId) {
        Calendar calendar = Calendar.getInstance();
        // Seconds and milliseconds are cleared, so the alarm rings on the minute.
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.set(Calendar.HOUR_OF_DAY, HOUR);
        calendar.set(Calendar.MINUTE, MINUTE);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        // Each call makes its own AlarmDatabase, so a submit with three ticked days adds three
        // rows through three instances.
        AlarmDatabase alarmDatabase = new AlarmDatabase(this);
        int alarmId;

        if (type.equals(Constants.ONE_TIME)) {

            long dayInMillis = calendar.getTimeInMillis();
            // A time already passed today moves a day ahead: at 9:00, an alarm for 7:30 is saved
            // for 7:30 tomorrow.
            if (System.currentTimeMillis() > dayInMillis) {
                dayInMillis += AlarmManager.INTERVAL_DAY;
            }
            calendar.setTimeInMillis(dayInMillis);
            Log.d("PUZZLE_SELECTED", PUZZLE_SELECTED);
            alarmId = alarmDatabase.addAlarm(new Alarm(""+calendar.getTimeInMillis(), PUZZLE_SELECTED, SNOOZE_TIME, "on", PUZZLE_PREF, Constants.ONE_TIME, uniqueId));
        } else {
            // Moves to that day of the current Sunday-first week, whatever week the locale uses,
            // keeping hour and minute.
            calendar.add(Calendar.DAY_OF_YEAR, dayInWeek - calendar.get(Calendar.DAY_OF_WEEK));
            int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);

            long dayInMillis = calendar.getTimeInMillis();
            // Earlier days of this week move to next week: on Wednesday (4), a Monday (2) alarm
            // first lands two days back, then seven days are added, giving next Monday.
            if (dayInWeek < today) {
                dayInMillis += AlarmManager.INTERVAL_DAY * 7;
            }
            // Today's weekday with a time already passed is moved a week ahead.
            if (dayInWeek == today && System.currentTimeMillis() > dayInMillis) {
                dayInMillis += AlarmManager.INTERVAL_DAY * 7;
            }
            calendar.setTimeInMillis(dayInMillis);
            Log.d("PUZZLE_IN_REPEAT", PUZZLE_SELECTED);
            // Each per-day row stores the whole ticked list as text, for example "[Mon, Wed]", as
            // its repeat value.
            alarmId = alarmDatabase.addAlarm(new Alarm(""+calendar.getTimeInMillis(), PUZZLE_SELECTED, SNOOZE_TIME, "on", PUZZLE_PREF, repeatList.toString(), uniqueId));
        }

        // The row just added is read back by its id.
        Alarm alarm = alarmDatabase.getAlarm(alarmId);
        try {
            // The row id plus the trigger time in milliseconds is narrowed to int, which keeps
            // only the low 32 bits, and is passed to SetAlarm together with the shared uniqueId.
            int intentUniqueId = (int)(alarm.getID()+Long.parseLong(alarm.getTime()));
            Log.d("INTENT UNIQUE ID", ""+intentUniqueId);
            SetAlarm setAlarm = new SetAlarm(calendar, this, intentUniqueId, uniqueId);
            // One-time alarms use set and per-day alarms use setRepeating; the row is already
            // saved before either is tried.
            if (type.equals(Constants.ONE_TIME)) {

                Log.d("SETTING ONE TIME", "ONE");
                setAlarm.set();

            }
            else if (type.equals(Constants.REPEATING)) {
                Log.d("SETTING REPEATING", "REPEAT");
                setAlarm.setRepeating();
            }

            Log.d("ID NO", alarm.getID()+"");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Log.d("ONDETACHED IN SET ALARM", "");
    }
}
