package com.garvimex.alexey.thermometersmart;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lib.alexey.bluetooth.Sensor;
import com.lib.alexey.stub.ThermometerDevice;
import com.lib.alexey.util.FileExtUtil;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.time.Duration;

/** What the tests share: the app, the main looper's clock, free storage and a connected device. */
public final class AppRig {
    private AppRig() {
    }

    public static RunDataHub app() {
        return (RunDataHub) RuntimeEnvironment.getApplication();
    }

    public static Sensor sensor() {
        return app().mBluetoothLeServiceM.arraySensors.get(0);
    }

    /** Runs the main looper for ms of its clock in small steps, so tasks posted meanwhile run too. */
    public static void idle(long ms) {
        for (long t = 0; t < ms; t += 10) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
    }

    /** Robolectric reports no free space; FileData saves only with 10 MB free. */
    public static void freeStorage() {
        ShadowStatFs.registerStats(FileExtUtil.getPathWriteFilesDocuments(app()), 100000, 50000, 50000);
    }

    /** A device that the app's own scan finds and connects (as MainActivityWork has it do). */
    public static ThermometerDevice connectedDevice() {
        ThermometerDevice device = new ThermometerDevice("00:11:22:33:44:55", "Smart WT-50", "SN-0042", 80);
        app().mBluetoothLeServiceM.connectSensors();
        device.advertise();
        idle(3000);
        return device;
    }
}
