/*
 * Queues a GATT characteristic read for a sensor, taking the characteristic directly or looking it
 * up from a service UUID and a characteristic UUID when the command is added. initAdd and runAdd
 * decide whether the command enters the shared queue. initExecute and runExecute run later, when
 * the queue starts it, and issue the read. A timeout calls retryCommand.
 */
package com.lib.alexey.bluetooth.command;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothProfile;

import com.lib.alexey.bluetooth.Sensor;
import com.lib.alexey.util.Log;

import java.util.UUID;

public class CommandRequestDataCharacteristic extends Command {

    private UUID uuidService, uuidCharacteristic;

    public CommandRequestDataCharacteristic(Sensor sensor, BluetoothGattCharacteristic characteristic) {
        super(sensor, TypeCommand.ReadCharacteristic, 10_000);
        this.characteristic = characteristic;
    }

    public CommandRequestDataCharacteristic(Sensor sensor, UUID uuidService, UUID uuidCharacteristic) {
        super(sensor, TypeCommand.ReadCharacteristic, 10_000);
        this.uuidService = uuidService;
        this.uuidCharacteristic = uuidCharacteristic;
    }

    @Override
    protected boolean initAdd() {
        if (characteristic == null) {
            characteristic = getGattCharacteristic(uuidService, uuidCharacteristic, "ReadCharacteristic");
        }
        // With the BluetoothProfile constants, disconnected (0) and connecting (1) are rejected,
        // so only connected (2) or disconnecting (3) pass.
        if (characteristic == null || sensor.getConnectionState() <= BluetoothProfile.STATE_CONNECTING) {
            Log.w(TAG, " --- NOT ADD (disconnect) --- , " + toString());
            return false;
        }
        return true;
    }

    @Override
    protected boolean runAdd() {
        // offer appends at the tail, behind commands already queued.
        return myQueue.offer(this);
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
        return true;
    }

    @Override
    protected boolean runExecute() {
        // The result only tells whether the read was started; the value arrives later through the
        // GATT callback.
        return sensor.mBluetoothGatt.readCharacteristic(characteristic);
    }
}
