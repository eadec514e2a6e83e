// Small stand-in for the MPAndroidChart chart library (not served here), written from this app's calls.
package com.github.mikephil.charting.components;

/** The description text: settings are accepted; this stand-in does not draw it. */
public class Description extends ComponentBase {
    public void setText(String text) {}
}
