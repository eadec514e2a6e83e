package com.garvimex.alexey.thermometersmart;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;

import com.lib.alexey.bluetooth.BluetoothLeServiceM;
import com.lib.alexey.util.Log;
import com.lib.alexey.util.Util;

/**
 * The application object: holds the Bluetooth service with the sensor list for every screen.
 */
public class RunDataHub extends Application {
    private static final String TAG = "a_RunDataHub";

    public BluetoothLeServiceM mBluetoothLeServiceM;
    /** Colour inversion of the big-digit screen, kept while the process lives. */
    public static boolean fonSwitch = false;

    @Override
    public void onCreate() {
        super.onCreate();
        Util.init(this);
        mBluetoothLeServiceM = new BluetoothLeServiceM(this);
        Log.i(TAG, "onCreate, sensors= " + mBluetoothLeServiceM.arraySensors.size());
    }

    public boolean isEnabledBluetoothAdapter() {
        BluetoothAdapter adapter = Util.getBluetoothAdapter();
        return (adapter != null) && adapter.isEnabled();
    }

    /** Called when the launcher really finishes: disconnects the sensors and saves the settings. */
    public void finalizeMy() {
        Log.i(TAG, "finalizeMy");
        if (mBluetoothLeServiceM != null) mBluetoothLeServiceM.close();
    }
}
