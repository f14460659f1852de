/*
 * Runs the shake challenge that stops a ringing alarm. showPopUp sets the shake count from the
 * level, builds a dialog that a touch outside cannot close, and registers an accelerometer
 * listener. Each new shake lowers the count and updates the text; at zero the listener unregisters
 * and reports success. Snooze unregisters the listener, dismisses the dialog and reports snooze.
 * showPopUp must run first, since the listener uses statusText and sensorManager, which it sets.
 */
package com.lanlelio.kiranpuppala.shouldwakeup.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanlelio.kiranpuppala.shouldwakeup.Interfaces.AlarmLauncherCallback;
import com.lanlelio.kiranpuppala.shouldwakeup.R;
import com.lanlelio.kiranpuppala.shouldwakeup.gameVariables.Constants;

/**
 * Alarm-stop dialog: the user must shake the device as many times as the level in puzzlePref asks.
 * There is no fail count; the only other way out is snooze.
 */
public class ShakeDialog {

    /**
     * Acceleration, in g, above which the device counts as shaken; at rest it reads 1.
     */
    private static final float SHAKE_THRESHOLD = 2.5f;

    Activity activity;
    String puzzlePref;
    AlarmLauncherCallback alarmLauncherCallback;
    SensorManager sensorManager;
    AlertDialog dialog;
    TextView statusText;
    LinearLayout snooze;
    int shakesLeft;
    /**
     * True while the acceleration stays above the threshold, so one shake counts once.
     */
    boolean isShaking;

    public ShakeDialog(Activity activity, String puzzlePref, AlarmLauncherCallback alarmLauncherCallback) {
        this.activity = activity;
        this.puzzlePref = puzzlePref;
        this.alarmLauncherCallback = alarmLauncherCallback;
    }

    public void showPopUp() {
        // Calling equals on the constant means a null level falls through to 10 shakes instead of
        // throwing; "medium" gives 20, and any unknown text gives 10.
        if (Constants.HARD.equals(puzzlePref))
            shakesLeft = 30;
        else if (Constants.MEDIUM.equals(puzzlePref))
            shakesLeft = 20;
        else
            shakesLeft = 10;
        View customView = activity.getLayoutInflater().inflate(R.layout.shake_layout, null);
        statusText = (TextView) customView.findViewById(R.id.statusText);
        snooze = (LinearLayout) customView.findViewById(R.id.snooze);
        statusText.setText("Shake " + shakesLeft + " more times");
        snooze.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unregistering before reporting snooze keeps a late sensor event from also
                // reporting success.
                sensorManager.unregisterListener(shakeListener);
                dialog.dismiss();
                alarmLauncherCallback.statusMessage(Constants.SNOOZE_MESSAGE);
            }
        });

        // statusText is already set here, so the first sensor event can safely write to it.
        sensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        sensorManager.registerListener(shakeListener, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_GAME);

        dialog = new AlertDialog.Builder(activity).setView(customView).create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        // Back and Volume Down are consumed, so neither can close the dialog.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Any other key returns false and gets the dialog's normal handling.
                return keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_BACK;
            }
        });
    }

    private SensorEventListener shakeListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            float x = event.values[0];
            float y = event.values[1];
            float z = event.values[2];
            // At rest the magnitude is about 9.81 m/s², giving about 1.0; a reading of (20, 15, 5)
            // gives sqrt(650) ≈ 25.5, divided by 9.81 ≈ 2.6, which is above 2.5 and counts.
            double gForce = Math.sqrt(x * x + y * y + z * z) / SensorManager.GRAVITY_EARTH;
            // Falling below the threshold re-arms isShaking, so the next peak counts as a new
            // shake.
            if (gForce < SHAKE_THRESHOLD) {
                isShaking = false;
                return;
            }
            if (isShaking)
                return;
            isShaking = true;
            shakesLeft--;
            if (shakesLeft > 0) {
                statusText.setText("Shake " + shakesLeft + " more times");
            } else {
                // Unregistering at zero stops further events from taking shakesLeft below zero or
                // reporting success twice.
                sensorManager.unregisterListener(shakeListener);
                statusText.setText("You woke up!");
                alarmLauncherCallback.statusMessage(Constants.SUCCESS_MESSAGE);
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };
}
