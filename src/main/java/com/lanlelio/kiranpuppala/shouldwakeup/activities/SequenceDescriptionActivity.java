/*
 * Shows the Sequence puzzle's description and returns the Sequence choice to the activity that
 * started it. onCreate sets a light font on the description and styles the app bar in the sequence
 * colour. The tick menu item puts Constants.SEQUENCE into a "puzzle_bundle" extra, sets RESULT_OK
 * and finishes, while the close icon goes back without setting a result.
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
import android.widget.TextView;

import com.lanlelio.kiranpuppala.shouldwakeup.R;
import com.lanlelio.kiranpuppala.shouldwakeup.gameVariables.Constants;

public class SequenceDescriptionActivity extends AppCompatActivity {

    Typeface lightRoboto;
    String appbarTitle = "Sequence";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sequence_description_layout);
        lightRoboto = Typeface.createFromAsset(getAssets(), "Roboto-Light.ttf");
        TextView description = (TextView) findViewById(R.id.description);
        description.setTypeface(lightRoboto);

        Drawable upArrow = getResources().getDrawable(R.drawable.ic_close_white_24dp);
        // SRC_ATOP recolours the white close icon with the sequence colour, so it stands out on
        // the white bar set on the next line.
        upArrow.setColorFilter(getResources().getColor(R.color.sequenceColor), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.white)));

        SpannableString s = new SpannableString(appbarTitle);
        // Spanning from 0 to the title's length colours every character of "Sequence".
        s.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.sequenceColor)), 0, appbarTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        getSupportActionBar().setTitle(s);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setSubtitle("");
        getSupportActionBar().setElevation(0);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.puzzle_descr_menu, menu);
        // tint the done menu icon programmatically
        Drawable drawable = getResources().getDrawable(R.drawable.ic_done_black_24dp);
        // The wrap is what lets DrawableCompat.setTint work on older platform versions.
        drawable = DrawableCompat.wrap(drawable);
        DrawableCompat.setTint(drawable, ContextCompat.getColor(this, R.color.sequenceColor));
        menu.findItem(R.id.right_tick).setIcon(drawable);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                // The home item is the close icon; going back this way finishes without the result
                // bundle, so the caller gets no puzzle.
                onBackPressed();
                return true;
            case R.id.right_tick:
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString("puzzle", Constants.SEQUENCE);
                // Sequence has no difficulty setting, so "nothing" fills the "puzzlePref" key that
                // the receiver reads for every puzzle type.
                bundle.putString("puzzlePref", "nothing");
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
