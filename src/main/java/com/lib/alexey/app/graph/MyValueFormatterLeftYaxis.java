package com.lib.alexey.app.graph;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.utils.Utils;

/** Подписи оси Y с одним знаком после запятой */

public class MyValueFormatterLeftYaxis implements IAxisValueFormatter
{

    @Override
    public String getFormattedValue(float value, AxisBase axis) {
           // подписываются только значения, кратные 0.1
           if(Math.abs(value-Math.round(value*10)/10f) > 0.001) return "";
           return Utils.formatNumber(value,1, false, '.');
    }

}
