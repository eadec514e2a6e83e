// Small stand-in for the MPAndroidChart chart library (not served here), written from this app's calls.
package com.github.mikephil.charting.components;

/** The legend: settings are accepted; this stand-in does not draw it. */
public class Legend extends ComponentBase {
    public enum LegendVerticalAlignment { TOP }
    public enum LegendHorizontalAlignment { CENTER }

    public void setVerticalAlignment(LegendVerticalAlignment a) {}
    public void setHorizontalAlignment(LegendHorizontalAlignment a) {}
    public void setDrawInside(boolean inside) {}
}
