// Small stand-in for the MPAndroidChart chart library (not served here), written from this app's calls.
package com.github.mikephil.charting.utils;

import android.content.Context;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public final class Utils {
    private Utils() {}

    /** Nothing to set up: the chart takes its display density from its own context. */
    public static void init(Context context) {}

    /**
     * number rounded to digitCount decimals with decimalMark as the decimal mark, digits grouped
     * by thousands when separateThousands (',' or, when the mark is ',', '.'). 1234.56, 1, true,
     * '.' gives "1,234.6".
     */
    public static String formatNumber(float number, int digitCount, boolean separateThousands, char decimalMark) {
        DecimalFormatSymbols sym = new DecimalFormatSymbols(Locale.ROOT);
        sym.setDecimalSeparator(decimalMark);
        sym.setGroupingSeparator(decimalMark == ',' ? '.' : ',');
        StringBuilder pattern = new StringBuilder("#,##0");
        if (digitCount > 0) pattern.append('.');
        for (int i = 0; i < digitCount; i++) pattern.append('0');
        DecimalFormat f = new DecimalFormat(pattern.toString(), sym);
        f.setGroupingUsed(separateThousands);
        f.setRoundingMode(RoundingMode.HALF_UP);
        return f.format(number);
    }
}
