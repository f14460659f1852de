package com.lanlelio.kiranpuppala.shouldwakeup.adapters;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.lanlelio.kiranpuppala.shouldwakeup.Interfaces.AlarmEnabledListener;
import com.lanlelio.kiranpuppala.shouldwakeup.R;
import com.lanlelio.kiranpuppala.shouldwakeup.gameVariables.Constants;
import com.lanlelio.kiranpuppala.shouldwakeup.receivers.AlarmReceiver;
import com.lanlelio.kiranpuppala.shouldwakeup.utils.Alarm;
import com.lanlelio.kiranpuppala.shouldwakeup.utils.AlarmDatabase;
import com.lanlelio.kiranpuppala.shouldwakeup.utils.SetAlarm;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Adapter for the alarm list. adapterValues is the live list shown on screen, while originalValues
 * is a snapshot taken at construction and again after each deletion, so the indices stored in
 * removedIds refer to positions in that snapshot.
 */
public class RecyclerAdapter extends RecyclerView.Adapter<RecyclerAdapter.ViewHolder> {
    /**
     * Marker stored in lastRemPos once the last removed alarm has been put back, so no position is
     * pending restore.
     */
    private int NO_LAST_POS=1111;
    private Typeface weekTypeFace;
    private ArrayList<Alarm> adapterValues;
    private ArrayList<Alarm> originalValues;
    private ArrayList<Integer> removedIds;
    private Alarm lastRemAlarm;
    private int lastRemPos;
    private Context context;
    private AlarmEnabledListener alarmEnabledListener;

    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView timeText;
        public TextView weekText;
        public TextView repeatText;
        public Switch simpleSwitch;

