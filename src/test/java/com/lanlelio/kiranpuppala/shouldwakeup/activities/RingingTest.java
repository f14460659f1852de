/*
 * Robolectric tests of the ringing path for every puzzle type. ring sets a 07:30 alarm with a
 * ten-minute snooze through the Set Alarm screen, fires its first scheduled broadcast, builds the
 * AlarmLaucherActivity that the broadcast started, and returns the latest dialog, which holds the
 * puzzle. Tests then solve, fail, dismiss or snooze that puzzle. assertSolved expects the music
 * volume back at the 3 set in setUp and an attempt to exit the process. assertSnoozedTenMinutes
 * expects a snooze broadcast and a killed process. For the whole class, a SecurityManager turns
 * System.exit into a counted exception so the JVM keeps running. The Play tests pause the
 * Choreographer and move the main looper forward by fixed durations.
 */
package com.lanlelio.kiranpuppala.shouldwakeup.activities;

import static com.lanlelio.kiranpuppala.shouldwakeup.activities.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lanlelio.kiranpuppala.shouldwakeup.R;
import com.lanlelio.kiranpuppala.shouldwakeup.gameVariables.Constants;
import com.lanlelio.kiranpuppala.shouldwakeup.utils.PatternView;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.security.Permission;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Each alarm is set on Set Alarm (07:30, 10 minute snooze), its broadcast fires, and its puzzle is
 * solved or snoozed on the ringing screen.
 */
@RunWith(RobolectricTestRunner.class)
public class RingingTest {
    /**
     * WEEK is 604,800,000 ms, the interval expected on broadcasts for repeating alarms.
     */
    private static final long WEEK = 7 * 24 * 3600 * 1000L;
    /**
     * Holds whatever manager was in place before refuseExit, so allowExit can put it back after
     * the class.
     */
    private static SecurityManager previousSecurityManager;
    /**
     * Counted down when the app tries to end the process, which the test JVM refuses.
     */
    private static volatile CountDownLatch exits;
    /**
     * Set by ring, so assertions can read the ringing alarm and its MediaPlayer.
     */
    private AlarmLaucherActivity launcher;
    private AudioManager audioManager;
    /**
     * Set by play, so returnResult can give the game's result back against the same request.
     */
    private Intent gameIntent;

    @BeforeClass
    public static void refuseExit() {
        previousSecurityManager = System.getSecurityManager();
        // The empty checkPermission overrides allow every other check, so only exit is stopped.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkPermission(Permission permission, Object context) {
            }

