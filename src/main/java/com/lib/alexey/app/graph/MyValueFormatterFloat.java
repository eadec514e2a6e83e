/*
 * Labels points through the chart library's Utils.formatNumber: one decimal digit, '.' as decimal
 * separator and no thousands grouping (the false argument), so 1234.5 shows as "1234.5".
 */
package com.lib.alexey.app.graph;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * Мое определение форматирования точки на графике
 */


public class MyValueFormatterFloat implements IValueFormatter
{

    @Override
    public String getFormattedValue(float value, Entry entry, int dataSetIndex,
                                    ViewPortHandler viewPortHandler) {
         return Utils. formatNumber(value,1, false, '.');
    }
}
