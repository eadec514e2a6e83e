/*
 * Stops the LE scan that uses the given callback. It is queued at the head like the start command,
 * and a timeout does nothing.
 */
package com.lib.alexey.bluetooth.command;

import android.bluetooth.BluetoothAdapter;

import com.lib.alexey.bluetooth.Sensor;
import com.lib.alexey.util.Util;

public class CommandStopLeScan extends Command {

    private static final int timer = 1000;
    private final BluetoothAdapter.LeScanCallback leScanCallback;

    public CommandStopLeScan(Sensor sensor, BluetoothAdapter.LeScanCallback leScanCallback) {
        super(sensor, TypeCommand.StopLeScan, timer);
        this.leScanCallback = leScanCallback;
    }

    @Override
    protected boolean initAdd() {
        return true;
    }

    @Override
    protected boolean runAdd() {

        return myQueue.offerFirst(this);
    }

    @Override
    protected void exceptionTimeOut() {

    }

    @Override
    protected boolean initExecute() {
        return true;
    }

    @Override
    protected boolean runExecute() {
        // stopLeScan returns nothing, so execution always reports success.
        Util.getBluetoothAdapter().stopLeScan(leScanCallback);
        return true;
    }
}
