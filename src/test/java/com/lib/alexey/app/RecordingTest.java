package com.lib.alexey.app;

import static com.garvimex.alexey.thermometersmart.AppRig.app;
import static com.garvimex.alexey.thermometersmart.AppRig.connectedDevice;
import static com.garvimex.alexey.thermometersmart.AppRig.freeStorage;
import static com.garvimex.alexey.thermometersmart.AppRig.idle;
import static com.garvimex.alexey.thermometersmart.AppRig.sensor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.garvimex.alexey.thermometersmart.ActivityThermometer;
import com.garvimex.alexey.thermometersmart.FragmentThermometer;
import com.garvimex.alexey.thermometersmart.R;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;
import com.lib.alexey.app.graph.FileData;
import com.lib.alexey.app.graph.FileUtil;
import com.lib.alexey.app.graph.FragmentGraph;
import com.lib.alexey.app.graph.MyEntry;
import com.lib.alexey.bluetooth.Sensor;
import com.lib.alexey.remote.VolleySing;
import com.lib.alexey.stub.ThermometerDevice;
import com.lib.alexey.stub.UploadServer;
import com.lib.alexey.util.FileExtUtil;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Date;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class RecordingTest {

    @Before
    public void setUp() {
        MyEntry.onFahrenheit = false;   // a process-wide flag; a test that switched units must not leak it
        freeStorage();
    }

    /** Waits (bounded) for a background thread's work, running the main looper meanwhile. */
    static void await(String what, BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            idle(10);
            Thread.sleep(10);
        }
        assertTrue(what, done.getAsBoolean());
    }

    static void medicalMode() throws Exception {
        Files.write(new File(app().getFilesDir(), "settings.txt").toPath(), "ON_FAHRENHEIT=false\n[sensor]\nMEASUREMENT_MODE=0\n".getBytes());
        app().onCreate();
    }

    /** FileData writes a record only once it is 50 s old (wall clock): age the running record. */
    private static void ageRecord(Sensor sensor, long ms) {
        sensor.fileData.date = new Date(sensor.fileData.date.getTime() - ms);
    }

    private static FileData load(File file) {
        FileData fd = new FileData(null);
        fd.setDataFileName(app(), file.getPath(), false);
        fd.file = file;
        assertTrue(FileUtil.loadStorageCSV(fd, false, false));
        return fd;
    }

    private static void assertY(FileData fd, float... celsius) {
        List<Entry> list = fd.getEntryList();
        assertEquals(celsius.length, list.size());
        for (int i = 0; i < celsius.length; i++) assertEquals(celsius[i], ((MyEntry) list.get(i)).getYcelsi(), 0.01f);
    }

    // The readings of a medical measurement go into the record, closed when the final comes.
    @Test
    public void medicalMeasurementIsRecordedAndClosed() throws Exception {
        medicalMode();
        ThermometerDevice device = connectedDevice();
        Sensor sensor = sensor();
        device.sendReading(36.5f);
        ageRecord(sensor, 120_000);
        device.sendReading(36.9f);
        device.sendFinal(37.1f);
        await("record closed", () -> sensor.fileData.getState() == FileData.STATE_REDY);

        assertNotNull(sensor.fileData.dateStop);
        File file = new File(FileExtUtil.getPathWriteFilesDocuments(app()), sensor.fileData.getFileName());
        FileData saved = load(file);
        assertY(saved, 36.5f, 36.9f, 37.1f);
        assertEquals(0, saved.getMeasurementMode());
        assertEquals(1, saved.getCountMeasurement());
        assertEquals(FileData.STATE_REDY, saved.getState());
    }

    // Universal mode saves the running record once it is a minute old (all but the newest
    // point), then appends; the end of the measurement writes the rest: every point once.
    @Test
    public void universalRecordIsSavedPeriodicallyThenAppended() throws Exception {
        ThermometerDevice device = connectedDevice();
        Sensor sensor = sensor();
        device.sendReading(36.0f);
        ageRecord(sensor, 70_000);
        device.sendReading(36.2f);
        await("periodic save", () -> sensor.fileData.indexEntryStart == 1);   // set once written
        File file = new File(FileExtUtil.getPathWriteFilesDocuments(app()), sensor.fileData.getFileName());
        assertY(load(file), 36.0f);

        device.sendReading(36.4f);
        sensor.resetMeasurement(false);
        await("record closed", () -> sensor.fileData.getState() == FileData.STATE_REDY);
        FileData saved = load(file);
        assertY(saved, 36.0f, 36.2f, 36.4f);
        assertEquals(1, saved.getMeasurementMode());
    }

    // A record that reaches its next record time is cut there; the points from that time
    // on start the new record (the first one at 0 s, between the two points around the cut).
    @Test
    public void recordSplitsAtNextRecordTime() {
        FileData fd = sensor().fileData;
        long now = System.currentTimeMillis();
        fd.date = new Date(now - 100_000);
        fd.getEntryList().clear();
        fd.getEntryList().add(new MyEntry(0, 36.0f));
        fd.getEntryList().add(new MyEntry(40, 36.2f));
        fd.getEntryList().add(new MyEntry(80, 36.6f));
        fd.setState(FileData.STATE_REDY);
        fd.setNextDataLong(now - 61_000);   // too far back: no split time, the record runs a day
        assertEquals(now - 100_000 + 86_400_000, fd.getNextDataLong());
        fd.setNextDataLong(now - 30_000);

        fd.addDataLineDataSet(37.0f);

        assertEquals(FileData.STATE_INIT, fd.getState());
        assertEquals(now - 30_000, fd.date.getTime());
        assertEquals(FileUtil.getNameDateFile(now - 30_000), fd.getFileName());
        List<Entry> list = fd.getEntryList();
        assertEquals(3, list.size());
        assertEquals(0f, list.get(0).getX(), 0.01f);
        assertEquals(36.4f, list.get(0).getY(), 0.01f);
        assertEquals(10f, list.get(1).getX(), 0.01f);
        assertEquals(30f, list.get(2).getX(), 0.2f);
        assertEquals(37.0f, list.get(2).getY(), 0.01f);
    }

    // Readings that come after the record's end time while its closing save has not
    // run yet close the record once: one closing block after all the points.
    @Test
    public void readingsAfterTheEndTimeCloseTheRecordOnce() throws Exception {
        FileData fd = new FileData(null);
        long now = System.currentTimeMillis();
        fd.setDataFileName(app(), FileUtil.getNameDateFile(now - 100_000), false);
        fd.setMeasurementMode(1);
        fd.getEntryList().clear();
        fd.getEntryList().add(new MyEntry(0, 36.0f));
        fd.getEntryList().add(new MyEntry(40, 36.2f));
        fd.setNextDataLong(now - 30_000);
        synchronized (fd) {                 // the first save has not run yet when the next reading comes
            fd.addDataLineDataSet(37.0f);
            fd.addDataLineDataSet(37.1f);
        }
        await("record closed", () -> fd.getState() == FileData.STATE_REDY);
        Thread.sleep(300);
        File file = new File(FileExtUtil.getPathWriteFilesDocuments(app()), fd.getFileName());
        String text = new String(Files.readAllBytes(file.toPath()), "Cp1251");
        assertEquals(text.indexOf("fileState;2"), text.lastIndexOf("fileState;2"));
        assertY(load(file), 36.0f, 36.2f, 37.0f, 37.1f);
    }

    // Toolbar button 3 shows the running record's line, which grows with the readings; Home
    // goes back to the thermometer.
    @Test
    public void liveGraphGrowsWithReadings() {
        ThermometerDevice device = connectedDevice();
        ActivityThermometer activity = Robolectric.buildActivity(ActivityThermometer.class,
                new Intent(app(), ActivityThermometer.class).putExtra("EXTRAS_DEVICE_ITEM", 0).putExtra("EXTRAS_BAR_TITLE", "T")).setup().get();
        device.sendReading(36.1f);
        device.sendReading(36.3f);
        activity.findViewById(R.id.image_button3).performClick();
        idle(100);

        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_common) instanceof FragmentGraph);
        LineChart chart = activity.findViewById(R.id.lineChart1);
        LineDataSet line = chart.getLineData().getDataSets().get(0);
        assertEquals(2, line.getEntryCount());
        device.sendReading(36.8f);
        idle(100);
        assertEquals(3, line.getEntryCount());
        assertEquals(36.8f, chart.getLineData().getYMax(), 0.01f);

        activity.findViewById(R.id.buttonHome).performClick();
        idle(100);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_common) instanceof FragmentThermometer);
    }

    // The end of a medical measurement posts the sensor's serial number and the result (only a
    // valid one).
    @Test
    public void finishedMeasurementIsUploaded() throws Exception {
        UploadServer server = new UploadServer();
        try {
            app().getSharedPreferences("VolleySing", 0).edit().putString("MTS_API", server.url()).commit();
            Field instance = VolleySing.class.getDeclaredField("instance");   // made by an earlier test's app
            instance.setAccessible(true);
            instance.set(null, null);
            medicalMode();
            ThermometerDevice device = connectedDevice();
            device.sendReading(36.6f);
            device.sendFinal(Float.NaN);    // a failed measurement: nothing to send
            device.sendReading(36.6f);
            device.sendFinal(36.8f);
            await("result posted", () -> !server.received.isEmpty());
            Thread.sleep(300);
            assertEquals(1, server.received.size());
            JSONObject json = new JSONObject(server.received.get(0));
            assertEquals("SN-0042", json.getString("serialNumber"));
            assertEquals("36.8", json.getString("temperature"));
        } finally {
            server.stop();
        }
    }
}
