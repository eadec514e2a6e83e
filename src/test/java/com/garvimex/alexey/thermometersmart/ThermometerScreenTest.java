/*
 * Drives the thermometer screens through their views while a ThermometerDevice advertises,
 * connects and sends readings. It checks the resulting text, drawable levels, fragments, tones and
 * commands written to the device. Helpers read a view's text or level, find the fragment in
 * fragment_common and build swipes and taps out of raw touch events. Each step idles the main
 * looper with AppRig.idle so that posted work runs. Static and singleton state that lasts across
 * tests, Global's alarm and RunDataHub.fonSwitch, is reset where a test depends on it.
 */
package com.garvimex.alexey.thermometersmart;

import static com.garvimex.alexey.thermometersmart.AppRig.*;
import static org.junit.Assert.*;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.lib.alexey.app.Global;
import com.lib.alexey.bluetooth.Sensor;
import com.lib.alexey.stub.ThermometerDevice;
import com.lib.alexey.util.Util;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToneGenerator;

/** The live measurement screens, used as the user uses them, the device answering. */
@RunWith(RobolectricTestRunner.class)
public class ThermometerScreenTest {

    @Before
    public void quiet() {
        Global.getInstance().stopAlarm();   // the singleton outlives a test
    }

    static String text(ActivityThermometer a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * An ImageView reports its drawable's level and any other view its background's, so this one
     * helper reads both the battery and signal icons and panels such as current_layout.
     */
    static int level(ActivityThermometer a, int id) {
        View v = a.findViewById(id);
        return (v instanceof ImageView) ? ((ImageView) v).getDrawable().getLevel() : v.getBackground().getLevel();
    }

    static Object fragment(ActivityThermometer a) {
        return a.getSupportFragmentManager().findFragmentById(R.id.fragment_common);
    }

    /**
     * Builds a three-event gesture on FragmentTouch: down at fromX, a move halfway, then up at
     * toX, all at y 50 and over 200 ms. From 10 to 300 is a rightward swipe, 300 to 10 swipes
     * back, and 10 to 12 barely moves and acts as a touch. The closing idle lets the resulting
     * fragment change or alarm handling run.
     */
    static void touch(ActivityThermometer a, float fromX, float toX) {
        View v = a.findViewById(R.id.FragmentTouch);
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 50, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 50, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, toX, 50, 0));
        idle(1000);
    }

    /** A finger's tap on a view (the SwitchButtons toggle on such a tap). */
    static void tap(ActivityThermometer a, int id) {
        View v = a.findViewById(id);
        long t = android.os.SystemClock.uptimeMillis();
        // The events are dispatched directly, not through performClick, so the view's own touch
        // handling runs.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
    }

    static int tones() {
        // Counts the tones Robolectric's ToneGenerator shadow has recorded as played.
        return ShadowToneGenerator.getPlayedTones().size();
    }

    @Test
    public void mainScreenListsSensorsAndOpensTheTappedOne() throws Exception {
        // Only Kid has a saved address, the one the device advertises, so Kid is expected to
        // connect while Dad stays disconnected.
        newStart("[sensor]\nDEVICE_LABEL=Dad\n[sensor]\nDEVICE_LABEL=Kid\nBLUETOOTH_DEVICE_ADDRESS=00:11:22:33:44:55\n");
        ThermometerDevice device = advertisingDevice();
        MainActivityWork main = startMain();
        ListView list = main.findViewById(R.id.listSensors);
        assertEquals("Dad  disconnected  --°C", list.getAdapter().getItem(0));
        assertEquals("Kid  connected  --°C", list.getAdapter().getItem(1));   // matched by its saved address

        ActivityThermometer a = openThermometer(main, 1);
        assertEquals("Kid", text(a, R.id.toolBarTitle));
        device.sendReading(36.6f);
        idle(1000);
        assertEquals("36.6", text(a, R.id.numbe_cur));
    }

    @Test
    public void connectsAndReadsDeviceInfoBatteryAndSignal() {
        ThermometerDevice device = advertisingDevice();   // 80 %, -55 dBm
        ActivityThermometer a = openThermometer(startMain(), 0);
        Sensor sensor = sensor();
        assertTrue(device.isConnected());
        assertEquals(device.address, sensor.address);
        assertEquals("SN-0042", sensor.serialNumber);
        assertEquals("WT-50", sensor.modelNumber);
        assertEquals(1, device.getMode());                 // universal mode written to the device
        // Both 80 % battery and -55 dBm map to level 4; after the change, 20 % and -85 dBm both
        // map to level 1.
        assertEquals(4, level(a, R.id.battery));
        assertEquals(4, level(a, R.id.signal));

        // The new values show only at the next poll; 4 × 3 s = 12 s covers at least one battery
        // read after the change.
        device.setBattery(20);
        device.setRssi(-85);
        idle(12000);                                        // RSSI every ~3 s, battery every 4th time
        assertEquals(1, level(a, R.id.battery));
        assertEquals(1, level(a, R.id.signal));
    }

    @Test
    public void universalScreenShowsReadingsTimeAndAlarmLines() throws Exception {
        newStart("[sensor]\nMIN_TEMPERATURE=35.0\nON_MIN_VIBRATION=true\nMAX_TEMPERATURE=37.5\nON_MAX_MELODY=true\n");
        ThermometerDevice device = advertisingDevice();
        ActivityThermometer a = openThermometer(startMain(), 0);
        assertTrue(fragment(a) instanceof FragmentThermometer);
        assertEquals("00:00", text(a, R.id.time));
        // Three readings one looper-second apart: current shows the last (36.9), min 36.6 and max
        // 37.2.
        for (float c : new float[]{36.6f, 37.2f, 36.9f}) {
            device.sendReading(c);
            idle(1000);
        }
        Thread.sleep(2100);                                 // the record's time runs on the wall clock
        idle(1000);
        assertEquals("36.9", text(a, R.id.numbe_cur));
        assertEquals("36.6", text(a, R.id.numbe_min));
        assertEquals("37.2", text(a, R.id.numbe_max));
        // Elapsed time follows the wall clock, not the idled looper, so the 2.1 s sleep plus the
        // test's own running time gives 00:02 or 00:03.
        assertTrue(text(a, R.id.time), text(a, R.id.time).matches("00:0[23]"));
        View min = a.findViewById(R.id.min), max = a.findViewById(R.id.max);
        assertEquals(View.VISIBLE, min.getVisibility());
        assertEquals(View.VISIBLE, max.getVisibility());
        assertTrue(max.getHeight() > min.getHeight());          // the max line stands higher on the scale
        assertEquals("35.0", text(a, R.id.numbe_alarm_min));
        assertEquals("37.5", text(a, R.id.numbe_alarm_max));
    }

    @Test
    public void medicalScreenShowsRunningReadingsThenTheResult() throws Exception {
        newStart("[sensor]\nMEASUREMENT_MODE=0\n");
        // the finished measurement is uploaded: to a closed local port, not the real endpoint
        app().getSharedPreferences("VolleySing", 0).edit().putString("MTS_API", "http://127.0.0.1:9/").commit();
        ThermometerDevice device = advertisingDevice();
        ActivityThermometer a = openThermometer(startMain(), 0);
        assertTrue(fragment(a) instanceof FragmentThermometerMedical);
        // The medical setting is written to the device as mode 0, against 1 in the universal test.
        assertEquals(0, device.getMode());
        device.sendReading(36.2f);
        idle(1000);
        device.sendReading(36.5f);
        idle(1000);
        assertEquals("36.5", text(a, R.id.numbe_cur));
        // While readings are still arriving, the screen labels them Predicted. sendFinal ends the
        // measurement, and the label changes to a result text that starts with Measurement
        // complete and a line break.
        assertEquals("Predicted", text(a, R.id.text_predicted));

        device.sendFinal(36.7f);
        idle(1000);
        assertEquals("36.7", text(a, R.id.numbe_cur));
        assertTrue(text(a, R.id.text_predicted), text(a, R.id.text_predicted).startsWith("Measurement complete\n"));
    }

    @Test
    public void swipeOpensBigDigitsTapInvertsSwipeBackReturns() {
        // fonSwitch is static, so it is set to false first; the inversion click below is then a
        // known change from false to true.
        RunDataHub.fonSwitch = false;
        ThermometerDevice device = advertisingDevice();
        ActivityThermometer a = openThermometer(startMain(), 0);
        device.sendReading(-5.5f);
        touch(a, 10, 300);
        assertTrue(fragment(a) instanceof FragmentThermometerBig);
        assertEquals(View.GONE, a.findViewById(R.id.myToolBar).getVisibility());
        // The big-digit screen shows -5.5 as "- 5.5 ", with a space after the sign and a trailing
        // space, while the normal screen shows "-5.5". The toolbar stays hidden while big digits
        // are up.
        assertEquals("- 5.5 ", text(a, R.id.numbe_cur));
        int colour = ((TextView) a.findViewById(R.id.numbe_cur)).getCurrentTextColor();

        a.findViewById(R.id.inversion).performClick();
        assertTrue(RunDataHub.fonSwitch);
        assertNotEquals(colour, ((TextView) a.findViewById(R.id.numbe_cur)).getCurrentTextColor());

        touch(a, 300, 10);
        assertTrue(fragment(a) instanceof FragmentThermometer);
        assertEquals(View.VISIBLE, a.findViewById(R.id.myToolBar).getVisibility());
        assertEquals("-5.5", text(a, R.id.numbe_cur));
    }

    @Test
    public void buttonOneTogglesFahrenheitEverywhere() {
        ThermometerDevice device = advertisingDevice();
        MainActivityWork main = startMain();
        ActivityThermometer a = openThermometer(main, 0);
        device.sendReading(36.6f);
        idle(1000);
        // 36.6 °C × 9/5 + 32 = 97.88, shown to one decimal as 97.9. The main list's row also
        // switches to °F.
        a.findViewById(R.id.image_button1).performClick();
        idle(1000);
        assertTrue(a.findViewById(R.id.image_button1).isActivated());
        assertEquals("97.9", text(a, R.id.numbe_cur));
        ListView list = main.findViewById(R.id.listSensors);
        assertEquals("Thermometer  connected  97.9°F", list.getAdapter().getItem(0));

        a.findViewById(R.id.image_button1).performClick();
        idle(1000);
        assertFalse(a.findViewById(R.id.image_button1).isActivated());
        assertEquals("36.6", text(a, R.id.numbe_cur));
    }

    @Test
    public void resetSwitchStartsNewMeasurementOffSwitchDisconnects() {
        ThermometerDevice device = advertisingDevice();
        ActivityThermometer a = openThermometer(startMain(), 0);
        device.sendReading(36.6f);
        device.sendReading(37.4f);
        idle(1000);
        // The reset switch sends one reset to the device and clears min and max to --, so the next
        // reading, 36.8, becomes the new min.
        tap(a, R.id.switchResetMeasurement);
        idle(1000);
        assertEquals(1, device.getResetCount());
        assertEquals("--", text(a, R.id.numbe_min));
        assertEquals("--", text(a, R.id.numbe_max));
        device.sendReading(36.8f);
        idle(1000);
        assertEquals("36.8", text(a, R.id.numbe_min));

        // The off switch turns the device off. The current panel moves to level 3, the signal to
        // 0, and the switch itself becomes disabled.
        tap(a, R.id.switchOffSensor);
        idle(1000);
        assertFalse(device.isOn());
        assertEquals(3, level(a, R.id.current_layout));     // the disconnected panel
        assertEquals(0, level(a, R.id.signal));
        assertFalse(a.findViewById(R.id.switchOffSensor).isEnabled());
    }

    @Test
    public void levelCrossingAlarmsOverHeatBannerAndTouchSilences() throws Exception {
        newStart("[sensor]\nMAX_TEMPERATURE=37.5\nON_MAX_VIBRATION=true\n");
        ThermometerDevice device = advertisingDevice();
        ActivityThermometer a = openThermometer(startMain(), 0);
        // 37.0 is below MAX_TEMPERATURE 37.5, so the panel stays at level 0. 38.0 crosses the
        // limit, and since only vibration is configured, no tone plays.
        device.sendReading(37.0f);
        idle(1000);
        assertEquals(0, level(a, R.id.current_layout));
        device.sendReading(38.0f);
        idle(1000);
        assertEquals(1, level(a, R.id.current_layout));    // max notification on
        assertEquals(0, tones());                           // vibration only

        // 70.0 °C shows the overheat banner with its text and sounds the alarm, whose first tone
        // makes the count 1.
        device.sendReading(70.0f);
        idle(1000);
        assertEquals(View.VISIBLE, a.findViewById(R.id.AlarmOverHeat).getVisibility());
        assertEquals("Attention! Temperature above 70.0°C", text(a, R.id.textAlarmOverHeat));
        assertEquals(1, tones());

        // A 2-pixel move is a touch, not a swipe: it hides the banner and clears the panel level.
        // The alarm loop sounds every 6 s, so 7 s more with no new tone shows that it stopped.
        touch(a, 10, 12);
        assertEquals(View.GONE, a.findViewById(R.id.AlarmOverHeat).getVisibility());
        assertEquals(0, level(a, R.id.current_layout));
        idle(7000);
        assertEquals(1, tones());
    }

    @Test
    public void screensOfASensorNotThereYetStayUpAndLetItComeLater() {
        ActivityThermometer a = openThermometer(startMain(), 0);
        // Each fragment is made for index 1 while only sensor 0 exists, and each must stay up
        // without it. Once a second sensor is added, the last one, the big-digit screen, is still
        // in place.
        for (Fragment f : new Fragment[]{Fragment2Graph2.newInstance(1), FragmentThermometerMedical.newInstance(1), FragmentThermometerBig.newInstance(1)}) {
            Util.replaceFragment(a, R.id.fragment_common, f);
            idle(1000);
        }
        app().mBluetoothLeServiceM.arraySensors.add(new Sensor(app().mBluetoothLeServiceM));
        idle(1000);
        assertTrue(fragment(a) instanceof FragmentThermometerBig);
    }
}
