/*
 * Lists each sensor of the service's arraySensors as one text row of label, connection state and
 * current value, and opens the per-sensor screen for a tapped row. onCreate builds the adapter and
 * the click handler and fills the rows once. onResume asks the service to connect the auto-connect
 * sensors when Bluetooth is on and starts the refresh loop, and onPause stops it. The refresh
 * runnable re-posts itself every second while mHandlerWork is true, and updateList rebuilds the
 * rows from the shared sensor list on each run.
 */
package com.garvimex.alexey.thermometersmart;

import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.lib.alexey.bluetooth.Sensor;
import com.lib.alexey.util.Log;
import com.lib.alexey.util.Util;

import java.util.ArrayList;

/**
 * Main screen: the sensors of arraySensors ("label  state  value", refreshed once a second while
 * resumed); a tap opens that sensor's ActivityThermometer. On resume the service connects the
 * sensors that have auto-connect on.
 */
public class MainActivityWork extends AppCompatActivity implements View.OnClickListener {
    private static final String TAG = "a_MainActivityWork";

    private RunDataHub app;
    private ArrayAdapter<String> adapter;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * True between onResume and onPause; refresh checks it, so it stops re-posting itself once
     * onPause has run.
     */
    private boolean mHandlerWork = false;

    private final Runnable refresh = new Runnable() {
        @Override
        public void run() {
            if (!mHandlerWork) return;
            updateList();
            mHandler.postDelayed(this, 1000);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Util.setFullscreen(this);
        setContentView(R.layout.activity_main_work);
        app = (RunDataHub) getApplicationContext();

        Util.setMyToolBar(this, false, TAG, findViewById(R.id.myToolBar),
                getIntent().getStringExtra("EXTRAS_BAR_TITLE"), 0, 0, 0);

        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        ListView listSensors = findViewById(R.id.listSensors);
        listSensors.setAdapter(adapter);
        listSensors.setOnItemClickListener((parent, view, position, id) -> {
            Intent intent = new Intent(this, ActivityThermometer.class);
            // The row position is the index into arraySensors, because updateList adds one row per
            // sensor in list order.
            intent.putExtra("EXTRAS_DEVICE_ITEM", position);
            intent.putExtra("EXTRAS_BAR_TITLE", app.mBluetoothLeServiceM.arraySensors.get(position).deviceLabel);
            startActivityForResult(intent, ActivityThermometer.MAIN_ACTIVITY_THERMOMETER);
        });
        // Fills the list once right away; the timed refresh starts only in onResume.
        updateList();
    }

    private void updateList() {
        ArrayList<String> rows = new ArrayList<>();
        for (Sensor sensor : app.mBluetoothLeServiceM.arraySensors) {
            rows.add(sensor.deviceLabel + "  " + getStateText(sensor.getConnectionState()) + "  "
                    + sensor.getString_2_ValueTemperature(true));
        }
        // When every row is unchanged, clear and addAll are skipped, so the adapter is not reset
        // each second; a change in the row count or in any row text rebuilds all rows.
        if (rows.size() == adapter.getCount()) {
            boolean same = true;
            for (int i = 0; i < rows.size(); i++) same &= rows.get(i).equals(adapter.getItem(i));
            if (same) return;
        }
        adapter.clear();
        adapter.addAll(rows);
    }

    private static String getStateText(int state) {
        switch (state) {
            case BluetoothProfile.STATE_CONNECTED:     return "connected";
            case BluetoothProfile.STATE_CONNECTING:    return "connecting";
            case BluetoothProfile.STATE_DISCONNECTING: return "disconnecting";
            // STATE_DISCONNECTED and any other value fall here.
            default:                                   return "disconnected";
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Util.setActivity(this);
        // With the adapter off or absent, the user gets a toast and no scan is started; the
        // refresh loop below still starts.
        if (!app.isEnabledBluetoothAdapter()) {
            Toast.makeText(this, getString(R.string.bluetoothAdapterOff), Toast.LENGTH_LONG).show();
        } else {
            app.mBluetoothLeServiceM.connectSensors();
        }
        mHandlerWork = true;
        mHandler.post(refresh);
        Log.i(TAG, "--- onResume() ---");
    }

    @Override
    protected void onPause() {
        super.onPause();
        mHandlerWork = false;
        mHandler.removeCallbacks(refresh);
        Util.setActivity(null);
        Log.i(TAG, "--- onPause() ---");
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.buttonHome) {
            // Writes the settings file only if its text differs from the text last written, then
            // closes the screen.
            app.mBluetoothLeServiceM.testChangesAndSettingPutFile();
            finish();
        }
    }
}
