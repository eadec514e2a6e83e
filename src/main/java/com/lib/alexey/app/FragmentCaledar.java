/*
 * Builds a month calendar of the stored record files: each file's time key becomes a day, the
 * files are grouped per day in days, and those days get a dot. The shown range runs from the month
 * of the earliest record to the end of the month of the latest of the records and the current
 * time. Picking a day with files writes its list and the day into the fragment's own arguments
 * Bundle, then replaces this fragment with FragmentListFiles built from that Bundle. A day stored
 * there under CALENDAR_DAY_SELECTED is selected again when the view is created.
 */
package com.lib.alexey.app;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.lib.alexey.app.graph.FileUtil;
import com.lib.alexey.util.Log;
import com.lib.alexey.util.Util;
import com.lib.alexey.util.UtilCalendar;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;
import com.prolificinteractive.materialcalendarview.spans.DotSpan;
import com.garvimex.lesa.thermometerfamily.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * History calendar: days that have record files carry a dot; picking such a day opens
 * FragmentListFiles with that day's file paths.
 */
public class FragmentCaledar extends Fragment implements View.OnClickListener {
    final String TAG = "a_" + this.getClass().getSimpleName();
    private static final String KEY_ARGS = "KEY_ARGS";
    /** Record file paths (in time order) of each day that has files. */
    private final HashMap<CalendarDay, ArrayList<String>> days = new HashMap<>();

    public static Fragment newInstance(String key) {
        // Wraps the key in a new arguments Bundle under KEY_ARGS.
        Bundle args = new Bundle();
        args.putString(KEY_ARGS, key);
        return newInstance(args);
    }

    public static Fragment newInstance(Bundle args) {
        FragmentCaledar fragment = new FragmentCaledar();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_calendar, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // ActivityThermometer passes the history title as EXTRAS_BAR_TITLE.
        String title = getActivity().getIntent().getStringExtra("EXTRAS_BAR_TITLE");
        Util.setMyToolBar(this, false, TAG, getActivity().findViewById(R.id.myToolBar), title, 0, 0, 0);

        // Group the record files by day; the calendar spans the months from the first record to
        // the later of the last record and today.
        days.clear();
        ArrayList<Long> times = new ArrayList<>();
        // Seeded with the current time, so the calendar reaches this month even when there are no
        // records.
        times.add(System.currentTimeMillis());
        for (Map.Entry<Long, String> e : FileUtil.getStorageMapDir(getActivity(), false).entrySet()) {
            Calendar c = UtilCalendar.getCalendar(e.getKey());
            // Times outside UtilCalendar's accepted range are left out of both the dots and the
            // span.
            if (!UtilCalendar.isDataRangeOK(c)) continue;
            times.add(e.getKey());
            CalendarDay day = CalendarDay.from(c);
            // Several files on one day share a single list.
            if (!days.containsKey(day)) days.put(day, new ArrayList<String>());
            days.get(day).add(e.getValue());
        }
        Log.i(TAG, "days with records= " + days.size());
        Calendar max = UtilCalendar.getMinMaxMonthCalendar(times, true);
        max.add(Calendar.DAY_OF_MONTH, -1);   // last day of the last month

        MaterialCalendarView calendarView = view.findViewById(R.id.calendarView);
        // The first month and the last month both come from the same times list, so the range
        // covers every accepted record and today.
        calendarView.state().edit()
                .setMinimumDate(UtilCalendar.getMinMaxMonthCalendar(times, false))
                .setMaximumDate(max)
                .commit();
        final int dotColor = getResources().getColor(R.color.mcolorMain);
        // A dot radius of 4 dp, converted to pixels.
        final float dotRadius = 4 * getResources().getDisplayMetrics().density;
        calendarView.addDecorator(new DayViewDecorator() {
            @Override
            public boolean shouldDecorate(CalendarDay day) {
                // Looks up the same CalendarDay keys that the loop built, so only days holding at
                // least one file are dotted.
                return days.containsKey(day);
            }

            @Override
            public void decorate(DayViewFacade facade) {
                facade.addSpan(new DotSpan(dotRadius, dotColor));
            }
        });
        // Coming back from the file list: show the day picked before.
        Date selected = FileUtil.getNameDateFileToTime(getArguments().getString("CALENDAR_DAY_SELECTED"), false);
        // When no day is stored or it does not parse, nothing is selected.
        if (selected != null) {
            calendarView.setCurrentDate(selected);
            calendarView.setSelectedDate(selected);
        }
        calendarView.setOnDateChangedListener(new OnDateSelectedListener() {
            @Override
            public void onDateSelected(MaterialCalendarView widget, CalendarDay date, boolean isSelected) {
                ArrayList<String> files = days.get(date);
                Log.i(TAG, "onDateSelected " + date + "  files= " + (files == null ? 0 : files.size()));
                // Days without files do nothing, and the selection just stays.
                if (files == null) return;
                Bundle args = getArguments();
                // The list is keyed by FragmentListFiles' simple class name.
                args.putStringArrayList(FragmentListFiles.class.getSimpleName(), files);
                // Stored in the same file-name date format that getNameDateFileToTime parses
                // above, so the day can be selected again.
                args.putString("CALENDAR_DAY_SELECTED", FileUtil.getNameDateFile(date.getDate().getTime()));
                Util.replaceFragment((AppCompatActivity) getActivity(), R.id.fragment_common, FragmentListFiles.newInstance(args));
            }
        });
    }

    @Override
    public void onClick(View v) {
        Log.w(TAG, "onClick= " + v.getId());
        // Only the home button is handled; it closes the hosting activity.
        if (v.getId() == R.id.buttonHome) getActivity().finish();
    }
}
