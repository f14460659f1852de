/*
 * Runs a timed letter game shown full screen: four tiles hold the shuffled letters of a random
 * word, and the player taps the letters in order to spell that word or any other word with the
 * same letters. Each word has a five-second timer and an animated progress bar, which are
 * restarted together by setAnimation. The tile click listener counts correct taps. A wrong tap
 * costs a life and replays the same tiles. Four correct taps score a word. Reaching NUM_WORDS
 * scores finishes with a success message, and snoozing finishes with a snooze message. Running out
 * of time, or failing with no lives left, shows a game-over panel from which the player can play
 * again or snooze.
 */
package com.lanlelio.kiranpuppala.shouldwakeup.activities;

import android.animation.ObjectAnimator;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Vibrator;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TableLayout;
import android.widget.TextView;

import com.lanlelio.kiranpuppala.shouldwakeup.R;
import com.lanlelio.kiranpuppala.shouldwakeup.gameVariables.Constants;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class GamePlayActivity extends AppCompatActivity implements Serializable{
    /**
     * Milliseconds allowed per word; used both as the progress animation length and as the
     * countdown length.
     */
    private static final int TIME_LIMIT = 5000;
    /**
     * One extra life is granted each time SCORE reaches a multiple of this, i.e. at scores 3, 6, 9
     * and so on.
     */
    private static final int LIFE_BONUS_FREQ = 3;
    /**
     * Words needed to win, set in onCreate from the "LEVEL" extra: 3, 6 or 10; it stays 0 for any
     * other level value.
     */
    private int NUM_WORDS =0;
    /**
     * Same list object as Constants.fourLetterList, so shuffling it in setWord reorders that
     * shared list too.
     */
    List<String> wordSequence = Constants.fourLetterList;
    TextView topLeft;
    TextView topRight;
    TextView bottomLeft;
    TextView bottomRight;
    /**
     * Index of the next letter the player must tap, from 0 to 4; it returns to 0 after a wrong tap
     * or a finished word.
     */
    int sequenceCount=0;
    /**
     * Flags passed to setWord: SAME_WORD replays the last tiles, DIFF_WORD picks a new word.
     */
    boolean SAME_WORD=true;
    boolean DIFF_WORD=false;
    String currentWord;
    String lastWord;
    private int LIVES=10;
    private int SCORE =0;
    TextView lifeText;
    TextView scoreText;
    TextView playAgain;
    TextView gamePaused;
    TextView snooze;
    TextView totalScore;
    TableLayout sequenceLayout;
    LinearLayout scoreLayout;
    LinearLayout resultBackground;
    TextView failed;
    ProgressBar mprogressBar;
    private CountDownTimer progressTimer;
    /**
     * Last remaining time reported by the countdown, to within one 100 ms tick; resumeGame
     * restarts the timer from it.
     */
    private long MILLIS_REMAINING=0;
    /**
     * Position of the progress animation when paused, restored in resumeGame so the bar continues
     * from the same point.
     */
    private long ANIM_PLAY_TIME=0;
    ObjectAnimator anim;
    /**
     * Set by endGame and cleared by reInit; onBackPressed uses it to do nothing on the game-over
     * screen.
     */
    private boolean isGameEnded=false;
    MediaPlayer finishedTone;
    private boolean isGameRunning = true;
    Vibrator vibrator;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.game_play_layout);
        String lvl = "";
        if( getIntent() != null )
            lvl=getIntent().getStringExtra("LEVEL");
        // Level strings are compared against Constants, so a null or unknown extra leaves
        // NUM_WORDS at 0.
        if(Constants.EASY.equals(lvl))
            NUM_WORDS=3;
        else if(Constants.MEDIUM.equals(lvl))
            NUM_WORDS=6;
        else if(Constants.HARD.equals(lvl))
            NUM_WORDS=10;
        // The tile views must be looked up before listeners are attached and before setWord writes
        // letters into them.
        initializeVariables();
        setEventListeners();
        setWord(DIFF_WORD);
       TextView scoreTextView= (TextView) findViewById(R.id.scoreText);


        // Vertical gradient from y 0 to 50 px across the score text; CLAMP repeats the end colours
        // beyond that range.
        Shader shader=new LinearGradient(0,0,
                0, 50,
                new int[]{Color.parseColor("#3fc7a1"), Color.parseColor("#1d649c")},
                new float[]{0, 1},
                Shader.TileMode.CLAMP);

        scoreTextView.getPaint().setShader(shader);

        lifeText= (TextView) findViewById(R.id.lifeText);
        scoreText=  (TextView) findViewById(R.id.scoreText);
        totalScore = (TextView) findViewById(R.id.totalScore);
        playAgain = (TextView) findViewById(R.id.playAgain);
        gamePaused = (TextView) findViewById(R.id.gamePaused);
        failed = (TextView) findViewById(R.id.failed);
        playAgain.setOnClickListener(onClickListener);
        snooze = (TextView) findViewById(R.id.snooze);
        snooze.setOnClickListener(onClickListener);
        sequenceLayout = (TableLayout) findViewById(R.id.sequenceTable);
        scoreLayout = (LinearLayout) findViewById(R.id.scoreLayout);
        resultBackground = (LinearLayout) findViewById(R.id.resultBackground);
        findViewById(R.id.pausePlay).setOnClickListener(onClickListener);
        gamePaused.setText("Guess "+NUM_WORDS+" words to stop alarm");

        finishedTone = MediaPlayer.create(getApplicationContext(), R.raw.finished);
        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        // get the progress bar from the layout and set its maximum
        mprogressBar = (ProgressBar) findViewById(R.id.circular_progress_bar);
        // The bar runs from 0 to 10000 over the 5000 ms limit, so it advances 2 units per
        // millisecond, which gives smooth motion.
        mprogressBar.setMax(10000);

        // The word timer does not start here; it starts only when Play is chosen in this dialog.
        showStartDialog();

    }
    public void showStartDialog(){
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        String msg=  "Guess "+NUM_WORDS+" words to stop alarm";
        // The dialog cannot be dismissed by back or by an outside touch, so the player must choose
        // Play or Snooze.
        AlertDialog dialog = alert
                .setTitle(msg).setNegativeButton("Play", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        setAnimation();
                    }
                }).setPositiveButton("Snooze", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        handleSnooze();
                    }
                }).create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
    }
    /**
     * Returns the snooze message to the caller with RESULT_OK and closes the game.
     */
    public void handleSnooze(){
        Intent result=new Intent();
        result.putExtra("status_message", Constants.SNOOZE_MESSAGE);
        setResult(RESULT_OK, result);
        finish();
    }

    public void handleAlarmSuccess(){
        Intent result=new Intent();
        result.putExtra("status_message", Constants.SUCCESS_MESSAGE);
        setResult(RESULT_OK, result);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Catch back button and volume down key presses
        super.onKeyDown(keyCode, event);
        // Volume down and back are reported as consumed; every other key returns false whatever
        // the superclass returned.
        return keyCode == KeyEvent.KEYCODE_VOLUME_DOWN
                || keyCode == KeyEvent.KEYCODE_BACK;
    }

    public void initializeVariables(){
        topLeft = (TextView) findViewById(R.id.topLeft);
        topRight = (TextView) findViewById(R.id.topRight);
        bottomLeft = (TextView) findViewById(R.id.bottomLeft);
        bottomRight = (TextView) findViewById(R.id.bottomRight);
    }
    public void setEventListeners(){
        topLeft.setOnClickListener(wordClickListener);
        topRight.setOnClickListener(wordClickListener);
        bottomLeft.setOnClickListener(wordClickListener);
        bottomRight.setOnClickListener(wordClickListener);
    }
    /**
     * Handles a tap on any of the four tiles: the tap is accepted if the tapped letter is at
     * position sequenceCount in any word made of the current word's letters.
     */
    private View.OnClickListener wordClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            TextView curView =(TextView)view;
            // Gathers every word in the list that is an anagram of currentWord, currentWord
            // included, so any valid ordering of the tiles is accepted.
            ArrayList<String> similarWords = new ArrayList<>();
            for(String s: Constants.fourLetterList){
                if(isCompriseSameLetters(currentWord,s))
                    similarWords.add(s);
            }
            if (isMatched(similarWords,curView)) {
                changeBackground(curView, "right");
                sequenceCount++;
            } else {
                changeBackground(curView,"wrong");
                sequenceCount = 0;

                // The 200 ms delay keeps the red tile visible before handleFailure resets the
                // tiles.
                new CountDownTimer(200, 100) {



                    public void onTick(long millisUntilFinished) {
                        // not used
                    }

                    public void onFinish() {
                        handleFailure(curView);
                    }
                }.start();
            }
            // Checked after the increment above, so it fires on the fourth correct tap, when the
            // last letter of a four-letter word has been matched.
            if(sequenceCount==4) {
                Log.d("SUCCESS", "SUCCESS");
                changeBackground(curView, "right");
                sequenceCount = 0;
                new CountDownTimer(200, 100) {

                    public void onTick(long millisUntilFinished) {
                        // not used
                    }

                    public void onFinish() {
                        handleSuccess(curView);
                    }
                }.start();

            }
        }
    };

    /**
     * Accepts the tap if any candidate word has the tapped letter at the current index; e.g. with
     * candidates "pots" and "tops", a first tap on "t" matches "tops".
     */
    public boolean isMatched(ArrayList<String> similarWords, TextView curView){
        for(String str: similarWords){
            if(curView.getText().equals(str.charAt(sequenceCount)+""))
                return true;
        }
        return false;
    }
    /**
     * Called after four correct taps. It scores the word, may award a bonus life, then resets the
     * tiles, deals a new word and restarts the timer.
     */
    public void handleSuccess(View view){
        SCORE++;
        // finish() returns, so the game stops here: the word's timer is cancelled and no new
        // word or timer is set.
        if(SCORE==NUM_WORDS) {
            if (progressTimer != null)
                progressTimer.cancel();
            handleAlarmSuccess();
            return;
        }
        // Pads single-digit scores to two characters, e.g. 7 shows as "07".
        if(SCORE<10)
            scoreText.setText("0"+SCORE);
        else
            scoreText.setText(SCORE+"");
        gamePaused.setText("Guess "+(NUM_WORDS-SCORE)+" more words to stop alarm");
        if(SCORE%LIFE_BONUS_FREQ==0) {
            LIVES++;
            lifeText.setText(LIVES + "");

        }
        changeBackground(view,"default");
        setWord(DIFF_WORD);
        setAnimation();

    }
    /**
     * A wrong answer with lives left costs one life and replays the same tiles with a fresh timer.
     * Only a failure when LIVES is already 0 ends the game, so with 10 lives and no bonuses the
     * eleventh failure ends it.
     */
    public void handleFailure(View view){
        vibrator.vibrate(100);
        if(LIVES>0) {
            LIVES--;
            lifeText.setText(LIVES + "");
            changeBackground(view,"default");
            setWord(SAME_WORD);
            setAnimation();
        }
        else {
            lifeText.setText(LIVES+"");
            // The word's timer is stopped, or it would end the game a second time.
            if (progressTimer != null)
                progressTimer.cancel();
            endGame();
        }

    }
    /**
     * Either picks a new random word and shuffles its letters onto the tiles, or redraws the last
     * shuffled letters unchanged. The word must have at least four characters.
     */
    public void setWord(boolean isSame){
        String word;
        if(!isSame) {

            Collections.shuffle(wordSequence);

            // currentWord keeps the unshuffled word for the anagram check, while lastWord keeps
            // the shuffled tile order for replays.
            currentWord = wordSequence.get(0);
            word = shuffleString(currentWord);
            lastWord=word;
        }
        else{
            word=lastWord;
        }
        topLeft.setText(word.charAt(0)+"");
        topRight.setText(word.charAt(1)+"");
        bottomLeft.setText(word.charAt(2)+"");
        bottomRight.setText(word.charAt(3)+"");

    }

    /**
     * Two strings match when their sorted characters are equal, e.g. "stop" and "pots" both sort
     * to "opst"; two nulls match, and one null does not.
     */
    public static boolean isCompriseSameLetters(String str1, String str2) {
        if (str1 == null) {
            return str2 == null;
        }
        if (str2 == null) {
            return false;
        }
        char[] str1_array = str1.toCharArray();
        char[] str2_array = str2.toCharArray();
        Arrays.sort(str1_array);
        Arrays.sort(str2_array);
        return Arrays.equals(str1_array, str2_array);
    }

    /**
     * "right" and "wrong" recolour only the tile whose id matches the given view; "default" resets
     * all four and ignores the view, so reInit can pass null. Any other status does nothing.
     */
    public  void changeBackground(View view,String status){
        if(status.equals("right")){
            switch (view.getId()){
                case R.id.topLeft: topLeft.setBackground(getResources().getDrawable(R.drawable.top_left_rounded_right));break;
                case R.id.topRight: topRight.setBackground(getResources().getDrawable(R.drawable.top_right_rounded_right));break;
                case R.id.bottomLeft: bottomLeft.setBackground(getResources().getDrawable(R.drawable.bottom_left_rounded_right));break;
                case R.id.bottomRight: bottomRight.setBackground(getResources().getDrawable(R.drawable.bottom_right_rounded_right));break;
            }
        }
        else if(status.equals("wrong")){
            switch (view.getId()){
                case R.id.topLeft: topLeft.setBackground(getResources().getDrawable(R.drawable.top_left_rounded_wrong));break;
                case R.id.topRight: topRight.setBackground(getResources().getDrawable(R.drawable.top_right_rounded_wrong));break;
                case R.id.bottomLeft: bottomLeft.setBackground(getResources().getDrawable(R.drawable.bottom_left_rounded_wrong));break;
                case R.id.bottomRight: bottomRight.setBackground(getResources().getDrawable(R.drawable.bottom_right_rounded_wrong));break;
            }
        }
        else if(status.equals("default")){
            topLeft.setBackground(getResources().getDrawable(R.drawable.top_left_rounded));
            topRight.setBackground(getResources().getDrawable(R.drawable.top_right_rounded));
            bottomLeft.setBackground(getResources().getDrawable(R.drawable.bottom_left_rounded));
            bottomRight.setBackground(getResources().getDrawable(R.drawable.bottom_right_rounded));
        }
    }
   /**
    * Splits the word into one-character strings, shuffles them and joins them again, giving the
    * same letters in a random order.
    */
   private String shuffleString(String string) {
        List<String> letters = Arrays.asList(string.split(""));
        Collections.shuffle(letters);
        string = "";
        for (String letter : letters) {
            string += letter;
        }
        return string;
    }

   /**
    * Routes taps on the play-again, snooze and pause controls; the other views in this file get
    * their own listeners.
    */
   private View.OnClickListener onClickListener= new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.playAgain)
                reInit();
            if (view.getId() == R.id.snooze)
                handleSnooze();
            if (view.getId() == R.id.pausePlay)
                handlePausePlayClick();
        }
    };

    /**
     * Shows the play icon while paused; resumeGame's dialog button puts the pause icon back.
     */
    public void handlePausePlayClick()
    {
        ImageView playPause = (ImageView)findViewById(R.id.pausePlay);
        playPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_circle_outline_white_36dp));
        isGameRunning = false;
        pauseGame();
    }

    /**
     * Recurses into nested groups; groups and leaf views get the given flag.
     */
    private static void changeClickability(ViewGroup layout, boolean clickability) {
        layout.setEnabled(clickability);
        for (int i = 0; i < layout.getChildCount(); i++) {
            View child = layout.getChildAt(i);
            if (child instanceof ViewGroup) {
                changeClickability((ViewGroup) child, clickability);
            } else {
                child.setEnabled(clickability);
            }
        }
    }

    /**
     * Restores the playing layout after game over and resets lives to 10, score to 0 and the tap
     * index, then restarts the timer. The tiles keep the word they showed before.
     */
    private void reInit() {
        isGameRunning = true;
        isGameEnded = false;
        findViewById(R.id.gamePaused).setVisibility(View.VISIBLE);
        ImageView playPause = (ImageView)findViewById(R.id.pausePlay);
        playPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_pause_circle_outline_white_36dp));
        findViewById(R.id.topBar).setVisibility(View.VISIBLE);
        mprogressBar.setVisibility(View.VISIBLE);
        sequenceLayout.setVisibility(View.VISIBLE);
        playAgain.setVisibility(View.GONE);
        failed.setVisibility(View.GONE);
        snooze.setVisibility(View.GONE);
        scoreLayout.setVisibility(View.GONE);
        resultBackground.setVisibility(View.GONE);
        // Moves the body down by 70 to undo the upward shift of -70 applied in endGame.
        findViewById(R.id.bodyLayout).animate().translationY(70);
        scoreText.setText("00");
        LIVES = 10;
        lifeText.setText(LIVES+"");
        SCORE = 0;
        sequenceCount=0;
        setAnimation();
        changeBackground(null, "default");
        gamePaused.setText("Guess "+NUM_WORDS+" words to stop alarm");
    }
    private void flipIt(View viewToFlip) {
        ObjectAnimator flip = ObjectAnimator.ofFloat(viewToFlip, "rotationY", 0f, 360f);
        flip.setDuration(1000);
        flip.start();
    }
    /**
     * Reached when the word timer runs out, or on a failure with no lives left. It plays the
     * finish tone, flips the body, and swaps the tiles and progress bar for the score panel with
     * play-again and snooze.
     */
    public void endGame(){
        isGameEnded=true;
        finishedTone.start();
        flipIt(findViewById(R.id.bodyLayout));
        mprogressBar.setVisibility(View.GONE);
        sequenceLayout.setVisibility(View.GONE);
        totalScore.setText("" + SCORE);

        scoreLayout.setVisibility(View.VISIBLE);
        resultBackground.setVisibility(View.VISIBLE);
        playAgain.setVisibility(View.VISIBLE);
        failed.setVisibility(View.VISIBLE);
        snooze.setVisibility(View.VISIBLE);
        findViewById(R.id.topBar).setVisibility(View.GONE);
        findViewById(R.id.bodyLayout).animate().translationY(-70);
        findViewById(R.id.gamePaused).setVisibility(View.GONE);
    }
    /**
     * Stops the countdown and saves the animation position before cancelling it, so resumeGame can
     * carry on from where the bar stopped.
     */
    public void pauseGame(){
        if (progressTimer != null)
            progressTimer.cancel();

        ANIM_PLAY_TIME = anim.getCurrentPlayTime();
        anim.cancel();

        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        String msg="Guess "+NUM_WORDS+" words to stop alarm";
        // After the first scored word the title shows how many words remain, e.g. NUM_WORDS 6 and
        // SCORE 2 gives "Guess 4 more words".
        if(SCORE!=0)
            msg=  "Guess "+(NUM_WORDS-SCORE)+" more words to stop alarm";
        AlertDialog dialog = alert
                .setTitle(msg).setNegativeButton("Play", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();

                        ((ImageView)findViewById(R.id.pausePlay)).setImageDrawable(getResources().getDrawable(R.drawable.ic_pause_circle_outline_white_36dp));

                        resumeGame();
                    }
                }).setPositiveButton("Snooze", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        handleSnooze();
                    }
                }).create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();

    }
    /**
     * A new countdown is built from MILLIS_REMAINING rather than restarting the old one, and the
     * animation is started then moved to its saved play time.
     */
    public void resumeGame(){

        if (progressTimer != null)
            setProgressTimer(MILLIS_REMAINING);

        anim.start();
        anim.setCurrentPlayTime(ANIM_PLAY_TIME);
        changeClickability((ViewGroup) findViewById(R.id.bodyLayout), true);

    }
    /**
     * Starts one word's time limit. It zeroes the bar, cancels any running animation and timer so
     * only one countdown can call endGame, then starts both for the full 5000 ms.
     */
    public void setAnimation(){
        mprogressBar.setProgress(0);
        if(anim!=null)
            anim.cancel();
        if (progressTimer != null)
            progressTimer.cancel();
        // Setting the progress to 0 first makes the animation start from 0, since it reads the
        // current progress as its start value.
        anim = ObjectAnimator.ofInt(mprogressBar, "progress", mprogressBar.getProgress(), 10000);
        anim.setDuration(TIME_LIMIT);
        anim.setInterpolator(new LinearInterpolator());
        anim.start();
        setProgressTimer(TIME_LIMIT);

    }

    /**
     * Replaces progressTimer without cancelling the old one, so callers cancel the old timer
     * first. Each 100 ms tick records the time left, and when the time is up the game ends.
     */
    public void setProgressTimer(long time){
        progressTimer = new CountDownTimer(time, 100) {

            public void onTick(long millisUntilFinished) {
                MILLIS_REMAINING = millisUntilFinished;
            }

            public void onFinish() {
                endGame();
            }
        }.start();
    }
    /**
     * Back opens the pause dialog instead of leaving the game; on the game-over screen it does
     * nothing.
     */
    @Override
    public void onBackPressed() {
       if (!isGameEnded)
           pauseGame();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown so it cannot call endGame after the activity is gone, and frees the
        // media player.
        if (progressTimer != null)
            progressTimer.cancel();
        if (finishedTone != null)
            finishedTone.release();
    }
}
