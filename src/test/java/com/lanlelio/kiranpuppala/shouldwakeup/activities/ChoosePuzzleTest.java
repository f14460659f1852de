/*
 * Robolectric tests that start on Set Alarm, open the puzzle chooser and pick each puzzle, then
 * check that the puzzle name and preference are shown and saved. setUp builds the chooser from the
 * intent that Set Alarm started, and the helpers then run in a fixed order. open starts a
 * description screen, done returns that screen's result to the chooser, and assertSaved passes the
 * chooser's result on to Set Alarm and submits it. Word and Shake are chosen through dialogs on
 * the chooser itself, so they skip open and done. The three fields are rebuilt before every test.
 */
package com.lanlelio.kiranpuppala.shouldwakeup.activities;

import static com.lanlelio.kiranpuppala.shouldwakeup.activities.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.lanlelio.kiranpuppala.shouldwakeup.R;
import com.lanlelio.kiranpuppala.shouldwakeup.utils.Alarm;
import com.lanlelio.kiranpuppala.shouldwakeup.utils.PatternView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/**
 * Each puzzle is chosen from Set Alarm, through the chooser and the puzzle's own screen or dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class ChoosePuzzleTest {
    /**
     * Each field is set in setUp. chooserIntent is kept because assertSaved must return the
     * chooser's result against the same intent that started it.
     */
    private SetAlarmActivity setAlarm;
    private Intent chooserIntent;
    private ChoosePuzzleActivity chooser;

    @Before
    public void setUp() {
        setUpDevice();
        setAlarm = openSetAlarm();
        clickParent(setAlarm, R.id.puzzleAddText);
        // getNextStartedActivity removes the intent from the shadow's queue, so it has to be read
        // once, right after the click that started the chooser.
        chooserIntent = shadowOf(setAlarm).getNextStartedActivity();
        chooser = Robolectric.buildActivity(ChoosePuzzleActivity.class, chooserIntent).setup().get();
    }

    /**
     * Clicks a chooser row, checks that the started component is exactly the expected screen
     * class, and builds that screen from the real started intent so it sees any extras the chooser
     * put in it.
     */
    private <T extends Activity> T open(int row, Class<T> screen) {
        chooser.findViewById(row).performClick();
        Intent started = shadowOf(chooser).getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        T activity = Robolectric.buildActivity(screen, started).setup().get();
        idle();
        return activity;
    }

    /**
     * Ticks the screen's done item and hands its result back to the chooser.
     */
    private void done(Activity screen) {
        // clickMenuItem sends right_tick through the screen's options-menu handling, and the
        // screen sets its own result code and data from that.
        shadowOf(screen).clickMenuItem(R.id.right_tick);
        // receiveResult matches the request through the intent the chooser started for a result,
        // then gives the screen's result code and data to the chooser's result handling.
        shadowOf(chooser).receiveResult(shadowOf(chooser).getNextStartedActivityForResult().intent,
                shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    /**
     * Hands the chooser's result to Set Alarm, submits, and checks what was saved.
     */
    private void assertSaved(String puzzle, String puzzlePref) {
        // The chooser only has RESULT_OK here if it finished after handling the screen's result,
        // or after its own dialog for Word and Shake.
        assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
        // Acts as if the chooser had returned to Set Alarm, which then updates its puzzle label
        // from the chooser's result data.
        shadowOf(setAlarm).receiveResult(chooserIntent, Activity.RESULT_OK, shadowOf(chooser).getResultIntent());
        assertEquals(puzzle, text(setAlarm.getWindow().getDecorView(), R.id.puzzleAddText));
        submit(setAlarm);
        Alarm alarm = storedAlarms().get(0);
        // Name and preference are compared as one list, so a failing test reports both values
        // together.
        assertEquals(Arrays.asList(puzzle, puzzlePref), Arrays.asList(alarm.getPuzzle(), alarm.getPuzzlePref()));
    }

    /**
     * Presses on the first dot, moves through every listed dot (the first one again), then lifts
     * at the origin. The coordinates come from the view's own points, so the path follows whatever
     * grid size the view has laid out.
     */
    private static void draw(PatternView view, int... dots) {
        long time = SystemClock.uptimeMillis();
        int first = dots[0];
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, view.getPoints().get(first).x, view.getPoints().get(first).y, 0));
        for (int dot : dots)
            view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_MOVE, view.getPoints().get(dot).x, view.getPoints().get(dot).y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    @Test
    public void playReturnsTheChosenDifficulty() {
        PlayDescriptionActivity play = open(R.id.puzzlePlay, PlayDescriptionActivity.class);
        // The chosen difficulty radio becomes the saved preference: radio_hard gives "hard".
        play.findViewById(R.id.radio_hard).performClick();
        done(play);
        assertSaved("Play", "hard");
    }

    @Test
    public void sequenceReturnsNothingToChoose() {
        done(open(R.id.puzzleSequence, SequenceDescriptionActivity.class));
        assertSaved("Sequence", "nothing");
    }

    @Test
    public void equationReturnsDifficultyAndTypeWithALivePreview() {
        EquationDescriptionActivity equation = open(R.id.puzzleEquation, EquationDescriptionActivity.class);
        // The preview is checked before anything is chosen, so this is the default type and
        // difficulty.
        assertEquals("4*3+2 = ?", text(equation.getWindow().getDecorView(), R.id.equationPreview));
        equation.findViewById(R.id.radio_medium).performClick();
        ((Spinner) equation.findViewById(R.id.equation_spinner)).setSelection(1);
        // The spinner reports its new selection through posted work, and the preview updates only
        // after idle lets that work run.
        idle();
        assertEquals("If 132/n - 12 = 11, n=?", text(equation.getWindow().getDecorView(), R.id.equationPreview));
        done(equation);
        // The saved preference joins difficulty and type, so medium with the second spinner entry
        // gives "mediumFind".
        assertSaved("Equation", "mediumFind");
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp-xxhdpi")
    public void dotsReturnsTheLevelAndAConfirmedPattern() {
        DotsDescriptionActivity dots = open(R.id.puzzleDots, DotsDescriptionActivity.class);
        View screen = dots.getWindow().getDecorView();
        PatternView pattern = (PatternView) dots.findViewById(R.id.paintView);
        dots.findViewById(R.id.hardText).performClick();
        // Hard gives 25 points (5x5) and medium gives 16 (4x4); the saved preference later starts
        // with the "4x4" grid label.
        assertEquals(25, pattern.getPoints().size());
        assertDotsInside(pattern);
        dots.findViewById(R.id.mediumText).performClick();
        assertEquals(16, pattern.getPoints().size());

        // Four dots are below the minimum. Five dots are accepted as a first draw, and a different
        // second draw of five is reported as unmatched.
        draw(pattern, 0, 1, 2, 3);
        assertEquals("Select atleast 5 dots", text(screen, R.id.statusMessage));
        draw(pattern, 0, 1, 2, 3, 7);
        assertEquals("Redraw to confirm", text(screen, R.id.statusMessage));
        draw(pattern, 0, 1, 2, 3, 6);
        assertEquals("Unmatched. Try Again", text(screen, R.id.statusMessage));
        // Clear drops the pending first draw, so the next two draws start a fresh confirm cycle.
        dots.findViewById(R.id.clear).performClick();
        assertEquals("Connect Dots", text(screen, R.id.statusMessage));
        draw(pattern, 0, 5, 10, 15, 14);
        draw(pattern, 0, 5, 10, 15, 14);
        assertEquals("Matched", text(screen, R.id.statusMessage));
        done(dots);
        // The preference is the grid label followed by the confirmed dot indices in the order they
        // were drawn.
        assertSaved("Dots", "4x4[0, 5, 10, 15, 14]");
    }

    /**
     * Every EditText in the dialog is filled, so the helper does not depend on the field's id. The
     * positive button then submits the word.
     */
    private void enterWord(String word) {
        chooser.findViewById(R.id.puzzleWord).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        for (View view : allViews(dialog.getWindow().getDecorView()))
            if (view instanceof EditText)
                ((EditText) view).setText(word);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void wordReturnsTheWakeUpWordAndRefusesAnEmptyOne() {
        enterWord("");
        assertEquals("Enter a word", ShadowToast.getTextOfLatestToast());
        // An empty word must leave the chooser open, so the second enterWord in this test still
        // acts on the same chooser.
        assertFalse(chooser.isFinishing());

        enterWord("sunrise");
        assertSaved("Word", "sunrise");
    }

    @Test
    public void shakeReturnsTheChosenLevel() {
        chooser.findViewById(R.id.puzzleShake).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Clicks list position 1 in the level dialog, which saves as "medium".
        dialog.getListView().performItemClick(null, 1, 1);
        assertSaved("Shake", "medium");
    }
}
