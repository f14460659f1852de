/*
 * Shows a dialog built from number_layout with a generated arithmetic question and reports the
 * outcome through AlarmLauncherCallback. showPopUp wires the views, calls makeProblem, which
 * returns the question and also sets answer, and shows a dialog that Back, Volume Down and outside
 * touches can't close. Submit compares the trimmed input with answer as text; each miss raises
 * failCount, and once failCount reaches MAX_FAIL_COUNT the Dismiss button also counts as success.
 * Snooze closes the dialog and sends SNOOZE_MESSAGE. Subclasses such as SequenceDialog replace
 * only makeProblem.
 */
package com.lanlelio.kiranpuppala.shouldwakeup.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanlelio.kiranpuppala.shouldwakeup.Interfaces.AlarmLauncherCallback;
import com.lanlelio.kiranpuppala.shouldwakeup.R;
import com.lanlelio.kiranpuppala.shouldwakeup.gameVariables.Constants;

import java.util.Random;

/**
 * Alarm-stop dialog: the user must answer a random problem of the type and level that puzzlePref
 * names (such as "hardAddition"), or fail MAX_FAIL_COUNT times before dismiss is allowed.
 */
public class EquationDialog {

    View customView;
    EditText answerHolder;
    LinearLayout snooze, dismiss;
    AlertDialog dialog;
    TextView questionText, statusText, failCountText, submit;
    ImageView statusImage;
    Activity activity;
    AlarmLauncherCallback alarmLauncherCallback;
    /**
     * Wrong submissions so far. It starts at 0 and is never reset, so the limit counts across the
     * whole life of the dialog.
     */
    int failCount;
    String puzzlePref;
    /**
     * Set by makeProblem together with the question it returns.
     */
    int answer;
    Random random = new Random();

    /**
     * A null puzzlePref works only when makeProblem is overridden, because a switch on a null
     * String throws NullPointerException.
     */
    public EquationDialog(Activity activity, String puzzlePref, AlarmLauncherCallback alarmLauncherCallback) {
        this.activity = activity;
        this.puzzlePref = puzzlePref;
        this.alarmLauncherCallback = alarmLauncherCallback;
    }

