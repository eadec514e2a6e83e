// Small stand-in for the MPAndroidChart chart library (not served here), written from this app's calls.
package com.github.mikephil.charting.listener;

/** Holds the gesture kinds the chart reports to its OnChartGestureListener. */
public abstract class ChartTouchListener {
    public enum ChartGesture { NONE, SINGLE_TAP }
}
