/*
 * Runs when an alarm fires. It finds the stored alarm whose unique id came in the launching
 * intent, loops the default alarm tone at full music volume, and shows the puzzle that alarm was
 * set with. Each puzzle dialog, or the game activity for the play type, reports back a status
 * string. Success goes to handleAlarmSuccess and snooze goes to handleSnoozeAlarm; any other
 * string is ignored and the tone keeps playing. Both handlers put back the ringer mode and music
 * volume saved in onCreate, then end the whole process after a two-second timer. The request code
 * computed in onCreate is shared by the snooze and by the one-time cancel.
 */
package com.lanlelio.kiranpuppala.shouldwakeup.activities;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.widget.Toast;

import com.lanlelio.kiranpuppala.shouldwakeup.Interfaces.AlarmLauncherCallback;
import com.lanlelio.kiranpuppala.shouldwakeup.dialogs.DotsDialog;
import com.lanlelio.kiranpuppala.shouldwakeup.dialogs.EquationDialog;
import com.lanlelio.kiranpuppala.shouldwakeup.dialogs.SequenceDialog;
import com.lanlelio.kiranpuppala.shouldwakeup.dialogs.ShakeDialog;
import com.lanlelio.kiranpuppala.shouldwakeup.dialogs.WordDialog;
import com.lanlelio.kiranpuppala.shouldwakeup.gameVariables.Constants;
import com.lanlelio.kiranpuppala.shouldwakeup.receivers.AlarmReceiver;
import com.lanlelio.kiranpuppala.shouldwakeup.utils.Alarm;
import com.lanlelio.kiranpuppala.shouldwakeup.utils.AlarmDatabase;
import com.lanlelio.kiranpuppala.shouldwakeup.utils.SetAlarm;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class AlarmLaucherActivity extends Activity {
    AlarmDatabase alarmDatabase;
    Alarm currentAlarm;
    NotificationManager mNotifyMgr;
    /**
     * Boxed flag. It is read from preferences only when the check value is SET, and set to true
     * when no check value was stored.
     */
    Boolean playinsilent;

    AudioManager audioManager;
    int ringerMode,presentVolume;
    /**
     * Request code derived as the alarm's database id plus its stored time, cast to int; for id 3
     * and time 1000 it is 1003.
     */
    int intentUniqueId;
    String puzzle, snoozeTime,prefcheck;
    Uri alert;

    String puzzlePref;

    /**
     * Loops the tone until a handler ends the process. killApp stops it before exiting, while the
     * snooze path leaves it to end with the process.
     */
    MediaPlayer mMediaPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Stays 0 when no stored alarm carries the intent's unique id, and 0 is then the id looked
        // up.
        int currentAlarmID = 0;
        // Any failure in here, from the database to the dialogs, is only printed, so the activity
        // can stay open with no tone or puzzle.
        try{
            // Window features must be requested before any content is set, so this comes first.
            // Disabling finish-on-touch-outside keeps a tap beside a floating window from
            // finishing the activity and skipping the puzzle.
            this.requestWindowFeature(Window.FEATURE_NO_TITLE);
            setFinishOnTouchOutside(false);

            super.onCreate(savedInstanceState);

            alarmDatabase = new AlarmDatabase(this);
            List<Alarm> alarmList = alarmDatabase.getAllAlarms();
            Log.d("Alarm list count", alarmList.size() + "");
            ArrayList<Long> alarmTimes = new ArrayList<>();
            for (Alarm alarm : alarmList) {
                Log.d("alarm status", alarm.getStatus());
                Log.d("alarm time", alarm.getTime());
                Log.d("alarm id", alarm.getID()+"");

                // Only alarms whose status is exactly "on" count, and their times are stored as
                // numeric strings.
                if(alarm.getStatus().equals("on")){
                    alarmTimes.add(Long.parseLong(alarm.getTime()));
                }
            }

            // Collections.min throws on an empty list, so when no alarm is on, the outer catch
            // ends setup before any tone or puzzle. Otherwise the result is only logged.
            Long nearestTime = Collections.min(alarmTimes);
            Log.d("Nearest TIME",nearestTime+"");
            // If several alarms share the intent's unique id, the last one in the list wins.
            for (Alarm alarm : alarmList) {
                if (alarm.getUniqueId().equals(getIntent().getStringExtra("uniqueId"))) {
                    Log.d("UNIQUE ID",getIntent().getStringExtra("uniqueId"));
                    currentAlarmID = alarm.getID();
                }
            }

            currentAlarm = alarmDatabase.getAlarm(currentAlarmID);


//        Notification appearance & dismiss
            mNotifyMgr = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);

//        Set puzzle type
            puzzle = currentAlarm.getPuzzle();

            snoozeTime = currentAlarm.getSnooze();

            // The cast keeps only the low 32 bits of the sum, so the same formula must be used
            // wherever this code is rebuilt, as handleAlarmSuccess does.
            intentUniqueId = (int)(currentAlarmID + Long.parseLong(currentAlarm.getTime()));

            puzzlePref = currentAlarm.getPuzzlePref();

            Log.d("Current Alarm Details", "CURRENT");
            Log.d("Puzzle type", puzzle);
            Log.d("Snooze time", snoozeTime);
            Log.d("Unique ID", intentUniqueId + "");
            Log.d("Puzzle Pref", puzzlePref);

            // Falls back from the alarm default to the notification default, then to the ringtone
            // default, when a default is not set.
            alert=RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
            if(alert == null){
                alert=RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                if(alert == null){
                    alert=RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
                }

            }

            SharedPreferences prefs = getSharedPreferences(Constants.SHARED_PREF_NAME,MODE_PRIVATE);
            prefcheck = prefs.getString(Constants.PREF_CHECK, null);

            if(Constants.SET.equals(prefcheck)){
                playinsilent = prefs.getBoolean(Constants.PLAY_IN_SILENT,false);
            }else if(prefcheck == null){
                playinsilent=true;
            }
            // Nested so a tone that cannot be loaded or played still lets the puzzle below appear.
            try{

                audioManager  = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                ringerMode=audioManager.getRingerMode();
                // Saved so both exit paths can put the user's ringer mode and music volume back,
                // even when the tone below cannot be loaded.
                presentVolume=audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                mMediaPlayer = new MediaPlayer();
                mMediaPlayer.setDataSource(this, alert);
                // Loudness is forced by raising the music stream to its maximum.
                // FLAG_REMOVE_SOUND_AND_VIBRATE keeps the change itself from making a sound.
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
                if (playinsilent) {
                    audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
                }else{
                    // Off keeps the user's ringer mode, so the tone sounds only if it is normal.
                    audioManager.setRingerMode(ringerMode);
                }
                mMediaPlayer.setLooping(true);
                mMediaPlayer.prepare();
                // Playback starts only after this ringer check, so with play-in-silent off and the
                // phone silent or on vibrate, the player is prepared but never started.
                if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
                    mMediaPlayer.start();
                }


            }catch (Exception e){
                e.printStackTrace();
            }



            // Sequence is the only dialog built without the stored puzzle preference. Every
            // dialog's callback maps the status strings the same way.
            if (Constants.SEQUENCE.equals(puzzle))
                new SequenceDialog(AlarmLaucherActivity.this, new AlarmLauncherCallback() {
                    @Override
                    public void statusMessage(String msg) {
                        if(msg.equals(Constants.SUCCESS_MESSAGE)) {
                            handleAlarmSuccess();
                        }else{
                            if(msg.equals(Constants.SNOOZE_MESSAGE)) {
                                handleSnoozeAlarm();
                            }
                        }
                    }
                }).showPopUp();
            else if (Constants.EQUATION.equals(puzzle))
                new EquationDialog(AlarmLaucherActivity.this, puzzlePref, new AlarmLauncherCallback() {
                    @Override
                    public void statusMessage(String msg) {
                        if(msg.equals(Constants.SUCCESS_MESSAGE)) {
                            handleAlarmSuccess();
                        }else{
                            if(msg.equals(Constants.SNOOZE_MESSAGE)) {
                                handleSnoozeAlarm();
                            }
                        }
                    }

                }).showPopUp();
            else if (Constants.DOTS.equals(puzzle))
                new DotsDialog(AlarmLaucherActivity.this, puzzlePref, new AlarmLauncherCallback() {
                    @Override
                    public void statusMessage(String msg) {
                        if(msg.equals(Constants.SUCCESS_MESSAGE)) {
                            handleAlarmSuccess();
                        }else{
                            if(msg.equals(Constants.SNOOZE_MESSAGE)) {
                                handleSnoozeAlarm();
                            }
                        }
                    }

                }).showPopUp();
            else if (Constants.WORD.equals(puzzle))
                new WordDialog(AlarmLaucherActivity.this, puzzlePref, new AlarmLauncherCallback() {
                    @Override
                    public void statusMessage(String msg) {
                        if(msg.equals(Constants.SUCCESS_MESSAGE)) {
                            handleAlarmSuccess();
                        }else{
                            if(msg.equals(Constants.SNOOZE_MESSAGE)) {
                                handleSnoozeAlarm();
                            }
                        }
                    }

                }).showPopUp();
            else if (Constants.SHAKE.equals(puzzle))
                new ShakeDialog(AlarmLaucherActivity.this, puzzlePref, new AlarmLauncherCallback() {
                    @Override
                    public void statusMessage(String msg) {
                        if(msg.equals(Constants.SUCCESS_MESSAGE)) {
                            handleAlarmSuccess();
                        }else{
                            if(msg.equals(Constants.SNOOZE_MESSAGE)) {
                                handleSnoozeAlarm();
                            }
                        }
                    }

                }).showPopUp();
            else if(Constants.PLAY.equals(puzzle)){
                // The play type runs as a separate activity, and its result comes back through
                // onActivityResult with the same status strings.
                Intent intent = new Intent(AlarmLaucherActivity.this,GamePlayActivity.class);
                intent.putExtra("LEVEL",puzzlePref);
                startActivityForResult(intent,PLAY_REQ_CODE);
            }

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Initialized with the instance, before onCreate runs, even though it is declared below it.
     */
    int PLAY_REQ_CODE = 123;
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result carrying data is acted on; a cancelled game leaves the alarm ringing.
        if(requestCode == PLAY_REQ_CODE &&  resultCode == Activity.RESULT_OK && data!=null){
            String msg = data.getStringExtra("status_message");
            if(msg.equals(Constants.SUCCESS_MESSAGE)) {
                handleAlarmSuccess();
            }else{
                if(msg.equals(Constants.SNOOZE_MESSAGE)) {
                    handleSnoozeAlarm();
                }
            }
        }

    }

    /**
     * Stops the looping tone, then ends the process with System.exit, which does not return.
     */
    public void killApp(){
        mMediaPlayer.stop();
        System.exit(0);
    }

    public void handleSnoozeAlarm(){
        // Notification id 1 is the one this class treats as the alarm's notification. The saved
        // ringer mode and volume are restored before rescheduling.
        mNotifyMgr.cancel(1);
        audioManager.setRingerMode(ringerMode);
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, presentVolume, 0);

        // Milliseconds. Any snooze value other than the three known ones falls back to five
        // minutes.
        int snoozeTime = 300000;

        if(currentAlarm.getSnooze().equals("five_min")){
            snoozeTime = 300000;
        }else if(currentAlarm.getSnooze().equals("ten_min")){
            snoozeTime = 600000;
        }else if(currentAlarm.getSnooze().equals("thirty_min")){
            snoozeTime = 1800000;
        }

        Calendar calendar = Calendar.getInstance();
        // Example: ten_min gives now plus 600000 ms, and the toast shows 600000/60000 = 10
        // minutes.
        calendar.setTimeInMillis(System.currentTimeMillis()+snoozeTime);
        // The snooze gets a request code of its own, the negated one computed in onCreate, so the
        // alarm's own (possibly weekly) broadcast is kept.
        SetAlarm setAlarm = new SetAlarm(calendar,AlarmLaucherActivity.this,-intentUniqueId, currentAlarm.getUniqueId());
        setAlarm.set();
        Toast.makeText(AlarmLaucherActivity.this, "Snoozed for "+snoozeTime/(1000*60)+" minutes", Toast.LENGTH_LONG).show();
        // The process is killed two seconds later, which also ends the tone, since this path never
        // stops the player itself.
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        }, 2000);

    }


    public void handleAlarmSuccess(){
        Toast.makeText(AlarmLaucherActivity.this, "Now you woke up", Toast.LENGTH_LONG).show();
        audioManager.setRingerMode(ringerMode);
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, presentVolume, 0);
        // The cleanup runs on the Timer's own thread after two seconds, not on the main thread.
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                try{
                    mNotifyMgr.cancel(1);
                    //                        To turn off at one time alarm
                    String uniqueId = currentAlarm.getUniqueId();
                    List<Alarm> alarmList = alarmDatabase.getAllAlarms();
                    for(Alarm alarmAtPos : alarmList){
                        if(alarmAtPos.getUniqueId().equals(uniqueId)){
                            if(alarmAtPos.getrepeatDays().equals(Constants.ONE_TIME) ){
                                Log.d("TURNING OFF","");
                                // Rebuilds the request code with the onCreate formula. A
                                // PendingIntent matches only with the same request code and an
                                // equal intent (extras are not compared), which is what lets this
                                // bare AlarmReceiver intent reach the scheduled broadcast.
                                int intentUniqueId = (int)(alarmAtPos.getID() + Long.parseLong(alarmAtPos.getTime()));
                                Intent alarmIntent = new Intent(AlarmLaucherActivity.this, AlarmReceiver.class);
                                PendingIntent pi = PendingIntent.getBroadcast(AlarmLaucherActivity.this, intentUniqueId, alarmIntent, 0);
                                // Both the PendingIntent itself and any AlarmManager entry using
                                // it are cancelled.
                                pi.cancel();
                                AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
                                alarmManager.cancel(pi);

                                // Persisting "off" also drops the alarm from the set that onCreate
                                // takes the minimum over.
                                alarmAtPos.setStatus("off");
                                alarmDatabase.updateAlarm(alarmAtPos);
                            }
                        }
                    }
                    // finish has to come before killApp because killApp exits the process and does
                    // not return.
                    finish();
                    killApp();
                    Log.d("Alarm stopped", "SUCCESS");
                }catch (Exception e){
                    e.printStackTrace();
                }finally {
                    Log.d("FINALLY","FINALLY");
                }
            }
        }, 2000);

    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * NEW_TASK allows starting it from a context outside an activity task. SINGLE_TOP reuses an
     * instance already on top instead of stacking another.
     */
    public Intent getLauncherIntent(){
        Intent intent = new Intent(this, AlarmLaucherActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return intent;
    }
}
