// Small stand-in for the MPAndroidChart chart library (not served here), written from this app's calls.
package com.github.mikephil.charting.data;

/** A bar point; a stacked one (several y values) stands at the sum of its values. */
public class BarEntry extends Entry {

    public BarEntry(float x, float y) { super(x, y); }

    public BarEntry(float x, float[] yVals) { super(x, sum(yVals)); }

    private static float sum(float[] vals) {
        float s = 0;
        for (float v : vals) s += v;
        return s;
    }
}