    public void showPopUp() {
        customView = activity.getLayoutInflater().inflate(R.layout.number_layout, null);
        questionText = (TextView) customView.findViewById(R.id.questionText);
        statusText = (TextView) customView.findViewById(R.id.statusText);
        failCountText = (TextView) customView.findViewById(R.id.failCountText);
        statusImage = (ImageView) customView.findViewById(R.id.statusImage);
        answerHolder = (EditText) customView.findViewById(R.id.answerHolder);
        submit = (TextView) customView.findViewById(R.id.submit);
        snooze = (LinearLayout) customView.findViewById(R.id.snooze);
        dismiss = (LinearLayout) customView.findViewById(R.id.dismiss);
        // makeProblem runs before the dialog shows, so answer is already set when the first Submit
        // comes in.
        questionText.setText(makeProblem());
        snooze.setOnClickListener(buttonClickListener);
        dismiss.setOnClickListener(buttonClickListener);
        submit.setOnClickListener(buttonClickListener);

        dialog = new AlertDialog.Builder(activity).setView(customView).create();
        // Touching outside must not close the dialog, or the puzzle could be skipped.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        // Back and Volume Down are consumed, so neither can close the dialog.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returning true marks the key as handled; every other key returns false and gets
                // the dialog's usual handling.
                return keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_BACK;
            }
        });
    }

    /**
     * A number from min to max, both included.
     */
    int nextInt(int min, int max) {
        // random.nextInt(n) gives 0 to n-1, so n = max-min+1 reaches max: nextInt(2, 5) picks 2,
        // 3, 4 or 5. If max is below min, n is not positive and nextInt throws.
        return min + random.nextInt(max - min + 1);
    }

    /**
     * Sets answer and returns the question, shaped like EquationDescriptionActivity's preview for
     * the same key. Every answer is a whole number.
     */
    String makeProblem() {
        int a, b, c, d;
        switch (puzzlePref) {
            case "mediumBODMAS":
                a = nextInt(2, 9);
                c = nextInt(2, 5);
                // b is a multiple of c, so a*b/c divides exactly: a=3, c=4, b=8, d=5 gives 24/4+5
                // = 11, evaluated left to right as shown.
                b = c * nextInt(1, 5);
                d = nextInt(1, 20);
                answer = a * b / c + d;
                return a + "*" + b + "/" + c + "+" + d + " = ?";
            case "hardBODMAS":
                b = nextInt(2, 9);
                // a is a multiple of b, so a/b is whole: b=3, a=12, c=4, d=5, e=2 gives 4+20+2 =
                // 26.
                a = b * nextInt(2, 9);
                c = nextInt(2, 9);
                d = nextInt(2, 9);
                int e = nextInt(1, 20);
                answer = a / b + c * d + e;
                return a + "/" + b + "+" + c + "*" + d + "+" + e + " = ?";
            case "easyFind":
                answer = nextInt(1, 20);
                a = nextInt(1, 9);
                b = nextInt(1, 9);
                // The right side is built from the answer: n=10, a=3, b=5 shows "n-3+5 = 12".
                return "If n-" + a + "+" + b + " = " + (answer - a + b) + ", n=?";
            case "mediumFind":
                answer = nextInt(2, 12);
                c = nextInt(2, 12);
                // c is at least 2, so the range 1 to c-1 is valid and c-b stays at least 1. With
                // n=4, c=6, b=2 the question is "24/n - 2 = 4", and 24/4-2 = 4.
                b = nextInt(1, c - 1);
                return "If " + (answer * c) + "/n - " + b + " = " + (c - b) + ", n=?";
            case "hardFind":
                answer = nextInt(10, 50);
                // n+(n-a)-(2*answer-a) is 0 only when n equals answer, and a below 2*answer keeps
                // both shown numbers positive: answer=20, a=15 shows "n+(n-15)-25 = 0".
                a = nextInt(1, 2 * answer - 1);
                return "If n+(n-" + a + ")-" + (2 * answer - a) + " = 0, n=?";
            case "easyAddition":
                a = nextInt(10, 99);
                b = nextInt(10, 99);
                answer = a + b;
                return a + "+" + b + " = ?";
            case "mediumAddition":
                a = nextInt(100, 999);
                b = nextInt(100, 999);
                answer = a + b;
                return a + "+" + b + " = ?";
            case "hardAddition":
                a = nextInt(1000, 9999);
                b = nextInt(100, 999);
                c = nextInt(100, 999);
                answer = a + b + c;
                return a + "+" + b + "+" + c + " = ?";
            case "easyMultiplication":
                a = nextInt(2, 9);
                b = nextInt(2, 9);
                answer = a * b;
                return a + "*" + b + " = ?";
            case "mediumMultiplication":
                a = nextInt(10, 20);
                b = nextInt(10, 20);
                answer = a * b;
                return a + "*" + b + " = ?";
            case "hardMultiplication":
                a = nextInt(10, 20);
                b = nextInt(10, 20);
                c = nextInt(10, 20);
                // The largest product is 20*20*20 = 8000, well within int.
                answer = a * b * c;
                return a + "*" + b + "*" + c + " = ?";
            default:
                // "easyBODMAS", the description screen's default
                a = nextInt(2, 9);
                b = nextInt(2, 9);
                c = nextInt(1, 9);
                answer = a * b + c;
                return a + "*" + b + "+" + c + " = ?";
        }
    }

    private View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The three checks test the same id, so at most one of them runs per click.
            if (v.getId() == R.id.snooze) {
                dialog.dismiss();
                alarmLauncherCallback.statusMessage(Constants.SNOOZE_MESSAGE);
            }
            if (v.getId() == R.id.dismiss) {
                // Dismiss does nothing until the fail limit is reached.
                if (failCount >= Constants.MAX_FAIL_COUNT) {
                    handleSuccess();
                }
            }
            if (v.getId() == R.id.submit) {
                // Compared as text after trimming: " 42 " matches 42, but "042" or "+42" does not,
                // and empty input counts as a miss.
                if (String.valueOf(answer).equals(answerHolder.getText().toString().trim())) {
                    handleSuccess();
                } else {
                    statusText.setText("Not matched");
                    failCount++;
                    // With MAX_FAIL_COUNT 3, the first miss shows "(fail 2 more times)", the
                    // second "(fail 1 more times)", and the third hides the line, after which
                    // Dismiss works.
                    if (failCount < Constants.MAX_FAIL_COUNT) {
                        failCountText.setText("(fail " + (Constants.MAX_FAIL_COUNT - failCount) + " more times)");
                    } else {
                        failCountText.setVisibility(View.GONE);
                    }
                }
            }
        }
    };

    /**
     * Shows the status image and hides the input, but it does not dismiss the dialog itself.
     */
    public void handleSuccess() {
        statusImage.setVisibility(View.VISIBLE);
        answerHolder.setVisibility(View.GONE);
        alarmLauncherCallback.statusMessage(Constants.SUCCESS_MESSAGE);
    }
}
