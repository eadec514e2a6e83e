// Small stand-in for the MPAndroidChart chart library (not served here), written from this app's calls.
package com.github.mikephil.charting.components;

/** The x axis; its range maps the entries' x across the chart width. */
public class XAxis extends AxisBase {
    public enum XAxisPosition { BOTTOM }

    // The axis line and labels are not drawn by this stand-in.
    public void setPosition(XAxisPosition pos) {}
    public void setLabelRotationAngle(float angle) {}
    public void setDrawAxisLine(boolean enabled) {}
}