            @Override
            public void checkExit(int status) {
                // Counts down before throwing, so assertSolved sees the exit attempt even though
                // System.exit fails. The field is volatile, so a thread other than the test thread
                // still sees the current test's latch.
                exits.countDown();
                throw new SecurityException("the test JVM stays up");
            }
        });
    }

    @AfterClass
    public static void allowExit() {
        System.setSecurityManager(previousSecurityManager);
    }

    @Before
    public void setUp() {
        // A new latch of count 1 for each test, so an exit from an earlier test cannot satisfy
        // this one.
        exits = new CountDownLatch(1);
        setUpDevice();
        audioManager = (AudioManager) app().getSystemService(Context.AUDIO_SERVICE);
        // Volume 3 is the baseline. Ringing raises it, and assertSolved expects it back at 3.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
    }

    private Dialog ring(String puzzle, String puzzlePref, String... days) {
        SetAlarmActivity setAlarm = openSetAlarm();
        setTime(setAlarm, 7, 30);
        tickDays(setAlarm, days);
        chooseTenMinuteSnooze(setAlarm);
        choosePuzzle(setAlarm, puzzle, puzzlePref);
        submit(setAlarm);
        // The fired broadcast's receiver starts the ringing activity from the application context,
        // so the started intent is read from the application's shadow.
        alarmManager().fireAlarm(alarmManager().getScheduledAlarms().get(0));
        idle();
        Intent started = shadowOf(app()).getNextStartedActivity();
        assertEquals(AlarmLaucherActivity.class.getName(), started.getComponent().getClassName());
        launcher = Robolectric.buildActivity(AlarmLaucherActivity.class, started).setup().get();
        idle();
        return ShadowDialog.getLatestDialog();
    }

    private static String shown(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        idle();
    }

    private static void answer(Dialog dialog, int field, Object answer) {
        ((EditText) dialog.findViewById(field)).setText("" + answer);
        click(dialog, R.id.submit);
    }

    /**
     * Checks the success message and the restored volume, then waits for the app to end itself.
     */
    private void assertSolved() throws InterruptedException {
        assertEquals("Now you woke up", ShadowToast.getTextOfLatestToast());
        assertEquals(3, audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        // await returns false once the 10 seconds run out, so a solved puzzle that never tries to
        // exit fails here.
        assertTrue(exits.await(10, TimeUnit.SECONDS));
    }

    private void assertSnoozedTenMinutes() throws InterruptedException {
        assertEquals("Snoozed for 10 minutes", ShadowToast.getTextOfLatestToast());
        ScheduledAlarm snooze = alarmManager().peekNextScheduledAlarm();
        // Ten minutes is 600,000 ms. The 2,000 ms margin allows for the time between the snooze
        // click and this check.
        assertEquals(System.currentTimeMillis() + 600000, snooze.triggerAtTime, 2000);
        assertEquals(launcher.currentAlarm.getUniqueId(), uniqueIdOf(snooze));
        // Polls for the kill up to 100 times, 50 ms apart, about 5 seconds in all.
        for (int i = 0; i < 100 && !ShadowProcess.wasKilled(Process.myPid()); i++)
            Thread.sleep(50);
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void firedAlarmShowsItsPuzzleWhileTheToneLoops() {
        Dialog dialog = ring(Constants.WORD, "sunrise");

        assertEquals(Constants.WORD, launcher.currentAlarm.getPuzzle());
        assertTrue(dialog.isShowing());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.wordHolder).getVisibility());
        assertTrue(launcher.mMediaPlayer.isPlaying());
        assertTrue(launcher.mMediaPlayer.isLooping());
        // While ringing, the music stream is raised from 3 to its maximum.
        assertEquals(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void toneSoundsWithPlayInSilentOffWhenTheRingerIsNormal() {
        // PREF_CHECK is set alongside PLAY_IN_SILENT = false. With the ringer still normal, the
        // tone must play anyway.
        app().getSharedPreferences(Constants.SHARED_PREF_NAME, Context.MODE_PRIVATE).edit()
                .putString(Constants.PREF_CHECK, Constants.SET).putBoolean(Constants.PLAY_IN_SILENT, false).commit();
        ring(Constants.WORD, "sunrise");

        assertEquals(AudioManager.RINGER_MODE_NORMAL, audioManager.getRingerMode());
        assertTrue(launcher.mMediaPlayer.isPlaying());
    }

    /**
     * On a device with no default alarm tone, so there is none to show or play.
     */
    @Test
    public void alarmWithoutAToneIsStillSetAndSnoozed() throws Exception {
        // Clears the alarm tone setting and makes the shadow MediaPlayer throw on the default
        // alarm URI, so loading the tone fails.
        Settings.System.putString(app().getContentResolver(), Settings.System.ALARM_ALERT, null);
        ShadowMediaPlayer.addException(DataSource.toDataSource(app(), Settings.System.DEFAULT_ALARM_ALERT_URI), new IOException("no alarm tone"));
        Dialog dialog = ring(Constants.WORD, "sunrise");
        click(dialog, R.id.snooze);

        assertSnoozedTenMinutes();
        // The volume is still 3 after snoozing, the same as before ringing.
        assertEquals(3, audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void solvingAOneTimeAlarmSwitchesItOffAndCancelsItsBroadcast() throws Exception {
        // No days are ticked, so this is a one-time alarm. Solving it switches it off and cancels
        // its broadcast.
        Dialog dialog = ring(Constants.WORD, "sunrise");
        answer(dialog, R.id.wordHolder, "sunrise");

        assertSolved();
        assertEquals("off", storedAlarms().get(0).getStatus());
        assertTrue(alarmManager().getScheduledAlarms().isEmpty());
        assertFalse(launcher.mMediaPlayer.isPlaying());
    }

    @Test
    public void wordCountsWrongWordsAndDismissesAfterThree() throws Exception {
        Dialog dialog = ring(Constants.WORD, "sunrise");
        // Each wrong word lowers the remaining count. Dismiss before the third failure shows no
        // toast and does not solve the puzzle.
        for (String left : new String[]{"(fail 2 more times)", "(fail 1 more times)"}) {
            answer(dialog, R.id.wordHolder, "sunset");
            assertEquals("Not matched", shown(dialog, R.id.statusText));
            assertEquals(left, shown(dialog, R.id.failCountText));
            click(dialog, R.id.dismiss);
            assertEquals(null, ShadowToast.getTextOfLatestToast());
        }
        answer(dialog, R.id.wordHolder, "sunset");
        // After the third wrong word, Dismiss counts as solving.
        click(dialog, R.id.dismiss);
        assertSolved();
    }

    @Test
    public void snoozeRingsAgainAfterTheAlarmsSnoozeTimeAndKeepsItsWeeklySchedule() throws Exception {
        Dialog dialog = ring(Constants.WORD, "sunrise", "Mon");
        click(dialog, R.id.snooze);

        assertSnoozedTenMinutes();
        List<ScheduledAlarm> scheduled = alarmManager().getScheduledAlarms();
        // Two broadcasts remain: the snooze, which is the earliest, and the weekly Monday one,
        // which keeps its interval.
        assertEquals(2, scheduled.size());
        assertEquals(WEEK, scheduled.get(1).interval);
        // The weekly trigger is the stored time moved by a whole number of weeks.
        assertEquals(0, (scheduled.get(1).triggerAtTime - Long.parseLong(storedAlarms().get(0).getTime())) % WEEK);
    }

    private static void draw(PatternView view, int... dots) {
        long time = SystemClock.uptimeMillis();
        // Unlike the drawing helper in ChoosePuzzleTest, the press lands at the origin and the
        // path starts with the first move.
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 0, 0, 0));
        for (int dot : dots)
            view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_MOVE, view.getPoints().get(dot).x, view.getPoints().get(dot).y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp-xxhdpi")
    public void dotsIsSolvedByTheStoredPatternAndCountsWrongOnes() throws Exception {
        // The stored pattern is the MATRIX_55 label followed by seven indices, which sets up a 5x5
        // grid of 25 points.
        Dialog dialog = ring(Constants.DOTS, Constants.MATRIX_55 + "[0, 6, 12, 18, 24, 19, 14]");
        PatternView pattern = (PatternView) dialog.findViewById(R.id.patterView);
        assertEquals(25, pattern.getPoints().size());
        assertDotsInside(pattern);

        // Only the last dot differs from the stored pattern. That counts as one failure, with two
        // tries left.
        draw(pattern, 0, 6, 12, 18, 24, 19, 13);
        assertEquals("Wrong!", shown(dialog, R.id.statusText));
        assertEquals("(fail 2 more times)", shown(dialog, R.id.failCountText));
        draw(pattern, 0, 6, 12, 18, 24, 19, 14);
        assertSolved();
    }

    @Test
    public void equationIsSolvedByItsAnswerAndCountsWrongOnes() throws Exception {
        final Dialog dialog = ring(Constants.EQUATION, "hardAddition");
        String question = shown(dialog, R.id.questionText);
        // hardAddition asks a four-digit number plus two three-digit numbers.
        assertTrue(question, question.matches("\\d{4}\\+\\d{3}\\+\\d{3} = \\?"));
        // The back key must not close the puzzle dialog.
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(dialog.isShowing());

        int sum = 0;
        // Removes the " = ?" ending and adds up the terms around each "+". For "1000+200+300 = ?"
        // the sum is 1500, and 1501 is the wrong answer tried first.
        for (String term : question.replace(" = ?", "").split("\\+"))
            sum += Integer.parseInt(term);
        answer(dialog, R.id.answerHolder, sum + 1);
        assertEquals("Not matched", shown(dialog, R.id.statusText));
        assertEquals("(fail 2 more times)", shown(dialog, R.id.failCountText));
        answer(dialog, R.id.answerHolder, sum);
        assertSolved();
    }

    @Test
    public void sequenceIsSolvedByTheNextTermAndARepeatingAlarmStaysOn() throws Exception {
        Dialog dialog = ring(Constants.SEQUENCE, "nothing", "Mon");
        String[] terms = shown(dialog, R.id.questionText).split(", ");
        assertEquals("?", terms[4]);
        int last = Integer.parseInt(terms[3]);
        // Five terms are shown with "?" last. The answer continues the last step: for 3, 6, 9, 12
        // it is 2 × 12 − 9 = 15.
        answer(dialog, R.id.answerHolder, 2 * last - Integer.parseInt(terms[2]));

        assertSolved();
        // A repeating alarm stays on after solving and keeps its weekly broadcast.
        assertEquals("on", storedAlarms().get(0).getStatus());
        assertEquals(WEEK, alarmManager().getScheduledAlarms().get(0).interval);
    }

    @Test
    public void shakeIsSolvedByTheLevelsNumberOfShakes() throws Exception {
        SensorManager sensorManager = (SensorManager) app().getSystemService(Context.SENSOR_SERVICE);
        ShadowSensorManager sensors = shadowOf(sensorManager);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        // The accelerometer is added before ring, so the puzzle finds one when it registers its
        // listener.
        sensors.addSensor(accelerometer);
        Dialog dialog = ring(Constants.SHAKE, Constants.MEDIUM);
        // Medium asks for 20 shakes.
        assertEquals("Shake 20 more times", shown(dialog, R.id.statusText));

        for (int i = 19; i >= 0; i--) {
            // One shake is a reading of 30, then 32, then 0. The status is read after the 32,
            // where it already shows one fewer.
            sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{30, 0, 9.8f}).build());
            sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{32, 0, 9.8f}).build());
            // After the last shake the puzzle is solved, so no status is checked.
            if (i > 0)
                assertEquals("Shake " + i + " more times", shown(dialog, R.id.statusText));
            sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{0, 0, 9.8f}).build());
        }
        assertSolved();
        // Solving unregisters every sensor listener.
        assertTrue(sensors.getListeners().isEmpty());
    }

    /**
     * Opens the game from a ringing Play alarm and chooses Play. Frames wait for the clock, so
     * the game's 5 seconds pass only as the test lets them.
     */
    private GamePlayActivity play(String level) {
        ring(Constants.PLAY, level);
        // While the Choreographer is paused, frames run only as idleFor moves the main looper
        // forward.
        ShadowChoreographer.setPaused(true);
        // The launcher starts the game for a result. The request intent is kept, and it carries
        // the level as the "LEVEL" extra.
        gameIntent = shadowOf(launcher).getNextStartedActivityForResult().intent;
        Intent started = gameIntent;
        assertEquals(level, started.getStringExtra("LEVEL"));
        GamePlayActivity game = Robolectric.buildActivity(GamePlayActivity.class, started).setup().get();
        AlertDialog start = (AlertDialog) ShadowDialog.getLatestDialog();
        // The negative button on the game's opening dialog starts play.
        start.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return game;
    }

    private static void tap(GamePlayActivity game, char letter) {
        // Clicks the first of the four buttons that shows the letter. If none shows it, nothing is
        // clicked, but 250 ms still pass.
        for (int id : new int[]{R.id.topLeft, R.id.topRight, R.id.bottomLeft, R.id.bottomRight})
            if (((TextView) game.findViewById(id)).getText().toString().equals("" + letter)) {
                game.findViewById(id).performClick();
                break;
            }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
    }

    private void returnResult(GamePlayActivity game) {
        shadowOf(launcher).receiveResult(gameIntent, shadowOf(game).getResultCode(), shadowOf(game).getResultIntent());
    }

    @Test
    public void playIsSolvedByGuessingTheLevelsNumberOfWords() throws Exception {
        GamePlayActivity game = play(Constants.EASY);
        String first = game.currentWord;
        // Tapping the word's second letter first is a wrong guess and costs a life, which shows as
        // 9.
        tap(game, first.charAt(1));
        assertEquals("9", text(game.getWindow().getDecorView(), R.id.lifeText));

        // Easy needs three words. Each is tapped letter by letter from currentWord, read again
        // before each word.
        for (int word = 0; word < 3; word++) {
            String current = game.currentWord;
            for (char letter : current.toCharArray())
                tap(game, letter);
        }
        assertTrue(game.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        // Six seconds later Play Again is still hidden, so the timer did not end the game after it
        // was won.
        assertEquals(View.GONE, game.findViewById(R.id.playAgain).getVisibility());
        returnResult(game);
        assertSolved();
    }

    @Test
    public void playEndsOnceWhenTheLastLifeIsLost() {
        GamePlayActivity game = play(Constants.HARD);
        // Eleven wrong taps: ten use up the lives and the last one comes after game over, which
        // must not end the game a second time.
        for (int life = 10; life >= 0; life--)
            tap(game, game.currentWord.charAt(1));
        assertEquals(View.VISIBLE, game.findViewById(R.id.playAgain).getVisibility());

        // The game-over tone plays on from its start, not started again by the word's timer.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        // After 6 seconds the tone is past 5000 ms, so it was not restarted.
        assertTrue(game.finishedTone.getCurrentPosition() > 5000);
    }

    @Test
    public void playEndsWhenTimeRunsOutAndPausingKeepsTheTimeLeft() throws Exception {
        GamePlayActivity game = play(Constants.MEDIUM);
        View screen = game.getWindow().getDecorView();
        // Three seconds of the game's five pass before the pause. The ten seconds paused must not
        // count toward the time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        game.findViewById(R.id.pausePlay).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(View.GONE, screen.findViewById(R.id.playAgain).getVisibility());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // After resuming, 0.1 + 1.5 seconds pass, 4.6 seconds in all, so the game is still
        // running. The next second brings it to 5.6 and ends it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(View.GONE, screen.findViewById(R.id.playAgain).getVisibility());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.playAgain).getVisibility());
        assertEquals("0", text(screen, R.id.totalScore));
        // Snooze on the finished game goes back to the launcher as the game's result, and the
        // launcher schedules the ten-minute snooze.
        screen.findViewById(R.id.snooze).performClick();
        returnResult(game);
        assertSnoozedTenMinutes();
    }
}