        public ViewHolder(View v) {
            super(v);
            timeText = (TextView)v.findViewById(R.id.timeText);
            weekText = (TextView)v.findViewById(R.id.weekText);
            repeatText = (TextView)v.findViewById(R.id.repeatText);
            simpleSwitch = (Switch)v.findViewById(R.id.simpleSwitch);
            weekText.setTypeface(weekTypeFace,Typeface.NORMAL);
        }
    }

    @Override
    public int getItemViewType(int position) {
        return -1;
    }

    /**
     * Restores the alarm most recently removed, at the position it was removed from. Only one
     * removal can be undone; after this, lastRemAlarm is null, so a second call inserts null.
     */
    public void add(int position) {
         adapterValues.add(lastRemPos, lastRemAlarm);
         lastRemPos = NO_LAST_POS;
         lastRemAlarm = null;
         // Removes by value, not by index, because Integer.valueOf selects the remove(Object)
         // overload. The value is the restored alarm's position in the snapshot.
         removedIds.remove(Integer.valueOf(originalValues.indexOf(adapterValues.get(position))));
         // Every row is bound again, so the switches' listeners hold the new positions.
         notifyDataSetChanged();
    }

    /**
     * Remembers the removed alarm and its position so add() can undo it. Its position in the
     * snapshot is also queued so deleteAlarm() can later remove it from the database.
     */
    public void remove(int position) {
            lastRemAlarm = adapterValues.get(position);
            lastRemPos = position;
            removedIds.add(originalValues.indexOf(lastRemAlarm)); //For deleting from registry
            adapterValues.remove(position);
            notifyItemRemoved(position);
        notifyDataSetChanged();
    }

    // Provide a suitable constructor (depends on the kind of dataset)
    public RecyclerAdapter(Context context, ArrayList<Alarm> values) {
        // The caller's list is shared, not copied, so removing an item here also changes the
        // caller's list. originalValues is a separate list holding the same Alarm objects.
        adapterValues = values;
        originalValues = new ArrayList<>(values.size());
        for(Alarm al: values)
        {
            originalValues.add(al);
        }

        removedIds = new ArrayList<>(values.size());
        this.context = context;

        weekTypeFace = Typeface.createFromAsset(context.getAssets(), "Roboto-Light.ttf");
    }

    /**
     * Deletes every alarm queued in removedIds. Each queued index is looked up in originalValues
     * to get its unique id. The matching database row is deleted and its scheduled broadcast is
     * cancelled.
     */
    public void deleteAlarm()
    {
        try {
            if (removedIds.size() != 0) {
                for (int i = 0; i < removedIds.size(); i++) {
                    // Each pass reloads every alarm from the database, so the cost grows with the
                    // number of removed items times the number of stored alarms.
                    AlarmDatabase alarmDatabase = new AlarmDatabase(context);
                    int currindex = removedIds.get(i);
                    String uniqueId = originalValues.get(currindex).getUniqueId();
                    List<Alarm> alarmList = alarmDatabase.getAllAlarms();
                    if (alarmList.size() != 0) {
                        for (Alarm currAlarm : alarmList) {
                            if (currAlarm.getUniqueId().equals(uniqueId)) {
                                // The PendingIntent request code is rebuilt as the alarm id plus
                                // its trigger time in millis, cast to int. It has to match the
                                // code used when the alarm was set, or the cancel misses. For
                                // example, id 3 plus time 1000 gives 1003, but real millis
                                // overflow int and wrap.
                                int intentUniqueId = (int) (currAlarm.getID() + Long.parseLong(currAlarm.getTime()));
                                alarmDatabase.deleteAlarm(currAlarm);
                                // The negated code is the alarm's pending snooze.
                                for (int requestCode : new int[]{intentUniqueId, -intentUniqueId}) {
                                    Intent alarmIntent = new Intent(context, AlarmReceiver.class);
                                    // An Intent with the same component and the same request
                                    // code resolves to the same PendingIntent. Cancelling that
                                    // PendingIntent removes it, and AlarmManager.cancel then
                                    // drops any alarm that used it.
                                    PendingIntent pi = PendingIntent.getBroadcast(context, requestCode, alarmIntent, 0);
                                    pi.cancel();
                                    AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                                    alarmManager.cancel(pi);
                                }
                                currAlarm.setStatus("off");
                                Log.d("UNIQUE ID DELETED", currAlarm.getUniqueId());
                            }
                        }
                    }
                }
            }
            if (adapterValues.size() == 0) {
                // Tells the listener once the visible list is empty. The listener is only set
                // through setOnAlarmEnabledListener, so it must be set before this runs.
                alarmEnabledListener.alarmDeleted();
            }



            // The deleted positions are done with; the snapshot starts again from the live list.
            removedIds.clear();
            originalValues.clear();
            for (Alarm al : adapterValues) {
                originalValues.add(al);
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
            Log.d("Array",removedIds.toString());
        }
    }

    // Create new views (invoked by the layout manager)
    @Override
    public RecyclerAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                         int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.recent_layout_item, parent, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(ViewHolder holder,  final int position) {
        // - get element from your dataset at this position
        // - replace the contents of the view with that element

        final Alarm alarmAtPos = adapterValues.get(position);

        //Switch status
        Log.d("PRESENT ALARM STATUS",alarmAtPos.getStatus());
        // A recycled view still holds the previous row's listener, which must not hear this
        // setChecked; the listener for this row is set below.
        holder.simpleSwitch.setOnCheckedChangeListener(null);
        holder.simpleSwitch.setChecked(alarmAtPos.getStatus().equals("on"));


        Date resultdate = new Date(Long.parseLong(alarmAtPos.getTime()));
        SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a");
        holder.timeText.setText(sdf.format(resultdate));
        holder.weekText.setText(alarmAtPos.getPuzzle());
        holder.repeatText.setVisibility(View.VISIBLE);
        // repeatDays is stored as a list's string form, such as "[Sun, Mon]", in the order the
        // days were ticked. Brackets and spaces are stripped before splitting on commas.
        String repeatDays = alarmAtPos.getrepeatDays().replace("[","").replace("]","");
        List<String> repeatDayList = new ArrayList<String>(Arrays.asList(repeatDays.replace(" ", "").split(",")));
        if(repeatDayList.contains("Sun") && repeatDayList.contains("Mon") && repeatDayList.contains("Tue") && repeatDayList.contains("Wed") && repeatDayList.contains("Thu") && repeatDayList.contains("Fri") && repeatDayList.contains("Sat"))
        {
            holder.repeatText.setText(Constants.DAILY);
        }
        else {
            holder.repeatText.setText(repeatDays);
        }

        holder.weekText.setTypeface(weekTypeFace,Typeface.NORMAL);

        // Set a listener on the switch of the list item.
        holder.simpleSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AlarmDatabase alarmDatabase = new AlarmDatabase(context);
                List<Alarm> alarmList = alarmDatabase.getAllAlarms();
                Log.d("ADAPTER COUNT",""+ adapterValues.size());
                Log.d("Checked state ",""+isChecked + "position" + position );


                //position in adapter has no connectivity with postion in original list
                String uniqueId = adapterValues.get(position).getUniqueId();

                if (isChecked) {

                    for (Alarm currAlarm : alarmList) {
                        if (currAlarm.getUniqueId().equals(uniqueId)) {

                            //SEt the alarm with PENDING INTENT ID
                            int intentUniqueId = (int) (currAlarm.getID() + Long.parseLong(currAlarm.getTime()));
                            Calendar calendar = Calendar.getInstance();
                            //Get final event TIME: its next occurrence after now
                            calendar.setTimeInMillis(currAlarm.getNextTime());

                            // Casts the context to Activity, so the adapter must be constructed
                            // with an Activity context.
                            SetAlarm setAlarm = new SetAlarm(calendar, (Activity) context, intentUniqueId,currAlarm.getUniqueId());
                            if (currAlarm.getrepeatDays().equals(Constants.ONE_TIME))
                                setAlarm.set();
                            else
                                setAlarm.setRepeating();


                            currAlarm.setStatus("on");
                            alarmDatabase.updateAlarm(currAlarm);

                        }
                    }

                } else {
                    for (Alarm currAlarm : alarmList) {
                            if (currAlarm.getUniqueId().equals(uniqueId)) {
                            // Uses the same request code as when the alarm was set, so the
                            // existing broadcast is matched and cancelled, and its negation, so
                            // a pending snooze is cancelled too.
                            int intentUniqueId = (int) (currAlarm.getID() + Long.parseLong(currAlarm.getTime()));
                            for (int requestCode : new int[]{intentUniqueId, -intentUniqueId}) {
                                Intent alarmIntent = new Intent(context, AlarmReceiver.class);
                                PendingIntent pi = PendingIntent.getBroadcast(context, requestCode, alarmIntent, 0);
                                pi.cancel();
                                AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
                                alarmManager.cancel(pi);
                            }
                            currAlarm.setStatus("off");
                            alarmDatabase.updateAlarm(currAlarm);
                        }
                     }
                }


                //Refresh home screen to show next alarm change
                alarmEnabledListener.onAlarmChecked();
                Log.d("Checked state ",""+isChecked + "position" + position );

            }
    });

    }
    public void setOnAlarmEnabledListener(AlarmEnabledListener listener) {
        alarmEnabledListener = listener;
    }


    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return adapterValues.size();
    }
}
