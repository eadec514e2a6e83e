/*
 * Shows live readings from one Bluetooth sensor as a thermometer screen with time, battery,
 * signal, current/min/max values, alarm backgrounds and an over-heat banner. newInstance stores
 * the sensor index, onActivityCreated picks that sensor from the app's sensor list and caches
 * child views as tags on the root view, and onResume starts a main-thread Handler loop that calls
 * updateViewItem several times a second until onPause clears mHandlerWork. The on-screen switches
 * are polled on each tick rather than handled by listeners. A horizontal swipe on the touch area
 * slides the centre layout away and asks ActivityThermometer to show its ThermometerBig fragment.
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
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;
import androidx.interpolator.view.animation.LinearOutSlowInInterpolator;

import com.kyleduo.switchbutton.SwitchButton;
import com.lib.alexey.app.DrawableThermometer;
import com.lib.alexey.bluetooth.Sensor;
import com.lib.alexey.util.Log;
import com.lib.alexey.util.Util;

import java.util.Locale;

public class FragmentThermometer extends Fragment {

    private static final String TAG = "a_FragmentThermometer";

    private final boolean debug = true;

    /**
     * Plain SwitchCompat controls; updateViewItem polls them and keeps them enabled only while the
     * sensor reports a connection state above zero.
     */
    private SwitchCompat offSwitch, resetSwitch;

    private View fragmentMain;
    private RunDataHub app;
    private Sensor sensor;

    /**
     * Index into the app's sensor list, read back from the arguments in onActivityCreated; default
     * 0.
     */
    private int itemSensor = 0;
    /**
     * Last seen sensor.onFahrenheit; a change on a tick forces the static window (scale, alarm
     * lines, marker) to be rebuilt.
     */
    private boolean onFahrenheit = false;

    /**
     * Backgrounds whose drawable level selects the panel colour state; they are null until
     * onActivityCreated finds a sensor.
     */
    private Drawable currentLayout_fon;
    private Drawable mainAlarm_fon;
    private DrawableThermometer mThermometerDrawable;
    private SwitchButton mSwitchOffSensor;
    private SwitchButton mSwitchResetMeasurement;
    /**
     * Height-to-width factor used by calck when fitting the alarm background into the medical
     * background.
     */
    final float YXscale = 1.6f;

    /**
     * Set when the thermometer scale, alarm lines and marker must be redrawn on the next tick; see
     * updateStaticWindow for when it is cleared.
     */
    private boolean updateStaticWindow = false;
    private int xx = 0;
    private int yy = 0;

    /**
     * Tick counter of the Handler loop; bit 0 drives the per-tick blink, the low two bits the
     * over-heat blink, and every 8th tick triggers an RSSI and battery read.
     */
    private int mHandlerLoop = 0;
    /**
     * Cleared in onPause; it makes updateViewItem return early and stops the loop from posting
     * itself again.
     */
    private boolean mHandlerWork = true;
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private Runnable tick;                  // the posted refresh tick, removed at pause

    View fragmentTouch;

    /**
     * The index travels in the arguments Bundle under "itemSensor" so it can be read back in
     * onActivityCreated.
     */
    public static Fragment newInstance(int itemSensor) {
        Fragment myFragment = new FragmentThermometer();

        Bundle args = new Bundle();
        args.putInt("itemSensor", itemSensor);
        myFragment.setArguments(args);

        return myFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fragmentMain = inflater.inflate(R.layout.frag_thermometer, container, false);
        
        Log.v(TAG,"Fragment --- onCreateView--");

        offSwitch = fragmentMain.findViewById(R.id.test_switch);
        resetSwitch = fragmentMain.findViewById(R.id.test_reset);

        mSwitchOffSensor = fragmentMain.findViewById(R.id.switchOffSensor);
        mSwitchOffSensor.setText("", getString(R.string.sDiscon));
        mSwitchOffSensor.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return onTouchSwitchButton(view,motionEvent);
            }});

        mSwitchResetMeasurement = fragmentMain.findViewById(R.id.switchResetMeasurement);
        mSwitchResetMeasurement.setText("", getString(R.string.sReset));
        mSwitchResetMeasurement.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return onTouchSwitchButton(view,motionEvent);
            }});

        mSwitchResetMeasurement.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean b) {
                // The refresh tick acts on the checked switch and unchecks it.
                Toast.makeText(getContext(), "Нажато", Toast.LENGTH_SHORT).show();
            }
        });


        mSwitchResetMeasurement.setEnabled(false);
        resetSwitch.setEnabled(false);
        mSwitchOffSensor.setEnabled(false);
        offSwitch.setEnabled(false);


        fragmentMain.findViewById(R.id.linearLayoutSwitch);

        Log.v(TAG, "-- onCreate END -- itemSensor= " + itemSensor);

        return fragmentMain;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.e(TAG, "Fragment --- onActivityCreated-----STaRT--");

        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);    //  Отключить поворот экрана
        itemSensor = getArguments().getInt("itemSensor", 0);

        app = Util.getApp();

        mThermometerDrawable = new DrawableThermometer(getActivity());

        if ( (app == null) || (app.mBluetoothLeServiceM == null) || (app.mBluetoothLeServiceM.arraySensors == null) ||
                (app.mBluetoothLeServiceM.arraySensors.get(itemSensor) == null) ){
            if (debug) Log.e(TAG, "ERR = ((app == null) || (app.mBluetoothLeServiceM == null) || (app.mBluetoothLeServiceM.arraySensors == null) " +
                    "|| (sensor == null)");
            return;
        }

        sensor = app.mBluetoothLeServiceM.arraySensors.get(itemSensor);

        fragmentTouch = fragmentMain.findViewById(R.id.FragmentTouch);
        fragmentTouch.setOnTouchListener(onTouchListener);

        lineLayoutCenter = fragmentMain.findViewById(R.id.LineLayoutCenter);

        // Child views are stored as tags on the root keyed by their own ids, so updateViewItem and
        // setAlarmOverHeat can fetch them with getTag instead of searching the tree each tick.
        fragmentMain.setTag(R.id.time, fragmentMain.findViewById(R.id.time));
        fragmentMain.setTag(R.id.battery, fragmentMain.findViewById(R.id.battery));
        fragmentMain.setTag(R.id.signal, fragmentMain.findViewById(R.id.signal));
        fragmentMain.setTag(R.id.numbe_cur, fragmentMain.findViewById(R.id.numbe_cur));
        fragmentMain.setTag(R.id.numbe_min, fragmentMain.findViewById(R.id.numbe_min));
        fragmentMain.setTag(R.id.numbe_max, fragmentMain.findViewById(R.id.numbe_max));
        fragmentMain.setTag(R.id.min, fragmentMain.findViewById(R.id.min));
        fragmentMain.setTag(R.id.max, fragmentMain.findViewById(R.id.max));
        fragmentMain.setTag(R.id.marker, fragmentMain.findViewById(R.id.marker));
        fragmentMain.setTag(R.id.AlarmOverHeat, fragmentMain.findViewById(R.id.AlarmOverHeat));

        ((View) fragmentMain.getTag(R.id.min)).setVisibility(View.INVISIBLE);
        ((View) fragmentMain.getTag(R.id.max)).setVisibility(View.INVISIBLE);
        ((View) fragmentMain.getTag(R.id.AlarmOverHeat)).setVisibility(View.INVISIBLE);

        currentLayout_fon = fragmentMain.findViewById(R.id.current_layout).getBackground();
        mainAlarm_fon = fragmentMain.findViewById(R.id.mainAlarm_fon).getBackground();

        Log.e(TAG, "Fragment --- onActivityCreated---END----");
    }


    /**
     * Called on every Handler tick from the main thread. When disconnected, battery and signal
     * show level 0 and the column is set to NO_VALUE. When the drawable's own mHandlerWork is
     * true, the three numbers come from the drawable instead of the sensor. It then updates
     * backgrounds, the over-heat banner and deviations, acts on any checked switch and sets the
     * switches' enabled state from the connection state.
     */
    synchronized private void updateViewItem(View view){
        if (view == null) return;
        if ((sensor == null) || !mHandlerWork) return;
        if (onFahrenheit != sensor.onFahrenheit) this.updateStaticWindow = true;
        onFahrenheit = sensor.onFahrenheit;
        updateStaticWindow(updateStaticWindow);

        final boolean connect = sensor.isConnectionState();

        Util.setTextToTextView(sensor.getStringTime(), fragmentMain.getTag(R.id.time), null);

        Util.setLevelToImageView((connect ? sensor.battery_level : 0), fragmentMain.getTag(R.id.battery));
        Util.setLevelToImageView((connect ? sensor.rssi : 0), fragmentMain.getTag(R.id.signal));

        if (mThermometerDrawable.mHandlerWork) {
            Util.setTextToTextView(String.format(Locale.getDefault(), "%2.1f", mThermometerDrawable.testValueTemperature), fragmentMain.getTag(R.id.numbe_cur), null);
            Util.setTextToTextView(String.format(Locale.getDefault(), "%2.1f", mThermometerDrawable.bottomTemperatureScale), fragmentMain.getTag(R.id.numbe_min), null);
            Util.setTextToTextView(String.format(Locale.getDefault(), "%2.1f", mThermometerDrawable.mstep), fragmentMain.getTag(R.id.numbe_max), null);
        } else {
            Util.setTextToTextView(sensor.getString_2_ValueTemperature(false), fragmentMain.getTag(R.id.numbe_cur), null);
            Util.setTextToTextView(sensor.getString_1_ValueTemperature(false), fragmentMain.getTag(R.id.numbe_min), null);
            Util.setTextToTextView(sensor.getString_3_ValueTemperature(false), fragmentMain.getTag(R.id.numbe_max), null);
            if (mThermometerDrawable != null) mThermometerDrawable.setColumnTemperature(connect ? sensor.getValue(sensor.intermediateValue) : DrawableThermometer.NO_VALUE);
        }

        // The last argument flips each tick, so markers needing it blink at the tick rate.
        Util.setAlarmLevelToImageView(sensor, view.getTag(R.id.marker), sensor.markerColor, 7, ((mHandlerLoop & 1) == 1));
        if ( sensor.isMedicalMode()) {
            // Medical mode: current panel level 2 when connected, 4 when not; the alarm background
            // is fixed at level 3.
            int level = connect ? 2 : 4;
            if ((currentLayout_fon != null) && (currentLayout_fon.getLevel() != level)) currentLayout_fon.setLevel(level);
            level = 3;
            if ((mainAlarm_fon != null) && (mainAlarm_fon.getLevel() != level)) mainAlarm_fon.setLevel(level);
        } else {
            Util.alarmFonViewFon(sensor, mainAlarm_fon, 0, 1, ((mHandlerLoop & 1) == 1));
            int level = 3;
            // Non-medical: level 3 when disconnected, 1 when connected with any min, max or alarm
            // notification on, otherwise 0.
            if (connect) level = sensor.isOnNotificationMin()||sensor.isOnNotificationMax()||sensor.isOnNotificationAlarm() ? 1 : 0;
            if ((currentLayout_fon != null) && (currentLayout_fon.getLevel() != level)) currentLayout_fon.setLevel(level);
        }
        setAlarmOverHeat();

        mThermometerDrawable.setDeviationsTemperature(sensor.minValue, sensor.maxValue);

        // Checked switches are acted on and unchecked here, so one flip triggers exactly one
        // switchOffSensor or resetMeasurement call.
        if (mSwitchOffSensor.isChecked()) {
            Toast.makeText(getContext(), "выключение сенсора", Toast.LENGTH_LONG).show();
            mSwitchOffSensor.setChecked(false);
            sensor.switchOffSensor();
        }

        if (offSwitch.isChecked()) {
            offSwitch.setChecked(false);
            // The delayed second uncheck 200 ms later clears the switch again after its own toggle
            // has finished.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    offSwitch.setChecked(false);
                }
            }, 200);

            Toast.makeText(getContext(), "выключение сенсора", Toast.LENGTH_LONG).show();
            sensor.switchOffSensor();
        }

        if (resetSwitch.isChecked()) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    resetSwitch.setChecked(false);
                }
            }, 200);
            sensor.resetMeasurement(false);
        }

        if (mSwitchResetMeasurement.isChecked()) {
            mSwitchResetMeasurement.setChecked(false);
            sensor.resetMeasurement(false);
        }

        if (sensor.getConnectionState() > 0) {
            // The isEnabled guards only call setEnabled when the state has to change, avoiding a
            // redundant call on every tick.
            if (!mSwitchOffSensor.isEnabled() || !mSwitchResetMeasurement.isEnabled()) {
                mSwitchResetMeasurement.setEnabled(true);
                mSwitchOffSensor.setEnabled(true);
            }
        } else {
            if (mSwitchOffSensor.isEnabled() || mSwitchResetMeasurement.isEnabled()) {
                mSwitchResetMeasurement.setEnabled(false);
                mSwitchOffSensor.setEnabled(false);
            }
        }

        if (sensor.getConnectionState() > 0) {
            if (!offSwitch.isEnabled() || !resetSwitch.isEnabled()) {
                offSwitch.setEnabled(true);
                resetSwitch.setEnabled(true);
            }
        } else {
            if (offSwitch.isEnabled() || resetSwitch.isEnabled()) {
                resetSwitch.setEnabled(false);
                offSwitch.setEnabled(false);
            }
        }

    }


    /**
     * Shows the banner only while the sensor's alarm notification is on, otherwise sets it GONE.
     */
    void setAlarmOverHeat(){
        View alarmOverHeat = (View) fragmentMain.getTag(R.id.AlarmOverHeat);
        int visibility = View.GONE;
        if (sensor.isOnNotificationAlarm()){
            int alarmRed = getResources().getColor(R.color.mcolorMaxAlarm);
            int alarmWhite = getResources().getColor(R.color.colorBackground);

            TextView textAlarm = fragmentMain.findViewById(R.id.textAlarmOverHeat);
            // blink: swap background and text colours
            if ((mHandlerLoop & 3) != 0) {
                alarmOverHeat.setBackgroundColor(alarmRed);
                textAlarm.setTextColor(alarmWhite);
            } else {
                alarmOverHeat.setBackgroundColor(alarmWhite);
                textAlarm.setTextColor(alarmRed);

            }
            textAlarm.setText(getResources().getString(R.string.sAttentionTemperatureAbove)+" "+sensor.getStringValue(BuildConfig.MAXIMUM_MEASUREMENT_TEMPERATURE, true));
            visibility = View.VISIBLE;
        }

        // Visibility is only written when it differs, so a steady state costs no relayout.
        if (alarmOverHeat.getVisibility() != visibility)
            alarmOverHeat.setVisibility(visibility);

    }



    /**
     * The centre layout dragged by the touch listener; assigned in onActivityCreated.
     */
    View lineLayoutCenter;



    /**
     * xdif is measured from the ACTION_DOWN position. On release, a drag under 60% of the centre
     * width animates back over 1000 ms; otherwise it slides a full width in the drag direction
     * over 300 ms and then switches fragments. Example: width 1000 px, drag +700 px exceeds 600,
     * so it slides right. Every down and move also resets the sensor's vibration notifications.
     */
    View.OnTouchListener onTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            float xdif = motionEvent.getX() - xLayout;
            float frameSizeX = lineLayoutCenter.getWidth();

            Log.v(TAG, "LineLayoutMain, " + "onTouch= " + motionEvent.getAction() +
                    "  x= " + motionEvent.getX() + "   y= " + motionEvent.getY() +
                    "   dx= " + xdif + "  frameSizeX= " + frameSizeX);
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    xLayout = motionEvent.getX();
                    yLayout = motionEvent.getY();
                    if (sensor != null) sensor.resetNotificationVibrationAll();
                    break;
                case MotionEvent.ACTION_UP:
                    if (Math.abs(xdif) < frameSizeX * 0.6f){
                        float translationXBy = -lineLayoutCenter.getTranslationX();
                        lineLayoutCenter.animate().translationX(0f).translationXBy(translationXBy)
                                .setInterpolator(new LinearOutSlowInInterpolator()).setDuration(1000).start();
                    } else {
                        float translationXBy = (xdif > 0) ? frameSizeX - lineLayoutCenter.getTranslationX() : -frameSizeX - lineLayoutCenter.getTranslationX();
                        lineLayoutCenter.animate().translationX(0f).translationXBy(translationXBy)
                                .setInterpolator(new LinearOutSlowInInterpolator()).setDuration(300).start();
                        lineLayoutCenter.animate().setListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animator) {

                            }

                            @Override
                            public void onAnimationEnd(Animator animator) {
                                Log.i(TAG, "  onAnimationEnd()= " + animator);
                                if (getActivity() instanceof ActivityThermometer){
                                    ((ActivityThermometer)getActivity()).setFragment(ActivityThermometer.TypeFragment.ThermometerBig);
                                }

                            }

                            @Override
                            public void onAnimationCancel(Animator animator) {

                            }

                            @Override
                            public void onAnimationRepeat(Animator animator) {

                            }
                        });
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    lineLayoutCenter.setX((int)xdif);
                    if (sensor != null) sensor.resetNotificationVibrationAll();
                    break;
            }
            // Returning true keeps receiving the MOVE and UP events of the gesture.
            return true;
        }
    };

    private float xLayout = 0;
    private float yLayout = 0;

    /**
     * Scales the alarm background so it fits the medical background: scale is the smaller of
     * height/(alarmHeight*1.6) and 90% of width/alarmHeight, capped at 3. Example: heights 1600
     * and 200, width 1000 gives scaleByHeight 5 and scaleByWidth 4.5, so scale 4.5, capped to 3.
     * It returns without scaling while any size is still 0 before layout.
     */
    void calck() {
        View medicalFon = fragmentMain.findViewById(R.id.main_medical_fon);
        View alarmFon = fragmentMain.findViewById(R.id.mainAlarm_fon);

        if ((medicalFon==null)||(alarmFon==null)) return;

        float medicalHeight = medicalFon.getHeight();
        float medicalWidth = medicalFon.getWidth();
        float alarmHeight = alarmFon.getHeight();

        if ((medicalHeight == 0) || (alarmHeight == 0) || (medicalWidth == 0))  return;

        final float scaleByHeight = medicalHeight/(alarmHeight*YXscale);
        final float scaleByWidth = (medicalWidth - medicalWidth/10f)/alarmHeight;

         float scale = scaleByHeight;
         if (scale > scaleByWidth) scale = scaleByWidth;

         if(scale > 3f) scale = 3f;

        alarmFon.setScaleX(scale);
        alarmFon.setScaleY(scale);
    }


    /**
     * The flag is cleared only if thermometer_fon already has a background, and that background is
     * set later in updateThermometerDrawable, so the first call after startup leaves the flag set
     * and the next tick rebuilds once more.
     */
    private void updateStaticWindow(boolean update) {
        if (!update) return;
        if (fragmentMain.findViewById(R.id.thermometer_fon).getBackground() != null) updateStaticWindow = false;

        updateThermometerDrawable();

        // Medical mode uses the cross marker, otherwise the circle marker.
        if ( sensor.isMedicalMode()) {
            ((ImageView) fragmentMain.getTag(R.id.marker)).setImageResource(R.drawable.ic_level_cross_marker);
        } else {
            ((ImageView) fragmentMain.getTag(R.id.marker)).setImageResource(R.drawable.ic_level_circle_marker);
        }


        Log.i(TAG, "- updateStaticWindow() -");
    }

    /**
     * Passes screen density, alarm thresholds, their on/off switches and the Fahrenheit setting to
     * the drawable, installs it as the thermometer background once, then places the min and max
     * alarm lines at the pixel points it reports.
     */
    private void updateThermometerDrawable(){
        mThermometerDrawable.setSettingThermometer(getResources().getDisplayMetrics().density,
                sensor.minLevelNotification.valueLevel, sensor.maxLevelNotification.valueLevel,
                sensor.minLevelNotification.switchNotification, sensor.maxLevelNotification.switchNotification, sensor.onFahrenheit, false);

        if (fragmentMain.findViewById(R.id.thermometer_fon).getBackground() == null) fragmentMain.findViewById(R.id.thermometer_fon).setBackground(mThermometerDrawable);
        mThermometerDrawable.invalidateSelf();
        drawAlarmTemperatureMinMax(mThermometerDrawable.getMinTemperaturePoint(), fragmentMain.findViewById(R.id.min));
        drawAlarmTemperatureMinMax(mThermometerDrawable.getMaxTemperaturePoint(), fragmentMain.findViewById(R.id.max));

        Util.setTextToTextView(sensor.getStringMinAlarmTemperature(false), fragmentMain.findViewById(R.id.numbe_alarm_min), null);
        Util.setTextToTextView(sensor.getStringMaxAlarmTemperature(false), fragmentMain.findViewById(R.id.numbe_alarm_max), null);
    }

    /**
     * A point of 0 hides the line; any other value shows it and sets its minimum height to that
     * many pixels, written only when it differs from the current height.
     */
    private void drawAlarmTemperatureMinMax(int pointPixels, View viewLineMinMax){
        if (pointPixels == 0) {
            if (viewLineMinMax.getVisibility() != View.INVISIBLE) viewLineMinMax.setVisibility(View.INVISIBLE);
        } else {
            if (viewLineMinMax.getVisibility() != View.VISIBLE) viewLineMinMax.setVisibility(View.VISIBLE);
            if (pointPixels != viewLineMinMax.getHeight()) {
                viewLineMinMax.setMinimumHeight(pointPixels);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stopping clears the flag and removes the tick already posted, so a quick resume starts
        // the only loop.
        xx = 0;
        yy = 0;
        mHandlerWork = false;
        mHandler.removeCallbacks(tick);
    }

    @Override
    public void onResume() {
        super.onResume();

        if ((app != null) && !app.isEnabledBluetoothAdapter()) {
            Toast.makeText(getActivity(), getString(R.string.bluetoothAdapterOff), Toast.LENGTH_LONG).show();
        }

        mHandlerLoop = 0;
        if (sensor != null) onFahrenheit = sensor.onFahrenheit;
        mHandlerWork = true;
        updateStaticWindow = true;

      mHandler.postDelayed(tick = new Runnable() {
            @Override
            public void run() {

                updateViewItem(fragmentMain);
                if (sensor != null) {
                    if ( mHandlerLoop == 0) sensor.loop_rssi = 0;
                    if ((mHandlerLoop & 7) == 0) sensor.readRSSIandBatteryLevel();
                    mHandlerLoop++;
                } else mHandlerLoop = 0;

                // On the first ticks the layout may not be measured yet, so the static window and
                // the scale from calck are recomputed; exceptions from these layout-dependent
                // calls are swallowed so the loop keeps running.
                if (mHandlerLoop < 3 ) {
                    updateStaticWindow = true;
                    try {
                        onConfigurationChanged(getResources().getConfiguration());
                        calck();
                    }catch (Exception e){}
                }
                if (mHandlerWork) {
                    // schedule next tick shortly after the next full second, at most 333 ms ahead
                    long delay = 1033 - (System.currentTimeMillis()%1000);
                    // Example: at 900 ms past the second the delay is 133 ms; at 100 ms it would
                    // be 933 ms and is capped to 333.
                    if (delay > 333) delay = 333;
                    mHandler.postDelayed(this,delay);
                }
            }
        }, 50);

        Log.e(TAG, "----onResume() ---------- ");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);

        final float density = getResources().getDisplayMetrics().density;
        final int marginsDp = 80;
        float freeSpace = getResources().getDisplayMetrics().widthPixels - density * marginsDp;

        freeSpace -= getResources().getDimension(R.dimen.ic_img_gap) * 2;
        freeSpace = freeSpace / 2;

        float ratioMax = 9f;
        float ratio1 = freeSpace / getResources().getDimension(R.dimen.switch_button_size);
        if (ratio1 > ratioMax) ratio1 = ratioMax;

        Log.w(TAG," Orientation==== "+configuration.orientation+"   Ratio= "+ratio1+"   Pixels= "+getResources().getDisplayMetrics().widthPixels+"   density= "+getResources().getDisplayMetrics().density);

    }



    /**
     * Returning true on ACTION_UP consumes the release only while the switch is checked, so it
     * cannot be switched back by touch; other events go on to the button.
     */
    private boolean onTouchSwitchButton(View v, MotionEvent event) {
        SwitchButton sb = (SwitchButton)v;

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_MOVE:
                break;
            case MotionEvent.ACTION_UP:
                return sb.isChecked();

        }
        return false;
    }
}
