/*
 * Labels the x-axis only at whole-number positions, passing the value to Util.getStringDuration;
 * fractional ticks get an empty label, so zooming in adds no in-between labels.
 */
package com.lib.alexey.app.graph;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.utils.Utils;
import com.lib.alexey.util.Util;

/**
 * Подписи оси X в виде длительности
 */


public class MyValueFormatterXaxis implements IAxisValueFormatter {
    @Override
    public String getFormattedValue(float value, AxisBase axis) {

        // The 0.001 tolerance absorbs float error: 12.0004 is still labelled, 12.5 is blank.
        if (Math.abs(value - Math.round(value)) > 0.001) return "";
        return Util.getStringDuration(value);

    }

    /**
     * Below 60 labels tenths; otherwise whole seconds as mm:ss or hh:mm:ss, e.g. 3725 gives h=1,
     * m=2, s=5, shown "01:02:05".
     */
    public String getFormattedValueOld(float value, AxisBase axis) {


        // до минуты - секунды с одним знаком после запятой
        if(value<60) {
            if(Math.abs(value-(int)(value*10)/10f) > 0.001) return "";
            return Utils.formatNumber(value,1, false, '.');
        }
            int seconds = Math.round(value);
            if(Math.abs(value-seconds)>0.01) return "";

        String sTime = "";
        int h = (seconds / 3600);

        int m = (seconds % 3600) / 60;
        int s = seconds % 60;

        if (h == 0)
            sTime = String.format("%02d:%02d", m, s);
        else
            sTime = String.format("%02d:%02d:%02d", h, m, s);
        return sTime;
    }

}
