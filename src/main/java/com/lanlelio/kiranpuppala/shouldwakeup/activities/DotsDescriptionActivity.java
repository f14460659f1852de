/*
 * Lets the user set up the dots puzzle: choose the MATRIX_33, MATRIX_44 or MATRIX_55 level, draw a
 * pattern with at least that level's minimum number of dots, and redraw it to confirm. The first
 * valid drawing is stored in dotPattern, and the next drawing is compared with it. On a match, the
 * tick appears in the action bar. Tapping the tick returns the dots puzzle type to the caller,
 * along with a preference string made of the level constant followed by the pattern. Changing the
 * level or tapping clear resets both the stored pattern and the drawing and hides the tick again.
 */
package com.lanlelio.kiranpuppala.shouldwakeup.activities;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanlelio.kiranpuppala.shouldwakeup.R;
import com.lanlelio.kiranpuppala.shouldwakeup.gameVariables.Constants;
import com.lanlelio.kiranpuppala.shouldwakeup.utils.PatternView;

public class DotsDescriptionActivity extends AppCompatActivity {

    String appbarTitle = "Dots";

    PatternView patternView;
    TextView statusMessage;
    TextView clear;
    LinearLayout patternHolder;
    Typeface lightRoboto;
    TextView easyText, mediumText, hardText;

    Menu myMenu;

