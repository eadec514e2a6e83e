/*
 * Checks the Sensor rules under the live jobs in two ways: static parsers are called directly with
 * built byte arrays, and readings from the ThermometerDevice stub are fed into the rig's connected
 * sensor. After each reading the tests read the sensor's public fields and notification flags.
 * Settings are written on the sensor before readings arrive, and the rig's idle call runs the main
 * looper so that tones and timers can act. Because Global's alarm lives across tests, it is
 * stopped before each one.
 */
package com.lib.alexey.bluetooth;

import static com.garvimex.alexey.thermometersmart.AppRig.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Vibrator;

import com.lib.alexey.app.Global;
import com.lib.alexey.app.NameValue;
import com.lib.alexey.app.graph.FileData;
import com.lib.alexey.stub.ThermometerDevice;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToneGenerator;

/** The rules under the live jobs: value parsing, min/max, level crossings, end of a measurement, scan match. */
@RunWith(RobolectricTestRunner.class)
public class SensorTest {

    @Before
    public void quiet() {
        Global.getInstance().stopAlarm();   // the singleton outlives a test
    }

    /** Flags byte, 24-bit mantissa and 8-bit exponent, little-endian. */
    static byte[] value(int flags, int mantissa, int exponent) {
        // Each cast keeps only the low eight bits, so a negative mantissa goes out in 24-bit two's
        // complement: -525 gives 0xF3, 0xFD, 0xFF, and an exponent of -1 gives 0xFF.
        return new byte[]{(byte) flags, (byte) mantissa, (byte) (mantissa >> 8), (byte) (mantissa >> 16), (byte) exponent};
    }

    @Test
    public void parseTemperatureReadsIeee11073Float() {
        // The value is the mantissa times ten to the exponent: 366 × 10^-1 = 36.6, and 37 × 10^2 =
        // 3700.
        assertEquals(36.6f, Sensor.parseTemperature(value(0, 366, -1)), 1e-4f);
        assertEquals(-5.25f, Sensor.parseTemperature(value(0, -525, -2)), 1e-4f);
        assertEquals(3700f, Sensor.parseTemperature(value(0, 37, 2)), 1e-2f);
        // With a flags byte of 1 the value is Fahrenheit and comes back in Celsius: (98.6 − 32) ×
        // 5/9 = 37.0, and −40 °F is also −40 °C.
        assertEquals(37.0f, Sensor.parseTemperature(value(1, 986, -1)), 1e-4f);    // 98.6 °F
        assertEquals(-40f, Sensor.parseTemperature(value(1, -40, 0)), 1e-4f);      // -40 °F
        assertTrue(Float.isNaN(Sensor.parseTemperature(value(0, 0x7FFFFF, 0))));   // NaN
        assertTrue(Float.isNaN(Sensor.parseTemperature(value(0, 0x7FFFFE, 0))));   // +INFINITY
        assertTrue(Float.isNaN(Sensor.parseTemperature(value(0, 0x800002, 0))));   // -INFINITY
        // An array too short for flags, mantissa and exponent yields NaN instead of throwing.
        assertTrue(Float.isNaN(Sensor.parseTemperature(new byte[]{0, 1, 2})));
    }

    @Test
    public void nanReadingLeavesCurrentMinAndMaxAlone() {
        ThermometerDevice device = connectedDevice();
        Sensor s = sensor();
        device.sendReading(36.6f);
        device.sendReading(-2.5f);
        // A NaN is not taken as a reading: the current value stays at the last valid one, −2.5,
        // and min and max keep what the first two readings set.
        device.sendReading(Float.NaN);
        assertEquals(-2.5f, s.intermediateValue, 1e-4f);
        assertEquals(-2.5f, s.minValue, 1e-4f);
        assertEquals(36.6f, s.maxValue, 1e-4f);
    }

