/*
 * Date helpers: fixed-pattern formatters that return "?" on bad input, second-level conversions
 * for Date, Calendar, CalendarDay and raw milliseconds, a plausibility range check, and a
 * month-boundary search over timestamp collections. getMinMaxMonthCalendar finds the smallest or
 * largest time, truncates it to whole seconds through getCalendar(long) and rebuilds the first day
 * of its month, or of the next month, through getCalendar(int,int,int). The toPrintCalendar
 * overloads reduce every input to millisecond pairs in which 0 means absent, and log them with one
 * pattern. Two hard-coded timestamp collections serve as test data.
 */
package com.lib.alexey.util;

import com.prolificinteractive.materialcalendarview.CalendarDay;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class UtilCalendar {
    private static final String TAG = "a_UtilCalendar";

    static final DateFormat FORMATTER_ = SimpleDateFormat.getDateInstance();
    /**
     * Fixed patterns with Locale.ENGLISH, so digits and the Z offset (such as +0300) do not change
     * with the device language; each instance is static and shared by every caller.
     */
    static final SimpleDateFormat HHmmSSFormat_      = new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH);
    static final SimpleDateFormat DATE_FORMATTER_      = new SimpleDateFormat("dd.MM.yyyy", Locale.ENGLISH);
    static final SimpleDateFormat dateHHmmSSFormat_     = new SimpleDateFormat("yyyy.MM.dd' 'HH:mm:ss' 'Z", Locale.ENGLISH);
    static final SimpleDateFormat DATE_TIME_FORMATTER_   = new SimpleDateFormat("dd.MM.yyyy'  'HH:mm:ss", Locale.ENGLISH);

    // test
    static int year = 117;
    /**
     * The deprecated Date constructor counts the year from 1900 and the month from 0 and builds
     * local midnight in the default time zone; this array and listTimes_ differ only at indexes 0,
     * 4 and 8, where the day is 2 here and 1 there.
     */
    public static long[] arrayTimesTest = {
            new Date(year, 3, 2, 0, 0, 0).getTime(),   // 0
            new Date(year, 3, 3, 0, 0, 0).getTime(),   // 1
            new Date(year, 3, 6, 0, 0, 0).getTime(),   // 2
            new Date(year, 3, 9, 0, 0, 0).getTime(),   // 3
            new Date(year, 4, 2, 0, 0, 0).getTime(),
            new Date(year, 4, 4, 0, 0, 0).getTime(),
            new Date(year, 4, 8, 0, 0, 0).getTime(),
            new Date(year, 4, 12, 0, 0, 0).getTime(),
            new Date(year, 5, 2, 0, 0, 0).getTime(),
            new Date(year, 5, 5, 0, 0, 0).getTime(),
            new Date(year, 5, 10, 0, 0, 0).getTime(),
            new Date(year, 5, 15, 0, 0, 0).getTime(),
            new Date(year, 6, 6, 0, 0, 0).getTime(),
            new Date(year, 6, 12, 0, 0, 0).getTime(),
            new Date(year, 6, 18, 0, 0, 0).getTime()
    };
    /**
     * Arrays.asList returns a fixed-size list: set works, but add and remove throw
     * UnsupportedOperationException.
     */
    public static List<Long> listTimes_ = Arrays.asList(
            new Date(year, 3, 1, 0, 0, 0).getTime(),   // 0  Месяц нумеруется с нуля, поэтому 3 - это апрель
            new Date(year, 3, 3, 0, 0, 0).getTime(),   // 1
            new Date(year, 3, 6, 0, 0, 0).getTime(),   // 2
            new Date(year, 3, 9, 0, 0, 0).getTime(),   // 3
            new Date(year, 4, 1, 0, 0, 0).getTime(),
            new Date(year, 4, 4, 0, 0, 0).getTime(),
            new Date(year, 4, 8, 0, 0, 0).getTime(),
            new Date(year, 4, 12, 0, 0, 0).getTime(),
            new Date(year, 5, 1, 0, 0, 0).getTime(),       // 8
            new Date(year, 5, 5, 0, 0, 0).getTime(),
            new Date(year, 5, 10, 0, 0, 0).getTime(),
            new Date(year, 5, 15, 0, 0, 0).getTime(),
            new Date(year, 6, 6, 0, 0, 0).getTime(),
            new Date(year, 6, 12, 0, 0, 0).getTime(),
            new Date(year, 6, 18, 0, 0, 0).getTime()
    );

    /**
     * Bounds for isDataRangeOK, compared in whole seconds.
     */
    public static final CalendarDay minControlData = CalendarDay.from(2016, 0, 1);
    public static final CalendarDay maxControlData = CalendarDay.from(2040, 0, 1);

    /**
     * DateFormat.format(Object) accepts a Date or a Number taken as epoch milliseconds; null or
     * any other type throws, and the catch turns that into "?".
     */
    public static String getStringDateFormater(Object date) {
        try {return DATE_FORMATTER_.format(date);} catch (Exception e) {return "?";}
    }
    public static String getStringDateTimeFormater(Object date) {
        try {return DATE_TIME_FORMATTER_.format(date);} catch (Exception e) {return "?";}
    }
    public static String getStringHHmmSSFormater(Object date) {
        try {return HHmmSSFormat_.format(date);} catch (Exception e) {return "?";}
    }
    public static String getStringDateHHmmSSFormater(Object date) {
        try {return dateHHmmSSFormat_.format(date);} catch (Exception e) {return "?";}
    }

    // проверка даты в разумных пределах для контроля ошибок
    public static boolean isDataRangeOK(Calendar c) {
        // Both bounds are exclusive and compared after dropping milliseconds, so a Calendar
        // exactly on minControlData or maxControlData fails; a null c throws NullPointerException.
        return getSecond(c) > getSecond(minControlData) && getSecond(c) < getSecond(maxControlData);
    }

    // test
    public static void toPrintCalendar(String msg, List<Long> list) {
        // Each element is logged on its own with 0 as the second time, which the long overload
        // treats as absent; a null element throws when unboxed.
        for (int i = 0; i < list.size(); i++) {
            toPrintCalendar(msg, list.get(i), 0);
        }
    }
    public static void toPrintCalendar(String msg, long[] millis) {
        // A null array gives one log line instead of a NullPointerException.
        if (millis == null) {
            Log.e(TAG, msg+"millis[]= "+null);
        } else
        for (int i = 0; i < millis.length; i++) {
            toPrintCalendar(msg, millis[i], 0);
        }
    }

    public static void toPrintCalendar(String msg, CalendarDay c1, CalendarDay c2) {
        // A null argument becomes 0, which the long overload skips.
        toPrintCalendar(msg, c1 != null ? c1.getDate().getTime() : 0L,
                              c2 != null ? c2.getDate().getTime() : 0L);
    }

    public static void toPrintCalendar(String msg, Calendar c1, Calendar c2) {
        toPrintCalendar(msg, c1 != null ? c1.getTimeInMillis() : 0L,
                             c2 != null ? c2.getTimeInMillis() : 0L);
    }

    public static void toPrintCalendar(String msg, Date c1, Date c2) {
        toPrintCalendar(msg, c1 != null ? c1.getTime() : 0L,
                             c2 != null ? c2.getTime() : 0L);
    }


    /**
     * 0 stands for absent, so a real epoch-zero time is never printed; two times log at info, one
     * at verbose, and two zeros log nothing.
     */
    public static void toPrintCalendar(String msg, long c1, long c2) {
        if (c1 != 0 && c2 != 0) {
            Log.i(TAG, msg + " 1= " +dateHHmmSSFormat_.format(c1) +    "  2= "+ dateHHmmSSFormat_.format(c2));

        } else if (c1 != 0) {
            Log.v(TAG, msg + " 1= " +dateHHmmSSFormat_.format(c1));

        } else if (c2 != 0) {
            Log.v(TAG, msg + " 2= " +dateHHmmSSFormat_.format(c2));
        }
    }


    /**
     * Integer division truncates toward zero: 1999 ms gives 1, -1999 ms gives -1.
     */
    public static long getSecond(long data) {
        return data / 1000;
    }

    public static long getSecond(Date d) {
        return d.getTime() / 1000;
    }

    public static long getSecond(CalendarDay d) {
        return d.getDate().getTime() / 1000;
    }

    public static long getSecond(Calendar d) {
        return d.getTimeInMillis() / 1000;
    }

    public static Calendar getCalendar(long millis) {
        Calendar calendar = Calendar.getInstance();
        // E.g. 1234567 becomes 1234000; a negative value moves up to the whole second nearer zero.
        calendar.setTimeInMillis(millis / 1000 * 1000);   // округляем до секунды и... миллисекунды - долой
        return calendar;
    }

    private static long[] getArrayLong(List<Long> list) {
        if (list == null) {
            return null;
        }
        long[] millis = new long[list.size()];
        for (int i = 0; i < list.size(); i++) {
            millis[i] = list.get(i);
        }
        return millis;
    }
    private static List<Long> getListLong(long[] millis) {
        if (millis == null) {
            return null;
        }
        // Boxes each value into a new ArrayList; a null array maps to null, which the list
        // overload of getMinMaxMonthCalendar treats as no times.
        List<Long> list = new ArrayList<>();
        for (int i = 0; i < millis.length; i++) {
            list.add(millis[i]);
        }
        return list;
    }



    //************************************************************************************************************************
    public static Calendar getCalendar(int year, int month, int day) {                   // с обрезкой мелочи
        Calendar c= Calendar.getInstance();
        // Calendar is lenient by default, so month 12 or day 0 rolls into the neighbouring year or
        // month; this is how month+1 from December becomes January of the next year.
        c.set(year, month, day, 0, 0, 0);
        // set() leaves the millisecond field from getInstance() as it was, so this truncation is
        // what zeroes it.
        c.setTimeInMillis(c.getTimeInMillis() / 1000 * 1000);   // округляем до секунды и... миллисекунды - долой
        return c;

    }
    /**
     * Поиск минимума или максимума; начало месяца минимума или начало следующего месяца после максимума.
     * @return calendar
     */
    public static Calendar getMinMaxMonthCalendar(long[] millis, boolean isMax) {
        return getMinMaxMonthCalendar(getListLong(millis), isMax);
    }

    public static Calendar getMinMaxMonthCalendar(List<Long> times, boolean isMax) {
        // The start values make a null or empty list yield 0 for a maximum and Long.MAX_VALUE for
        // a minimum, both passed on unchanged; starting the maximum at 0 also means negative times
        // never win, and a null element throws when unboxed.
        long time = isMax ? 0: Long.MAX_VALUE;
        if (times != null) {
            for (int i = 0; i < times.size(); i++) {
                if (isMax) {                        // поиск максимального
                    if (times.get(i) > time) time = times.get(i);
                } else {                            // минимального
                    if (times.get(i) < time) time = times.get(i);
                }
            }
        }
         return getMinMaxMonthCalendar(time, isMax);
    }

    public static Calendar getMinMaxMonthCalendar(long millis, boolean isMax) {
        // Year and month are read in the default time zone, so the same millis can fall in
        // different months on devices set to different zones.
        Calendar c = UtilCalendar.getCalendar(millis);
        // E.g. a maximum on day 20 of month 4 (zero-based) gives day 1 of month 5 at 00:00:00,
        // while the same time as a minimum gives day 1 of month 4.
        if (isMax) return UtilCalendar.getCalendar(c.get(Calendar.YEAR), c.get(Calendar.MONTH)+1, 1);
        return UtilCalendar.getCalendar(c.get(Calendar.YEAR), c.get(Calendar.MONTH), 1);
    }
}
