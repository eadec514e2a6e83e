/*
 * Models one Health Thermometer sensor end to end. connect() opens GATT, and on connection the
 * callback discovers services, then queues the device-information and battery reads, the
 * measurement-mode write and the two notification set-ups on myQueue; each callback reports its
 * result back to the queue. Temperature notifications go through parseTemperature into
 * onTemperature, which tracks min/max, opens a record in fileData on the first reading after the
 * last one was closed, and checks the alarm levels. In medical mode a final result closes the
 * record, signals the end and sends the result. disconnected() tears down the queue, the GATT link
 * and the record, and unless close() started it, asks the service to scan again.
 */
package com.lib.alexey.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Vibrator;

import com.garvimex.alexey.thermometersmart.BuildConfig;
import com.lib.alexey.app.Global;
import com.lib.alexey.app.NameValue;
import com.lib.alexey.app.graph.FileData;
import com.lib.alexey.bluetooth.command.Command;
import com.lib.alexey.bluetooth.command.CommandRequestDataCharacteristic;
import com.lib.alexey.bluetooth.command.CommandWriteDataCharacteristic;
import com.lib.alexey.bluetooth.command.MyQueue;
import com.lib.alexey.remote.VolleySing;
import com.lib.alexey.util.Log;
import com.lib.alexey.util.Util;

import java.util.Date;
import java.util.Locale;
import java.util.UUID;

/**
 * One Bluetooth LE thermometer: its settings, its GATT connection (all requests through myQueue),
 * its readings, notifications and the record of the current measurement (fileData).
 * Temperatures are kept in Celsius; getValue/getString* convert to the shown unit.
 */
public class Sensor {
    private static final String TAG = "a_Sensor";

    // Bluetooth SIG services and characteristics
    public static final UUID HEALTH_THERMOMETER = uuid16(0x1809);
    /**
     * Standard Bluetooth SIG numbers expanded by uuid16; the callbacks compare characteristic
     * UUIDs against them with equals.
     */
    public static final UUID TEMPERATURE_MEASUREMENT = uuid16(0x2A1C);
    public static final UUID INTERMEDIATE_TEMPERATURE = uuid16(0x2A1E);
    public static final UUID CLIENT_CHARACTERISTIC_CONFIG = uuid16(0x2902);
    public static final UUID BATTERY_SERVICE = uuid16(0x180F);
    public static final UUID BATTERY_LEVEL = uuid16(0x2A19);
    public static final UUID DEVICE_INFORMATION = uuid16(0x180A);
    public static final UUID MODEL_NUMBER = uuid16(0x2A24);
    public static final UUID SERIAL_NUMBER = uuid16(0x2A25);
    public static final UUID FIRMWARE_REVISION = uuid16(0x2A26);
    public static final UUID HARDWARE_REVISION = uuid16(0x2A27);
    public static final UUID SOFTWARE_REVISION = uuid16(0x2A28);
    public static final UUID MANUFACTURER_NAME = uuid16(0x2A29);
    // Vendor command characteristic (write): one command byte, then its argument if any.
    public static final UUID VENDOR_SERVICE = uuid16(0xFFF0);
    public static final UUID VENDOR_COMMAND = uuid16(0xFFF1);
    /**
     * Command codes sent as the first byte through writeCommand; of the three, only the mode
     * command carries an argument, and it is written after every service discovery.
     */
    public static final byte COMMAND_SWITCH_OFF = 0x01;
    public static final byte COMMAND_RESET_MEASUREMENT = 0x02;
    public static final byte COMMAND_MEASUREMENT_MODE = 0x03;   // + mode byte: 0 medical, 1 universal

    /** A min or max alarm level; the notification is switched on when it vibrates or plays a melody. */
    public static class LevelNotification {
        /**
         * Not loaded from the settings: setSetting recomputes it from vibration and melody after
         * each applied value, so a level with neither never fires in testLevel.
         */
        public boolean switchNotification = false;
        /**
         * In Celsius, like the readings it is compared with in testLevel.
         */
        public float valueLevel;
        public boolean vibration = false;
        public boolean melody = false;
        boolean on = false;        // notification active (latched until resetNotificationVibrationAll)
        boolean beyond = false;    // the last reading was beyond the level

