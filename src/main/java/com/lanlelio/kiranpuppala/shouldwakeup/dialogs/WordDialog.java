/*
 * Shows a word-matching challenge in a dialog and reports the outcome to the alarm through a
 * callback. showPopUp inflates the layout, stores its views in fields and wires one shared click
 * listener to snooze, dismiss and submit; the handlers read those fields, so showPopUp must run
 * before any click. A submitted text that equals puzzlePref counts as success, while each mismatch
 * raises failCount, and once it reaches Constants.MAX_FAIL_COUNT the dismiss button also counts as
 * success. Snooze closes the dialog and sends the snooze message instead.
 */
package com.lanlelio.kiranpuppala.shouldwakeup.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanlelio.kiranpuppala.shouldwakeup.Interfaces.AlarmLauncherCallback;
import com.lanlelio.kiranpuppala.shouldwakeup.R;
import com.lanlelio.kiranpuppala.shouldwakeup.gameVariables.Constants;

public class WordDialog {

    View customView;
    EditText wordHolder;
    LinearLayout snooze, dismiss, textContainer;
    AlertDialog.Builder builder;
    AlertDialog dialog;
    TextView statusText,submit;
    ImageView statusImage;
    Activity activity;
    AlarmLauncherCallback alarmLauncherCallback;
    /**
     * Counts mismatched submissions for this instance; it starts at zero and nothing in this class
     * resets it, so rebuilding the dialog keeps earlier misses.
     */
    int failCount;
    TextView failCountText;
    /**
     * The word the typed text must equal, compared with String.equals.
     */
    String puzzlePref;

    public WordDialog(Activity activity, String puzzlePref, AlarmLauncherCallback alarmLauncherCallback) {
        this.activity = activity;
        this.alarmLauncherCallback = alarmLauncherCallback;
        this.puzzlePref = puzzlePref;
    }

    public void showPopUp() {
        builder = new AlertDialog.Builder(activity);
        customView = activity.getLayoutInflater().inflate(R.layout.word_layout, null);
        snooze = (LinearLayout) customView.findViewById(R.id.snooze);
        dismiss = (LinearLayout) customView.findViewById(R.id.dismiss);
        wordHolder = (EditText) customView.findViewById(R.id.wordHolder);
        statusText = (TextView) customView.findViewById(R.id.statusText);
        statusImage = (ImageView) customView.findViewById(R.id.statusImage);
        failCountText = (TextView) customView.findViewById(R.id.failCountText);
        submit = (TextView) customView.findViewById(R.id.submit);
        textContainer = (LinearLayout) customView.findViewById(R.id.textContainer);
        statusText.setVisibility(View.VISIBLE);
        snooze.setOnClickListener(buttonClickListener);
        dismiss.setOnClickListener(buttonClickListener);
        submit.setOnClickListener(buttonClickListener);

        wordHolder.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        builder.setView(customView);
        dialog = builder.create();
        dialog.show();
        // Returning true consumes the key, so Back cannot close the dialog and volume down does
        // not reach the system; all other keys pass through.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface arg0, int keyCode,
                                 KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN
                        || keyCode == KeyEvent.KEYCODE_BACK) {

                    return true; // pretend we've processed it
                } else
                    return false; // pass on to be processed as normal
            }
        });

    }


    public void hidePopup() {

    }

    private View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // LinearLayout and TextView are unrelated view types, so a click enters at most one of
            // these two branches, and the id then picks the action.
            if (v instanceof LinearLayout) {
                if (v.getId() == R.id.snooze) {
                    dialog.dismiss();
                    alarmLauncherCallback.statusMessage(Constants.SNOOZE_MESSAGE);
                }
                if (v.getId() == R.id.dismiss) {
                    // Dismiss does nothing until enough wrong submissions have accumulated.
                    if (failCount >= Constants.MAX_FAIL_COUNT) {
                        handleSuccess();
                    }
                }
            }
            if (v instanceof TextView) {
                if (v.getId() == R.id.submit) {
                    // String.equals is case-sensitive and does not trim, so surrounding spaces or
                    // a different letter case make the entry a miss.
                    if (puzzlePref.equals(wordHolder.getText().toString())) {
                        handleSuccess();
                    } else {
                        statusText.setText("Not matched");
                        failCount++;
                        // Example: with a maximum of 3, the first miss shows "(fail 2 more
                        // times)", the second "(fail 1 more times)", and the third hides the
                        // counter, which is also when dismiss starts working.
                        if (failCount < Constants.MAX_FAIL_COUNT) {
                            failCountText.setText("(fail " + (Constants.MAX_FAIL_COUNT - failCount) + " more times)");
                        } else {
                            failCountText.setVisibility(View.GONE);
                        }
                    }
                }
            }
        }
    };

    /**
     * Shows the status image, hides the input and reports success; nothing here dismisses the
     * dialog, so it stays on screen.
     */
    public void handleSuccess() {
        statusImage.setVisibility(View.VISIBLE);
        wordHolder.setVisibility(View.GONE);
        alarmLauncherCallback.statusMessage(Constants.SUCCESS_MESSAGE);
    }

    public void handleFailure() {

    }

    /**
     * Calls showPopUp again, which creates a fresh builder, inflates new views and shows a new
     * AlertDialog while failCount keeps its value.
     */
    private View.OnClickListener refreshClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            hidePopup();
            showPopUp();
        }
    };
}
