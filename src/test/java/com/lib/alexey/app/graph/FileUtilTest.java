package com.lib.alexey.app.graph;

import static com.garvimex.alexey.thermometersmart.AppRig.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.github.mikephil.charting.data.Entry;
import com.lib.alexey.util.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class FileUtilTest {

    // CSV round trip: a record written in a locale with decimal commas reads back with its header
    // and points; times go out as mm:ss or h:mm:ss (Util.getStringDuration) and come back as seconds.
    @Test
    public void csvRoundTripKeepsHeaderAndPoints() {
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            File file = new File(app().getFilesDir(), FileUtil.getNameDateFile(1741600000000L));
            FileData fd = new FileData(null);
            fd.setDataFileName(app(), file.getPath(), false);
            fd.file = file;
            fd.setMeasurementMode(1);
            fd.setCountMeasurement(2);
            fd.setMinValueAlarm_(35.5f);
            fd.setMaxValueAlarm_(37.5f);
            fd.setMarker(5);
            List<Entry> list = fd.getEntryList();
            list.clear();
            float[] x = {0f, 59.6f, 3599f, 3723.4f, 90061f};
            float[] y = {36.0f, 36.6f, 37.2f, 38.9f, 35.1f};
            for (int i = 0; i < 5; i++) list.add(new MyEntry(x[i], y[i]));
            FileUtil.saveStorageCSV(fd, true);

            FileData back = new FileData(null);
            back.setDataFileName(app(), file.getPath(), false);
            back.file = file;
            FileUtil.loadStorageCSV(back, false, false);
            float[] seconds = {0f, 60f, 3599f, 3723f, 90061f};
            assertEquals(5, back.getEntryList().size());
            for (int i = 0; i < 5; i++) {
                assertEquals(seconds[i], back.getEntryList().get(i).getX(), 0f);
                assertEquals(y[i], back.getEntryList().get(i).getY(), 0.01f);
            }
            assertEquals(1, back.getMeasurementMode());
            assertEquals(2, back.getCountMeasurement());
            assertEquals(35.5f, back.getMinValueAlarmCesium(), 0.01f);
            assertEquals(37.5f, back.getMaxValueAlarmCesium(), 0.01f);
            assertEquals(5, back.getMarker());
            assertEquals(FileData.STATE_REDY, back.getState());
        } finally {
            Locale.setDefault(locale);
        }
        assertEquals("1:02:03", Util.getStringDuration(3_723_499L));   // the file list's durations (ms)
    }

    // A record's name carries its start time (to the second, with the zone offset as p/m); a name
    // without that is no record (the calendar leaves it out).
    @Test
    public void fileNameCarriesTheRecordTime() {
        long t = 1741600000000L;
        assertEquals(t, FileUtil.getNameDateFileToTime(FileUtil.getNameDateFile(t + 999), false).getTime());
        assertEquals(1741608000000L, FileUtil.getNameDateFileToTime("20250310_070000_m0500.csv", false).getTime());
        assertEquals(1741608000000L, FileUtil.getNameDateFileToTime("20250310_150000_p0300.csv", false).getTime());
        assertNull(FileUtil.getNameDateFileToTime("notes.csv", false));
        assertNull(FileUtil.getNameDateFileToTime("20250310_070000_m0500.txt", false));
        assertNull(FileUtil.getNameDateFileToTime("measurement_of_tuesday.csv", false));
    }
}