        LevelNotification(float valueLevel) {
            this.valueLevel = valueLevel;
        }

        void setSwitch() {
            switchNotification = vibration || melody;
        }
    }

    // ---- settings ----
    public String deviceLabel = "Thermometer";
    public int markerColor = 3;
    public int measurementMode = 1;             // 0 medical, 1 universal
    /**
     * Together with a disconnected state, this decides which sensors the service scans for, and
     * whether disconnected() asks for a new scan.
     */
    public boolean autoConnect = true;
    /**
     * When empty, the next advertisement with the Health Thermometer service can claim this
     * sensor; connect() then stores the device address, which putSettings saves.
     */
    public String address = "";
    public String deviceName = "";
    /**
     * Only the get* formatting converts with it; stored readings and levels stay in Celsius.
     */
    public boolean onFahrenheit = false;
    public final LevelNotification minLevelNotification = new LevelNotification(35.0f);
    public final LevelNotification maxLevelNotification = new LevelNotification(38.0f);
    public boolean onEndVibration = false;
    public boolean onEndMelody = true;

    // ---- device information ----
    public String serialNumber = "";
    public String modelNumber = "";
    public String manufacturerName = "";
    public String firmwareRevision = "";
    public String hardwareRevision = "";
    public String softwareRevision = "";

    // ---- readings (Celsius) ----
    public float intermediateValue = Float.NaN;
    public float minValue = Float.NaN;
    public float maxValue = Float.NaN;
    public float themperatureMeasurement = Float.NaN;   // last final result (2A1C)
    public int countThemperatureMeasurement = 0;        // final results since the reset
    public int countPredictedTemperature = 0;           // intermediate readings since the reset
    public int rssi = 0;                                // image level 0..4
    public int battery_level = 0;                       // image level 0..4
    public int loop_rssi = 0;                           // readRSSIandBatteryLevel calls since the screen resumed

    // ---- connection ----
    public BluetoothGatt mBluetoothGatt;
    public final MyQueue myQueue = new MyQueue();
    /**
     * Volatile because the GATT callbacks write it while the screens read it through
     * getConnectionState.
     */
    private volatile int connectionState = BluetoothProfile.STATE_DISCONNECTED;
    /**
     * Set by close() so that the disconnection that follows neither notifies nor reconnects;
     * connect() clears it again.
     */
    private boolean closing = false;

    // ---- notifications and the record ----
    private boolean onNotificationAlarm = false;
    /**
     * Whether the previous valid reading was at or above the maximum measurement temperature, so
     * the over-range alarm starts only on the crossing.
     */
    private boolean alarmBeyond = false;
    private boolean onNotificationEnd = false;
    /**
     * Set by endOfMeasurement and cleared by resetMeasurementValues.
     */
    private boolean endMeasurement = false;
    private boolean newRecord = true;                   // the next reading starts a new record

    private final BluetoothLeServiceM service;
    private final Context context;

    public final FileData fileData = new FileData(this);

    public Sensor(BluetoothLeServiceM service) {
        this.service = service;
        // The service owns the Context; the sensor reuses it for GATT, vibration and the record
        // file.
        this.context = service.context;
    }

    private static UUID uuid16(int id) {
        // %04x gives four lower-case hex digits, e.g. 0x1809 becomes
        // 00001809-0000-1000-8000-00805f9b34fb.
        return UUID.fromString(String.format("0000%04x-0000-1000-8000-00805f9b34fb", id));
    }

    // ------------------------------------------------------------------------------------------
    // connection

    public int getConnectionState() {
        return connectionState;
    }

    public boolean isConnectionState() {
        // True only for STATE_CONNECTED; connecting and disconnecting count as not connected.
        return connectionState == BluetoothProfile.STATE_CONNECTED;
    }

