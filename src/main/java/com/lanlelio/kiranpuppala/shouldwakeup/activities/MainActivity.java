/*
 * Home screen that lists alarms from AlarmDatabase in a RecyclerView and keeps the next-alarm text
 * current. loadAlarms reads every row, keeps the first row for each uniqueId so an alarm set for
 * several days shows once, and hands that list to a fresh RecyclerAdapter with this activity as
 * its listener. A swipe removes the row from the adapter and opens a dialog that can't be
 * cancelled: Undo puts the row back at the same position, and OK calls adapter.deleteAlarm and
 * then refreshes the next-alarm text.
 */
package com.lanlelio.kiranpuppala.shouldwakeup.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.widget.TextView;

import com.lanlelio.kiranpuppala.shouldwakeup.Interfaces.AlarmEnabledListener;
import com.lanlelio.kiranpuppala.shouldwakeup.R;
import com.lanlelio.kiranpuppala.shouldwakeup.adapters.RecyclerAdapter;
import com.lanlelio.kiranpuppala.shouldwakeup.utils.Alarm;
import com.lanlelio.kiranpuppala.shouldwakeup.utils.AlarmDatabase;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

/**
 * Home screen: the saved alarms, one row per uniqueId, with the next alarm above them. Swiping a
 * row away asks whether to undo or delete it.
 */
public class MainActivity extends AppCompatActivity implements AlarmEnabledListener {

    /**
     * onActivityResult checks only this code, not the result code, so even a cancelled Set Alarm
     * reloads the list.
     */
    private static final int SET_ALARM = 1;
    private RecyclerView alarmList;
    private RecyclerAdapter adapter;
    private TextView nextAlarmText;

    /**
     * Drag flags are 0 and swipe flags allow left and right, so rows can be swiped away in either
     * direction but never dragged.
     */
    ItemTouchHelper.SimpleCallback swipeCallback = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT) {
        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            return false;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
            // The position is read before remove, so Undo can put the row back at the same index.
            final int position = viewHolder.getAdapterPosition();
            adapter.remove(position);
            AlertDialog dialog = new AlertDialog.Builder(MainActivity.this)
                    .setTitle("Alarm deleted").setNegativeButton("Undo", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            adapter.add(position);
                        }
                    }).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            adapter.deleteAlarm();
                            onAlarmChecked();
                        }
                    }).create();
            // Neither an outside touch nor Back closes the dialog, so each swipe ends in either
            // Undo or OK.
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            dialog.show();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_layout);
        nextAlarmText = (TextView) findViewById(R.id.nextAlarmText);
        alarmList = (RecyclerView) findViewById(R.id.alarmList);
        alarmList.setLayoutManager(new LinearLayoutManager(this));
        new ItemTouchHelper(swipeCallback).attachToRecyclerView(alarmList);
        findViewById(R.id.addAlarm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivityForResult(new Intent(MainActivity.this, SetAlarmActivity.class), SET_ALARM);
            }
        });
        loadAlarms();
    }

    /**
     * Loads the list again, so an alarm set on Set Alarm shows on return.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == SET_ALARM)
            loadAlarms();
    }

    /**
     * Builds the adapter anew, so it is done only when the screen is created and when Set Alarm
     * returns: a swiped row waiting on its dialog keeps its adapter across a pause.
     */
    private void loadAlarms() {
        ArrayList<Alarm> alarms = new ArrayList<>();
        // HashSet.add returns false for a uniqueId already seen; since getAllAlarms orders by id,
        // the row kept is the one with the lowest id.
        Set<String> uniqueIds = new HashSet<>();
        for (Alarm alarm : new AlarmDatabase(this).getAllAlarms()) {
            if (uniqueIds.add(alarm.getUniqueId()))
                alarms.add(alarm);
        }
        adapter = new RecyclerAdapter(this, alarms);
        adapter.setOnAlarmEnabledListener(this);
        alarmList.setAdapter(adapter);
        onAlarmChecked();
    }

    /**
     * Shows the alarm that is on and rings soonest, in the list's time format.
     */
    @Override
    public void onAlarmChecked() {
        // Boxed so that null can mean no alarm that is on has been found yet.
        Long nearestTime = null;
        for (Alarm alarm : new AlarmDatabase(this).getAllAlarms()) {
            // getNextTime moves a past time forward, so an alarm first set days ago still compares
            // by its next ring.
            long time = alarm.getNextTime();
            // Every row is scanned, not one per uniqueId, so each weekday row of a repeating alarm
            // competes on its own.
            if (alarm.getStatus().equals("on") && (nearestTime == null || time < nearestTime))
                nearestTime = time;
        }
        // No row is on, or the table is empty: the same text as after the last delete is shown.
        if (nearestTime == null)
            alarmDeleted();
        else
            nextAlarmText.setText("Next alarm: " + new SimpleDateFormat("hh:mm a").format(new Date(nearestTime)));
    }

    @Override
    public void alarmDeleted() {
        nextAlarmText.setText("No alarms");
    }
}
