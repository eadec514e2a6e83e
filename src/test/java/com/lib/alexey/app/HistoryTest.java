package com.lib.alexey.app;

import static com.garvimex.alexey.thermometersmart.AppRig.app;
import static com.garvimex.alexey.thermometersmart.AppRig.idle;
import static com.lib.alexey.app.RecordingTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.text.Spanned;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.garvimex.alexey.thermometersmart.ActivityThermometer;
import com.garvimex.alexey.thermometersmart.R;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.data.LineDataSet;
import com.lib.alexey.app.graph.FileData;
import com.lib.alexey.app.graph.FileUtil;
import com.lib.alexey.app.graph.FragmentGraph;
import com.lib.alexey.app.graph.MyEntry;
import com.lib.alexey.util.Util;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.spans.DotSpan;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HistoryTest {
    private File a1, a2, b;                 // two records on 10 March 2025 (its first and last second), one the next day

    @Before
    public void setUp() throws Exception {
        MyEntry.onFahrenheit = false;       // a process-wide flag; a test that switched units must not leak it
        a1 = record(at(10, 0, 0, 0), 36.0f, 36.4f, 36.9f);
        a2 = record(at(10, 23, 59, 59), 36.2f, 36.6f, 37.0f);
        b = record(at(11, 0, 0, 0), 35.9f, 36.1f);
        assertTrue(new File(app().getFilesDir(), "notes.csv").createNewFile());   // no date in its name
    }

    private static Calendar at(int day, int h, int m, int s) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(2025, Calendar.MARCH, day, h, m, s);
        return c;
    }

    /** A closed universal-mode record (a point every 30 s, alarm levels 35.5 and 37.5) in the documents folder. */
    private static File record(Calendar start, float... celsius) {
        FileData fd = new FileData(null);
        fd.setDataFileName(app(), new File(app().getFilesDir(), FileUtil.getNameDateFile(start.getTimeInMillis())).getPath(), false);
        fd.setMeasurementMode(1);
        fd.setMinValueAlarm_(35.5f);
        fd.setMaxValueAlarm_(37.5f);
        fd.getEntryList().clear();
        for (int i = 0; i < celsius.length; i++) fd.getEntryList().add(new MyEntry(i * 30, celsius[i]));
        fd.file = new File(fd.getAbsolutePath());
        assertTrue(FileUtil.saveStorageCSV(fd, true));
        return fd.file;
    }

    /** The user opens history from the thermometer screen (toolbar button 2). */
    private static ActivityHistory openHistory() {
        ActivityThermometer t = Robolectric.buildActivity(ActivityThermometer.class,
                new Intent(app(), ActivityThermometer.class).putExtra("EXTRAS_DEVICE_ITEM", 0).putExtra("EXTRAS_BAR_TITLE", "T")).setup().get();
        t.findViewById(R.id.image_button2).performClick();
        Intent next = shadowOf(t).getNextStartedActivity();
        assertEquals(ActivityHistory.class.getName(), next.getComponent().getClassName());
        ActivityHistory h = Robolectric.buildActivity(ActivityHistory.class, next).setup().get();
        idle(100);
        return h;
    }

    private static Fragment shown(ActivityHistory h) {
        return h.getSupportFragmentManager().findFragmentById(R.id.fragment_common);
    }

    /** Taps a day of the calendar (after paging to its month). */
    private static void pickDay(ActivityHistory h, Calendar day) throws Exception {
        MaterialCalendarView cv = h.findViewById(R.id.calendarView);
        CalendarDay d = CalendarDay.from(day);
        cv.setCurrentDate(d, false);
        idle(100);
        View dayView = findDay(cv, d);
        dayView.performClick();
        idle(100);
    }

    private static View findDay(View v, CalendarDay d) throws Exception {
        if (v.getClass().getSimpleName().equals("DayView") && v.isEnabled()) {
            Method getDate = v.getClass().getMethod("getDate");
            getDate.setAccessible(true);
            if (d.equals(getDate.invoke(v))) return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = findDay(((ViewGroup) v).getChildAt(i), d);
            if (found != null) return found;
        }
        return null;
    }

    /** The day carries the calendar's dot. */
    private static boolean marked(MaterialCalendarView cv, int day) throws Exception {
        CharSequence text = ((TextView) findDay(cv, CalendarDay.from(at(day, 0, 0, 0)))).getText();
        return text instanceof Spanned && ((Spanned) text).getSpans(0, text.length(), DotSpan.class).length > 0;
    }

    private static List<String> listed(ActivityHistory h) {
        ListView lv = h.findViewById(android.R.id.list);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) names.add(((FileData) lv.getAdapter().getItem(i)).getAbsolutePath());
        return names;
    }

    /** Opens the graph of the day's first listed file and waits for its line and alarm lines. */
    private static LineChart openGraph(ActivityHistory h, int points) throws Exception {
        shadowOf((ListView) h.findViewById(android.R.id.list)).performItemClick(0);
        idle(100);
        assertTrue(shown(h) instanceof FragmentGraph);
        LineChart chart = h.findViewById(R.id.lineChart1);
        await("file graph", () -> chart.getLineData().getDataSets().get(0).getEntryCount() == points
                && chart.getAxisLeft().getLimitLines().size() == 2);
        return chart;
    }

    private static float[] limits(LineChart chart) {
        List<LimitLine> lines = chart.getAxisLeft().getLimitLines();
        return new float[]{lines.get(0).getLimit(), lines.get(1).getLimit()};
    }

    // History opens on the calendar with the days that have records marked; a day lists its own
    // records only (both ends of the day, in time order; not the next day's, not a file without a
    // date); Home goes back to the calendar (the day still picked), and from there out of history.
    @Test
    public void calendarDayListsThatDaysRecords() throws Exception {
        ActivityHistory h = openHistory();
        assertTrue(shown(h) instanceof FragmentCaledar);
        MaterialCalendarView cv = h.findViewById(R.id.calendarView);
        cv.setCurrentDate(CalendarDay.from(at(10, 0, 0, 0)), false);
        idle(100);
        assertTrue(marked(cv, 10) && marked(cv, 11) && !marked(cv, 12));
        pickDay(h, at(10, 12, 0, 0));
        assertTrue(shown(h) instanceof FragmentListFiles);
        assertEquals(Arrays.asList(a1.getPath(), a2.getPath()), listed(h));

        h.findViewById(R.id.buttonHome).performClick();
        idle(100);
        assertTrue(shown(h) instanceof FragmentCaledar);
        assertEquals(CalendarDay.from(at(10, 0, 0, 0)), ((MaterialCalendarView) h.findViewById(R.id.calendarView)).getSelectedDate());   // the day picked before
        pickDay(h, at(11, 12, 0, 0));
        assertEquals(Arrays.asList(b.getPath()), listed(h));
        h.findViewById(R.id.buttonHome).performClick();   // back to the calendar, then out of history
        idle(100);
        h.findViewById(R.id.buttonHome).performClick();
        assertTrue(h.isFinishing());
    }

    // Long-press then the red delete button removes the file; a click opens its graph with
    // the file's line and alarm lines.
    @Test
    public void listDeletesAFileAndOpensAGraph() throws Exception {
        ActivityHistory h = openHistory();
        pickDay(h, at(10, 12, 0, 0));
        ListView lv = h.findViewById(android.R.id.list);
        lv.getOnItemLongClickListener().onItemLongClick(lv, lv.getChildAt(0), 0, 0);
        assertEquals(View.GONE, h.findViewById(R.id.frameToolBar0).getVisibility());
        h.findViewById(R.id.image_button1Red).performClick();
        idle(100);
        assertFalse(a1.exists());
        assertEquals(Arrays.asList(a2.getPath()), listed(h));
        assertEquals(View.VISIBLE, h.findViewById(R.id.frameToolBar0).getVisibility());

        LineChart chart = openGraph(h, 3);
        LineDataSet line = chart.getLineData().getDataSets().get(0);
        assertEquals(37.0f, line.getValues().get(2).getY(), 0.01f);
        assertEquals(60f, line.getValues().get(2).getX(), 0.01f);
        assertTrue(Arrays.equals(new float[]{35.5f, 37.5f}, limits(chart)));
    }

    // In history, the graph's button 1 switches the line and alarm lines to °F; Home goes
    // back to the list, button 2 to the calendar.
    @Test
    public void graphToolbarSwitchesUnitAndGoesBack() throws Exception {
        ActivityHistory h = openHistory();
        pickDay(h, at(10, 12, 0, 0));
        LineChart chart = openGraph(h, 3);
        h.findViewById(R.id.image_button1).performClick();
        idle(100);
        assertTrue(h.findViewById(R.id.image_button1).isActivated());
        assertEquals(96.8f, chart.getLineData().getDataSets().get(0).getValues().get(0).getY(), 0.01f);
        float[] f = limits(chart);
        assertEquals(95.9f, f[0], 0.01f);
        assertEquals(99.5f, f[1], 0.01f);

        h.findViewById(R.id.buttonHome).performClick();
        idle(100);
        assertTrue(shown(h) instanceof FragmentListFiles);
        openGraph(h, 3);
        h.findViewById(R.id.image_button2).performClick();
        idle(100);
        assertTrue(shown(h) instanceof FragmentCaledar);
    }

    // The graph's button 3 offers the file by e-mail: a chooser around ACTION_SEND with the
    // file attached through the app's FileProvider and the file's properties as the text.
    @Test
    public void graphSendsTheFileByEmail() throws Exception {
        ActivityHistory h = openHistory();
        pickDay(h, at(10, 12, 0, 0));
        openGraph(h, 3);
        h.findViewById(R.id.image_button3).performClick();

        Intent chooser = shadowOf(h).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.garvimex.alexey.thermometersmart.files", uri.getAuthority());
        assertTrue(uri.getPath().endsWith("/" + a1.getName()));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("fileName= '" + a1.getName() + "'"));
        assertTrue(new String(h.getContentResolver().openInputStream(uri).readAllBytes()).contains("fileName;'" + a1.getName() + "'"));
    }

    // A graph made from a file's path (FragmentGraph.newInstance(String)) shows that file's line.
    @Test
    public void graphMadeFromAFilePathShowsThatFile() throws Exception {
        ActivityHistory h = openHistory();
        Util.replaceFragment(h, R.id.fragment_common, FragmentGraph.newInstance(b.getPath()));
        idle(100);
        LineChart chart = h.findViewById(R.id.lineChart1);
        await("file graph", () -> chart.getLineData() != null && chart.getLineData().getDataSets().get(0).getEntryCount() == 2);
        assertEquals(36.1f, chart.getLineData().getDataSets().get(0).getValues().get(1).getY(), 0.01f);
    }
}
