/*
 * A plain ArrayAdapter of strings: it adds no behaviour, and each item is shown as its text in the
 * given layout.
 */
package com.lanlelio.kiranpuppala.shouldwakeup.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * Shows the equation types in EquationDescriptionActivity's spinner.
 */
public class SpinnerAdapter extends ArrayAdapter<String> {

    public SpinnerAdapter(Context context, int resource, List<String> objects) {
        super(context, resource, objects);
    }
}
