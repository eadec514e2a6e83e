// Small stand-in for the MPAndroidChart chart library (not served here), written from this app's calls.
package com.github.mikephil.charting.highlight;

/** The touched point (data values) passed to the marker. */
public class Highlight {
    private final float mX, mY;

    public Highlight(float x, float y) { mX = x; mY = y; }

    public float getX() { return mX; }
    public float getY() { return mY; }
}
