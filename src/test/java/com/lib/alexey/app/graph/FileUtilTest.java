package com.lib.alexey.app.graph;

import static com.garvimex.alexey.thermometersmart.AppRig.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;

import com.github.mikephil.charting.data.Entry;
import com.lib.alexey.util.FileExtUtil;
import com.lib.alexey.util.FileUtils;
import com.lib.alexey.util.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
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
            assertEquals(35.5f, back.getMinValueAlarmCelsius(), 0.01f);
            assertEquals(37.5f, back.getMaxValueAlarmCelsius(), 0.01f);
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

    // The entry files of FileUtils: "x;y" test lines go into the app's own files dir, and a "y#x"
    // file written by saveToSdCard reads back as the same points.
    @Test
    public void entryFilesAreWrittenWhereTheAppMayAndReadBackInOrder() throws Exception {
        FileUtils.saveCSVtoSdCard(null, "testLine.csv");
        assertEquals(Arrays.asList("1;5", "2;8"), Files.readAllLines(new File(app().getFilesDir(), "testLine.csv").toPath()));

        FileUtils.saveToSdCard(Arrays.asList(new Entry(3f, 21.5f), new Entry(4.5f, 22f)), "entries.txt");
        List<Entry> back = FileUtils.loadEntriesFromFile("entries.txt");
        assertEquals(2, back.size());
        assertEquals(4.5f, back.get(1).getX(), 0f);
        assertEquals(22f, back.get(1).getY(), 0f);
    }

    // The storage folders: the app's external Documents folders are listed, and the permission
    // request asks for writing too, which the public Documents folder needs.
    @Test
    public void externalDocumentsAreListedAndBothStoragePermissionsAsked() {
        assertEquals("Documents", FileUtil.getExternalListDir(app())[0]);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        new FileExtUtil().requestMultiplePermissions(activity);
        assertTrue(Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.WRITE_EXTERNAL_STORAGE));
    }

    // A record without a sensor (as history makes them) ends a day after its start in universal
    // mode and 15 minutes after in medical mode, and takes readings.
    @Test
    public void recordWithoutASensorHasItsEndAndTakesReadings() {
        FileData fd = new FileData(null);
        fd.setCurrentDataFileName(app(), false);
        fd.setMeasurementMode(1);
        assertEquals(fd.date.getTime() + 24 * 3600 * 1000L, fd.getNextDataLong());
        fd.setMeasurementMode(0);
        assertEquals(fd.date.getTime() + 15 * 60 * 1000L, fd.getNextDataLong());
        fd.addDataLineDataSet(36.6f);
        assertEquals(36.6f, fd.getEntryList().get(0).getY(), 0f);
    }
}
