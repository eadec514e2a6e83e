// Small stand-in for the MPAndroidChart chart library (not served here), written from this app's calls.
package com.github.mikephil.charting.components;

/** The value axis; the chart draws its data and limit lines inside its range. */
public class YAxis extends AxisBase {
    public void setDrawGridLines(boolean enabled) {}   // no grid in this stand-in
}
