/*
 * Shows the screens for one sensor, picked by the index and title passed in the starting intent
 * and looked up in the application's Bluetooth service. One of several fragments fills a shared
 * container, and the toolbar buttons switch between them. mStateFragment records which screen is
 * showing, and the home button reads it to decide between closing the activity and returning to
 * the measurement screen. The Fahrenheit choice lives in the service; the toolbar button and an
 * open graph only mirror it. onCreate must set sensor and the container id before setFragment
 * runs, because setFragment reads both.
 */
package com.garvimex.alexey.thermometersmart;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.lib.alexey.app.ActivityHistory;
import com.lib.alexey.app.graph.FragmentGraph;
import com.lib.alexey.bluetooth.Sensor;
import com.lib.alexey.util.Log;
import com.lib.alexey.util.Util;

public class ActivityThermometer extends AppCompatActivity implements View.OnClickListener {
    /**
     * Request codes checked in onActivityResult after masking; REQUEST_ENABLE_BT logs a cancel,
     * and MAIN_ACTIVITY_THERMOMETER falls through without action.
     */
    public static final int MAIN_ACTIVITY_THERMOMETER =1235;
    public static final  int REQUEST_ENABLE_BT = 15;
    public static final String TAG ="a_ActivityThermometer";
    public String title;
    private RunDataHub app;
    private int itemSensor =0;
    private Sensor sensor;
    private final int mButton_fc = R.id.image_button1;
    private final int mButton_calendar = R.id.image_button2;
    private final int mButton_graph = R.id.image_button3;
    /**
     * onClick reads this to choose the home button's action, so every setFragment case must update
     * it.
     */
    public TypeFragment mStateFragment =TypeFragment.Thermometer;
    /**
     * Static, so one reference is shared by all instances of this activity and outlives any single
     * one; setIconToolBarFahrenheit checks whether it holds a graph.
     */
    private  static Fragment fragment_curent;
    private int id_fragment_common;


    /**
     * Calendar, GraphFile and DirFiles have no fragment of their own: setFragment shows
     * FragmentThermometer for them but still records the requested value.
     */
    public enum TypeFragment {Thermometer,ThermometerBig,ThermometerMedical,Graph,Calendar,DirFiles,GraphFile;}
    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        Util.setFullscreen(this);
        setContentView(R.layout.activity_main_thermometer);
        Intent intent = getIntent();
        // Index into the service's arraySensors; stays 0 when the extra is absent.
        itemSensor =intent.getIntExtra("EXTRAS_DEVICE_ITEM", itemSensor);
        app = ((RunDataHub) getApplicationContext());
        title =intent.getStringExtra("EXTRAS_BAR_TITLE");
        Util.setMyToolBar(this,false,TAG,findViewById(R.id.myToolBar),title,
                R.drawable.states_button_f_c,R.drawable.states_button_calendar,R.drawable.states_button_graph);
        setIconToolBarFahrenheit();
        // If any link is missing the activity ends before a fragment is placed, so later code can
        // rely on sensor and the service being set.
        if( (app == null) || (app.mBluetoothLeServiceM == null) || (app.mBluetoothLeServiceM.arraySensors == null) || (app.mBluetoothLeServiceM.arraySensors.get(itemSensor) == null) ){
            Log.e(TAG,"ERR = ((app == null) || (app.mBluetoothLeServiceM == null) || (app.mBluetoothLeServiceM.arraySensors == null) || (sensor == null)");
            finish();
            return;
        }
        sensor = app.mBluetoothLeServiceM.arraySensors.get(itemSensor);
        // Must be assigned before setFragment, which replaces whatever sits in this container.
        id_fragment_common =R.id.fragment_common;
        // Measurement mode 0 selects the medical screen and any other value the plain thermometer;
        // the home button uses the same rule.
        if( (sensor != null) && (sensor.fileData.getMeasurementMode() ==0) ) {
            setFragment(TypeFragment.ThermometerMedical);
        }else {
            setFragment(TypeFragment.Thermometer);
        }

