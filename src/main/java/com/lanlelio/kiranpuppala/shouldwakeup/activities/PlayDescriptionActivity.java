/*
 * Shows the Play puzzle's description with a difficulty choice and hands that choice back to the
 * activity that started it. onCreate styles the screen and app bar in the play colour.
 * onRadioButtonClicked keeps the chosen difficulty in PUZZLE_PREF. The tick menu item packs
 * Constants.PLAY and that difficulty into a "puzzle_bundle" extra, sets RESULT_OK and finishes.
 * The close icon leaves through onBackPressed, so no result bundle is set.
 */
package com.lanlelio.kiranpuppala.shouldwakeup.activities;

import android.app.Activity;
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
import android.widget.RadioButton;
import android.widget.TextView;

import com.lanlelio.kiranpuppala.shouldwakeup.R;
import com.lanlelio.kiranpuppala.shouldwakeup.gameVariables.Constants;

public class PlayDescriptionActivity extends AppCompatActivity {

    Typeface mediumRoboto;
    String appbarTitle = "Play";
    /**
     * Starts as "easy", so pressing the tick without touching any radio button still returns a
     * difficulty.
     */
    String PUZZLE_PREF = "easy";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.play_descr_layout);
        mediumRoboto = Typeface.createFromAsset(getAssets(), "Roboto-Medium.ttf");
        TextView description = (TextView) findViewById(R.id.description);
        description.setTypeface(mediumRoboto);
        Drawable upArrow = getResources().getDrawable(R.drawable.ic_close_white_24dp);
        // SRC_ATOP keeps the icon's shape but paints it in the play colour, so the white close
        // icon shows up on the white bar set just below.
        upArrow.setColorFilter(getResources().getColor(R.color.playColor), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.white)));
        SpannableString s = new SpannableString(appbarTitle);
        // The span runs from index 0 to the title's length, so every letter of the title is drawn
        // in the play colour.
        s.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.playColor)), 0, appbarTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        getSupportActionBar().setTitle(s);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setSubtitle("");
        getSupportActionBar().setElevation(0);
    }

    public void onRadioButtonClicked(View view) {
        // Only a button that is now checked changes the preference; a click from any other view id
        // leaves it as it was.
        boolean checked = ((RadioButton) view).isChecked();

        // Check which radio button was clicked
        switch(view.getId()) {
            case R.id.radio_easy:
                if (checked)
                    PUZZLE_PREF = "easy";
                break;
            case R.id.radio_medium:
                if (checked)
                    PUZZLE_PREF = "medium";
                break;
            case R.id.radio_hard:
                if (checked)
                    PUZZLE_PREF = "hard";
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.puzzle_descr_menu, menu);
        // tint the done menu icon programmatically
        Drawable drawable = getResources().getDrawable(R.drawable.ic_done_black_24dp);
        // Wrapping lets DrawableCompat tint the icon on platform versions that lack native
        // drawable tinting.
        drawable = DrawableCompat.wrap(drawable);
        DrawableCompat.setTint(drawable, ContextCompat.getColor(this, R.color.playColor));
        menu.findItem(R.id.right_tick).setIcon(drawable);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            // "puzzle" and "puzzlePref" inside "puzzle_bundle" are the same keys
            // SetAlarmActivity.onActivityResult reads from its puzzle result.
            case R.id.right_tick:
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString("puzzle", Constants.PLAY);
                bundle.putString("puzzlePref", PUZZLE_PREF);
                intent.putExtra("puzzle_bundle", bundle);
                setResult(Activity.RESULT_OK, intent);
                finish();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }
}
