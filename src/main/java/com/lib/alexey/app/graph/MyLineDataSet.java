/*
 * Line data set whose getYMin and getYMax pass the computed range through Util.getFahrenheit when
 * its own onFahrenheit flag is set; that flag is per instance and separate from MyEntry's static
 * one.
 */
package com.lib.alexey.app.graph;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;
import com.lib.alexey.util.Util;

import java.util.List;

public class MyLineDataSet<T extends Entry> extends LineDataSet {
   public boolean onFahrenheit = false;

    public MyLineDataSet(List<Entry> yVals, String label) {
        super(yVals, label);
    }

 @Override
public float getYMin() {
 if(onFahrenheit) return Util.getFahrenheit(super.getYMin());
 else return super.getYMin();
}

 @Override
public float getYMax() {
 if(onFahrenheit) return Util.getFahrenheit(super.getYMax());
 else return super.getYMax();
}




}
