/*
 * Shows one Bluetooth sensor's medical thermometer screen. The sensor index comes from the
 * fragment arguments, and the Sensor object is looked up in the app data hub in onActivityCreated.
 * onResume starts a main-looper tick that calls updateViewItem about three times a second to
 * refresh the time, battery, signal, readings, completion text, alarm banner and switches. onPause
 * stops that tick. The mHandlerLoop counter is shared by all these steps: its bits time the
 * blinking and the periodic RSSI and battery reads, and its first values force a redraw of the
 * scale. Dragging the centre layout past 60% of its width slides it off and asks the activity to
 * switch to the big thermometer fragment.
 */
package com.garvimex.alexey.thermometersmart;

import android.animation.Animator;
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;
import androidx.interpolator.view.animation.LinearOutSlowInInterpolator;

import com.kyleduo.switchbutton.SwitchButton;
import com.lib.alexey.app.DrawableThermometer;
import com.lib.alexey.bluetooth.Sensor;
import com.lib.alexey.util.Log;
import com.lib.alexey.util.Util;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class FragmentThermometerMedical extends Fragment {
    private static final String TAG = "a_FragmentThermometerMedical";

    private final boolean debug = true;

    private RunDataHub app;
    /**
     * Index into arraySensors. It stays 0 until onActivityCreated reads the arguments, so the log
     * in onCreateView always prints the default.
     */
    private int itemSensor=0;
    /**
     * Stays null when onActivityCreated finds no sensor, and every refresh path checks for that.
     */
    private Sensor sensor;

    /**
     * Last unit flag seen from the sensor; a change between ticks forces the static scale to be
     * redrawn.
     */
    private boolean onFahrenheit= false;
    private DrawableThermometer mThermometerDrawable;
    /**
     * Height-to-height ratio used by calck when fitting the alarm background into the medical
     * background.
     */
    final float YXscale=1.6f;
    /**
     * Set by onResume, by the first ticks, by a unit change and by an upward scale shift. It is
     * cleared only once thermometer_fon has a background.
     */
    private boolean updateStaticWindow=false;
    /**
     * Span of the drawn scale in Celsius; the scale runs from startThermometerCelsius to that
     * value plus 3.
     */
    final float longThermometerCelsius= 3;
    /**
     * Starts as NaN, so the first real reading compared against it in getStartThermometer gives
     * false.
     */
    float startThermometerCelsius = Float.NaN;
    /**
     * Background drawable whose level is set to 0 while connected and 4 while disconnected in
     * medical mode.
     */
    private Drawable mainAlarm_fon;

    private SwitchButton mSwitchOffSensor;
    private  SwitchButton mSwitchResetMeasurement;
    private int xx=0;
    private int yy=0;

    /**
     * Tick counter. Bit 0x02 flips every two ticks to blink text, and low bits 0x07 at zero
     * trigger an RSSI and battery read every eighth tick. Values below 3 force a layout refresh.
     */
    private int mHandlerLoop = 0;
    /**
     * Cleared by onPause; updateViewItem returns early and the tick stops rescheduling while it is
     * false.
     */
    private boolean mHandlerWork = true;
    /**
     * Bound to the main looper, so every posted runnable touches views on the UI thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private Runnable tick;                  // the posted refresh tick, removed at pause

    private View fragmentMain;
    View fragmentTouch;
    View lineLayoutCenter;

    private SwitchCompat offSwitch;
    private SwitchCompat resetSwitch;

    // format date
    final static SimpleDateFormat dd_mm_HH_mmFormat = new SimpleDateFormat("dd' 'MMM' 'HH':'mm", Locale.ENGLISH);


    /**
     * Fragments need a public no-argument constructor so the framework can recreate them; the
     * state travels in the arguments bundle instead.
     */
    public FragmentThermometerMedical() { }

    /**
     * Puts the sensor index into the arguments so it survives recreation; onActivityCreated reads
     * it back under the same key.
     */
    public static Fragment newInstance(int itemSensor) {
        Fragment fragment = new FragmentThermometerMedical();
        Bundle args = new Bundle();
        args.putInt("itemSensor", itemSensor);
        fragment.setArguments(args);
        return fragment;
    }

//---------------------------------------------------------------------
// CREATE

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        fragmentMain = inflater.inflate(R.layout.frag_thermometer_medical, container, false);

        Log.v(TAG, "Fragment --- onCreateView--");

        mSwitchOffSensor = fragmentMain.findViewById(R.id.switchOffSensor);

        offSwitch = fragmentMain.findViewById(R.id.off_switch);
        resetSwitch = fragmentMain.findViewById(R.id.reset_switch);

        mSwitchOffSensor.setText("", getString(R.string.sDiscon));
        // The shared touch handler swallows the release while the switch is already on, so touch
        // cannot turn it back off.
        mSwitchOffSensor.setOnTouchListener((v, event) -> onTouchSwitchButton(v,event));

        mSwitchResetMeasurement = fragmentMain.findViewById(R.id.switchResetMeasurement);
        mSwitchResetMeasurement.setText("", getString(R.string.sReset));
        mSwitchResetMeasurement.setOnTouchListener((v, event) -> onTouchSwitchButton(v,event));
        // All four switches start disabled; updateViewItem enables them once the sensor reports a
        // connection state above 0.
        mSwitchResetMeasurement.setEnabled(false);

        mSwitchOffSensor.setEnabled(false);
        resetSwitch.setEnabled(false);
        offSwitch.setEnabled(false);

        fragmentMain.findViewById(R.id.linearLayoutSwitch);

        fragmentTouch = fragmentMain.findViewById(R.id.FragmentTouch);
        // Drag listener that slides lineLayoutCenter and may switch to the big thermometer
        // fragment.
        fragmentTouch.setOnTouchListener(onTouchListener);
        lineLayoutCenter = fragmentMain.findViewById(R.id.LineLayoutCenter);

        Log.e(TAG, "-- onCreate END -- itemSensor= "+itemSensor);

        return fragmentMain;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Log.e(TAG, "Fragment --- onActivityCreated-----STaRT--");

        // Locks the hosting activity to portrait while this fragment is shown.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Reads the index stored by newInstance; 0 is used if the key is absent.
        itemSensor = getArguments().getInt("itemSensor", 0);

        app = Util.getApp();

        mThermometerDrawable = new DrawableThermometer(getActivity());

        // If any link in the chain is missing, the method returns here. That leaves sensor null
        // and the view tags unset, so every refresh returns at its guard.
        if ((app == null) || (app.mBluetoothLeServiceM == null) || (app.mBluetoothLeServiceM.arraySensors == null) || (app.mBluetoothLeServiceM.arraySensors.get(itemSensor) == null)) {
                Log.e(TAG, "ERR = ((app == null) || (app.mBluetoothLeServiceM == null) || (app.mBluetoothLeServiceM.arraySensors == null) || (sensor == null)");
            return;
        }
        sensor = app.mBluetoothLeServiceM.arraySensors.get(itemSensor);

        // Caches child views as tags on the root, each under its own id, so each tick reads them
        // with getTag instead of searching the tree again.
        fragmentMain.setTag(R.id.time,fragmentMain.findViewById(R.id.time));
        fragmentMain.setTag(R.id.battery,fragmentMain.findViewById(R.id.battery));
        fragmentMain.setTag(R.id.signal,fragmentMain.findViewById(R.id.signal));
        fragmentMain.setTag(R.id.numbe_cur,fragmentMain.findViewById(R.id.numbe_cur));
        fragmentMain.setTag(R.id.text_cur,fragmentMain.findViewById(R.id.text_cur));
        fragmentMain.setTag(R.id.numbe_min,fragmentMain.findViewById(R.id.numbe_min));
        fragmentMain.setTag(R.id.numbe_max,fragmentMain.findViewById(R.id.numbe_max));
        fragmentMain.setTag(R.id.marker,fragmentMain.findViewById(R.id.marker));
        fragmentMain.setTag(R.id.text_predicted,fragmentMain.findViewById(R.id.text_predicted));
        fragmentMain.setTag(R.id.AlarmOverHeat,fragmentMain.findViewById(R.id.AlarmOverHeat));
        ((View) fragmentMain.getTag(R.id.AlarmOverHeat)).setVisibility(View.INVISIBLE);
        // Holds this background's drawable so updateViewItem can switch its level without looking
        // the view up.
        mainAlarm_fon= fragmentMain.findViewById(R.id.mainAlarm_fon).getBackground();
        Util.setKeepScreenOnTermometr(TAG,getActivity(),sensor); //установка подсветки экрана если активирован соответствующий режим


            Log.e(TAG, "Fragment --- onActivityCreated---END----");
    }

