// Small stand-in for the MPAndroidChart chart library (not served here), written from this app's calls.
package com.github.mikephil.charting.data;

/** One point of a data set: x, y and an optional object carried along. */
public class Entry {
    private float x, y;
    private Object data;

    public Entry() {}

    public Entry(float x, float y) { this.x = x; this.y = y; }

    public Entry(float x, float y, Object data) { this(x, y); this.data = data; }

    public float getX() { return x; }
    public void setX(float x) { this.x = x; }
    public float getY() { return y; }
    public void setY(float y) { this.y = y; }
    public Object getData() { return data; }
}
