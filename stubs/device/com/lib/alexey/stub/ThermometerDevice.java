// Stand-in for the Bluetooth LE thermometer device, built on Robolectric's Bluetooth shadows
// (ShadowBluetoothAdapter, ShadowBluetoothDevice, ShadowBluetoothGatt): it answers the app's LE
// scan with a Health Thermometer advertisement, accepts the GATT connection with the services the
// app's Sensor uses, answers reads and RSSI, sends the readings it is given as Intermediate
// Temperature notifications / a Temperature Measurement indication (IEEE-11073 FLOAT), and obeys
// the app's vendor commands (switch off, reset measurement, measurement mode).
// Use it on the main (test) thread.
package com.lib.alexey.stub;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.lib.alexey.bluetooth.Sensor;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class ThermometerDevice {
    private static final UUID HEALTH_THERMOMETER = uuid16(0x1809);
    private static final UUID TEMPERATURE_MEASUREMENT = uuid16(0x2A1C);
    private static final UUID INTERMEDIATE_TEMPERATURE = uuid16(0x2A1E);
    private static final UUID CLIENT_CHARACTERISTIC_CONFIG = uuid16(0x2902);
    private static final UUID BATTERY_SERVICE = uuid16(0x180F);
    private static final UUID BATTERY_LEVEL = uuid16(0x2A19);
    private static final UUID DEVICE_INFORMATION = uuid16(0x180A);
    private static final int ADVERTISING_INTERVAL_MS = 500;

    public final String address;
    public final String name;

    private final BluetoothAdapter adapter;
    private final BluetoothDevice device;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final BluetoothGattService[] services;
    private final BluetoothGattCharacteristic intermediate, measurement, batteryLevel, command;
    private final Set<BluetoothGattCharacteristic> subscribed = new HashSet<>();

    private BluetoothGatt gatt;                  // the app's connection, null while there is none
    private BluetoothGattCallback appCallback;
    private boolean on = false;
    private boolean connected = false;
    private int rssiDbm = -55;
    private boolean fahrenheitUnit = false;
    private int mode = -1;
    private int resetCount = 0;

    public ThermometerDevice(String address, String name, String serialNumber, int batteryPercent) {
        this.address = address;
        this.name = name;

        BluetoothGattService thermometer = new BluetoothGattService(HEALTH_THERMOMETER, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        intermediate = subscribable(thermometer, INTERMEDIATE_TEMPERATURE, BluetoothGattCharacteristic.PROPERTY_NOTIFY);
        measurement = subscribable(thermometer, TEMPERATURE_MEASUREMENT, BluetoothGattCharacteristic.PROPERTY_INDICATE);

        BluetoothGattService battery = new BluetoothGattService(BATTERY_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        batteryLevel = readable(battery, BATTERY_LEVEL, new byte[]{(byte) batteryPercent});

        BluetoothGattService information = new BluetoothGattService(DEVICE_INFORMATION, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        readable(information, uuid16(0x2A24), utf8("WT-50"));          // model
        readable(information, uuid16(0x2A25), utf8(serialNumber));     // serial
        readable(information, uuid16(0x2A26), utf8("1.0"));            // firmware
        readable(information, uuid16(0x2A27), utf8("1.0"));            // hardware
        readable(information, uuid16(0x2A28), utf8("1.0"));            // software
        readable(information, uuid16(0x2A29), utf8("ThermometerDevice stand-in"));   // manufacturer

        // The vendor command characteristic is the one the app (Sensor) defines.
        BluetoothGattService vendor = new BluetoothGattService(Sensor.VENDOR_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        command = new BluetoothGattCharacteristic(Sensor.VENDOR_COMMAND,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
        vendor.addCharacteristic(command);

        services = new BluetoothGattService[]{thermometer, battery, information, vendor};

        // The phone's Bluetooth is on, and the device is known to it under its address and name.
        adapter = ((BluetoothManager) RuntimeEnvironment.getApplication().getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
        device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(this::onNewGattConnection);
    }

    // ------------------------------------------------------------------------------------------
    // public API

    /** Switches the device on (if off) and advertises every 500 ms until the app connects. */
    public void advertise() {
        on = true;
        handler.removeCallbacks(advertisement);
        advertisement.run();
    }

    /** Sends a running reading (Intermediate Temperature notification); false if not delivered. */
    public boolean sendReading(float celsius) {
        return send(intermediate, celsius);
    }

    /** Sends the final result of the measurement (Temperature Measurement indication). */
    public boolean sendFinal(float celsius) {
        return send(measurement, celsius);
    }

    /** The device's own power button: it disconnects and stops advertising. */
    public void switchOff() {
        on = false;
        handler.removeCallbacks(advertisement);
        if (gatt != null && connected) shadowOf(gatt).notifyDisconnection(address);
    }

    public boolean isOn() {
        return on;
    }

    public boolean isConnected() {
        return connected;
    }

    public void setBattery(int percent) {
        batteryLevel.setValue(new byte[]{(byte) percent});
    }

    public void setRssi(int dBm) {
        rssiDbm = dBm;
        if (gatt != null) shadowOf(gatt).setRssi(dBm);
    }

    /** Report readings in Fahrenheit (flags bit 0) instead of Celsius. */
    public void setFahrenheitUnit(boolean fahrenheit) {
        fahrenheitUnit = fahrenheit;
    }

    /** The measurement mode last written by the app (0 medical, 1 universal), -1 before any. */
    public int getMode() {
        return mode;
    }

    /** How many times the app told the device to start a new measurement. */
    public int getResetCount() {
        return resetCount;
    }

    // ------------------------------------------------------------------------------------------
    // value encoding

    /** Flags byte (bit 0 = Fahrenheit), IEEE-11073 32-bit FLOAT: mantissa * 10^-2, NaN 0x007FFFFF. */
    static byte[] encode(float celsius, boolean fahrenheit) {
        int mantissa = 0x007FFFFF;
        int exponent = 0;
        if (!Float.isNaN(celsius)) {
            double value = fahrenheit ? celsius * 9.0 / 5.0 + 32.0 : celsius;
            mantissa = (int) Math.round(value * 100.0);
            exponent = -2;
        }
        return new byte[]{(byte) (fahrenheit ? 0x01 : 0x00),
                (byte) mantissa, (byte) (mantissa >> 8), (byte) (mantissa >> 16), (byte) exponent};
    }

    private boolean send(BluetoothGattCharacteristic characteristic, float celsius) {
        if (!connected || !subscribed.contains(characteristic)) return false;
        byte[] value = encode(celsius, fahrenheitUnit);
        characteristic.setValue(value);
        appCallback.onCharacteristicChanged(gatt, characteristic, value);
        return true;
    }

    private void obey(byte[] value) {
        if (value == null || value.length == 0) return;
        if (value[0] == Sensor.COMMAND_SWITCH_OFF) {
            switchOff();
        } else if (value[0] == Sensor.COMMAND_RESET_MEASUREMENT) {
            resetCount++;
        } else if (value[0] == Sensor.COMMAND_MEASUREMENT_MODE && value.length > 1) {
            mode = value[1];
        }
    }

    // ------------------------------------------------------------------------------------------
    // advertising and connection

    private final Runnable advertisement = new Runnable() {
        @Override
        public void run() {
            if (!on || gatt != null) return;
            byte[] scanRecord = scanRecord();
            for (BluetoothAdapter.LeScanCallback callback : new ArrayList<>(shadowOf(adapter).getLeScanCallbacks())) {
                callback.onLeScan(device, rssiDbm, scanRecord);
            }
            if (gatt == null) handler.postDelayed(this, ADVERTISING_INTERVAL_MS);
        }
    };

    /** Flags, the Health Thermometer service UUID (0x1809) and the complete local name. */
    private byte[] scanRecord() {
        byte[] nameBytes = utf8(name);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{2, 0x01, 0x06}, 0, 3);
        out.write(new byte[]{3, 0x03, 0x09, 0x18}, 0, 4);
        out.write(nameBytes.length + 1);
        out.write(0x09);
        out.write(nameBytes, 0, nameBytes.length);
        return out.toByteArray();
    }

    /** The app called connectGatt: while on, the device takes the connection and reports it. */
    private void onNewGattConnection(BluetoothGatt newGatt) {
        if (!on) return;
        gatt = newGatt;
        ShadowBluetoothGatt shadowGatt = shadowOf(newGatt);
        appCallback = shadowGatt.getGattCallback();
        shadowGatt.setGattCallback(link);
        for (BluetoothGattService service : services) shadowGatt.addDiscoverableService(service);
        shadowGatt.allowCharacteristicNotification(intermediate);
        shadowGatt.allowCharacteristicNotification(measurement);
        shadowGatt.setRssi(rssiDbm);
        handler.removeCallbacks(advertisement);
        handler.post(() -> {
            if (gatt == newGatt && on) shadowOf(newGatt).notifyConnection(address);
        });
    }

    /** Stands between the shadow GATT and the app's callback, to see what the app does. */
    private final BluetoothGattCallback link = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            connected = newState == BluetoothProfile.STATE_CONNECTED;
            BluetoothGattCallback callback = appCallback;
            if (!connected) {
                gatt = null;
                subscribed.clear();
                if (on) handler.post(advertisement);
            }
            callback.onConnectionStateChange(g, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            appCallback.onServicesDiscovered(g, status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            appCallback.onCharacteristicRead(g, characteristic, status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic characteristic, byte[] value, int status) {
            appCallback.onCharacteristicRead(g, characteristic, value, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            final byte[] value = characteristic.getValue() == null ? null : characteristic.getValue().clone();
            appCallback.onCharacteristicWrite(g, characteristic, status);
            if (characteristic == command) handler.post(() -> obey(value));
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            if (Arrays.equals(descriptor.getValue(), BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE)) {
                subscribed.remove(descriptor.getCharacteristic());
            } else {
                subscribed.add(descriptor.getCharacteristic());
            }
            appCallback.onDescriptorWrite(g, descriptor, status);
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt g, int rssi, int status) {
            appCallback.onReadRemoteRssi(g, rssi, status);
        }
    };

    // ------------------------------------------------------------------------------------------

    private static BluetoothGattCharacteristic subscribable(BluetoothGattService service, UUID uuid, int property) {
        BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(uuid, property, 0);
        characteristic.addDescriptor(new BluetoothGattDescriptor(CLIENT_CHARACTERISTIC_CONFIG,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(characteristic);
        return characteristic;
    }

    private static BluetoothGattCharacteristic readable(BluetoothGattService service, UUID uuid, byte[] value) {
        BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(uuid,
                BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ);
        characteristic.setValue(value);
        service.addCharacteristic(characteristic);
        return characteristic;
    }

    private static byte[] utf8(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    private static UUID uuid16(int id) {
        return UUID.fromString(String.format("0000%04x-0000-1000-8000-00805f9b34fb", id));
    }
}
