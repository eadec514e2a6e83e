// Small stand-in for the MPAndroidChart chart library (not served here), written from this app's calls.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.formatter.IValueFormatter;

import java.util.List;

/**
 * A labelled list of entries drawn as one line. Keeps the caller's list object (callers add to it
 * directly) and caches its min/max, refreshed by notifyDataSetChanged().
 */
public class LineDataSet {
    public enum Mode { LINEAR, HORIZONTAL_BEZIER }

    private final List<Entry> mValues;
    private String mLabel;
    private float mYMin, mYMax, mXMin, mXMax;
    private Mode mMode = Mode.LINEAR;
    private int mColor = Color.rgb(0, 119, 204), mCircleColor = mColor, mValueTextColor = Color.BLACK;
    private float mLineWidth = 1f, mCircleRadius = 4f, mValueTextSize = 9f;   // dp
    private boolean mDrawCircles = true, mDrawValues = true;
    private IValueFormatter mValueFormatter;

    public LineDataSet(List<Entry> values, String label) {
        mValues = values;
        mLabel = label;
        calcMinMax();
    }

    /** Recomputes the cached min/max after the entries changed. */
    public void notifyDataSetChanged() { calcMinMax(); }

    private void calcMinMax() {
        if (mValues.isEmpty()) { mYMin = mYMax = mXMin = mXMax = 0f; return; }
        mYMin = mXMin = Float.MAX_VALUE;
        mYMax = mXMax = -Float.MAX_VALUE;
        for (Entry e : mValues) {
            mYMin = Math.min(mYMin, e.getY()); mYMax = Math.max(mYMax, e.getY());
            mXMin = Math.min(mXMin, e.getX()); mXMax = Math.max(mXMax, e.getX());
        }
    }

    public List<Entry> getValues() { return mValues; }
    public int getEntryCount() { return mValues.size(); }
    public float getYMin() { return mYMin; }
    public float getYMax() { return mYMax; }
    public float getXMin() { return mXMin; }
    public float getXMax() { return mXMax; }
    public String getLabel() { return mLabel; }
    public void setLabel(String label) { mLabel = label; }

    // Drawing settings read by LineChart.
    public Mode getMode() { return mMode; }
    public void setMode(Mode mode) { mMode = mode; }
    public int getColor() { return mColor; }
    public void setColor(int color) { mColor = color; }
    public int getCircleColor() { return mCircleColor; }
    public void setCircleColor(int color) { mCircleColor = color; }
    public float getLineWidth() { return mLineWidth; }
    public void setLineWidth(float width) { mLineWidth = width; }
    public float getCircleRadius() { return mCircleRadius; }
    public void setCircleRadius(float radius) { mCircleRadius = radius; }
    public boolean isDrawCirclesEnabled() { return mDrawCircles; }
    public void setDrawCircles(boolean enabled) { mDrawCircles = enabled; }
    public boolean isDrawValuesEnabled() { return mDrawValues; }
    public void setDrawValues(boolean enabled) { mDrawValues = enabled; }
    public int getValueTextColor() { return mValueTextColor; }
    public void setValueTextColor(int color) { mValueTextColor = color; }
    public float getValueTextSize() { return mValueTextSize; }
    public void setValueTextSize(float size) { mValueTextSize = size; }
    public IValueFormatter getValueFormatter() { return mValueFormatter; }
    public void setValueFormatter(IValueFormatter f) { mValueFormatter = f; }

    // Not drawn by this stand-in (no filling, no circle holes, no highlight lines).
    public void setDrawFilled(boolean enabled) {}
    public void setDrawCircleHole(boolean enabled) {}
    public void setHighlightLineWidth(float width) {}
    public void setHighLightColor(int color) {}
}