    /**
     * Empty until a first drawing meets the minimum; once it is non-empty, the next drawing is
     * treated as the confirmation.
     */
    String dotPattern = "";
    /**
     * Level used for the minimum dot count and sent back with the pattern; it starts at MATRIX_33.
     */
    String currentLevel = Constants.MATRIX_33;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dots_descr_layout);

        // The up arrow is tinted so it shows against the white action bar set below.
        Drawable upArrow = getResources().getDrawable(R.drawable.ic_keyboard_backspace_black_24dp);
        upArrow.setColorFilter(getResources().getColor(R.color.sequenceColor), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.white)));

        SpannableString s = new SpannableString(appbarTitle);
        s.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.sequenceColor)), 0, appbarTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        getSupportActionBar().setTitle(s);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setSubtitle("");
        getSupportActionBar().setElevation(0);


        patternView = (PatternView) findViewById(R.id.paintView);
        statusMessage = (TextView) findViewById(R.id.statusMessage);
        clear = (TextView) findViewById(R.id.clear);
        patternHolder = (LinearLayout) findViewById(R.id.patternHolder);
        easyText = (TextView) findViewById(R.id.easyText);
        mediumText = (TextView) findViewById(R.id.mediumText);
        hardText = (TextView) findViewById(R.id.hardText);

        easyText.setOnClickListener(levelSelectListener);
        mediumText.setOnClickListener(levelSelectListener);
        hardText.setOnClickListener(levelSelectListener);

        clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clearAll();
            }
        });

        // The minimum applies only to the first drawing. A confirmation must equal the stored
        // pattern exactly, so a shorter one just reports unmatched.
        patternView.setOnPatternListener(new PatternView.PatternListener() {
            @Override
            public void patternOutput(String pattern) {
                if (patternView.getPatternSize() < getMinimumDotLimit() && dotPattern.isEmpty()) {
                    statusMessage.setText("Select atleast " + getMinimumDotLimit() + " dots");
                } else {
                    if(dotPattern.isEmpty()){
                        dotPattern = pattern;
                        statusMessage.setText("Redraw to confirm");
                        // The view is cleared so the confirmation starts from an empty grid.
                        patternView.clear();
                    }else{
                        if(dotPattern.equals(pattern)){
                            statusMessage.setText("Matched");
                            Drawable upArrow = getResources().getDrawable(R.drawable.ic_close_white_24dp);
                            upArrow.setColorFilter(getResources().getColor(R.color.sequenceColor), PorterDuff.Mode.SRC_ATOP);
                            getSupportActionBar().setHomeAsUpIndicator(upArrow);
                            // myMenu is set in onCreateOptionsMenu, so this line and clearAll rely
                            // on the menu having been created first.
                            myMenu.findItem(R.id.right_tick).setVisible(true);
                            patternHolder.setClickable(true);
                            // After a match the grid stops taking input until clearAll turns it
                            // back on.
                            patternView.setIsClickable(false);
                        }
                        else
                        {
                            statusMessage.setText("Unmatched. Try Again");
                        }
                    }
                }
            }
        });
    }

    /**
     * Minimum dots per level: 3, 5 and 7 for MATRIX_33, MATRIX_44 and MATRIX_55, and 3 for any
     * other level.
     */
    public int getMinimumDotLimit(){
        int i = 3;
        if(currentLevel.equals(Constants.MATRIX_33)){
            i = 3;
        }else if(currentLevel.equals(Constants.MATRIX_44)){
            i = 5;
        }else if(currentLevel.equals(Constants.MATRIX_55)){
            i = 7;
        }
        return i;
    }

    /**
     * Returns the screen to its first-draw state: status text, stored pattern, drawing, back
     * arrow, hidden tick and grid input.
     */
    public void clearAll() {
        statusMessage.setText("Connect Dots");
        dotPattern = "";
        patternView.clear();

        Drawable upArrow = getResources().getDrawable(R.drawable.ic_keyboard_backspace_black_24dp);
        upArrow.setColorFilter(getResources().getColor(R.color.sequenceColor), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        myMenu.findItem(R.id.right_tick).setVisible(false);
        patternHolder.setClickable(true);
        patternView.setIsClickable(true);
    }


    /**
     * Highlights the chosen level and switches the grid, then clears, because a pattern drawn on
     * the other grid no longer applies.
     */
    View.OnClickListener levelSelectListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.easyText) {
                currentLevel = Constants.MATRIX_33;
                patternView.setMatrixType(Constants.MATRIX_33);
                easyText.setBackgroundColor(getResources().getColor(R.color.dotsColor));
                mediumText.setBackgroundColor(getResources().getColor(R.color.neat));
                hardText.setBackgroundColor(getResources().getColor(R.color.neat));
            } else if (view.getId() == R.id.mediumText) {
                currentLevel = Constants.MATRIX_44;
                patternView.setMatrixType(Constants.MATRIX_44);
                easyText.setBackgroundColor(getResources().getColor(R.color.neat));
                mediumText.setBackgroundColor(getResources().getColor(R.color.dotsColor));
                hardText.setBackgroundColor(getResources().getColor(R.color.neat));
            } else if (view.getId() == R.id.hardText) {
                currentLevel = Constants.MATRIX_55;
                patternView.setMatrixType(Constants.MATRIX_55);
                easyText.setBackgroundColor(getResources().getColor(R.color.neat));
                mediumText.setBackgroundColor(getResources().getColor(R.color.neat));
                hardText.setBackgroundColor(getResources().getColor(R.color.dotsColor));
            }
            clearAll();
        }
    };

    /**
     * Clears only the drawing. An already stored first pattern stays, so the next drawing is still
     * taken as the confirmation.
     */
    public void handleRefresh(View view) {
        patternView.clear();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.puzzle_descr_menu, menu);
        myMenu = menu;

        // The tick is tinted and hidden here, and it is shown only after a confirmed match.
        Drawable drawable = getResources().getDrawable(R.drawable.ic_done_black_24dp);
        drawable = DrawableCompat.wrap(drawable);
        DrawableCompat.setTint(drawable, ContextCompat.getColor(this,R.color.sequenceColor));

        MenuItem tickItem = myMenu.findItem(R.id.right_tick);
        tickItem.setIcon(drawable);
        tickItem.setVisible(false);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.right_tick:
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString("puzzle", Constants.DOTS);
                // The level constant and the pattern are joined with no separator into one
                // preference value.
                bundle.putString("puzzlePref", currentLevel + dotPattern);
                intent.putExtra("puzzle_bundle", bundle);
                setResult(RESULT_OK, intent);
                finish();
                return true;

            // Back goes through onBackPressed without a setResult call, so the caller receives a
            // cancelled result.
            case android.R.id.home:
                onBackPressed();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

}
