/*
 * Shows one Bluetooth temperature sensor, chosen by an index passed in the arguments, as a medical
 * thermometer screen. onActivityCreated looks up the sensor and caches the child views as tags on
 * the root view. onResume starts a main-looper tick, first after 100 ms and then every 300 ms,
 * which calls updateViewItem to refresh the texts, battery, signal, blinking alarm and switch
 * states, and which polls RSSI and battery every eighth pass. A DrawableThermometer set as the
 * background of thermometer_fon draws a 3-degree scale that is rebuilt when the units change or
 * the reading moves the scale upward. A horizontal swipe drags the centre layout, and a long
 * enough swipe hands over to the ThermometerBig fragment; onPause stops the tick.
 */
package com.garvimex.alexey.thermometersmart;

import android.animation.Animator;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.interpolator.view.animation.LinearOutSlowInInterpolator;

import com.kyleduo.switchbutton.SwitchButton;
import com.lib.alexey.app.DrawableThermometer;
import com.lib.alexey.bluetooth.Sensor;
import com.lib.alexey.util.Log;
import com.lib.alexey.util.Util;

import java.util.Locale;

public class FragmentThermometerMedical2 extends Fragment {
    /**
     * Request code for the system Bluetooth enable dialog started in onResume; onActivityResult
     * compares only the low 16 bits of the returned code with it.
     */
    public static final int REQUEST_ENABLE_BT = 15;
    private static final String TAG = "a_FragmentThermometerMedical2";
    private final boolean debug = true;
    /**
     * Index into app.mBluetoothLeServiceM.arraySensors; it stays 0 until onActivityCreated reads
     * it from the arguments.
     */
    private int itemSensor = 0;
    /**
     * Set to true by a long press on the predicted-text view, and nothing here sets it back to
     * false, so the counter text then stays for the life of the fragment.
     */
    private boolean  onShowCount =false;
    /**
     * Unit last seen on the sensor; each tick compares it with sensor.onFahrenheit, and a mismatch
     * forces the static scale to be rebuilt.
     */
    private boolean onFahrenheit = false;
    private SwitchButton mSwitchOffSensor;
    private SwitchButton mSwitchResetMeasurement;

    private Drawable mainAlarm_fon;
    /**
     * Height-to-width ratio that calck assumes for mainAlarm_fon when fitting it into the height
     * of main_medical_fon.
     */
    final float YXscale= 1.6f;
    private RunDataHub app;
    private Sensor sensor;
    private View fragmentMain;
    /**
     * Request to rebuild the static part (scale, marker icon, sizing); set by onResume, by the
     * first ticks, by a unit change or by an upward scale shift, and cleared inside
     * updateStaticWindow only once thermometer_fon has a background.
     */
    private boolean updateStaticWindow = false;
    private DrawableThermometer mThermometerDrawable;
    /**
     * Span of the visible scale in Celsius; calck also uses the same value as the upper limit for
     * its scale factor.
     */
    final float  longThermometerCelsius = 3.0f;
    /**
     * NaN until getStartThermometer first runs; any comparison with NaN is false, so that first
     * call never reports an upward move.
     */
    float  startThermometerCelsius = Float.NaN;


    private int mHandlerLoop=0; // счетчик прохода хендлера (количество циклов), для опроса рассстояния, уровня сигнала
    /**
     * Gate for the refresh chain: while false, updateViewItem returns at once and the tick does
     * not post itself again.
     */
    private boolean mHandlerWork = true;
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private Runnable tick;                  // the posted refresh tick, removed at pause

    /**
     * The sensor index goes into the arguments Bundle so that it is still there when the system
     * recreates the fragment; onActivityCreated reads it directly from getArguments, so the
     * fragment must be created through this method.
     */
    public static Fragment newInstance(int item){
        Fragment fragment  = new FragmentThermometerMedical2();
        Bundle args = new Bundle();
        args.putInt("itemSensor", item);
        fragment.setArguments(args);

        return fragment;
    }






    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        fragmentMain = inflater.inflate(R.layout.frag_thermometer_medical,container,false);

