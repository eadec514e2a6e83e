package com.lib.alexey.bluetooth.command;

import com.lib.alexey.bluetooth.Sensor;

import java.util.LinkedList;
import java.util.UUID;

/**
 * Command queue that runs at most one command at a time; mCommand is the one in progress.
 */
public class MyQueue extends LinkedList<Command> {

    public Command mCommand;

    /**
     * Single synchronized entry point for both adding and advancing, so they never interleave.
     */
    private synchronized Command calculate(boolean add, Command command) {
        if (add) {
            return command.add(this) ? command : null;
        } else if (command != null && command != mCommand) {
            return mCommand;
        }

        mCommand = null;

        // Execute queued commands until one starts successfully
        while (size() > 0 && !(mCommand = poll()).execute()) ;

        return mCommand;
    }

    @Override
    public Command remove() {
        return calculate(false, null);
    }

    @Override
    public boolean add(Command command) {
        return calculate(true, command) != null;
    }

    /**
     * Passes a GATT callback to the running command; if it reports itself finished, the next
     * command starts. Synchronized like calculate, so mCommand cannot change meanwhile.
     */
    public synchronized void CallbackResetCommand(Sensor sensor, Command.TypeCommand type, UUID characteristic, int status) {
        if (mCommand != null) {
            Command command = mCommand.CallbackResetCommand(sensor, type, characteristic, status);
            if (command != null) {
                calculate(false, command);
            }
        }
    }

    @Override
    public Command remove(int index) {
        return super.remove(index);
    }

    @Override
    public Command get(int location) {
        return super.get(location);
    }
}
