// Small stand-in for the MPAndroidChart chart library (not served here), written from this app's calls.
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The data sets of one LineChart, with their joint min/max. */
public class LineData {
    private final List<LineDataSet> mDataSets;
    private float mYMin, mYMax, mXMin, mXMax;
    private boolean mHighlightEnabled = true;

    public LineData(LineDataSet... sets) {
        mDataSets = new ArrayList<>(Arrays.asList(sets));
        calcMinMax();
    }

    /** Refreshes every set's min/max, then the joint ones. */
    public void notifyDataChanged() {
        for (LineDataSet set : mDataSets) set.notifyDataSetChanged();
        calcMinMax();
    }

    private void calcMinMax() {
        mYMin = mXMin = Float.MAX_VALUE;
        mYMax = mXMax = -Float.MAX_VALUE;
        for (LineDataSet set : mDataSets) {
            if (set.getEntryCount() == 0) continue;
            mYMin = Math.min(mYMin, set.getYMin()); mYMax = Math.max(mYMax, set.getYMax());
            mXMin = Math.min(mXMin, set.getXMin()); mXMax = Math.max(mXMax, set.getXMax());
        }
        if (mYMin > mYMax) mYMin = mYMax = mXMin = mXMax = 0f;   // no entries at all
    }

    public List<LineDataSet> getDataSets() { return mDataSets; }
    public float getYMin() { return mYMin; }
    public float getYMax() { return mYMax; }
    public float getXMin() { return mXMin; }
    public float getXMax() { return mXMax; }
    public boolean isHighlightEnabled() { return mHighlightEnabled; }
    public void setHighlightEnabled(boolean enabled) { mHighlightEnabled = enabled; }
}
