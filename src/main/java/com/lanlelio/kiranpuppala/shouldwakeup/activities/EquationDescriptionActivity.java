/*
 * Lets the user pick an equation puzzle type and a difficulty, shows a sample problem for that
 * pair, and sends the choice back as the activity result. A spinner handler sets the puzzle type
 * and the radio-button handler sets the difficulty. Both then join difficulty and type into one
 * key, such as "mediumFind". That key picks the preview text through getPreviewText and is also
 * stored in PUZZLE_PREF. When the tick action is tapped, PUZZLE_PREF is placed in a bundle under
 * "puzzlePref" and the activity finishes with RESULT_OK.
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
import android.widget.AdapterView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.lanlelio.kiranpuppala.shouldwakeup.R;
import com.lanlelio.kiranpuppala.shouldwakeup.adapters.SpinnerAdapter;
import com.lanlelio.kiranpuppala.shouldwakeup.gameVariables.Constants;

import java.util.Arrays;

public class EquationDescriptionActivity extends AppCompatActivity {
    TextView equationPreviewText;
    Typeface lightRoboto;
    String appbarTitle = "Equation";
    /**
     * difficulty and equation are the two halves of the key; each handler changes one half and
     * rebuilds the key from both.
     */
    String difficulty="easy";
    String equation="BODMAS";
    /**
     * Starts as "easyBODMAS", matching the two defaults above, so pressing the tick before any
     * selection still returns a valid key.
     */
    String PUZZLE_PREF="easyBODMAS";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.equation_description_layout);
        lightRoboto = Typeface.createFromAsset(getAssets(), "Roboto-Light.ttf");

        equationPreviewText = (TextView) findViewById(R.id.equationPreview);

        // Close icon used in place of the up arrow, tinted with the equation colour so it shows on
        // the white action bar set below.
        Drawable upArrow = getResources().getDrawable(R.drawable.ic_close_white_24dp);
        upArrow.setColorFilter(getResources().getColor(R.color.equationColor), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);

        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.white)));
        // The span covers the whole title, from 0 to its length, so the entire title takes the
        // equation colour.
        SpannableString s = new SpannableString(appbarTitle);
        s.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.equationColor)), 0, appbarTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        getSupportActionBar().setTitle(s);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setSubtitle("");
        getSupportActionBar().setElevation(0);
        Spinner spinner = (Spinner) findViewById(R.id.equation_spinner);

        // Spinner entries come from R.array.equations_array; each entry's text becomes the key
        // suffix, so it must spell a case label suffix in getPreviewText exactly ("BODMAS",
        // "Find", "Addition", "Multiplication"), or the preview comes out empty.
        SpinnerAdapter spinnerAdapter = new SpinnerAdapter(
                this,
                android.R.layout.simple_spinner_item,
                Arrays.asList(getResources().getStringArray(R.array.equations_array))
        );
        spinner.setAdapter(spinnerAdapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                Object item = adapterView.getItemAtPosition(i);
                // Example: with difficulty "hard" and "Addition" chosen, the key is "hardAddition"
                // and the preview reads "1138+345+984 = ?".
                equation = item.toString();
                setPreview(getPreviewText(difficulty+equation));
                PUZZLE_PREF = difficulty+equation;

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

    }
    public void onRadioButtonClicked(View view) {

        // Only a radio button that ends up checked changes the difficulty; an unchecked one, or a
        // view whose id is not one of the three, leaves it as it was.
        boolean checked = ((RadioButton) view).isChecked();

        switch(view.getId()) {
            case R.id.radio_easy:
                if (checked)
                    difficulty="easy";
                break;
            case R.id.radio_medium:
                if (checked)
                    difficulty="medium";
                break;
            case R.id.radio_hard:
                if (checked)
                    difficulty="hard";
                break;

        }
        // The preview and key are rebuilt on every click, even when the difficulty did not change.
        setPreview(getPreviewText(difficulty+equation));
        PUZZLE_PREF = difficulty+equation;
    }
    public void setPreview(String st){
        equationPreviewText.setText(st);
    }
    /**
     * Maps a difficulty-plus-type key to a fixed sample problem; any key not listed, including a
     * wrong case, returns the empty string.
     */
    public String getPreviewText(String key){
        String text="";
        switch (key){
            //BODMAS
            case "easyBODMAS": text = "4*3+2 = ?";break;
            case "mediumBODMAS":text = "4*5/2+7 = ?" ;break;
            case "hardBODMAS": text ="30/5+4*2+14 = ?";break;
            //FIND
            case "easyFind":text = "If n-1+4 = 2, n=? ";break;
            case "mediumFind": text = "If 132/n - 12 = 11, n=?";break;
            case "hardFind":text= "If n+(n-22)-22 = 0, n=?";break;
            //ADDITION
            case "easyAddition": text = "24+22 = ?" ; break;
            case "mediumAddition":text= "154+138 = ?";break;
            case "hardAddition": text="1138+345+984 = ?";break;
            //MULTIPLICATION
            case "easyMultiplication": text="2*3 = ?"; break;
            case "mediumMultiplication": text = "12*11 = ? "; break;
            case "hardMultiplication": text = "11*11*13 = ?"; break;
        }
        return text;
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.puzzle_descr_menu, menu);
        // The tick icon is wrapped so it can be tinted to the equation colour without changing the
        // shared drawable.
        Drawable drawable = getResources().getDrawable(R.drawable.ic_done_black_24dp);
        drawable  = DrawableCompat.wrap(drawable);
        DrawableCompat.setTint(drawable, ContextCompat.getColor(this, R.color.equationColor));
        menu.findItem(R.id.right_tick).setIcon(drawable);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.right_tick:
                // The result carries a bundle under "puzzle_bundle": "puzzle" names the equation
                // puzzle family and "puzzlePref" holds the chosen key, e.g. "easyFind".
                Intent i = new Intent();
                Bundle bundle = new Bundle();

                bundle.putString("puzzle", Constants.EQUATION);
                bundle.putString("puzzlePref", PUZZLE_PREF);
                i.putExtra("puzzle_bundle", bundle);
                setResult(RESULT_OK, i);
                finish();
                break;
            // The close button in the action bar leaves the same way as the back button, without
            // setting a result.
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

}