    @Test
    public void levelsAreCrossedInCelsiusWhateverUnitTheDeviceOrScreenUses() {
        Sensor s = sensor();
        s.setSetting(NameValue.MAX_TEMPERATURE, "37.5");
        s.setSetting(NameValue.ON_MAX_MELODY, "true");
        s.setSetting(NameValue.MIN_TEMPERATURE, "35.0");
        s.setSetting(NameValue.ON_MIN_VIBRATION, "true");
        ThermometerDevice device = connectedDevice();
        // Both the device and the display use Fahrenheit, yet the levels stay 37.5 and 35.0 °C;
        // 37.5 × 9/5 + 32 = 99.5 is only how the level is shown.
        device.setFahrenheitUnit(true);
        app().mBluetoothLeServiceM.setFahrenheit(true);
        assertEquals("99.5°F", s.getStringMaxAlarmTemperature(true));

        device.sendReading(37.5f);                    // at the level is not beyond it
        device.sendReading(35.0f);
        assertFalse(s.isOnNotificationAll());
        device.sendReading(37.6f);
        assertTrue(s.isOnNotificationMax());
        device.sendReading(34.9f);
        assertTrue(s.isOnNotificationMin());
        // Vibration is switched on for the min level, so dropping below 35.0 starts the vibrator.
        assertTrue(shadowOf((Vibrator) app().getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
        device.sendReading(69.9f);
        assertFalse(s.isOnNotificationAlarm());
        // This over-heat alarm does not depend on the user's levels.
        device.sendReading(70.0f);                    // over-heat from 70 °C on
        assertTrue(s.isOnNotificationAlarm());
    }

    @Test
    public void silencedNotificationComesBackOnlyAtTheNextCrossing() {
        Sensor s = sensor();
        s.setSetting(NameValue.MAX_TEMPERATURE, "37.5");
        s.setSetting(NameValue.ON_MAX_MELODY, "true");
        ThermometerDevice device = connectedDevice();
        device.sendReading(38.0f);
        idle(100);
        assertEquals(1, ShadowToneGenerator.getPlayedTones().size());
        // Silencing clears the max notification. The next reading of 38.5 is still above the
        // level, so it is not a new crossing, and seven seconds of looper time bring no second
        // tone.
        s.resetNotificationVibrationAll();
        device.sendReading(38.5f);                    // still beyond: no new crossing
        idle(7000);
        assertFalse(s.isOnNotificationMax());
        assertEquals(1, ShadowToneGenerator.getPlayedTones().size());

        // Going back under 37.5 re-arms the level, so the return to 38.0 counts as a crossing
        // again and plays a second tone.
        device.sendReading(37.0f);
        device.sendReading(38.0f);
        idle(100);
        assertTrue(s.isOnNotificationMax());
        assertEquals(2, ShadowToneGenerator.getPlayedTones().size());
    }

    @Test
    public void medicalFinalEndsTheMeasurementAndTheNextReadingStartsANewOne() throws Exception {
        freeStorage();
        // Points the upload address at port 9 of the local host, so the end-of-measurement post
        // stays on this machine.
        app().getSharedPreferences("VolleySing", 0).edit().putString("MTS_API", "http://127.0.0.1:9/").commit();
        Sensor s = sensor();
        s.setSetting(NameValue.MEASUREMENT_MODE, "0");
        ThermometerDevice device = connectedDevice();
        device.sendReading(36.2f);
        device.sendFinal(36.8f);
        assertTrue(s.isEndMeasurement());
        assertTrue(s.isMeasurementOk());
        assertNotNull(s.fileData.dateStop);
        // Polls for up to 50 × 100 ms until the background save marks the record ready, before the
        // next measurement starts.
        for (int i = 0; i < 50 && s.fileData.getState() != FileData.STATE_REDY; i++) Thread.sleep(100);   // saved in a thread

        // The first reading after a final starts a new measurement: the end flag clears and max
        // restarts at 35.0 instead of keeping 36.8.
        device.sendReading(35.0f);
        assertFalse(s.isEndMeasurement());
        assertEquals(35.0f, s.maxValue, 1e-4f);
        // A NaN final still ends the measurement, but marks it as not OK.
        device.sendFinal(Float.NaN);
        assertTrue(s.isEndMeasurement());
        assertFalse(s.isMeasurementOk());
    }

    @Test
    public void scanRecordMatchesOnlyTheHealthThermometerServiceUuid() {
        // Only this record passes; the comments on the others give why each one is refused, and
        // null is refused without throwing.
        assertTrue(BluetoothLeServiceM.isHealthThermometer(new byte[]{2, 0x01, 0x06, 5, 0x02, 0x0F, 0x18, 0x09, 0x18}));
        assertFalse(BluetoothLeServiceM.isHealthThermometer(new byte[]{2, 0x01, 0x06, 3, 0x03, 0x0F, 0x18}));
        assertFalse(BluetoothLeServiceM.isHealthThermometer(new byte[]{3, 0x09, 0x09, 0x18}));   // in a name
        assertFalse(BluetoothLeServiceM.isHealthThermometer(new byte[]{9, 0x03, 0x09}));         // cut short
        assertFalse(BluetoothLeServiceM.isHealthThermometer(null));
    }
}