    void connect(BluetoothDevice device) {
        Log.i(TAG, "connect " + device.getAddress() + " -> " + deviceLabel);
        closing = false;
        // Overwrites the saved address, so a sensor matched by the Health Thermometer service is
        // found by its address on later scans.
        address = device.getAddress();
        if (device.getName() != null) deviceName = device.getName();
        // Set before connectGatt, so getWaitingSensor, which looks for STATE_DISCONNECTED, does
        // not pick this sensor again while the link is being made.
        connectionState = BluetoothProfile.STATE_CONNECTING;
        // An autoConnect of false asks for a direct connection attempt; the result arrives in
        // mGattCallback.onConnectionStateChange.
        mBluetoothGatt = device.connectGatt(context, false, mGattCallback);
    }

    /** Disconnects for good (app end): no sound, no reconnect. */
    void close() {
        // Set first, so that disconnected() returns before the disconnect notification and the
        // reconnect, whichever path runs it.
        closing = true;
        BluetoothGatt gatt = mBluetoothGatt;
        if (gatt != null) gatt.disconnect();
        // After close() no callback comes, so the disconnection is handled here.
        if (mBluetoothGatt != null || connectionState != BluetoothProfile.STATE_DISCONNECTED) disconnected();
    }

    private void disconnected() {
        // Read before the state is overwritten, so only the loss of an established connection
        // raises the disconnect notification, not a failed connect.
        boolean wasConnected = connectionState == BluetoothProfile.STATE_CONNECTED;
        connectionState = BluetoothProfile.STATE_DISCONNECTED;
        // The queue is cleared under its own lock and mCommand is dropped, so no command of the
        // old link is left waiting and the next connection starts with an empty queue.
        synchronized (myQueue) {
            myQueue.clear();
            myQueue.mCommand = null;
        }
        // The field is set to null before close(), so queued commands that check mBluetoothGatt
        // see null.
        BluetoothGatt gatt = mBluetoothGatt;
        mBluetoothGatt = null;
        if (gatt != null) gatt.close();
        rssi = 0;
        // Saves the open record, if there is one, with its stop time.
        closeRecord();
        Log.i(TAG, "disconnected " + deviceLabel + (closing ? " (close)" : ""));
        if (closing) return;
        if (wasConnected) Global.getInstance().disconnectNotification();
        // Every disconnect of an auto-connect sensor starts a new scan through the service, and
        // that includes a failed connection attempt.
        if (autoConnect) service.connectSensors();
    }

    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            Log.i(TAG, "onConnectionStateChange status= " + status + " newState= " + newState);
            // CONNECTED is stored and followed at once by service discovery; DISCONNECTED runs the
            // full teardown; CONNECTING and DISCONNECTING are only stored.
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                connectionState = newState;
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                disconnected();
            } else {
                connectionState = newState;
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            Log.i(TAG, "onServicesDiscovered status= " + status);
            // When discovery fails, no command is queued.
            if (status != BluetoothGatt.GATT_SUCCESS) return;
            // Queued in this order: six device-information reads, the battery level, the
            // measurement-mode write, then the notification and indication set-ups.
            for (UUID uuid : new UUID[]{MODEL_NUMBER, SERIAL_NUMBER, FIRMWARE_REVISION, HARDWARE_REVISION, SOFTWARE_REVISION, MANUFACTURER_NAME}) {
                new CommandRequestDataCharacteristic(Sensor.this, DEVICE_INFORMATION, uuid).add(myQueue);
            }
            new CommandRequestDataCharacteristic(Sensor.this, BATTERY_SERVICE, BATTERY_LEVEL).add(myQueue);
            // The mode byte is measurementMode as set, 0 or 1 for the modes named beside
            // COMMAND_MEASUREMENT_MODE.
            writeCommand(new byte[]{COMMAND_MEASUREMENT_MODE, (byte) measurementMode});
            // Intermediate Temperature is subscribed as notifications and Temperature Measurement
            // as indications, both through the 2902 descriptor.
            enableNotification(INTERMEDIATE_TEMPERATURE, BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            enableNotification(TEMPERATURE_MEASUREMENT, BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            UUID uuid = characteristic.getUuid();
            if (status == BluetoothGatt.GATT_SUCCESS) {
                if (BATTERY_LEVEL.equals(uuid)) {
                    // getIntValue yields null when the value is too short, and the last level is
                    // then kept; for example, 60 % becomes level 3.
                    Integer percent = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0);
                    if (percent != null) battery_level = levelBattery(percent);
                } else if (SERIAL_NUMBER.equals(uuid)) {
                    serialNumber = characteristic.getStringValue(0);
                } else if (MODEL_NUMBER.equals(uuid)) {
                    modelNumber = characteristic.getStringValue(0);
                } else if (MANUFACTURER_NAME.equals(uuid)) {
                    manufacturerName = characteristic.getStringValue(0);
                } else if (FIRMWARE_REVISION.equals(uuid)) {
                    firmwareRevision = characteristic.getStringValue(0);
                } else if (HARDWARE_REVISION.equals(uuid)) {
                    hardwareRevision = characteristic.getStringValue(0);
                } else if (SOFTWARE_REVISION.equals(uuid)) {
                    softwareRevision = characteristic.getStringValue(0);
                }
            }
            // Reported for every status, success or not, so the queue can finish this read
            // command.
            myQueue.CallbackResetCommand(Sensor.this, Command.TypeCommand.ReadCharacteristic, uuid, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            myQueue.CallbackResetCommand(Sensor.this, Command.TypeCommand.WriteCharacteristic, characteristic.getUuid(), status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            // Reported with the UUID of the descriptor's characteristic, which is the one
            // enableNotification targets.
            myQueue.CallbackResetCommand(Sensor.this, Command.TypeCommand.WriteDescriptor, descriptor.getCharacteristic().getUuid(), status);
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssiDbm, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) rssi = levelRssi(rssiDbm);
            // RSSI commands carry no UUID, so null is reported.
            myQueue.CallbackResetCommand(Sensor.this, Command.TypeCommand.ReadRssi, null, status);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            UUID uuid = characteristic.getUuid();
            if (INTERMEDIATE_TEMPERATURE.equals(uuid)) {
                // Intermediate readings pass false and final Temperature Measurement results pass
                // true; both are parsed to Celsius first.
                onTemperature(parseTemperature(characteristic.getValue()), false);
            } else if (TEMPERATURE_MEASUREMENT.equals(uuid)) {
                onTemperature(parseTemperature(characteristic.getValue()), true);
            }
        }
    };

    /** Image levels 0..4 (0 = nothing / disconnected). */
    private static int levelRssi(int dBm) {
        // Example: -65 dBm is below -60 but at least -70, so it gives 3; -85 dBm gives 1. Level 0
        // comes only from disconnected().
        return (dBm >= -60) ? 4 : (dBm >= -70) ? 3 : (dBm >= -80) ? 2 : 1;
    }

    private static int levelBattery(int percent) {
        // Example: 80 % gives 4; exactly 50 % is not above 50, so it gives 2; 10 % gives 1.
        return (percent > 75) ? 4 : (percent > 50) ? 3 : (percent > 25) ? 2 : 1;
    }

    // ------------------------------------------------------------------------------------------
    // commands

    private boolean writeCommand(byte[] data) {
        return new CommandWriteDataCharacteristic(this, VENDOR_SERVICE, VENDOR_COMMAND, data).add(myQueue);
    }

    /** Writes the client configuration descriptor (2902) of a Health Thermometer characteristic. */
    private void enableNotification(final UUID uuidCharacteristic, final byte[] value) {
        new Command(this, Command.TypeCommand.WriteDescriptor, 10_000) {
            @Override
            protected boolean initAdd() {
                // Refused before queueing when the characteristic, its 2902 descriptor or the
                // connection is missing.
                characteristic = getGattCharacteristic(HEALTH_THERMOMETER, uuidCharacteristic, "WriteDescriptor");
                return characteristic != null && characteristic.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG) != null && isConnectionState();
            }

            @Override
            protected boolean runAdd() {
                return myQueue.offer(this);
            }

            @Override
            protected void exceptionTimeOut() {
                // A timed-out descriptor write is retried, unlike the RSSI read below.
                retryCommand();
            }

            @Override
            protected boolean initExecute() {
                // Turns on local delivery to onCharacteristicChanged; the descriptor write in
                // runExecute then tells the sensor to send.
                return mBluetoothGatt != null && mBluetoothGatt.setCharacteristicNotification(characteristic, true);
            }

            @Override
            protected boolean runExecute() {
                BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
                // The value is ENABLE_NOTIFICATION_VALUE or ENABLE_INDICATION_VALUE, as passed by
                // onServicesDiscovered.
                descriptor.setValue(value);
                return mBluetoothGatt.writeDescriptor(descriptor);
            }
        }.add(myQueue);
    }

    private void readRemoteRssi() {
        new Command(this, Command.TypeCommand.ReadRssi, 5_000) {
            @Override
            protected boolean initAdd() {
                return isConnectionState();
            }

            @Override
            protected boolean runAdd() {
                return myQueue.offer(this);
            }

            // A timed-out RSSI read is dropped, and the next readRSSIandBatteryLevel call asks
            // again.
            @Override
            protected void exceptionTimeOut() {
            }

            @Override
            protected boolean initExecute() {
                return mBluetoothGatt != null;
            }

            @Override
            protected boolean runExecute() {
                return mBluetoothGatt.readRemoteRssi();
            }
        }.add(myQueue);
    }

    /** Called every few screen ticks: RSSI each time, battery every 4th time, only while the queue is idle. */
    public void readRSSIandBatteryLevel() {
        // Skipped unless the sensor is connected and the queue has no current or waiting command,
        // so the periodic reads never queue up behind the setup commands.
        if (!isConnectionState() || myQueue.mCommand != null || !myQueue.isEmpty()) return;
        // Tested before the increment, so calls 0, 4, 8 and so on also read the battery, while
        // RSSI is read on every call.
        if ((loop_rssi % 4) == 0) new CommandRequestDataCharacteristic(this, BATTERY_SERVICE, BATTERY_LEVEL).add(myQueue);
        loop_rssi++;
        readRemoteRssi();
    }

    public void switchOffSensor() {
        Log.i(TAG, "switchOffSensor " + deviceLabel);
        writeCommand(new byte[]{COMMAND_SWITCH_OFF});
    }

    /**
     * Ends the measurement: the record is closed, min/max, counters and notifications are reset
     * and (unless onlyApp) the sensor is told to start a new measurement.
     */
    public void resetMeasurement(boolean onlyApp) {
        Log.i(TAG, "resetMeasurement " + deviceLabel);
        // The record is saved before the values are cleared.
        closeRecord();
        resetMeasurementValues();
        // With onlyApp true, only the app side is reset and nothing is sent to the sensor.
        if (!onlyApp) writeCommand(new byte[]{COMMAND_RESET_MEASUREMENT});
    }

    private void resetMeasurementValues() {
        resetMinMaxValueTemperature();
        resetNotificationVibrationAll();
        themperatureMeasurement = Float.NaN;
        countThemperatureMeasurement = 0;
        countPredictedTemperature = 0;
        // The alarm levels and settings stay; only the per-measurement values are cleared.
        endMeasurement = false;
    }

    public void resetMinMaxValueTemperature() {
        minValue = Float.NaN;
        maxValue = Float.NaN;
    }

    // ------------------------------------------------------------------------------------------
    // readings

    /**
     * Temperature Measurement / Intermediate Temperature value: flags byte (bit 0 = Fahrenheit),
     * then an IEEE-11073 32-bit FLOAT, little-endian: 24-bit signed mantissa, 8-bit signed
     * exponent. Returns Celsius, NaN for the special values (0x007FFFFF NaN and the others).
     */
    static float parseTemperature(byte[] value) {
        // A flags byte plus four FLOAT bytes are needed; shorter or null values give NaN.
        if (value == null || value.length < 5) return Float.NaN;
        // Example: flags 00, then 6F 01 00 and exponent FF give mantissa 367 and exponent -1,
        // which is 36.7 Celsius.
        int mantissa = (value[1] & 0xFF) | ((value[2] & 0xFF) << 8) | ((value[3] & 0xFF) << 16);
        // Widening the byte to int sign-extends it, so FF is -1.
        int exponent = value[4];
        // The reserved special values of the FLOAT format, NaN and the infinities among them, lie
        // in this unsigned window and are returned as NaN.
        if (mantissa >= 0x007FFFFE && mantissa <= 0x00800002) return Float.NaN;
        // Sign-extends the 24-bit mantissa; for example, 0xFFFF92 becomes -110.
        if (mantissa >= 0x00800000) mantissa -= 0x01000000;
        double v = (exponent < 0) ? mantissa / Math.pow(10, -exponent) : mantissa * Math.pow(10, exponent);
        // Fahrenheit values are converted and rounded to hundredths: 98.2 F gives 36.78 C.
        if ((value[0] & 0x01) != 0) v = Math.round((v - 32.0) * 5.0 / 9.0 * 100.0) / 100.0;
        return (float) v;
    }

    private void onTemperature(float celsius, boolean measurement) {
        Log.i(TAG, (measurement ? "Temperature Measurement= " : "Intermediate Temperature= ") + celsius);
        // A new record (in medical mode a new measurement) starts once the last one is saved.
        if (newRecord && (fileData.getState() == FileData.STATE_REDY || fileData.getEntryList().size() < 2)) {
            // Medical mode clears min/max, counters and notifications as each measurement starts;
            // universal mode keeps them across records.
            if (isMedicalMode()) resetMeasurementValues();
            fileData.initSensor();
            fileData.setContext(context);
            // If the condition fails, newRecord stays true and the next reading tries again; this
            // reading is still added to fileData below.
            newRecord = false;
        }
        // NaN readings skip the min/max, the record and the alarms, but they are still counted
        // below.
        if (!Float.isNaN(celsius)) {
            intermediateValue = celsius;
            if (Float.isNaN(minValue) || celsius < minValue) minValue = celsius;
            if (Float.isNaN(maxValue) || celsius > maxValue) maxValue = celsius;
            fileData.addDataLineDataSet(celsius);
            testNotification(celsius);
        }
        if (!measurement) {
            countPredictedTemperature++;
            // Intermediate readings stop here; only final results reach the end-of-measurement
            // step.
            return;
        }
        // Stored even when NaN; isMeasurementOk then rejects it.
        themperatureMeasurement = celsius;
        countThemperatureMeasurement++;
        // In universal mode a final result leaves the record open.
        if (isMedicalMode()) endOfMeasurement();
    }

    private void endOfMeasurement() {
        endMeasurement = true;
        closeRecord();
        // The end notification is marked active only when it vibrates or plays a melody.
        if (onEndVibration || onEndMelody) {
            onNotificationEnd = true;
            if (onEndMelody) Global.getInstance().startSuccNotification();
            if (onEndVibration) vibrate();
        }
        if (isMeasurementOk()) {
            // Passes on the serial number read from Device Information and the result with one
            // decimal and a '.' separator, e.g. 36.7.
            VolleySing.getInstance(context).sendResult(serialNumber, String.format(Locale.US, "%.1f", themperatureMeasurement), context);
        }
    }

    private void closeRecord() {
        // Nothing is open when newRecord is true, so the callers resetMeasurement, disconnected
        // and endOfMeasurement never save one record twice.
        if (newRecord) return;
        // The stop time freezes the elapsed time that getStringTime shows.
        fileData.dateStop = new Date();
        fileData.saveDataFile(true);
        newRecord = true;
    }

    public float get_2_CelsiusTemperature() {
        return intermediateValue;
    }

    // ------------------------------------------------------------------------------------------
    // notifications

    private void testNotification(float celsius) {
        // The over-range alarm uses the same build-time maximum as isMeasurementOk, inclusive
        // here.
        boolean over = celsius >= BuildConfig.MAXIMUM_MEASUREMENT_TEMPERATURE;
        // Starts only on the reading that crosses from below, not on every reading beyond it.
        if (over && !alarmBeyond) {
            onNotificationAlarm = true;
            Global.getInstance().startAlarm();
        }
        alarmBeyond = over;
        // Strict comparisons: a reading equal to a level is not beyond it.
        testLevel(minLevelNotification, celsius < minLevelNotification.valueLevel);
        testLevel(maxLevelNotification, celsius > maxLevelNotification.valueLevel);
    }

    private void testLevel(LevelNotification level, boolean beyond) {
        // Edge triggered: with a max of 38.0, readings of 37.9, 38.1 and 38.4 fire once, at 38.1;
        // a drop to 37.5 and then a rise to 38.2 fire again.
        if (level.switchNotification && beyond && !level.beyond) {
            level.on = true;
            if (level.melody) Global.getInstance().startAlarm();
            if (level.vibration) vibrate();
        }
        // Updated even while the level is switched off, so switching it on while beyond waits for
        // the next crossing.
        level.beyond = beyond;
    }

    private void vibrate() {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // One second of vibration; with no vibrator service, nothing happens.
        if (vibrator != null) vibrator.vibrate(1000);
    }

    /** Silences and clears every active notification; each comes again at its next crossing. */
    public void resetNotificationVibrationAll() {
        // With nothing active, the stop calls are not made.
        if (!isOnNotificationAll()) return;
        minLevelNotification.on = false;
        maxLevelNotification.on = false;
        onNotificationAlarm = false;
        onNotificationEnd = false;
        Global.getInstance().stopAlarm();
        Global.getInstance().stopSuccNotification();
    }

    public boolean isOnNotificationMin() {
        return minLevelNotification.on;
    }

    public boolean isOnNotificationMax() {
        return maxLevelNotification.on;
    }

    public boolean isOnNotificationAlarm() {
        return onNotificationAlarm;
    }

    public boolean isOnNotificationEndMeasurement() {
        return onNotificationEnd;
    }

    public boolean isOnNotificationAll() {
        // True when any of the min, max, over-range or end notifications is active.
        return isOnNotificationMin() || isOnNotificationMax() || isOnNotificationAlarm() || isOnNotificationEndMeasurement();
    }

    public boolean isMedicalMode() {
        return measurementMode == 0;
    }

    public boolean isEndMeasurement() {
        return endMeasurement;
    }

    /** A final result was received and it is a number inside the thermometer's range. */
    public boolean isMeasurementOk() {
        // The minimum is inclusive and the maximum exclusive: a result equal to the maximum raises
        // the alarm in testNotification and is not sent.
        return countThemperatureMeasurement > 0 && !Float.isNaN(themperatureMeasurement)
                && themperatureMeasurement >= BuildConfig.MINIMUM_MEASUREMENT_TEMPERATURE
                && themperatureMeasurement < BuildConfig.MAXIMUM_MEASUREMENT_TEMPERATURE;
    }

    // ------------------------------------------------------------------------------------------
    // formatting (values in, Celsius; out, in the shown unit)

    public float getValue(float celsius) {
        return Util.getFahrenheit(celsius, onFahrenheit);
    }

    public String getStringValue(float celsius, boolean unit) {
        return Util.getStringFahrenheit(celsius, onFahrenheit, unit);
    }

    public String getString_1_ValueTemperature(boolean unit) {
        // _1_ formats minValue, _2_ the current value and _3_ maxValue, each converted from
        // Celsius into the shown unit.
        return getStringValue(minValue, unit);
    }

    public String getString_2_ValueTemperature(boolean unit) {
        return getStringValue(intermediateValue, unit);
    }

    public String getString_3_ValueTemperature(boolean unit) {
        return getStringValue(maxValue, unit);
    }

    /** The alarm levels in Celsius. */
    public float getMinValueTemperature() {
        return minLevelNotification.valueLevel;
    }

    public float getMaxValueTemperature() {
        return maxLevelNotification.valueLevel;
    }

    public String getStringMinAlarmTemperature(boolean unit) {
        // Empty when the level has neither vibration nor melody.
        return minLevelNotification.switchNotification ? getStringValue(minLevelNotification.valueLevel, unit) : "";
    }

    public String getStringMaxAlarmTemperature(boolean unit) {
        return maxLevelNotification.switchNotification ? getStringValue(maxLevelNotification.valueLevel, unit) : "";
    }

    /** Time since the record of this measurement started, up to its stop. */
    public String getStringTime() {
        // Zero until a record start exists and a reading has arrived since the last reset.
        if (fileData.date == null || (countPredictedTemperature + countThemperatureMeasurement) == 0) return Util.getStringDuration(0f);
        // Uses dateStop when it is set, and the current time otherwise.
        long end = (fileData.dateStop != null) ? fileData.dateStop.getTime() : System.currentTimeMillis();
        // Milliseconds to seconds; for example, 90500 ms gives 90.5.
        return Util.getStringDuration((end - fileData.date.getTime()) / 1000f);
    }

    public String getDeviceName() {
        return deviceName;
    }

    // ------------------------------------------------------------------------------------------
    // settings (NAME=value lines, NameValue names)

    void putSettings(StringBuilder sb) {
        // The service compares this text with the text last written, so any change here, in order
        // as well, leads to a rewrite of the file.
        put(sb, NameValue.DEVICE_LABEL, deviceLabel);
        put(sb, NameValue.MARKER_COLOR, markerColor);
        put(sb, NameValue.MEASUREMENT_MODE, measurementMode);
        put(sb, NameValue.AVTO_ONNECT, autoConnect);
        put(sb, NameValue.BLUETOOTH_DEVICE_ADDRESS, address);
        put(sb, NameValue.DEVICE_NAME, deviceName);
        // Locale.US keeps '.' as the separator that Float.parseFloat in setSetting reads back;
        // levels are saved with one decimal, e.g. 38.0.
        put(sb, NameValue.MIN_TEMPERATURE, String.format(Locale.US, "%.1f", minLevelNotification.valueLevel));
        put(sb, NameValue.MAX_TEMPERATURE, String.format(Locale.US, "%.1f", maxLevelNotification.valueLevel));
        put(sb, NameValue.ON_MIN_VIBRATION, minLevelNotification.vibration);
        put(sb, NameValue.ON_MAX_VIBRATION, maxLevelNotification.vibration);
        put(sb, NameValue.ON_END_VIBRATION, onEndVibration);
        put(sb, NameValue.ON_MIN_MELODY, minLevelNotification.melody);
        put(sb, NameValue.ON_MAX_MELODY, maxLevelNotification.melody);
        put(sb, NameValue.ON_END_MELODY, onEndMelody);
    }

    private static void put(StringBuilder sb, NameValue name, Object value) {
        // One NAME=value line; append(Object) writes booleans as true or false, which
        // Boolean.parseBoolean reads back.
        sb.append(name.name()).append('=').append(value).append('\n');
    }

    void setSetting(NameValue name, String value) {
        // Integer.parseInt and Float.parseFloat throw NumberFormatException, an
        // IllegalArgumentException that loadSettings catches before skipping the line.
        switch (name) {
            case DEVICE_LABEL: deviceLabel = value; break;
            case MARKER_COLOR: markerColor = Integer.parseInt(value); break;
            case MEASUREMENT_MODE: measurementMode = Integer.parseInt(value); break;
            case AVTO_ONNECT: autoConnect = Boolean.parseBoolean(value); break;
            case BLUETOOTH_DEVICE_ADDRESS: address = value; break;
            case DEVICE_NAME: deviceName = value; break;
            case MIN_TEMPERATURE: minLevelNotification.valueLevel = Float.parseFloat(value); break;
            case MAX_TEMPERATURE: maxLevelNotification.valueLevel = Float.parseFloat(value); break;
            case ON_MIN_VIBRATION: minLevelNotification.vibration = Boolean.parseBoolean(value); break;
            case ON_MAX_VIBRATION: maxLevelNotification.vibration = Boolean.parseBoolean(value); break;
            case ON_END_VIBRATION: onEndVibration = Boolean.parseBoolean(value); break;
            case ON_MIN_MELODY: minLevelNotification.melody = Boolean.parseBoolean(value); break;
            case ON_MAX_MELODY: maxLevelNotification.melody = Boolean.parseBoolean(value); break;
            case ON_END_MELODY: onEndMelody = Boolean.parseBoolean(value); break;
            // Other names change nothing, and the switches are not recomputed.
            default: Log.w(TAG, "setting not used: " + name); return;
        }
        // Recomputed after every applied setting, so vibration and melody loaded in any order give
        // the right switch.
        minLevelNotification.setSwitch();
        maxLevelNotification.setSwitch();
    }

    @Override
    public String toString() {
        // Used in log lines such as the service's scan messages.
        return deviceLabel + " [" + address + "] state= " + connectionState;
    }
}