        Log.v(TAG, "Fragment --- onCreateView--" );


        mSwitchOffSensor = fragmentMain.findViewById(R.id.switchOffSensor);
        mSwitchOffSensor.setTextColor(getResources().getColor(R.color.mcolorLine));
        mSwitchOffSensor.setText("", getString(R.string.sDiscon));
        // A checked switch acts as a one-shot command: within one tick updateViewItem sees the
        // checked state, unchecks the switch and calls the sensor.
        mSwitchOffSensor.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return onTouchSwitchButton(v,event);
            }
        });

        mSwitchResetMeasurement = fragmentMain.findViewById(R.id.switchResetMeasurement);
        mSwitchResetMeasurement.setTextColor(getResources().getColor(R.color.mcolorLine));
        mSwitchResetMeasurement.setText("", getString(R.string.sReset));
        mSwitchResetMeasurement.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return onTouchSwitchButton(v,event);
            }
        });

        // onTouchListener is a field initializer, so it already exists here; lineLayoutCenter is
        // the view that the swipe gesture moves.
        fragmentTouch = fragmentMain.findViewById(R.id.FragmentTouch);
        fragmentTouch.setOnTouchListener(onTouchListener);

        lineLayoutCenter = fragmentMain.findViewById(R.id.LineLayoutCenter);

        Log.e(TAG, "-- onCreate END -- itemSensor= "+itemSensor);
        return fragmentMain;
    }



    /**  Called when the activity is first created. */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.e(TAG, "Fragment --- onActivityCreated-----STaRT--");



        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); // запрет поворота активити

        Bundle args = getArguments();
        itemSensor = args.getInt("itemSensor",0);

        app = Util.getApp();

        // The drawable is created before the sensor check, so it exists even when the method
        // returns early.
        mThermometerDrawable = new DrawableThermometer(getActivity());

        // When any link in the chain is missing the method returns with sensor still null, no view
        // tags set and no layout listener added; every later tick then returns early from
        // updateViewItem.
        if( (app ==null) || (app.mBluetoothLeServiceM==null)
                ||(app.mBluetoothLeServiceM.arraySensors==null)
                ||(app.mBluetoothLeServiceM.arraySensors.get(itemSensor)==null)) {
            Log.e(TAG, "ERR = ((app == null) || (app.mBluetoothLeServiceM == null) || (app.mBluetoothLeServiceM.arraySensors == null) || (sensor == null)");
            return;
        }


        sensor =app.mBluetoothLeServiceM.arraySensors.get(itemSensor);




        // Each child view is stored on the root as a tag keyed by its own id, so the per-tick code
        // reads it with getTag and passes the Object straight to the Util helpers.
        fragmentMain.setTag(R.id.time,fragmentMain.findViewById(R.id.time));
        fragmentMain.setTag(R.id.battery,fragmentMain.findViewById(R.id.battery));
        fragmentMain.setTag(R.id.signal,fragmentMain.findViewById(R.id.signal));
        fragmentMain.setTag(R.id.numbe_cur,fragmentMain.findViewById(R.id.numbe_cur));
        fragmentMain.setTag(R.id.numbe_min,fragmentMain.findViewById(R.id.numbe_min));
        fragmentMain.setTag(R.id.numbe_max,fragmentMain.findViewById(R.id.numbe_max));
        fragmentMain.setTag(R.id.marker,fragmentMain.findViewById(R.id.marker));
        fragmentMain.setTag(R.id.text_predicted,fragmentMain.findViewById(R.id.text_predicted));

        fragmentMain.setTag(R.id.AlarmOverHeat,fragmentMain.findViewById(R.id.AlarmOverHeat));


        ((View)fragmentMain.getTag(R.id.AlarmOverHeat)).setVisibility(View.INVISIBLE);
        ((View)fragmentMain.getTag(R.id.text_predicted)).setOnLongClickListener(new View.OnLongClickListener(){
            @Override
            public boolean onLongClick(View v) {
                // Returning false leaves the long click unconsumed; the flag makes updateViewItem
                // show the raw counters instead of the label.
                onShowCount=true;
                return false;
            }
        });

        // Keeps the Drawable of mainAlarm_fon for level changes; calck uses a local View of the
        // same name for scaling.
        mainAlarm_fon=fragmentMain.findViewById(R.id.mainAlarm_fon).getBackground();


        // Each layout change of the switch row reruns the width calculation and calck, so the
        // scaling follows the real measured sizes; any exception from either call is caught here.
        fragmentMain.findViewById(R.id.linearLayoutSwitch).addOnLayoutChangeListener(
                new View.OnLayoutChangeListener() {
                    @Override
                    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {


                        Log.w(TAG, "onLayoutChange x= "+v.getWidth() +"   y= "+v.getHeight());

                            try {
                                onConfigurationChanged(getResources().getConfiguration());
                                calck();
                            }catch (Exception e){}
                    }
                }
        );

        Util.setKeepScreenOnTermometr(TAG,getActivity(), sensor); // включить подсветку дисплея

        Log.e(TAG, "Fragment --- onActivityCreated---END----");
    }





    /**
     * Runs on the main thread from the tick. The order is: detect a unit change or scale shift,
     * rebuild the static window if needed, then refresh the predicted label, time, battery,
     * signal, numbers, marker, alarm and switches.
     */
    private synchronized void updateViewItem(View fragmentMain) {
        if(fragmentMain==null || sensor==null || mHandlerWork == false) return;

        // Because of the short-circuit, getStartThermometer runs here only when the units are
        // unchanged. Example: a reading going from 36.6 to 37.0 moves the start from 35.1 to 35.5,
        // which is higher, so a rebuild is requested; a falling reading lowers the start without
        // requesting one.
        if((onFahrenheit != sensor.onFahrenheit) ||(getStartThermometer() )) {
            updateStaticWindow = true;
        }
        onFahrenheit = sensor.onFahrenheit;

        updateStaticWindow(updateStaticWindow);

        boolean connected = sensor.isConnectionState();

        String textPredicted = getResources().getString(R.string.sPredicted);
        TextView mPredicted = (TextView) fragmentMain.getTag(R.id.text_predicted);
        // With no measurement counted and no alarm, the label keeps the predicted text in the off
        // colour. Otherwise it shows the completion text, which blinks while the
        // end-of-measurement notification is on: bit 1 of mHandlerLoop is set for passes 2,3,6,7
        // and so on, so the text is bright for two 300 ms ticks and dim for the next two.
        if((sensor.countThemperatureMeasurement==0) && (!sensor.isOnNotificationAlarm()) ){
            if(mPredicted!=null){
                mPredicted.setTextColor(getResources().getColor(R.color.mcolorTextOff));
            }
        } else {
            textPredicted = getResources().getString(R.string.sMeasurementComplete);

            if(mPredicted!=null) {
                if ((sensor.isOnNotificationEndMeasurement()) && ((mHandlerLoop & 0x02) != 0)) {
                    mPredicted.setTextColor(getResources().getColor(R.color.colorText));

                } else {
                    mPredicted.setTextColor(getResources().getColor(R.color.mcolorTextOff));
                }
            }
        }

        if(onShowCount ){
            textPredicted = "("+sensor.countPredictedTemperature+"/"+sensor.countThemperatureMeasurement +"|"+sensor.themperatureMeasurement+")";
        }


        Util.setTextToTextView(textPredicted, fragmentMain.getTag(R.id.text_predicted), "");


        Util.setTextToTextView(sensor.getStringTime(), fragmentMain.getTag(R.id.time), null);

        // A disconnected sensor shows battery level 0 rather than the last known value.
        Util.setLevelToImageView(connected?sensor.battery_level:0, fragmentMain.getTag(R.id.battery));
        Util.setLevelToImageView(sensor.rssi, fragmentMain.getTag(R.id.signal));


        // While the drawable's own handler flag is set, the three numbers show the drawable's
        // fields instead of the sensor's strings, and the column is not driven from the sensor.
        if(mThermometerDrawable.mHandlerWork){
            Util.setTextToTextView(String.format(Locale.getDefault(), "%2.1f",mThermometerDrawable.testValueTemperature), fragmentMain.getTag(R.id.numbe_cur), null);
            Util.setTextToTextView(String.format(Locale.getDefault(), "%2.1f",mThermometerDrawable.bottomTemperatureScale), fragmentMain.getTag(R.id.numbe_min), null);
            Util.setTextToTextView(String.format(Locale.getDefault(), "%2.1f",mThermometerDrawable.mstep), fragmentMain.getTag(R.id.numbe_max), null);
        } else {
            Util.setTextToTextView(sensor.getString_2_ValueTemperature(false), fragmentMain.getTag(R.id.numbe_cur), null);
            Util.setTextToTextView(sensor.getString_1_ValueTemperature(false), fragmentMain.getTag(R.id.numbe_min), null);
            Util.setTextToTextView(sensor.getString_3_ValueTemperature(false), fragmentMain.getTag(R.id.numbe_max), null);
            // The column height follows the sensor value of the Celsius reading, passed through
            // sensor.getValue.
            if(mThermometerDrawable!=null)mThermometerDrawable.setColumnTemperature(sensor.getValue( sensor.get_2_CelsiusTemperature()));
        }

        // The marker uses the same bit-1 phase as the completion text, so the two blink together.
        Util.setAlarmLevelToImageView(sensor, fragmentMain.getTag(R.id.marker), sensor.markerColor, 7, (mHandlerLoop & 0x02) != 0);



        if( sensor.isMedicalMode() ) {
            if(mainAlarm_fon!=null) {
                // The level is written only when it differs, which avoids a level change on every
                // tick.
                if  (!(mainAlarm_fon.getLevel() == 0)) {
                    mainAlarm_fon.setLevel(0);
                }
            }
        }

        setAlarmOverHeat();

        // Each checked switch is reset before its sensor call, so every user toggle triggers
        // exactly one call.
        if( mSwitchOffSensor.isChecked()){
            mSwitchOffSensor.setChecked(false);
            sensor.switchOffSensor();
        }

        if( mSwitchResetMeasurement.isChecked()){
            mSwitchResetMeasurement.setChecked(false);
            sensor.resetMeasurement(false);
        }

// With a positive connection state, the text colour is updated only on a change and the switches
// end up enabled with 40 % black text; otherwise they end up disabled with the off colour. The
// second check in each branch settles the enabled state even when the colour was already right.
if( sensor.getConnectionState()>0) {
    int color_40p_black = getResources().getColor(R.color.mcolorBlack40p);
    if (mSwitchOffSensor.getCurrentTextColor() != color_40p_black) {
        mSwitchOffSensor.setTextColor(color_40p_black);
        mSwitchResetMeasurement.setTextColor(color_40p_black);
        mSwitchResetMeasurement.setEnabled(false);
        mSwitchOffSensor.setEnabled(false);
    }
    if((!mSwitchOffSensor.isEnabled()) || (!mSwitchResetMeasurement.isEnabled())){
        mSwitchOffSensor.setEnabled(true);
        mSwitchResetMeasurement.setEnabled(true);
    }
} else {
    int color_TextOff = getResources().getColor(R.color.mcolorTextOff);
    if (mSwitchOffSensor.getCurrentTextColor() != color_TextOff) {
        mSwitchOffSensor.setTextColor(color_TextOff);
        mSwitchResetMeasurement.setTextColor(color_TextOff);
        mSwitchResetMeasurement.setEnabled(true);
        mSwitchOffSensor.setEnabled(true);
    }

    if((mSwitchOffSensor.isEnabled()) || (mSwitchResetMeasurement.isEnabled())){
        mSwitchOffSensor.setEnabled(false);
        mSwitchResetMeasurement.setEnabled(false);
    }
}
    }




    /**
     * While the sensor's alarm notification is on, the banner swaps its background and text
     * colours: (mHandlerLoop & 3) is non-zero for three passes out of every four, so the alarm
     * colours show for 900 ms and the inverted ones for 300 ms. When the alarm is off the banner
     * becomes GONE and takes no layout space.
     */
    void setAlarmOverHeat(){
        View mAlarmOverHeat = (View)fragmentMain.getTag(R.id.AlarmOverHeat);
        int visibleAlarm = View.GONE;
        if(sensor.isOnNotificationAlarm()) {
            int color_maxAlarm = getResources().getColor(R.color.mcolorMaxAlarm);
            int color_Backgroud = getResources().getColor(R.color.colorBackground);

            TextView mTextAlarm= fragmentMain.findViewById(R.id.textAlarmOverHeat);
            if ((mHandlerLoop & 0x03) != 0) {
                mAlarmOverHeat.setBackgroundColor(color_maxAlarm);
                mTextAlarm.setTextColor(color_Backgroud);
            } else {
                mAlarmOverHeat.setBackgroundColor(color_Backgroud);
                mTextAlarm.setTextColor(color_maxAlarm);
            }
            // getStringValue(..., true) formats the threshold in the sensor's current unit, so the
            // text follows the Fahrenheit setting.
            String textAttentionTemperatureAbove = getResources().getString(R.string.sAttentionTemperatureAbove);
            textAttentionTemperatureAbove +=" "+sensor.getStringValue(BuildConfig.MAXIMUM_MEASUREMENT_TEMPERATURE,true);
            mTextAlarm.setText(textAttentionTemperatureAbove);
            visibleAlarm = View.VISIBLE;
        }
        // Visibility is written only when it differs from the current state.
        if( ((View)fragmentMain.getTag(R.id.AlarmOverHeat)).getVisibility() != visibleAlarm) {
            ((View) fragmentMain.getTag(R.id.AlarmOverHeat)).setVisibility(visibleAlarm);
        }
    }




    /**
     * Scales mainAlarm_fon uniformly so that it fits inside main_medical_fon; the factor is the
     * smaller of the height fit and the width fit, and it is capped at longThermometerCelsius.
     * Example: a height of 1200, a width of 800 and an alarm height of 200 give 1200/320 = 3.75
     * and 720/200 = 3.6, so 3.6, then capped to 3.0. With a height of 600 instead the result is
     * 1.875.
     */
    void calck(){
        View medical_fon = fragmentMain.findViewById(R.id.main_medical_fon);
        View mainAlarm_fon=fragmentMain.findViewById(R.id.mainAlarm_fon);
        View layout_predicted=fragmentMain.findViewById(R.id.layout_predicted);
        View layout_current =fragmentMain.findViewById(R.id.layout_current);


        if(((medical_fon==null)||(mainAlarm_fon==null))||(layout_predicted==null)||(layout_current==null))return;


        float mainHeight = medical_fon.getHeight();
        float mainWidth = medical_fon.getWidth();


        final float h_alarm_fon = mainAlarm_fon.getHeight();

        // Views report zero size before their first layout; returning here also keeps the
        // divisions below from using a zero divisor.
        if(mainHeight==0||h_alarm_fon==0||mainWidth==0)return;

        final float schkale_X_by_HEIGHT = (mainHeight/(h_alarm_fon*YXscale));
        // The width fit leaves a tenth of the width free and uses the alarm view's height as its
        // base size.
        final float schkale_X_by_WIDTH = ((mainWidth-mainWidth/10)/h_alarm_fon);
        float schkale_X = schkale_X_by_HEIGHT>schkale_X_by_WIDTH ?  schkale_X_by_WIDTH:schkale_X_by_HEIGHT; // находим минимальный



        if(schkale_X>longThermometerCelsius) schkale_X=longThermometerCelsius;

        mainAlarm_fon.setScaleX(schkale_X);
        mainAlarm_fon.setScaleY(schkale_X);

    }



    /**
     * The background check comes before updateThermometerDrawable attaches the drawable, so the
     * first call after resume leaves the flag set and the static window is rebuilt once more on
     * the next tick before the flag clears.
     */
    private void updateStaticWindow(boolean updateStaticWindow) {
        if (!updateStaticWindow)return;

        Log.e(TAG, "---------- Height= "+fragmentMain.getHeight() +"  Width= "+fragmentMain.getWidth());

        calck();


        final Drawable backrGound = fragmentMain.findViewById(R.id.thermometer_fon).getBackground();
        if(backrGound!=null) {
            this.updateStaticWindow=false;
        }


        updateThermometerDrawable();


        // In medical mode the marker is a cross and the deviation markers on the drawable are
        // cleared with NaN; otherwise the marker is a circle and the deviations are left as they
        // are.
        if(sensor.isMedicalMode()) {
            ((ImageView) fragmentMain.getTag(R.id.marker)).setImageResource(R.drawable.ic_level_cross_marker);
            mThermometerDrawable.setDeviationsTemperature(Float.NaN, Float.NaN);
        } else {
            ((ImageView) fragmentMain.getTag(R.id.marker)).setImageResource(R.drawable.ic_level_circle_marker);
        }


        Log.i(TAG, "- updateStaticWindow() -");
    }




    /**
     * Moves startThermometerCelsius on every call and returns true only when the new start is
     * higher than the old one. A call made again with the same reading returns false, so
     * updateThermometerDrawable can call it freely without triggering another rebuild.
     */
    boolean getStartThermometer(){

        boolean v;
        Float _t = 25f; /// температура по умолчанию
        if(sensor != null ) {
            _t = sensor.get_2_CelsiusTemperature();
            if (_t.isNaN()) {
                _t = 25f; /// температура по умолчанию
                // With no reading, 25 C is used as the centre and startThermometerCelsius is reset
                // to it, so the comparison below reports no upward move for the default scale
                // start of 23.5.
                startThermometerCelsius = _t;
            }
        } else {
            startThermometerCelsius =  25f; /// температура по умолчанию
        }

        // The visible scale spans longThermometerCelsius (3 degrees) centred on the current
        // reading: at 36.6 C the scale starts at 35.1 and ends at 38.1.
        Float startC = _t - (longThermometerCelsius / 2);
        // A NaN on either side makes this false, and so does a falling reading, although the start
        // is still lowered on the next line.
        v = (startC > startThermometerCelsius);
        startThermometerCelsius = startC;
        return v;
    }


    /**
     * The range passed to the drawable is always Celsius, from startThermometerCelsius to 3
     * degrees above it, and the Fahrenheit flag tells the drawable how to label it. The background
     * is attached only once, so later calls reconfigure the same drawable and invalidateSelf makes
     * it redraw.
     */
    private void updateThermometerDrawable() {
        getStartThermometer();

// значения  максимальной и минимальной температуры в системе целсия, при высвечивании в фаренгейт надо конвертировать

        mThermometerDrawable.setSettingThermometer(getResources().getDisplayMetrics().density,startThermometerCelsius,startThermometerCelsius + longThermometerCelsius,false,false,sensor.onFahrenheit,false);


        if(fragmentMain.findViewById(R.id.thermometer_fon).getBackground()==null)
            fragmentMain.findViewById(R.id.thermometer_fon).setBackground(mThermometerDrawable);

        mThermometerDrawable.invalidateSelf();



    }


    // отрисовываем макс и минимум температуры на столбике термометра во время показа main_fragment
    private void drawAlarmTemperatureMinMax(int py, View mAlarmTemperatureMinMax){
        // py 0 hides the view with INVISIBLE, which keeps its space; any other value shows it and
        // sets py as its minimum height only when that differs from its current height.
        if(py==0) {
            if(mAlarmTemperatureMinMax.getVisibility()!=View.INVISIBLE) {
                mAlarmTemperatureMinMax.setVisibility(View.INVISIBLE);
            }

        } else {
            if(mAlarmTemperatureMinMax.getVisibility()!=View.VISIBLE) {
                mAlarmTemperatureMinMax.setVisibility(View.VISIBLE);
            }
            if(py!=mAlarmTemperatureMinMax.getHeight()) {
                mAlarmTemperatureMinMax.setMinimumHeight(py);
            }
        }
    }




    @Override
    public void onPause() {
        super.onPause();
        // Clearing the flag makes any tick that is already running skip reposting, and
        // removeCallbacks drops the one that is pending; onResume starts a new chain.
        mHandlerWork=false;
        mHandler.removeCallbacks(tick);
    }




    /**  Called when the activity will start interacting with the user. */
    @Override
    public void onResume() {
        super.onResume();

        if( (app!=null) && (app.mBluetoothLeServiceM != null)) {
            // Without an adapter onResume returns before the tick is started, so the screen is not
            // refreshed. A disabled adapter only starts the enable request, and the tick still
            // starts; the answer arrives in onActivityResult.
            if (app.mBluetoothLeServiceM.isBluetoothAdapterExist() == false) {
                return;
            }
            // Make sure Bluetooth is enabled on the devices
            if (app.isEnabledBluetoothAdapter() == false) {
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
            }
        }



        // Starting from 0 makes the first tick reset sensor.loop_rssi and poll RSSI and battery,
        // since 0 & 7 is 0.
        mHandlerLoop=0;
        if (sensor != null) {
            onFahrenheit = sensor.onFahrenheit;
        }
        mHandlerWork=true;
        updateStaticWindow = true;

        // Polling runs when the low three bits are zero, so every 8 ticks, which is 2.4 s. The
        // rebuild flag is set after the first two ticks: the counter goes 0 to 1 and then 1 to 2,
        // and both values are below 3. With a null sensor the counter stays 0, but updateViewItem
        // returns early anyway.
        mHandler.postDelayed(tick = new Runnable() {
            @Override
            public void run() {
                updateViewItem(fragmentMain);
                if (sensor != null){
                    if(mHandlerLoop==0) {
                        sensor.loop_rssi = 0;
                    }
                    if( (mHandlerLoop&0x07)==0){
                        sensor.readRSSIandBatteryLevel();
                    }
                    mHandlerLoop++;
                }else {
                    mHandlerLoop=0;
                }
                if(mHandlerLoop<3){
                    updateStaticWindow = true;
                }
                // Rescheduling stops once onPause clears mHandlerWork and removes the posted tick;
                // onResume starts a new chain, so the flag must be set before posting.
                if(mHandlerWork) mHandler.postDelayed( this, 300 );
            }
        }, 100 );
         Log.e(TAG, "----onResume() ---------- ");
    }





    /**
     * Only the low 16 bits of the code are compared, so a code carrying extra high bits still
     * matches 15. A cancelled enable request shows a long toast; other results are ignored.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        int requestCodeLow = requestCode & 0x0000ffff;
        Log.v(TAG, " "+"\n\n"+"onActivityResult requestCode= "+requestCode+"("+(0xffff&requestCode)+")"+"   resultCode= "+resultCode );
        super.onActivityResult(requestCode, resultCode, data);
        switch(requestCodeLow) {
            case REQUEST_ENABLE_BT:
                if (resultCode == Activity.RESULT_CANCELED){
                    Toast.makeText(getActivity(), getString(R.string.bluetoothAdapterOff), Toast.LENGTH_LONG).show();
                    Log.e(TAG, getString(R.string.bluetoothAdapterOff));
                }
                break;
            default:
             }

    }







    @Override
    public void onDestroy() {


        super.onDestroy();
    }



    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        final float scale = getResources().getDisplayMetrics().density;
        // Usable width is the screen width minus 80 dp and two image gaps, halved, then divided by
        // the switch size with a limit of 9. Example: 1080 px at density 3 with no gap gives 840,
        // half is 420, and with a 60 px switch the ratio is 7.
        float displayWidthPixels = getResources().getDisplayMetrics().widthPixels - 5 * 16 * scale;
        displayWidthPixels -=  2*getResources().getDimension(R.dimen.ic_img_gap); // по периметру
        float switchSizePixels = getResources().getDimension(R.dimen.switch_button_size);
        float _Ratio = ((displayWidthPixels / 2) / switchSizePixels);
        float Ratio= (_Ratio>9) ? 9 : _Ratio;
        Log.w(TAG, " Orientation==== "+newConfig.orientation+ "   Ratio= " + Ratio +"   Pixels= "+getResources().getDisplayMetrics().widthPixels + "   density= "+getResources().getDisplayMetrics().density);


    }


    // consumes the release event only when the switch is checked
    private boolean onTouchSwitchButton(View v, MotionEvent event) {
        boolean onHide = false;
        SwitchButton mButton = (SwitchButton) v;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:

                break;
            case MotionEvent.ACTION_MOVE:
                break;
            case MotionEvent.ACTION_UP:
                if(mButton.isChecked()){
                    onHide = true;

                }
                break;
            case MotionEvent.ACTION_CANCEL:
                break;
        }
        return onHide;
    }



    /////################################TOUCH TOUCH  TOUCH ###################
    View fragmentTouch;
    View lineLayoutCenter;
    private float xLayout=0;
    private float yLayout=0;



    /**
     * dX is measured from the DOWN point in the touch view's coordinates. Every event returns
     * true, so this view receives the whole gesture, and DOWN and MOVE silence all vibration
     * notifications on the sensor.
     */
    View.OnTouchListener onTouchListener  = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View view, MotionEvent event) {

            float dX = event.getX() - xLayout;
            float frameSizeX = lineLayoutCenter.getWidth();
            Log.v(TAG, "LineLayoutMain, onTouch= "+event.getAction()+ "  x= "+event.getX()+ "   y= "+ event.getY()+ "   dx= "+dX + "  frameSizeX= "+frameSizeX);
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    xLayout = event.getX();
                    yLayout = event.getY();
                    if( sensor != null) {
                        sensor.resetNotificationVibrationAll();
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    // setX places the layout at dX, cast to int, so it follows the finger while
                    // dragging.
                    lineLayoutCenter.setX((int) dX);

                    if (sensor != null) {
                        sensor.resetNotificationVibrationAll();
                    }
                    break;
                case MotionEvent.ACTION_UP:

                   // Releasing within 60 % of the layout width animates the layout back over 1000
                   // ms. Example: with a width of 1000 and a release at dX 700, 700 is not below
                   // 600, so the layout slides away.
                   if(Math.abs(dX)<frameSizeX*0.6f) {
                        //// сдвинуть куда надо
                        lineLayoutCenter.animate().translationX(0).translationXBy(-lineLayoutCenter.getTranslationX())
                                .setInterpolator(new LinearOutSlowInInterpolator()).setDuration(1000).start();
                    } else {
                        // dXFrame is the distance from the current translation to one full width
                        // in the swipe direction; a width of 1000 and a translation of 700 give
                        // 300.
                        float dXFrame =(dX>0)   ?   frameSizeX-lineLayoutCenter.getTranslationX() :  -frameSizeX-lineLayoutCenter.getTranslationX();
                        lineLayoutCenter.animate().translationX(0).translationXBy(dXFrame)
                                .setInterpolator(new LinearOutSlowInInterpolator())
                                .setDuration(300).start();


                        // When the slide ends, the host is asked to show the ThermometerBig
                        // fragment, but only if it is an ActivityThermometer.
                        lineLayoutCenter.animate().setListener(new Animator.AnimatorListener() {
                                    @Override
                                    public void onAnimationStart(Animator animation) {
                                    }

                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        Log.i(TAG, "  onAnimationEnd()= "+ animation);
                                        Activity act = getActivity();
                                        if (act instanceof ActivityThermometer) {

                                            ((ActivityThermometer)act).setFragment( ActivityThermometer.TypeFragment.ThermometerBig);
                                        }
                                    }
                                    @Override
                                    public void onAnimationCancel(Animator animation) {
                                    }

                                    @Override
                                    public void onAnimationRepeat(Animator animation) {
                                    }
                                });
                    }

                    break;
            }
            return true;
        }
    };





}
