package com.lib.alexey.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import com.lib.alexey.app.NameValue;
import com.lib.alexey.bluetooth.command.CommandStartLeScan;
import com.lib.alexey.bluetooth.command.CommandStopLeScan;
import com.lib.alexey.util.Log;
import com.lib.alexey.util.Util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * Holds the sensors and their settings file, and finds and connects them: an LE scan (through the
 * command queue) is matched to a sensor by its saved address, or, for a sensor without one, by the
 * Health Thermometer service (0x1809) in the advertisement.
 * Settings file (files dir, "settings.txt"): lines NAME=value with NameValue names; the global
 * ON_FAHRENHEIT line, then a "[sensor]" line opening each sensor's block.
 */
public class BluetoothLeServiceM {
    private static final String TAG = "a_BluetoothLeServiceM";
    private static final String SETTINGS_FILE = "settings.txt";
    private static final String SENSOR_BLOCK = "[sensor]";

    /** The sensors; get(i) of an index that holds none is null, as the screens check it. */
    public final ArrayList<Sensor> arraySensors = new ArrayList<Sensor>() {
        @Override
        public Sensor get(int index) {
            return (index >= 0 && index < size()) ? super.get(index) : null;
        }
    };
    final Context context;
    private boolean onFahrenheit = false;
    private String settingsWritten = "";        // the settings as loaded or last written

    public BluetoothLeServiceM(Context context) {
        this.context = context;
        File file = getSettingsFile();
        if (file.exists()) {
            loadSettings(file);
            settingsWritten = getSettingsText();
        }
        if (arraySensors.isEmpty()) arraySensors.add(new Sensor(this));
        setFahrenheit(onFahrenheit);
        Log.i(TAG, "sensors= " + arraySensors.size() + ", settings file " + (file.exists() ? "loaded" : "absent"));
    }

    public boolean isBluetoothAdapterExist() {
        return Util.getBluetoothAdapter() != null;
    }

    public boolean getFahrenheit() {
        return onFahrenheit;
    }

    public void setFahrenheit(boolean fahrenheit) {
        onFahrenheit = fahrenheit;
        for (Sensor sensor : arraySensors) sensor.onFahrenheit = fahrenheit;
    }

    // ------------------------------------------------------------------------------------------
    // scan and connect

    /** Scans for every auto-connect sensor that is not connected. */
    public void connectSensors() {
        Sensor sensor = getWaitingSensor();
        if (sensor == null || Util.getBluetoothAdapter() == null) return;
        Log.i(TAG, "start LE scan for " + sensor);
        new CommandStartLeScan(sensor, leScanCallback).add(sensor.myQueue);
    }

    private Sensor getWaitingSensor() {
        for (Sensor sensor : arraySensors) {
            if (sensor.autoConnect && sensor.getConnectionState() == BluetoothProfile.STATE_DISCONNECTED) return sensor;
        }
        return null;
    }

    private final BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            Sensor found = null;
            for (Sensor sensor : arraySensors) {
                if (device.getAddress().equals(sensor.address)) found = sensor;
            }
            if (found == null && isHealthThermometer(scanRecord)) {
                for (Sensor sensor : arraySensors) {
                    if (found == null && (sensor.address == null || sensor.address.isEmpty())) found = sensor;
                }
            }
            if (found == null || !found.autoConnect || found.getConnectionState() != BluetoothProfile.STATE_DISCONNECTED) return;
            Log.i(TAG, "found " + device.getAddress() + " rssi= " + rssi + " for " + found);
            found.connect(device);
            if (getWaitingSensor() == null) new CommandStopLeScan(found, this).add(found.myQueue);
        }
    };

    /** Whether the advertisement lists the Health Thermometer service among its 16-bit UUIDs. */
    static boolean isHealthThermometer(byte[] scanRecord) {
        int i = 0;
        while (scanRecord != null && i + 1 < scanRecord.length) {
            int length = scanRecord[i] & 0xFF;
            if (length == 0) break;
            int type = scanRecord[i + 1] & 0xFF;
            if (type == 0x02 || type == 0x03) {         // incomplete / complete list of 16-bit UUIDs
                for (int j = i + 2; j + 1 <= i + length && j + 1 < scanRecord.length; j += 2) {
                    if (((scanRecord[j] & 0xFF) | ((scanRecord[j + 1] & 0xFF) << 8)) == 0x1809) return true;
                }
            }
            i += length + 1;
        }
        return false;
    }

    /** Disconnects every sensor and saves the settings. */
    public void close() {
        BluetoothAdapter adapter = Util.getBluetoothAdapter();
        if (adapter != null) adapter.stopLeScan(leScanCallback);
        for (Sensor sensor : arraySensors) sensor.close();
        testChangesAndSettingPutFile();
    }

    // ------------------------------------------------------------------------------------------
    // settings file

    private File getSettingsFile() {
        return new File(context.getFilesDir(), SETTINGS_FILE);
    }

    private void loadSettings(File file) {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8))) {
            Sensor sensor = null;
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (line.equals(SENSOR_BLOCK)) {
                    sensor = new Sensor(this);
                    arraySensors.add(sensor);
                    continue;
                }
                int idx = line.indexOf('=');
                if (idx <= 0) continue;
                String name = line.substring(0, idx).trim();
                String value = line.substring(idx + 1).trim();
                try {
                    NameValue nameValue = NameValue.valueOf(name);
                    if (sensor == null) {
                        if (nameValue == NameValue.ON_FAHRENHEIT) onFahrenheit = Boolean.parseBoolean(value);
                    } else {
                        sensor.setSetting(nameValue, value);
                    }
                } catch (IllegalArgumentException e) {      // unknown name or bad number
                    Log.e(TAG, "settings line skipped: " + line);
                }
            }
        } catch (IOException e) {
            Log.e(TAG, "settings not read: " + e);
        }
    }

    private String getSettingsText() {
        StringBuilder sb = new StringBuilder();
        sb.append(NameValue.ON_FAHRENHEIT.name()).append('=').append(onFahrenheit).append('\n');
        for (Sensor sensor : arraySensors) {
            sb.append(SENSOR_BLOCK).append('\n');
            sensor.putSettings(sb);
        }
        return sb.toString();
    }

    /** Writes the settings file when the settings differ from those loaded or last written. */
    public void testChangesAndSettingPutFile() {
        String text = getSettingsText();
        if (text.equals(settingsWritten)) return;
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(getSettingsFile()), StandardCharsets.UTF_8)) {
            writer.write(text);
            settingsWritten = text;
            Log.i(TAG, "settings written");
        } catch (IOException e) {
            Log.e(TAG, "settings not written: " + e);
        }
    }
}