//---------------------------------------------------------------------
// REFRESH

    private synchronized void updateViewItem(View view) {
        // Synchronized, and bails out before onActivityCreated has found a sensor or after onPause
        // has cleared the work flag.
        if ((view == null) || (sensor == null) || !mHandlerWork) return;
        // REFRESH & CALCULATION

        if (onFahrenheit != sensor.onFahrenheit || getStartThermometer()) {updateStaticWindow = true;}
        // The check above short-circuits: on a tick where the unit changed, getStartThermometer is
        // skipped. The start is then recomputed inside updateThermometerDrawable during the
        // redraw.
        onFahrenheit = sensor.onFahrenheit;

        updateStaticWindow( updateStaticWindow );

        boolean bConnectionState= sensor.isConnectionState();


        // -------------------- Text Time Now() --------------------------
        Util.setTextToTextView(sensor.getStringTime(), fragmentMain.getTag(R.id.time),null);

        // MEASUREMENT
        TextView numberPredicted = (TextView) fragmentMain.getTag(R.id.numbe_max);
        // Defaults are the "predicted" label in the off colour with the predicted number visible;
        // the block below overrides them when a measurement has finished.
        TextView textPredicted = (TextView) fragmentMain.getTag(R.id.text_predicted);
        String text = getResources().getString(R.string.sPredicted);
        int color=getResources().getColor(R.color.mcolorTextOff);
        int visibility = View.VISIBLE;
        // A completion message with the stop time replaces the label when the data file has a stop
        // date and the sensor is disconnected, the measurement has ended or an alarm is on.
        if ((sensor.fileData!=null) && (sensor.fileData.dateStop !=null) && (!bConnectionState || sensor.isEndMeasurement() || sensor.isOnNotificationAlarm())) {
            if (sensor.isMeasurementOk()) {
                text = getResources().getString(R.string.sMeasurementComplete) + "\n" + dd_mm_HH_mmFormat.format(sensor.fileData.dateStop);
            } else { text = getResources().getString(R.string.sMeasurementCompletedErrorRepeat) + "\n" + dd_mm_HH_mmFormat.format(sensor.fileData.dateStop); }
            color=getResources().getColor(R.color.colorText);
            visibility = View.GONE;
            // While the end-of-measurement notification is on, the label turns to the off colour
            // on ticks where bit 0x02 is set (2, 3, 6, 7, …), so it blinks every two ticks.
            if (sensor.isOnNotificationEndMeasurement() && (((mHandlerLoop) & 0x02) != 0) ) {color=getResources().getColor(R.color.mcolorTextOff);}
        }
        // Colour and visibility are written only when they differ, so unchanged values cause no
        // view update.
        if (textPredicted.getCurrentTextColor() != color) textPredicted.setTextColor(color);
        if (numberPredicted.getVisibility() != visibility) numberPredicted.setVisibility(visibility);
        Util.setTextToTextView(text, fragmentMain.getTag(R.id.text_predicted),"");



        // -------------------- Battery --------------------------
        Util.setLevelToImageView(bConnectionState? sensor.battery_level:0, fragmentMain.getTag(R.id.battery));

        // -------------------- Signal --------------------------
        Util.setLevelToImageView(bConnectionState? sensor.rssi:0, fragmentMain.getTag(R.id.signal));


        // When the drawable's own work flag is set, the three numbers show the drawable's test
        // temperature, bottom scale value and step instead of sensor readings.
        if (mThermometerDrawable.mHandlerWork) {
            // ----------------------------------- TESTING CIRCLE --------------------------------------
            // Temperature values on the poles of the thermometer (testing)
            Util.setTextToTextView(String.format(Locale.getDefault(), "%2.1f", mThermometerDrawable.testValueTemperature), fragmentMain.getTag(R.id.numbe_cur),null);
            Util.setTextToTextView(String.format(Locale.getDefault(), "%2.1f", mThermometerDrawable.bottomTemperatureScale), fragmentMain.getTag(R.id.numbe_min),null);
            Util.setTextToTextView(String.format(Locale.getDefault(), "%2.1f",mThermometerDrawable.mstep), numberPredicted,null);

        }else{
            // Current shows the second value, min the first and max the third; the column below
            // follows the same second value as current.
            Util.setTextToTextView(sensor.getString_2_ValueTemperature(false), fragmentMain.getTag(R.id.numbe_cur),null);
            Util.setTextToTextView(sensor.getString_1_ValueTemperature(false), fragmentMain.getTag(R.id.numbe_min),null);
            Util.setTextToTextView(sensor.getString_3_ValueTemperature(false), fragmentMain.getTag(R.id.numbe_max),null);

            if ( (mThermometerDrawable != null)) {
                mThermometerDrawable.setColumnTemperature(sensor.getValue(sensor.get_2_CelsiusTemperature()));
            }

        }

        // Alarm color number
        Util.setAlarmLevelToImageView(sensor, view.getTag(R.id.marker), sensor.markerColor, 7, ((mHandlerLoop) & 0x02) != 0);

        // The level is changed only on a mismatch, so the drawable is not reset on every tick.
        if (sensor.isMedicalMode() && mainAlarm_fon!=null) {
            int levelAlarm = bConnectionState?0:4;
            if (mainAlarm_fon.getLevel() != levelAlarm) mainAlarm_fon.setLevel(levelAlarm);
        }


        // - # - # - # - # - # - # - # - # - #  ALARM over heat - # - # - # - # - # - # - # - # - #
        setAlarmOverHeat();

        // -- BUTTONS ---
        // кнопка "Выкл. Сенсор"
        if (mSwitchOffSensor.isChecked()) {
            // Unchecked before switching off, so one check causes one switch-off call.
            mSwitchOffSensor.setChecked(false);
            Toast.makeText(getContext(), "выключение сенсора", Toast.LENGTH_LONG).show();
            sensor.switchOffSensor();
        }

        if (offSwitch.isChecked()) {
            Toast.makeText(getContext(), "выключение сенсора", Toast.LENGTH_LONG).show();
            sensor.switchOffSensor();
            // The off switch is left on and cleared 200 ms later, so it stays visibly on for a
            // moment after the command.
            mHandler.postDelayed(new Runnable() { @Override public void run() {offSwitch.setChecked(false);} }, 200);
        }

        if (resetSwitch.isChecked()) {
            // Like the off switch, the reset switch stays checked for 200 ms after
            // resetMeasurement is called.
            sensor.resetMeasurement(false);
            mHandler.postDelayed(new Runnable() { @Override public void run() { resetSwitch.setChecked(false); } }, 200);
        }


        // кнопка сброса измерений и старта нового измерения
        if (mSwitchResetMeasurement.isChecked())    { mSwitchResetMeasurement.setChecked(false);    sensor.resetMeasurement(false); }
        // Both pairs of switches are enabled only while getConnectionState is above 0. They are
        // changed only when their state disagrees with that.
        if (sensor.getConnectionState()>0) {
            if (!mSwitchOffSensor.isEnabled() || !mSwitchResetMeasurement.isEnabled()) { mSwitchResetMeasurement.setEnabled(true); mSwitchOffSensor.setEnabled(true);}
        } else {
            if (mSwitchOffSensor.isEnabled() || mSwitchResetMeasurement.isEnabled()) {
                mSwitchResetMeasurement.setEnabled(false);
                mSwitchOffSensor.setEnabled(false);
            }
        }

        if (sensor.getConnectionState()>0) {
            if (!offSwitch.isEnabled() || !resetSwitch.isEnabled()) { resetSwitch.setEnabled(true); offSwitch.setEnabled(true);}
        } else {
            if (offSwitch.isEnabled() || resetSwitch.isEnabled()) { offSwitch.setEnabled(false); resetSwitch.setEnabled(false);}
        }


    }

    // Alarm over heat
    void setAlarmOverHeat() {
        // Read from the cached tag so the visibility is written below only when it actually
        // changes.
        int visibilityNow = ((View) fragmentMain.getTag(R.id.AlarmOverHeat)).getVisibility();
        int visibility=View.GONE;

        if (sensor.isOnNotificationAlarm()) {
            visibility=View.VISIBLE;
            int alarmRed= getResources().getColor(R.color.mcolorMaxAlarm);
            int alarmWhite= getResources().getColor(R.color.colorBackground);

            View alarmOverHeat = fragmentMain.findViewById(R.id.AlarmOverHeat);
            TextView textAlarm = fragmentMain.findViewById(R.id.textAlarmOverHeat);

            // blink the warning
            if ( (((mHandlerLoop) & 0x03) != 0) ) {
                // Red background with white text on three ticks out of four (counter mod 4 equal
                // to 1, 2 or 3), inverted on the fourth, so the banner flashes.
                alarmOverHeat.setBackgroundColor(alarmRed);
                textAlarm.setTextColor(alarmWhite);
            } else {
                alarmOverHeat.setBackgroundColor(alarmWhite);
                textAlarm.setTextColor(alarmRed);
            }
            // The warning appends the build-time maximum measurement temperature, formatted by the
            // sensor.
            textAlarm.setText( getResources().getString(R.string.sAttentionTemperatureAbove) +" "+ sensor.getStringValue(BuildConfig.MAXIMUM_MEASUREMENT_TEMPERATURE, true));
        }
        // Without an alarm the banner is GONE. onActivityCreated sets it INVISIBLE, so the first
        // tick without an alarm changes it to GONE.
        if (visibilityNow != visibility) ((View) fragmentMain.getTag(R.id.AlarmOverHeat)).setVisibility(visibility);
    }

    /**
     * Scales the alarm background to fit the medical background. It is called on the first ticks
     * because view sizes are zero until layout has run.
     */
    void calck(){
        View  main_medical_fon = fragmentMain.findViewById(R.id.main_medical_fon);
        // This local View shadows the drawable field of the same name; only its size and scale are
        // used here.
        View  mainAlarm_fon = fragmentMain.findViewById(R.id.mainAlarm_fon);
        View  layout_predicted = fragmentMain.findViewById(R.id.layout_predicted);
        View  layout_current = fragmentMain.findViewById(R.id.layout_current);

        if ((main_medical_fon==null) || (mainAlarm_fon==null) || (layout_predicted==null) || (layout_current==null)) return;

        float medicalHeight = main_medical_fon.getHeight();
        float medicalWidth = main_medical_fon.getWidth();
        float alarmHeight = mainAlarm_fon.getHeight();
        // Any zero size means layout has not happened yet, and returning avoids dividing by zero.
        if (medicalHeight==0 || alarmHeight==0 || medicalWidth == 0) return;
        // Scale is the smaller of the height fit medicalHeight/(1.6*alarmHeight) and the width fit
        // (0.9*medicalWidth)/alarmHeight, capped at 3. Example: medicalHeight=1600,
        // medicalWidth=1000, alarmHeight=400 gives 2.5 and 2.25, so 2.25 is used.
        float scale = medicalHeight/(YXscale*alarmHeight);
        float scaleByWidth = (medicalWidth-medicalWidth/10)/alarmHeight;
        scale = scaleByWidth<scale? scaleByWidth:scale;
        if (scale >3) scale = 3;

        // The same factor is used on both axes, so the background keeps its aspect ratio.
        mainAlarm_fon.setScaleX(scale);
        mainAlarm_fon.setScaleY(scale);
    }

    /**
     * The parameter shadows the field; the field is what the clearing step below changes.
     */
    private void updateStaticWindow(boolean updateStaticWindow) {
        if (!updateStaticWindow) return;
        Log.e(TAG,"---------- Height= "+fragmentMain.getHeight() + "  Width= "+fragmentMain.getWidth());

        android.graphics.drawable.Drawable background = fragmentMain.findViewById(R.id.thermometer_fon).getBackground();
        // The background is read before updateThermometerDrawable installs it. The first call
        // therefore leaves the flag set, and the next tick's call clears it.
        if ( (background!= null) ) this.updateStaticWindow = false;

        updateThermometerDrawable();
        // Medical mode uses the cross marker and passes NaN for both deviations; other modes use
        // the circle marker and leave the deviations alone.
        if (sensor.isMedicalMode()) {
            ((ImageView) fragmentMain.getTag(R.id.marker)).setImageResource(R.drawable.ic_level_cross_marker);
            mThermometerDrawable.setDeviationsTemperature(Float.NaN, Float.NaN);
        } else {
            ((ImageView) fragmentMain.getTag(R.id.marker)).setImageResource(R.drawable.ic_level_circle_marker);
        }

        Log.i(TAG,"- updateStaticWindow() -" );
    }

    /**
     * Returns true when the scale window should move up; startThermometerCelsius is set to the
     * current Celsius value minus half the 3-degree span, or 25 when there is no value or sensor.
     * Example: 37.0 gives a scale from 35.5 to 38.5.
     */
    boolean  getStartThermometer() {
        Float Start  = 25f;
        if (sensor!=null) {
            Float value = sensor.get_2_CelsiusTemperature();
            // With no reading, the stored start is forced to 25. The new start of 23.5 is never
            // above it, so a missing reading never reports a move.
            if (value.isNaN()) { startThermometerCelsius = 25f;} else {Start = value;}
        }else { startThermometerCelsius = 25f;}

        Start = Start - longThermometerCelsius/2;
        boolean check = false;
        // Only a rise returns true, but the new start is stored either way. Example: a reading
        // falling from 37 to 36 stores 34.5 and returns false.
        if (Start > startThermometerCelsius) check = true;
        startThermometerCelsius = Start;

        return check;
    }

    /**
     * Recomputes the start, then configures the drawable for the range start to start+3 in the
     * sensor's current unit.
     */
    private void updateThermometerDrawable() {
        getStartThermometer();
        mThermometerDrawable.setSettingThermometer(getResources().getDisplayMetrics().density, startThermometerCelsius, startThermometerCelsius + longThermometerCelsius, false, false, sensor.onFahrenheit, false);
        // The drawable is attached as the background only once and is then just invalidated on
        // later calls.
        if (fragmentMain.findViewById(R.id.thermometer_fon).getBackground() == null)
            fragmentMain.findViewById(R.id.thermometer_fon).setBackground(mThermometerDrawable);
        mThermometerDrawable.invalidateSelf();
    }

    // Set Alarm temperature Min/Max
    private void drawAlarmTemperatureMinMax(int pointPixels , View viewLineMinMax){
        // A pixel height of 0 means no alarm line: the view is hidden instead of resized.
        if (pointPixels == 0 ){
            if (viewLineMinMax.getVisibility() != View.INVISIBLE) viewLineMinMax.setVisibility(View.INVISIBLE);
        } else {
            if (viewLineMinMax.getVisibility() != View.VISIBLE) viewLineMinMax.setVisibility(View.VISIBLE);
            // Compared against the current height and applied as a minimum height, so the layout
            // can still make the view larger.
            if (pointPixels != viewLineMinMax.getHeight()) viewLineMinMax.setMinimumHeight(pointPixels);
        }
    }


