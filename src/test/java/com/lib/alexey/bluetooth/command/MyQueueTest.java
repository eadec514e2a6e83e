/*
 * Checks MyQueue through Step, a read command that appends its name to ran each time it executes.
 * The first test expects one command in flight at a time, a head insert to jump ahead of the
 * waiting commands, an answer of the wrong type to be ignored, and a command that fails to start
 * to be skipped. The second test advances time with idle and expects a timed-out retrying command
 * to run again while the device is connected, but not after switchOff.
 */
package com.lib.alexey.bluetooth.command;

import static com.garvimex.alexey.thermometersmart.AppRig.*;
import static org.junit.Assert.*;

import android.bluetooth.BluetoothGatt;

import com.lib.alexey.bluetooth.Sensor;
import com.lib.alexey.stub.ThermometerDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The GATT command queue: one command at a time, in order, moved on by its answer or its timeout. */
@RunWith(RobolectricTestRunner.class)
public class MyQueueTest {
    final List<String> ran = new ArrayList<>();

    /** A read that logs when it runs; it may go to the head, fail to start, or retry on timeout. */
    class Step extends Command {
        final String name;
        final boolean head, starts, retry;

        Step(String name, boolean head, boolean starts, boolean retry) {
            super(sensor(), TypeCommand.ReadCharacteristic, 1000);
            this.name = name;
            this.head = head;
            this.starts = starts;
            this.retry = retry;
        }

        protected boolean initAdd() { return true; }
        /**
         * head chooses where the step is queued: offerFirst puts it before everything waiting, and
         * offer puts it at the back.
         */
        protected boolean runAdd() { return head ? myQueue.offerFirst(this) : myQueue.offer(this); }
        /**
         * Runs on timeout; only steps built with retry call retryCommand, and the others let the
         * queue go on to the next command.
         */
        protected void exceptionTimeOut() { if (retry) retryCommand(); }
        protected boolean initExecute() { return true; }
        protected boolean runExecute() { ran.add(name); return starts; }
    }

    static void answer(MyQueue q, Command.TypeCommand type) {
        q.CallbackResetCommand(sensor(), type, null, BluetoothGatt.GATT_SUCCESS);
    }

    @Test
    public void commandsRunOneAtATimeInOrderHeadInsertsFirst() {
        MyQueue q = new MyQueue();
        new Step("a", false, true, false).add(q);
        new Step("broken", false, false, false).add(q);
        new Step("b", false, true, false).add(q);
        // Added while a is still running, so offerFirst puts scan ahead of broken and b but not
        // ahead of a.
        new Step("scan", true, true, false).add(q);
        assertEquals(Arrays.asList("a"), ran);
        answer(q, Command.TypeCommand.WriteCharacteristic);     // not the answer to a read
        assertEquals(Arrays.asList("a"), ran);
        answer(q, Command.TypeCommand.ReadCharacteristic);
        assertEquals(Arrays.asList("a", "scan"), ran);
        answer(q, Command.TypeCommand.ReadCharacteristic);
        assertEquals(Arrays.asList("a", "scan", "broken", "b"), ran);   // one that cannot start is passed over
        answer(q, Command.TypeCommand.ReadCharacteristic);
        assertNull(q.mCommand);
    }

    @Test
    public void unansweredCommandIsRetriedTwiceWhileConnectedThenDropped() {
        ThermometerDevice device = connectedDevice();
        MyQueue q = new MyQueue();
        new Step("read", false, true, true).add(q);
        new Step("next", false, true, false).add(q);
        // 2900 ms covers the first run and two retries, expected at 0, 1000 and 2000 ms; the
        // command is dropped at 3000, so next needs the further 200.
        idle(2900);
        assertEquals(Arrays.asList("read", "read", "read"), ran);
        idle(200);
        assertEquals(Arrays.asList("read", "read", "read", "next"), ran);

        device.switchOff();
        idle(100);
        ran.clear();
        new Step("offline", false, true, true).add(q);
        new Step("after", false, true, false).add(q);
        idle(2100);
        assertEquals(Arrays.asList("offline", "after"), ran);    // no retry while disconnected
    }
}
