/*
 * Writes bytes to a GATT characteristic, given as a byte array or as a string encoded as UTF-8.
 * The target is passed in or looked up from UUIDs at add time. Each write is followed in the queue
 * by a CommandTimer pause, and a timeout calls retryCommand.
 */
package com.lib.alexey.bluetooth.command;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothProfile;

import com.lib.alexey.bluetooth.Sensor;
import com.lib.alexey.util.Log;

import java.io.UnsupportedEncodingException;
import java.util.UUID;

public class CommandWriteDataCharacteristic extends Command {

    private UUID uuidService, uuidCharacteristic;
    /**
     * Pause given to the CommandTimer queued after each write. It is separate from the 10_000
     * passed to the superclass.
     */
    private static final int timer = 100;

    public CommandWriteDataCharacteristic(Sensor sensor, BluetoothGattCharacteristic characteristic, byte[] dataToWrite) {
        super(sensor, TypeCommand.WriteCharacteristic, 10_000);
        this.characteristic = characteristic;
        this.dataToWrite = dataToWrite;
    }

    public CommandWriteDataCharacteristic(Sensor sensor, UUID uuidService, UUID uuidCharacteristic, byte[] dataToWrite) {
        super(sensor, TypeCommand.WriteCharacteristic, 10_000);
        this.dataToWrite = dataToWrite;
        this.uuidService = uuidService;
        this.uuidCharacteristic = uuidCharacteristic;
    }

    public CommandWriteDataCharacteristic(Sensor sensor, UUID uuidService, UUID uuidCharacteristic, String dataToWrite) {
        super(sensor, TypeCommand.WriteCharacteristic, 10_000);
        this.uuidService = uuidService;
        this.uuidCharacteristic = uuidCharacteristic;

        try {
            this.dataToWrite = dataToWrite.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            // If the encoding is rejected, a single zero byte is written instead of the string.
            this.dataToWrite = new byte[] {00};
            e.printStackTrace();
        }
    }

    @Override
    protected boolean initAdd() {
        if (characteristic == null) {
            characteristic = getGattCharacteristic(uuidService, uuidCharacteristic, "writeCharacteristic");
        }
        // Disconnected (0) and connecting (1) states are rejected, as in the read command.
        if (characteristic == null || sensor.getConnectionState() <= BluetoothProfile.STATE_CONNECTING) {
            Log.w(TAG, " --- NOT ADD (disconnect) --- , " + toString());
            return false;
        }
        return true;
    }

    @Override
    protected boolean runAdd() {
        // The result of offer is ignored, so the method's result comes only from adding the pause.
        myQueue.offer(this);
        // The timer is added after the write, so it sits right behind it at the tail. Example:
        // queue [A], then write W gives [A, W, Timer(100)].
        return new CommandTimer(sensor, timer).add(myQueue);
    }

    @Override
    protected void exceptionTimeOut() {
        retryCommand();
    }

    @Override
    protected boolean initExecute() {
        if (sensor.mBluetoothGatt == null) {
            Log.e(TAG, "initExecute()> BluetoothGatt = null");
            return false;
        }

        // The bytes go into the characteristic object before the write, and a failed setValue
        // stops execution.
        return characteristic.setValue(dataToWrite);
    }

    @Override
    protected boolean runExecute() {
        // True only means the write was started; completion comes through the GATT callback.
        return sensor.mBluetoothGatt.writeCharacteristic(characteristic);
    }
}