//---------------------------------------------------------------------
// other

    @Override
    public void onResume() {
        super.onResume();

        // Only warns when Bluetooth is off; the tick still starts.
        if ((app != null) && !app.isEnabledBluetoothAdapter()) Toast.makeText(getActivity(),getString(R.string.bluetoothAdapterOff),Toast.LENGTH_LONG).show();

        // Resetting the counter restarts the blink phase and re-enables the layout refresh done on
        // the first ticks.
        mHandlerLoop = 0;
        if (sensor != null) onFahrenheit= sensor.onFahrenheit;

        mHandlerWork = true;
        updateStaticWindow = true;

        // The runnable is kept in tick so onPause can remove whichever post is pending. The first
        // run comes after 50 ms.
        mHandler.postDelayed(tick = new Runnable() {
            @Override
            public void run() {
                updateViewItem(fragmentMain);

                // ------------------------ calculation RM --------------------------------
                if (sensor != null) {
                    // On the first tick of each resume the sensor's loop_rssi is reset to 0.
                    if ((mHandlerLoop == 0x00)) sensor.loop_rssi = 0;
                    // Bits 0x07 are zero on ticks 0, 8, 16, …, so RSSI and battery are read every
                    // eighth tick, about every 2.7 s at 333 ms.
                    if ((((mHandlerLoop) & 0x07) == 0)) { sensor.readRSSIandBatteryLevel(); }
                    mHandlerLoop++;
                } else {mHandlerLoop= 0;}

                // With a sensor this runs on the first two ticks (counter 1 and 2 after the
                // increment). Without one the counter stays 0, so it runs on every tick.
                if (mHandlerLoop < 3) {
                    updateStaticWindow = true;
                    try {
                        // Any exception here is caught so the tick still reaches the rescheduling
                        // step below.
                        onConfigurationChanged(getResources().getConfiguration());
                        calck();
                    } catch (Exception Ex){}
                }

                // The loop reschedules itself only while mHandlerWork is true; onPause clears it
                // and removes the posted tick, so the chain stops.
                if (mHandlerWork) {
                    // Aims about 33 ms past the next whole second, capped at 333 ms. Example:
                    // clock at …100 ms gives 933, so 333 is used; at …900 ms it gives 133.
                    long Delay = 1033 - (System.currentTimeMillis() % 1000);
                    Delay = Delay > 333? 333 : Delay; // 333 - 3 раз в секунду
                    mHandler.postDelayed(this, Delay);
                }

            }
        }, 50);


        Log.e(TAG, "----onResume() ---------- ");
    }

    @Override
    public void onPause() {
        super.onPause();
        xx=0;yy=0;
        // Clearing the flag stops an in-flight run from reposting, and removeCallbacks drops the
        // already posted one.
        mHandlerWork = false;
        mHandler.removeCallbacks(tick);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        float density = getResources().getDisplayMetrics().density;
        // Ratio is half the screen width left after 80 dp and two image gaps, divided by the
        // switch size, and capped at 9. Example: 1080 px, density 2.75, 20 px gap and 100 px
        // switch give (1080−220−40)/2/100 = 4.1. It is only written to the log.
        float Ratio = ((getResources().getDisplayMetrics().widthPixels - density * 80f) - getResources().getDimension(R.dimen.ic_img_gap) * 2) / 2 / getResources().getDimension(R.dimen.switch_button_size);
        Ratio =  Ratio >9? 9:Ratio;

        Log.w(TAG," Orientation==== "+newConfig.orientation + "   Ratio= " + Ratio + "   Pixels= " + getResources().getDisplayMetrics().widthPixels + "   density= " + getResources().getDisplayMetrics().density );

    }

