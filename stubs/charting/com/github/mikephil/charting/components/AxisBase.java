// Small stand-in for the MPAndroidChart chart library (not served here), written from this app's calls.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.IAxisValueFormatter;

import java.util.ArrayList;
import java.util.List;

/**
 * An axis range: follows the data unless a minimum/maximum is set, until reset. Also holds the
 * limit lines. Axis labels are not drawn by this stand-in.
 */
public abstract class AxisBase extends ComponentBase {
    private float mMin, mMax;
    private boolean mCustomMin, mCustomMax;
    private final List<LimitLine> mLimitLines = new ArrayList<>();
    private boolean mLimitLinesBehindData;

    /** Called by the chart on data change: the range follows the data where not set. */
    public void calculate(float dataMin, float dataMax) {
        if (!mCustomMin) mMin = dataMin;
        if (!mCustomMax) mMax = dataMax;
    }

    public float getAxisMinimum() { return mMin; }
    public float getAxisMaximum() { return mMax; }
    public void setAxisMinimum(float min) { mCustomMin = true; mMin = min; }
    public void setAxisMaximum(float max) { mCustomMax = true; mMax = max; }
    public void resetAxisMinimum() { mCustomMin = false; }
    public void resetAxisMaximum() { mCustomMax = false; }

    public void addLimitLine(LimitLine l) { mLimitLines.add(l); }
    public void removeAllLimitLines() { mLimitLines.clear(); }
    public List<LimitLine> getLimitLines() { return mLimitLines; }
    public boolean isDrawLimitLinesBehindDataEnabled() { return mLimitLinesBehindData; }
    public void setDrawLimitLinesBehindData(boolean behind) { mLimitLinesBehindData = behind; }

    public void setValueFormatter(IAxisValueFormatter f) {}   // labels are not drawn here
}
