package com.lib.alexey.bluetooth.command;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;

import com.lib.alexey.bluetooth.Sensor;
import com.lib.alexey.util.Log;

import java.util.UUID;

/**
 * One step of a sensor's GATT work in MyQueue. add() puts it into the queue (initAdd, runAdd) and
 * starts an idle queue; execute() runs it (initExecute, runExecute) and arms a timeout. The GATT
 * callback that answers it hands back through MyQueue.CallbackResetCommand, which moves on; a
 * command without an answer (timer, scan) ends with its timeout.
 */
public abstract class Command {

    protected final String TAG = "a_" + getClass().getSimpleName();

    public enum TypeCommand {ReadCharacteristic, WriteCharacteristic, WriteDescriptor, ReadRssi, StartLeScan, StopLeScan, Timer}

    private static final int MAX_RETRY = 2;

    protected final Sensor sensor;
    protected final TypeCommand typeCommand;
    protected BluetoothGattCharacteristic characteristic;
    protected byte[] dataToWrite;
    protected MyQueue myQueue;

    private final int timeoutMs;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int countExecute = 0;
    private int countRetry = 0;
    private boolean adding = false;

    public Command(Sensor sensor, TypeCommand typeCommand, int timeoutMs) {
        this.sensor = sensor;
        this.typeCommand = typeCommand;
        this.timeoutMs = timeoutMs;
    }

    protected abstract boolean initAdd();

    protected abstract boolean runAdd();

    protected abstract void exceptionTimeOut();

    protected abstract boolean initExecute();

    protected abstract boolean runExecute();

    public boolean add(MyQueue myQueue) {
        synchronized (myQueue) {
            // runAdd's offer() comes back here through MyQueue.add: link the command in.
            if (adding) {
                myQueue.addLast(this);
                return true;
            }
            this.myQueue = myQueue;
            if (!initAdd()) return false;
            boolean added;
            adding = true;
            try {
                added = runAdd();
            } finally {
                adding = false;
            }
            if (added && myQueue.mCommand == null) myQueue.remove();   // idle queue: start it
            return added;
        }
    }

    public boolean execute() {
        final int run = ++countExecute;
        if (!initExecute() || !runExecute()) {
            Log.w(TAG, "execute failed, " + this);
            if (myQueue.mCommand == this) myQueue.mCommand = null;
            return false;
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                synchronized (myQueue) {
                    if (myQueue.mCommand != Command.this || run != countExecute) return;
                    exceptionTimeOut();
                    // Still this run after the hook (no retry): go on with the next command.
                    if (myQueue.mCommand == Command.this && run == countExecute) myQueue.remove();
                }
            }
        }, timeoutMs);
        return true;
    }

    /**
     * Runs the command again (at the queue head) up to MAX_RETRY times while connected, else
     * drops it; either way the queue goes on.
     */
    protected void retryCommand() {
        synchronized (myQueue) {
            if (++countRetry <= MAX_RETRY && sensor != null && sensor.isConnectionState()) {
                Log.w(TAG, "retry " + countRetry + ", " + this);
                myQueue.addFirst(this);
            } else {
                Log.e(TAG, "dropped, " + this);
            }
            myQueue.remove();
        }
    }

    protected BluetoothGattCharacteristic getGattCharacteristic(UUID uuidService, UUID uuidCharacteristic, String what) {
        BluetoothGatt gatt = sensor.mBluetoothGatt;
        if (gatt == null) {
            Log.e(TAG, what + "> BluetoothGatt = null");
            return null;
        }
        BluetoothGattService service = gatt.getService(uuidService);
        if (service == null) {
            Log.e(TAG, what + "> no service " + uuidService);
            return null;
        }
        BluetoothGattCharacteristic c = service.getCharacteristic(uuidCharacteristic);
        if (c == null) Log.e(TAG, what + "> no characteristic " + uuidCharacteristic);
        return c;
    }

    /**
     * Returns this command when the callback (sensor, type and, if both are known, the
     * characteristic UUID) is the answer to it; its timeout is then cancelled.
     */
    public Command CallbackResetCommand(Sensor sensor, TypeCommand type, UUID uuid, int status) {
        if (sensor != this.sensor || type != typeCommand) return null;
        if (uuid != null && characteristic != null && !uuid.equals(characteristic.getUuid())) return null;
        handler.removeCallbacksAndMessages(null);
        if (status != BluetoothGatt.GATT_SUCCESS) Log.w(TAG, "status= " + status + ", " + this);
        return this;
    }

    @Override
    public String toString() {
        return typeCommand + ((characteristic != null) ? " " + characteristic.getUuid() : "");
    }
}
