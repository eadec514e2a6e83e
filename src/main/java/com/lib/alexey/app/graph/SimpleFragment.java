package com.lib.alexey.app.graph;

import android.graphics.Typeface;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

/**
 * Base of the graph fragments: the typeface of the chart texts.
 */
public abstract class SimpleFragment extends Fragment {
    protected Typeface tf;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tf = Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL);
    }
}
