package com.garvimex.alexey.thermometersmart;

import android.graphics.Typeface;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

/**
 * Base of Fragment2Graph2: the typeface of the chart texts.
 */
public abstract class SimpleFragment2 extends Fragment {
    protected Typeface tf;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tf = Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL);
    }
}
