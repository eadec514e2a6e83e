package com.lib.alexey.app.graph;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.text.DecimalFormat;

/** Форматирует значение точки с одним знаком после запятой и знаком " $" */

public class MyValueFormatterDecimal implements IValueFormatter
{
    private DecimalFormat mFormat;

    public MyValueFormatterDecimal() {
        // The format is built once and reused for every label; the pattern groups thousands and
        // keeps one integer digit, so in an English locale 1234.56 gives "1,234.6 $" and 0.04
        // gives "0.0 $".
        mFormat = new DecimalFormat("###,###,###,##0.0");
    }

    @Override
    public String getFormattedValue(float value, Entry entry, int dataSetIndex,
                                    ViewPortHandler viewPortHandler) {
        return mFormat.format(value) + " $";
    }
}
