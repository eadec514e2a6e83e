/*
 * Takes a place in the queue for the given timer value without touching Bluetooth. Every check and
 * its execution return true, and the write command queues one after each write as a pause.
 */
package com.lib.alexey.bluetooth.command;

import com.lib.alexey.bluetooth.Sensor;

public class CommandTimer extends Command {

    public CommandTimer(Sensor sensor, int timer) {
        super(sensor, TypeCommand.Timer, timer);
    }

    @Override
    protected boolean initAdd() {
        return true;
    }

    @Override
    protected boolean runAdd() {
        return myQueue.offer(this);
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
        return true;
    }
}
