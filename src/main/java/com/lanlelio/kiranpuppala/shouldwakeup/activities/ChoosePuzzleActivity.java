/*
 * Lets the user pick a puzzle and its setting, then finishes with RESULT_OK and a "puzzle_bundle"
 * extra holding "puzzle" and "puzzlePref". Four puzzles go through a description screen started
 * for a result, and onActivityResult hands that screen's intent straight on as this screen's
 * result. Word and Shake are set in an AlertDialog here and returned through returnPuzzle. Backing
 * out of a description screen, or closing a dialog without a choice, leaves this screen open with
 * no result set.
 */
package com.lanlelio.kiranpuppala.shouldwakeup.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.lanlelio.kiranpuppala.shouldwakeup.R;
import com.lanlelio.kiranpuppala.shouldwakeup.gameVariables.Constants;

/**
 * Lists the puzzles. Play, Sequence, Equation and Dots are set up on their description screens,
 * whose result is handed back as this screen's result; Word and Shake are set up in a dialog here.
 */
public class ChoosePuzzleActivity extends AppCompatActivity {

    /**
     * One request code serves all four description screens, since onActivityResult treats their
     * results alike.
     */
    private int DESCRIPTION_REQ_CODE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.choose_puzzle_layout);
        getSupportActionBar().setTitle("Choose Puzzle");
    }

    /**
     * Any view id not listed here falls through and does nothing.
     */
    public void onPuzzleClicked(View view) {
        switch (view.getId()) {
            case R.id.puzzlePlay:
                startActivityForResult(new Intent(this, PlayDescriptionActivity.class), DESCRIPTION_REQ_CODE);
                break;
            case R.id.puzzleSequence:
                startActivityForResult(new Intent(this, SequenceDescriptionActivity.class), DESCRIPTION_REQ_CODE);
                break;
            case R.id.puzzleEquation:
                startActivityForResult(new Intent(this, EquationDescriptionActivity.class), DESCRIPTION_REQ_CODE);
                break;
            case R.id.puzzleDots:
                startActivityForResult(new Intent(this, DotsDescriptionActivity.class), DESCRIPTION_REQ_CODE);
                break;
            case R.id.puzzleWord:
                showWordDialog();
                break;
            case R.id.puzzleShake:
                showShakeDialog();
                break;
        }
    }

    /**
     * The word typed here is the one WordDialog asks for when the alarm rings.
     */
    public void showWordDialog() {
        // Final so the OK listener can read the typed text when it runs later.
        final EditText wordInput = new EditText(this);
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle("Set your wake-up word").setView(wordInput)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        String word = wordInput.getText().toString();
                        // An empty word only shows a toast; the AlertDialog button still closes
                        // the dialog, so the user must tap Word again to retry.
                        if (word.isEmpty())
                            Toast.makeText(ChoosePuzzleActivity.this, "Enter a word", Toast.LENGTH_SHORT).show();
                        else
                            returnPuzzle(Constants.WORD, word);
                    }
                }).create();
        dialog.show();
    }

    public void showShakeDialog() {
        // Stored levels line up by index with the labels below: picking "Medium" gives which = 1,
        // so Constants.MEDIUM is returned.
        final String[] levels = {Constants.EASY, Constants.MEDIUM, Constants.HARD};
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle("Shake level")
                .setItems(new String[]{"Easy", "Medium", "Hard"}, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        returnPuzzle(Constants.SHAKE, levels[which]);
                    }
                }).create();
        dialog.show();
    }

    /**
     * Returns the same "puzzle_bundle" that the description screens return.
     */
    public void returnPuzzle(String puzzle, String puzzlePref) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("puzzle", puzzle);
        bundle.putString("puzzlePref", puzzlePref);
        intent.putExtra("puzzle_bundle", bundle);
        // setResult must come before finish() for the caller to receive the bundle.
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK closes this screen, and data is passed on unchanged, so a description
        // screen's bundle reaches the caller exactly as that screen built it.
        if (requestCode == DESCRIPTION_REQ_CODE && resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK, data);
            finish();
        }
    }
}
