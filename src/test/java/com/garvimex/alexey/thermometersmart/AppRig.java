package com.garvimex.alexey.thermometersmart;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.lib.alexey.bluetooth.Sensor;
import com.lib.alexey.stub.ThermometerDevice;
import com.lib.alexey.util.FileExtUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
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

    /** A new start of the app with this settings file. */
    public static void newStart(String settings) throws IOException {
        Files.write(new File(app().getFilesDir(), "settings.txt").toPath(), settings.getBytes("UTF-8"));
        app().onCreate();
    }

    /** A device switched on and advertising, not yet connected. */
    public static ThermometerDevice advertisingDevice() {
        ThermometerDevice device = new ThermometerDevice("00:11:22:33:44:55", "Smart WT-50", "SN-0042", 80);
        device.advertise();
        return device;
    }

    /** The main screen as AMain starts it; its onResume has the sensors scanned and connected. */
    public static MainActivityWork startMain() {
        Intent intent = new Intent(app(), MainActivityWork.class).putExtra("EXTRAS_BAR_TITLE", "1.4.0");
        MainActivityWork main = Robolectric.buildActivity(MainActivityWork.class, intent).setup().get();
        idle(3000);
        return main;
    }

    /** Taps row on the main screen and starts the thermometer screen it asks for (first frame drawn). */
    public static ActivityThermometer openThermometer(MainActivityWork main, int row) {
        shadowOf((ListView) main.findViewById(R.id.listSensors)).performItemClick(row);
        ActivityThermometer a = Robolectric.buildActivity(ActivityThermometer.class, shadowOf(main).getNextStartedActivity()).setup().get();
        idle(20);
        View root = a.getWindow().getDecorView();
        root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
        idle(1000);
        return a;
    }
}
