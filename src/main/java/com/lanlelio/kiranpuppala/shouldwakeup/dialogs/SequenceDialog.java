package com.lanlelio.kiranpuppala.shouldwakeup.dialogs;

import android.app.Activity;

import com.lanlelio.kiranpuppala.shouldwakeup.Interfaces.AlarmLauncherCallback;

/**
 * Alarm-stop dialog asking for the next number of a short arithmetic series, such as
 * "4, 9, 14, 19, ?". Answering, failing and snoozing work as in EquationDialog.
 */
public class SequenceDialog extends EquationDialog {

    public SequenceDialog(Activity activity, AlarmLauncherCallback alarmLauncherCallback) {
        super(activity, null, alarmLauncherCallback);
    }

    @Override
    String makeProblem() {
        int first = nextInt(1, 20);
        int step = nextInt(2, 9);
        answer = first + 4 * step;
        return first + ", " + (first + step) + ", " + (first + 2 * step) + ", " + (first + 3 * step) + ", ?";
    }
}
