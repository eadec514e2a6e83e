/*
 * Starts a Bluetooth LE scan with the given callback through the adapter from Util. It jumps to
 * the front of the queue, and a timeout does nothing.
 */
package com.lib.alexey.bluetooth.command;

import android.bluetooth.BluetoothAdapter;

import com.lib.alexey.bluetooth.Sensor;
import com.lib.alexey.util.Util;

public class CommandStartLeScan extends Command {

    private static final int timer = 1000;
    private final BluetoothAdapter.LeScanCallback leScanCallback;

    public CommandStartLeScan(Sensor sensor, BluetoothAdapter.LeScanCallback leScanCallback) {
        super(sensor, TypeCommand.StartLeScan, timer);
        this.leScanCallback = leScanCallback;
    }

    @Override
    protected boolean initAdd() {
        return true;
    }

    @Override
    protected boolean runAdd() {
        // offerFirst puts the scan start at the head, ahead of queued reads and writes.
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
        return Util.getBluetoothAdapter().startLeScan(leScanCallback);
    }
}
