/*
 * Chart marker that shows the highlighted entry's x as a duration and its y to one decimal, drawn
 * centred above the point.
 */
package com.lib.alexey.app.graph;

import android.content.Context;
import android.widget.TextView;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;
import com.github.mikephil.charting.utils.Utils;
import com.lib.alexey.util.Util;
import com.garvimex.lesa.thermometerfamily.R;

/**
 * Marker of the touched chart point: its time (x, seconds) and value (y).
 */
public class MyMarkerView extends MarkerView {
    private final TextView tvContent;

    public MyMarkerView(Context context, int layoutResource) {
        super(context, layoutResource);
        tvContent = findViewById(R.id.tvContent);
    }

    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        tvContent.setText(Util.getStringDuration(e.getX()) + "\n" + Utils.formatNumber(e.getY(), 1, false, '.'));
        // The base call measures and lays out the marker, so it comes after setText to size the
        // marker to the new text.
        super.refreshContent(e, highlight);
    }

    /** Centred above the point. */
    @Override
    public MPPointF getOffset() {
        // Moving half the width left and the full height up puts the point at the marker's bottom
        // centre.
        return new MPPointF(-(getWidth() / 2f), -getHeight());
    }
}