        /* checks whether the bluetooth is supported on the device */
        if (!app.mBluetoothLeServiceM.isBluetoothAdapterExist()) {

            //Ошибка если старый телефон не поддерживает Bluetooth!
            Toast.makeText(this, R.string.ble_not_supported, Toast.LENGTH_LONG).show();
            // Returning here only skips the final log: the fragment is already shown and the
            // activity stays open after the toast.
            return;
        }
        Log.v(TAG, "-- onCreate END -- itemSensor= "+itemSensor+"   sensor= "+sensor);
    }
    private void setFragment(Fragment fragment)  {
        fragment_curent=FragmentThermometer.newInstance(itemSensor);
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(id_fragment_common, fragment);
        fragmentTransaction.commit();
    }
    /**
     * Each case creates the fragment, records mStateFragment and sets up the toolbar; the
     * transaction at the end puts fragment_curent into the container. sensor must be non-null,
     * since the log reads its deviceLabel.
     */
    public void setFragment(TypeFragment stateFragment)  {
        Log.v(TAG,"setFragment "+ stateFragment + "  item= "+itemSensor + "  name= "+sensor.deviceLabel  );
        switch (stateFragment) {
            case Thermometer:
                fragment_curent=FragmentThermometer.newInstance(itemSensor);
                mStateFragment= TypeFragment.Thermometer;
                // The toolbar is rebuilt in each visible case because the Graph case installs
                // different icons.
                Util.setMyToolBar(this,false, TAG,findViewById(R.id.myToolBar),title,
                        R.drawable.states_button_f_c,R.drawable.states_button_calendar,R.drawable.states_button_graph);
                findViewById(R.id.myToolBar).setVisibility(View.VISIBLE);
                break;
            case ThermometerBig:
                fragment_curent=FragmentThermometerBig.newInstance(itemSensor);
                mStateFragment= TypeFragment.ThermometerBig;
                // Hides the toolbar completely; every other case sets it back to VISIBLE.
                findViewById(R.id.myToolBar).setVisibility(View.GONE);
                break;
            case Graph:
                // Copies the current unit into the sensor's file data before the graph is built
                // from it, so the graph opens in the unit the button shows.
                this.sensor.fileData.setshowFahrenheit(this.app.mBluetoothLeServiceM.getFahrenheit());
                fragment_curent= FragmentGraph.newInstance(this.sensor.fileData);
                this.mStateFragment = stateFragment;
                // For the graph screen, 1 and 0 are passed in place of the calendar and graph
                // drawables.
                Util.setMyToolBar(this,false, TAG,findViewById(R.id.myToolBar),title,
                        R.drawable.states_button_f_c,1,0);
                findViewById(R.id.myToolBar).setVisibility(View.VISIBLE);
                break;
            case Calendar :
                fragment_curent=FragmentThermometer.newInstance(itemSensor);
                mStateFragment= stateFragment;
                Util.setMyToolBar(this,false, TAG,findViewById(R.id.myToolBar),title,
                        R.drawable.states_button_f_c,R.drawable.states_button_calendar,R.drawable.states_button_graph);
                findViewById(R.id.myToolBar).setVisibility(View.VISIBLE);
                break;
            case GraphFile:
                fragment_curent=FragmentThermometer.newInstance(itemSensor);
                this.mStateFragment= stateFragment;
                Util.setMyToolBar(this,false, TAG,findViewById(R.id.myToolBar),title,
                        R.drawable.states_button_f_c,R.drawable.states_button_calendar,R.drawable.states_button_graph);
                findViewById(R.id.myToolBar).setVisibility(View.VISIBLE);
                break;
            case ThermometerMedical:
                fragment_curent=FragmentThermometerMedical.newInstance(itemSensor);
                mStateFragment= stateFragment;
                Util.setMyToolBar(this,false, TAG,findViewById(R.id.myToolBar),title,
                        R.drawable.states_button_f_c,R.drawable.states_button_calendar,R.drawable.states_button_graph);
                findViewById(R.id.myToolBar).setVisibility(View.VISIBLE);
                break;
            case DirFiles:
                fragment_curent=FragmentThermometer.newInstance(itemSensor);
                Util.setMyToolBar(this,false, TAG,findViewById(R.id.myToolBar),title,
                        R.drawable.states_button_f_c,R.drawable.states_button_calendar,R.drawable.states_button_graph);
                mStateFragment= stateFragment;
                findViewById(R.id.myToolBar).setVisibility(View.VISIBLE);
                break;
            default:
                fragment_curent=FragmentThermometer.newInstance(itemSensor);
                mStateFragment= TypeFragment.Thermometer;
                Util.setMyToolBar(this,false, TAG,findViewById(R.id.myToolBar),title,
                        R.drawable.states_button_f_c,R.drawable.states_button_calendar,R.drawable.states_button_graph);
                findViewById(R.id.myToolBar).setVisibility(View.VISIBLE);
                break;
        }
        // commit() schedules the swap on the main thread rather than applying it at once.
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(id_fragment_common, fragment_curent);
        fragmentTransaction.commit();
        Log.i(TAG,"--- setFragment() --- " );
    }
    @Override
    public void onPause() {
        super.onPause();
        Log.i(TAG,"--- onPause() --- " );
    }
    @Override
    public void onResume() {
        super.onResume();
        // Hands this activity to Util on every resume.
        Util.setActivity(this);
        Log.i(TAG,"--- onResume() --- " );
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Keeps only the low 16 bits, so a code such as 0x1000F from a fragment-started request
        // still matches REQUEST_ENABLE_BT (0x1000F & 0xffff = 15).
        int requestCodeLS =requestCode & 0xffff;
        Log.v(TAG," \n\nonActivityResult requestCode= "+requestCode+"("+requestCodeLS+")   resultCode= "+resultCode );
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCodeLS) {
            case REQUEST_ENABLE_BT:
                if (resultCode == RESULT_CANCELED) {
                    Log.e(TAG,getString(R.string.bluetoothAdapterOff));
                }
                break;
            case MAIN_ACTIVITY_THERMOMETER:
            default:
                break;
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Tells a final close apart from destruction by the system, for example on a configuration
        // change; both paths only log.
        if (isFinishing() ) {
            Log.e(TAG,"onDestroy() ==============isFinishing() =========== isFinishing() ======");
        } else {
            Log.e(TAG,"onDestroy() -----------WORK ------------- WORK -------------");
            return;
        }
    }
    /**
     * Reads the unit from the service, shows it as the button's activated state, and passes it to
     * the current fragment when that is a graph; does nothing if the button or the service is
     * missing.
     */
    private void setIconToolBarFahrenheit() {
        ImageButton buttonFahrenheit =findViewById(mButton_fc);
        if( (buttonFahrenheit != null) && (app.mBluetoothLeServiceM != null) ) {
            boolean isFahrenheit =  app.mBluetoothLeServiceM.getFahrenheit();
            buttonFahrenheit.setActivated(isFahrenheit);
            if(fragment_curent instanceof FragmentGraph ) ((FragmentGraph)fragment_curent).setFahrenheit(isFahrenheit);
        }
    }
    @Override
    public void onClick(View v) {
        Log.v(TAG,"onClick= "+v.getId());
        boolean bool;
        // Without the service no button responds, not even home.
        if( (app == null) || (app.mBluetoothLeServiceM == null) ) return;
        switch (v.getId()) {
            case R.id.buttonHome:
                Log.i(TAG,"-- buttonHomehome --");
                // From a measurement screen, home saves through testChangesAndSettingPutFile and
                // closes; from any other screen it goes back to the measurement screen chosen by
                // mode.
                if( (mStateFragment == TypeFragment.Thermometer) || (mStateFragment == TypeFragment.ThermometerMedical) ) {
                    if(app.mBluetoothLeServiceM != null) {
                        app.mBluetoothLeServiceM.testChangesAndSettingPutFile();
                        Log.v(TAG,"== android.R.id.home ==  MainActivityWork()--");
                    }
                    finish();
                }else {
                    if((sensor != null) && (sensor.fileData.getMeasurementMode() ==0) ) {
                        setFragment(TypeFragment.ThermometerMedical);
                    }else {
                        setFragment(TypeFragment.Thermometer);
                    }
                }
                break;
            case R.id.image_button1:{  //-  FC
                // Flips the service-wide flag, then setIconToolBarFahrenheit reflects the new
                // value on the button and in any open graph.
                bool = ! app.mBluetoothLeServiceM.getFahrenheit();
                app.mBluetoothLeServiceM.setFahrenheit(bool);
                setIconToolBarFahrenheit();
                Log.i(TAG,"-- buttonFahrenheit= "+bool );
                break;
            }
            case R.id.image_button2:
                {   // history  buttonCalendar
                Log.i(TAG,"-- mButton_calendar --" );
                // History opens as a separate activity with the same sensor index and a one-space
                // title, and this activity stays underneath.
                Intent intent = new Intent(this, ActivityHistory.class);
                intent.putExtra("EXTRAS_DEVICE_ITEM", itemSensor);
                intent.putExtra("EXTRAS_BAR_TITLE", " ");
                startActivity(intent);
                break;
            }
            case R.id.image_button3:
                //-  buttonGraph
                setFragment(TypeFragment.Graph);
                Log.i(TAG,"-- mButton_graph --" );
                break;
            default:
                break;
        }
    }
}