//---------------------------------------------------------------------

    // consume the release when the switch is already on, so it cannot be switched back by touch
    private boolean onTouchSwitchButton(View v, MotionEvent event) {

        SwitchButton sw = (SwitchButton) v;

        // Returning false for every other event lets the SwitchButton handle it normally.
        return event.getAction() == MotionEvent.ACTION_UP && sw.isChecked();

    }


    /**
     * Touch position at ACTION_DOWN; each later event measures its horizontal drag from it.
     */
    private float xLayout=0;
    private float yLayout=0;

    View.OnTouchListener onTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // lX is the drag distance from the press point, and wMax is the full width used for
            // the 60% threshold.
            float lX = event.getX() - xLayout;
            float wMax = lineLayoutCenter.getWidth();
            Log.v(TAG,"LineLayoutMain, onTouch= "+event.getAction()+"  x= "+event.getX() + "   y= "+event.getY() + "   dx= "+ lX + "  frameSizeX= "+ wMax);

            switch (event.getAction()) {
                case MotionEvent.ACTION_MOVE: {
                    // The layout follows the finger through setX, and any touch also clears all
                    // vibration notifications on the sensor.
                    lineLayoutCenter.setX((int)lX);
                    if (sensor!=null) sensor.resetNotificationVibrationAll();
                    break;
                }
                case MotionEvent.ACTION_DOWN:

                    xLayout = event.getX();
                    yLayout = event.getY();
                    if (sensor!=null) sensor.resetNotificationVibrationAll();
                    break;
                case MotionEvent.ACTION_UP:  //возвращаемся в исходное состояние
                    float border = 0.6f;
                    // Releasing under 60% of the width springs back over 1000 ms. Example: with a
                    // width of 1000, a drag of 500 returns and a drag of 700 slides off.
                    if (Math.abs(lX) < (wMax * border)) {
                        lineLayoutCenter.animate().translationX(0).translationXBy(-lineLayoutCenter.getTranslationX()).setInterpolator(new LinearOutSlowInInterpolator()).setDuration(1000).start();

                    } else {

                        // Target distance to a full width past the start in the drag's direction,
                        // minus the current translation. Example: width 1000, translation 0, lX
                        // −700 gives −1000.
                        wMax = lX > 0 ? wMax - lineLayoutCenter.getTranslationX() : -wMax - lineLayoutCenter.getTranslationX();

                        lineLayoutCenter.animate().translationX(0).translationXBy(wMax)
                        .setInterpolator(new LinearOutSlowInInterpolator()).setDuration(300).start();

                        // The listener is attached to the same view animator right after the
                        // slide-off starts, so its end switches the activity to the big
                        // thermometer.
                        lineLayoutCenter.animate().setListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {

                            }
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                Log.i(TAG, "  onAnimationEnd()= " + animation);
                                // The instanceof test also fails when the fragment is detached and
                                // getActivity returns null.
                                if (getActivity() instanceof ActivityThermometer)
                                    ((ActivityThermometer)getActivity()).setFragment(ActivityThermometer.TypeFragment.ThermometerBig);
                            }
                            @Override
                            public void onAnimationCancel(Animator animation) {}
                            @Override
                            public void onAnimationRepeat(Animator animation) {}
                        });


                    }

                    break;
            }

            // Always consuming the event keeps the rest of the gesture (moves and release) coming
            // to this listener after ACTION_DOWN.
            return true;
        }
    };


}
