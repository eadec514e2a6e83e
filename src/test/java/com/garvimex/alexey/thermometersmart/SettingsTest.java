/*
 * Checks how settings persist. Home on the thermometer screen writes settings.txt, and a new start
 * through onCreate reads it back. A hand-written file is applied name by name, with unknown or
 * malformed lines skipped. With no file and the adapter disabled, the app starts with one default
 * sensor and shows the adapter-off toast.
 */
package com.garvimex.alexey.thermometersmart;

import static com.garvimex.alexey.thermometersmart.AppRig.*;
import static com.garvimex.alexey.thermometersmart.ThermometerScreenTest.fragment;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.widget.ListView;

import com.lib.alexey.bluetooth.Sensor;
import com.lib.alexey.stub.ThermometerDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

/** The settings file across starts, the first start without it, Bluetooth switched off. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Test
    public void homeSavesSettingsAndANewStartLoadsThem() {
        File file = new File(app().getFilesDir(), "settings.txt");
        ThermometerDevice device = advertisingDevice();
        ActivityThermometer a = openThermometer(startMain(), 0);
        a.findViewById(R.id.image_button1).performClick();     // Fahrenheit
        a.findViewById(R.id.buttonHome).performClick();
        assertTrue(a.isFinishing());
        assertTrue(file.exists());

        app().onCreate();                                       // a new start
        // After the new start, Fahrenheit is restored both on the service and on the sensor, and
        // the saved address ties the sensor to the same device.
        assertTrue(app().mBluetoothLeServiceM.getFahrenheit());
        assertTrue(sensor().onFahrenheit);
        assertEquals(device.address, sensor().address);
        ActivityThermometer b = openThermometer(startMain(), 0);
        assertTrue(b.findViewById(R.id.image_button1).isActivated());
    }

    @Test
    public void settingsFileIsReadByNameSkippingBadLines() throws Exception {
        // Each [sensor] header starts a new sensor in file order, so Kid is index 0 and Dad index
        // 1. NO_SUCH_NAME, the line without '=' and MAX_TEMPERATURE=abc are expected to be ignored
        // without stopping the rest of the file.
        newStart("ON_FAHRENHEIT=true\nNO_SUCH_NAME=1\n"
                + "[sensor]\nDEVICE_LABEL=Kid\nMEASUREMENT_MODE=0\nMAX_TEMPERATURE=abc\nMIN_TEMPERATURE=36.0\nON_MIN_MELODY=true\nno line\n"
                + "[sensor]\nDEVICE_LABEL=Dad\n");
        List<Sensor> sensors = app().mBluetoothLeServiceM.arraySensors;
        assertEquals(2, sensors.size());
        Sensor kid = sensors.get(0);
        // MEASUREMENT_MODE=0 selects the medical mode; Dad, with no such line, keeps the default
        // non-medical mode.
        assertTrue(kid.isMedicalMode());
        assertEquals(36.0f, kid.minLevelNotification.valueLevel, 0f);
        assertTrue(kid.minLevelNotification.switchNotification);
        assertEquals(38.0f, kid.maxLevelNotification.valueLevel, 0f);   // bad number: default kept
        assertFalse(kid.maxLevelNotification.switchNotification);
        assertFalse(sensors.get(1).isMedicalMode());

        MainActivityWork main = startMain();
        ListView list = main.findViewById(R.id.listSensors);
        // The global ON_FAHRENHEIT applies to every row, hence °F even with no reading yet (--).
        assertEquals("Kid  disconnected  --°F", list.getAdapter().getItem(0));
        assertEquals("Dad  disconnected  --°F", list.getAdapter().getItem(1));
        ActivityThermometer a = openThermometer(main, 0);
        assertTrue(fragment(a) instanceof FragmentThermometerMedical);
        assertTrue(a.findViewById(R.id.image_button1).isActivated());
    }

    @Test
    public void firstStartWithoutSettingsAndWithBluetoothOff() {
        assertFalse(new File(app().getFilesDir(), "settings.txt").exists());
        assertEquals(1, app().mBluetoothLeServiceM.arraySensors.size());
        // Disables the shadowed adapter before any screen starts, so both the main screen and the
        // thermometer screen find Bluetooth off.
        shadowOf(((BluetoothManager) app().getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter()).setEnabled(false);
        String off = app().getString(R.string.bluetoothAdapterOff);

        MainActivityWork main = startMain();
        assertEquals(off, ShadowToast.getTextOfLatestToast());
        assertEquals("Thermometer  disconnected  --°C", ((ListView) main.findViewById(R.id.listSensors)).getAdapter().getItem(0));
        // Clears the toast record so the next assertion proves that the thermometer screen shows
        // the toast again, instead of finding the main screen's earlier one.
        ShadowToast.reset();
        ActivityThermometer a = openThermometer(main, 0);
        assertTrue(fragment(a) instanceof FragmentThermometer);
        assertEquals(off, ShadowToast.getTextOfLatestToast());
        // Connection state 0: no connection was made while the adapter was off.
        assertEquals(0, sensor().getConnectionState());
    }
}
