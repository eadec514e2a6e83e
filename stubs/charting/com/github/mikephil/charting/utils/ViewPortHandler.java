// Small stand-in for the MPAndroidChart chart library (not served here), written from this app's calls.
package com.github.mikephil.charting.utils;

/** Only a parameter type of IValueFormatter here; the chart passes null. */
public class ViewPortHandler {
}
