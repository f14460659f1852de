/*
 * Shows an alarm-dismissal dialog in which the user must redraw a stored dot pattern on a
 * PatternView. The preference string holds a matrix type before its first "[" and the expected
 * pattern from there on. Each pattern the view reports is compared as a string with the expected
 * one: a match shows the success state and sends the success message through the callback, while a
 * miss clears the grid and counts a failure. Once failures reach Constants.MAX_FAIL_COUNT, the
 * dismiss button also leads to success. showPopUp must run before hidePopup, showSuccess or
 * showFailure, because it creates the dialog and the views they use.
 */
package com.lanlelio.kiranpuppala.shouldwakeup.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanlelio.kiranpuppala.shouldwakeup.Interfaces.AlarmLauncherCallback;
import com.lanlelio.kiranpuppala.shouldwakeup.R;
import com.lanlelio.kiranpuppala.shouldwakeup.gameVariables.Constants;
import com.lanlelio.kiranpuppala.shouldwakeup.utils.PatternView;

public class DotsDialog {

    Activity activity;
    AlarmLauncherCallback alarmCallback;
    AlertDialog.Builder builder;
    String puzzlePref;
    /**
     * Wrong patterns drawn so far; it starts at zero and is never reset, so the dismiss button
     * stays unlocked once the limit is reached.
     */
    int failCount;
    AlertDialog dialog;
    Typeface lightRoboto;
    Typeface mediumRoboto;

    LinearLayout patternHolder;
    PatternView patternView;
    LinearLayout snooze;
    LinearLayout dismiss;

    ImageView statusImage;
    TextView statusText;
    TextView failCountText;
    TextView dotsSubmit;
    View customView;

    public DotsDialog(Activity activity,String puzzlePreference,AlarmLauncherCallback callBack)
    {
        this.activity = activity;
        puzzlePref = puzzlePreference;
        alarmCallback = callBack;
    }

    public void showPopUp()
    {
        builder = new AlertDialog.Builder(activity);




        // Get the layout inflater
        LayoutInflater inflater = activity.getLayoutInflater();

        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        customView = inflater.inflate(R.layout.dots_layout, null);


        lightRoboto = Typeface.createFromAsset(activity.getAssets(), "Roboto-Light.ttf");
        mediumRoboto = Typeface.createFromAsset(activity.getAssets(), "Roboto-Medium.ttf");

         statusText = (TextView) customView.findViewById(R.id.statusText);
         failCountText = (TextView) customView.findViewById(R.id.failCountText);


         statusImage = (ImageView) customView.findViewById(R.id.statusImage);
         snooze = (LinearLayout) customView.findViewById(R.id.snooze);

         dismiss = (LinearLayout) customView.findViewById(R.id.dismiss);


         patternHolder = (LinearLayout) customView.findViewById(R.id.patternHolder);
        patternView = (PatternView) customView.findViewById(R.id.patterView);



        //GET MATRIX TYPE AND PATTERN
        //type[pattern]
        final String prefPattern = "[" + puzzlePref.split("\\[")[1];
        // The preference must contain "[", or the split above has no second element. For "T[p]",
        // split gives "T" and "p]", so the matrix type is "T" and the expected pattern is rebuilt
        // as "[p]" because split drops the bracket. Text after a second "[" is not kept.
        String matrixType = puzzlePref.split("\\[")[0];
        patternView.setMatrixType(matrixType);
        patternView.setOnPatternListener(new PatternView.PatternListener() {
            @Override
            public void patternOutput(String msg) {
                if (msg.equals(prefPattern)) {
                    Toast.makeText(activity, "SUCESS", Toast.LENGTH_SHORT).show();
                    showSuccess();
                } else {
                    statusText.setText("Wrong!");
                    patternView.clear();
                    failCount++;
                    // Below the limit the label shows how many more misses are left before dismiss
                    // unlocks. At the limit the label is hidden, and further misses keep counting.
                    if(failCount<Constants.MAX_FAIL_COUNT)
                    {
                        failCountText.setText("(fail " + (Constants.MAX_FAIL_COUNT - failCount) + " more times)");
                    }
                    else
                    {
                        failCountText.setVisibility(View.GONE);
                    }

                }
            }
        });


        snooze.setOnClickListener(buttonClickListener);
        dismiss.setOnClickListener(buttonClickListener);


        builder.setView(customView);



         dialog = builder.create();
        // Together with the key listener below, this keeps the dialog open until a button or a
        // correct pattern ends it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returning true consumes the back and volume-down keys, so back cannot close the
                // dialog and volume-down is not passed on.
                return keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_BACK;
            }
        });
    }

    public void hidePopup()
    {
        dialog.dismiss();
    }

    public void showSuccess()
    {
        statusImage.setImageResource(R.drawable.correct);
        statusImage.setVisibility(View.VISIBLE);
        statusText.setText("You woke up!");
        patternHolder.setVisibility(View.GONE);
        // The callback gets the success message both from a correct pattern and from dismiss after
        // enough failures.
        alarmCallback.statusMessage(Constants.SUCCESS_MESSAGE);
    }

    public void showFailure()
    {
        statusText.setText("Wrong");
        statusText.setVisibility(View.VISIBLE);
    }

    /**
     * Snooze reports the snooze message on every press. Dismiss does nothing until failCount
     * reaches Constants.MAX_FAIL_COUNT, after which it acts like a correct pattern.
     */
    private View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.snooze) {
                alarmCallback.statusMessage(Constants.SNOOZE_MESSAGE);
            }
            if (v.getId() == R.id.dismiss) {

                if(failCount>=Constants.MAX_FAIL_COUNT)
                {
                    showSuccess();
                }

            }
        }
    };
}
