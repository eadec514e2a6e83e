/*
 * Shows one Bluetooth sensor's temperature in large digits in landscape and lets a sideways swipe
 * switch back to the normal or medical thermometer screen. onActivityCreated looks up the sensor
 * chosen by the argument from newInstance, caches the views as tags on the root view, sets fonts
 * and sizes, and applies the stored light or dark scheme through setFonSwitch. onResume starts a
 * main-looper tick that calls updateViewItem about twice a second until onPause stops it. The
 * static fon and fonDisconnect colours are written by setFonSwitch and read by every tick, so they
 * are shared by all instances.
 */
package com.garvimex.alexey.thermometersmart;

import android.animation.Animator;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.interpolator.view.animation.LinearOutSlowInInterpolator;

import com.lib.alexey.app.graph.FileData;
import com.lib.alexey.bluetooth.Sensor;
import com.lib.alexey.util.Log;
import com.lib.alexey.util.Util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FragmentThermometerBig extends Fragment {

    /**
     * Debug logging is always on because the flag is a final true.
     */
    private final  boolean debug = true;
    public final String TAG = "a_" + this.getClass().getSimpleName();
    private RunDataHub app;
    private View fragmentMain;
    private Sensor sensor;

    /**
     * Index into arraySensors; it stays 0 until onActivityCreated reads the argument, which is why
     * onCreateView always logs 0.
     */
    private int itemSensor = 0;
    /**
     * Static so the colour chosen by setFonSwitch is also read by updateViewItem on later ticks
     * and by other instances; both are overwritten on every setFonSwitch call.
     */
    private static int fon = R.color.colorBackground;
    private static int fonDisconnect = R.color.colorBackground;
    /**
     * English locale so month abbreviations do not follow the device language; it formats the
     * measurement stop time as day, month and time.
     */
    static final SimpleDateFormat dd_mm_HH_mmFormat = new SimpleDateFormat("dd' 'MMM' 'HH':'mm", Locale.ENGLISH);
    /**
     * Display density used to turn pixel heights into text sizes; it stays 1 until
     * onActivityCreated reads the real value.
     */
    private float density = 1;

    View fragmentTouch;
    View lineLayoutCenter;
    /**
     * Touch position at ACTION_DOWN; -1 means no press has been recorded yet.
     */
    private float xLayout = -1;
    private float yLayout = -1;

    /**
     * Passes the sensor index through the fragment arguments so it is still there when the system
     * re-creates the fragment.
     */
    public static Fragment newInstance(int itemSensor) {
        Fragment fragment = new FragmentThermometerBig();
        // передаем данные (позицию) в аргументы фрагмента
        Bundle args = new Bundle();
        args.putInt("itemSensor", itemSensor);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) { //При создании
        fragmentMain = inflater.inflate(R.layout.frag_measurement_big_font, container, false);
        if (debug)  Log.v(TAG, "Fragment --- onCreateView--");
        if (debug)  Log.e(TAG, "-- onCreate END -- itemSensor= "+itemSensor);
        return fragmentMain;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (debug) Log.e(TAG, "Fragment --- onActivityCreated-----STaRT--");
        // Forces landscape every time the fragment's activity is created, whatever the device
        // orientation.
        getActivity().setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        Bundle args = getArguments();
        itemSensor = args.getInt("itemSensor", 0);
        app = Util.getApp();
        // On failure it returns before any tags are set, so updateViewItem later finds no text_cur
        // tag and never draws; only the sensor field may be filled in by later ticks.
        if ( app == null || app.mBluetoothLeServiceM == null || app.mBluetoothLeServiceM.arraySensors == null || app.mBluetoothLeServiceM.arraySensors.get(itemSensor) == null){
            if (debug) Log.e(TAG, "ERR = "+ "((app == null) || (app.mBluetoothLeServiceM == null) || (app.mBluetoothLeServiceM.arraySensors == null) || (sensor == null)");
            return;
        }
        sensor = app.mBluetoothLeServiceM.arraySensors.get(itemSensor);

        // Each view is stored as a tag on the root under its own id, so later code reads it with
        // getTag instead of searching the layout again.
        fragmentMain.setTag(R.id.numbe_cur,      fragmentMain.findViewById( R.id.numbe_cur));
        fragmentMain.setTag(R.id.text_cur,       fragmentMain.findViewById( R.id.text_cur));
        fragmentMain.setTag(R.id.text_max2,      fragmentMain.findViewById( R.id.text_max2));
        fragmentMain.setTag(R.id.LinearLayout2,  fragmentMain.findViewById( R.id.LinearLayout2));
        fragmentMain.setTag(R.id.inversionTextCF,fragmentMain.findViewById( R.id.inversionTextCF));
        fragmentMain.setTag(R.id.inversionText,  fragmentMain.findViewById( R.id.inversionText));
        fragmentMain.setTag(R.id.inversion,      fragmentMain.findViewById( R.id.inversion));
        fragmentMain.setTag(R.id.frameThermometer,     fragmentMain.findViewById( R.id.frameThermometer));


        // A missing or unreadable font asset is ignored and the default typeface stays; the unit
        // labels below are set either way.
        try {
            Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "cristal.ttf");
            ((TextView) fragmentMain.getTag(R.id.numbe_cur)).setTypeface(font);
            ((TextView) fragmentMain.getTag(R.id.text_cur)).setTypeface(font);
            ((TextView) fragmentMain.getTag(R.id.text_cur)).setVisibility(View.GONE);
            ((TextView) fragmentMain.getTag(R.id.text_max2)).setTypeface(font);
            ((TextView) fragmentMain.getTag(R.id.inversionText)).setTypeface(font);
            ((TextView) fragmentMain.getTag(R.id.inversionTextCF)).setTypeface(font);
        } catch (Exception e) {}
        ((TextView) fragmentMain.getTag(R.id.text_max2)).setText( sensor.onFahrenheit ? "' F "  : "' C ");
        ((TextView) fragmentMain.getTag(R.id.inversionTextCF)).setText( (sensor.onFahrenheit ? "' F "  : "' C "));

        // Text sizes follow the row height each time the layout changes. setTextSize takes sp, so
        // height divided by density gives half the row in dp: a 400 px row at density 2 gives a
        // size of 100 for the number, 70 for the unit and 20 for the status line. density has its
        // real value by then because layout runs after this method finishes.
        fragmentMain.findViewById(R.id.LinearLayout2).addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int left, int top, int right, int bottom, int leftWas, int topwas, int rightWas, int bottomWas) {
                float size = 0.5f*view.getHeight() / density / 1;
                ((TextView) fragmentMain.getTag(R.id.numbe_cur)).setTextSize(size);
                ((TextView) fragmentMain.getTag(R.id.text_max2)).setTextSize(size*0.7f);
                ((TextView) fragmentMain.getTag(R.id.text_cur)) .setTextSize(size*0.2f);
            }
        });

        fragmentTouch = fragmentMain.findViewById(R.id.FragmentTouch);
        fragmentTouch.setOnTouchListener(onTouchListener);
        lineLayoutCenter = fragmentMain.findViewById(R.id.LineLayoutCenter);
        density = getResources().getDisplayMetrics().density;

        // Each tap on the inversion button flips the colour scheme; the call below with false only
        // re-applies the stored one.
        fragmentMain.findViewById(R.id.inversion).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) { setFonSwitch(true); }
        });
        setFonSwitch(false);
        // Handing over the sensor lets the helper decide whether the screen stays on for this
        // thermometer.
        Util.setKeepScreenOnTermometr(TAG, getActivity(), sensor);

        if (debug)  Log.e(TAG, "Fragment --- onActivityCreated---END----");
    }


    /**
     * The test is (!inver) XOR fonSwitch. With inver false, a stored false gives true and keeps
     * the light scheme, and a stored true gives false and keeps the dark one. With inver true the
     * result is reversed, so the mode toggles and the new value is saved in RunDataHub.fonSwitch.
     */
    void setFonSwitch(boolean inver){
        fon       = R.color.mcolorBlack;
        fonDisconnect = R.color.mcolorBlack60p;
        int drawable = R.drawable.rectangle_corners_black;
        int numberColor = R.color.mcolorBlack;
        // Light scheme: colorBackground frame, black digits, 40% black when disconnected. The else
        // branch keeps the black frame from the defaults above, uses the background colour for the
        // digits and 60% black when disconnected.
        if ( ! inver ^ RunDataHub.fonSwitch ) {
            if (debug) Log.i(TAG, "fonInver----");
            fon       = R.color.colorBackground;
            fonDisconnect = R.color.mcolorBlack40p;
            RunDataHub.fonSwitch = false;
            drawable = R.drawable.rectangle_corners_black;
            numberColor = R.color.mcolorBlack;
        } else {
            if (debug) Log.i(TAG, "fon----");
            fonDisconnect = R.color.mcolorBlack60p;
            RunDataHub.fonSwitch = true;
            drawable = R.drawable.rectangle_corners_white;
            numberColor = R.color.colorBackground;
        }
        ((View) fragmentMain.getTag(R.id.inversion)).setBackground( getResources().getDrawable(drawable));
        ((TextView) fragmentMain.getTag(R.id.inversionText))  .setTextColor( getResources().getColor (fon));
        ((TextView) fragmentMain.getTag(R.id.inversionTextCF)).setTextColor( getResources().getColor (fon));
        ((View) fragmentMain.getTag(R.id.frameThermometer)).setBackgroundResource(fon);
        ((TextView) fragmentMain.getTag(R.id.numbe_cur)) .setTextColor( getResources().getColor (numberColor));
        ((TextView) fragmentMain.getTag(R.id.text_max2)) .setTextColor( getResources().getColor (numberColor));
        ((TextView) fragmentMain.getTag(R.id.text_cur))  .setTextColor( getResources().getColor (numberColor));
    }


    /***-------------------Touch--------------------------**/

    View.OnTouchListener onTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Horizontal drag distance from the press point; while moving, the centre layout's X
            // is set to this value so it follows the finger.
            float dx = event.getX() - xLayout;
            float frameSizeX = lineLayoutCenter.getWidth();
            if (debug) Log.v(TAG, "LineLayoutMain, onTouch= " + event.getAction() + "  x= "+ event.getX() + "   y= "+ event.getY()+ "   dx= "+ dx + "  frameSizeX= "+ frameSizeX );
            switch (event.getAction()) {
                case MotionEvent.ACTION_MOVE:
                    lineLayoutCenter.setX((int)dx);
                    // Any touch clears all of the sensor's pending notification vibrations.
                    if (sensor != null) sensor.resetNotificationVibrationAll();
                    break;
                case MotionEvent.ACTION_DOWN:
                    xLayout = event.getX();
                    yLayout = event.getY();
                    if (sensor != null) sensor.resetNotificationVibrationAll();
                    break;
                case MotionEvent.ACTION_UP:
                    // A drag shorter than half the centre layout's width animates back toward the
                    // start over 1000 ms. With a width of 1000 px, dx 300 returns and dx 600
                    // slides out.
                    if (Math.abs(dx) < 0.5f * frameSizeX) {
                        lineLayoutCenter.animate().translationX(0).translationXBy(-lineLayoutCenter.getTranslationX()).setInterpolator(new LinearOutSlowInInterpolator()).setDuration(1000).start();
                    } else {
                        // Slides the rest of the way off the edge in the drag direction, counting
                        // the translation already applied, over a shorter 300 ms.
                        float dX = ( dx > 0) ? frameSizeX - lineLayoutCenter.getTranslationX() : -frameSizeX - lineLayoutCenter.getTranslationX();
                        lineLayoutCenter.animate().translationX(0).translationXBy(dX).setInterpolator(new LinearOutSlowInInterpolator()).setDuration(300).start();
                        lineLayoutCenter.animate().setListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                if (debug) {
                                    Log.i(TAG, "  onAnimationEnd()= " + animation);
                                }
                                // After the slide-out the activity swaps to the medical or the
                                // normal thermometer screen, based on the sensor's mode; other
                                // activities are left unchanged.
                                if (getActivity() instanceof ActivityThermometer) {
                                    if(sensor.isMedicalMode())
                                        ((ActivityThermometer) getActivity()).setFragment(ActivityThermometer.TypeFragment.ThermometerMedical);
                                    else ((ActivityThermometer) getActivity()).setFragment(ActivityThermometer.TypeFragment.Thermometer);
                                }
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) { }

                            @Override
                            public void onAnimationRepeat(Animator animation) { }
                        });
                    }
                    break;
            }
            // Every event is consumed so the drag keeps this view as its target.
            return true;
        }
    };


    /***-------------------Handler Draw--------------------------**/

    private int mHandlerLoop = 0;
    /**
     * Cleared in onPause; the tick then stops rescheduling itself and updateViewItem returns
     * without drawing.
     */
    private boolean mHandlerWork = true;
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private Runnable tick;                  // the posted refresh tick, removed at pause
    /**
     * Runs on the main looper from the tick in onResume. It returns early until the views, their
     * tags (set up with the sensor in onActivityCreated) and the sensor exist. When only the
     * sensor is missing, it re-reads the sensor from arraySensors; a sensor that appears later is
     * shown only if the views were set up.
     */
    private synchronized void updateViewItem(View fragmentMainItem) {
        if (fragmentMainItem == null || sensor == null ||  !mHandlerWork || fragmentMainItem.getTag(R.id.text_cur) == null){
            if (sensor == null) sensor = app.mBluetoothLeServiceM.arraySensors.get(itemSensor);
            return;
        }

        boolean connected = sensor.isConnectionState();
        int fon = FragmentThermometerBig.fon;
        View frameThermometer = (View)   fragmentMain.getTag(R.id.frameThermometer);
        TextView text_cur = (TextView)   fragmentMain.getTag(R.id.text_cur);
        TextView numbe_cur= (TextView)   fragmentMain.getTag(R.id.numbe_cur);
        Date dateMeasurement = sensor.fileData != null ? sensor.fileData.dateStop : null;
        int visibleTextView =  View.GONE;

        // A finished measurement is shown only when a stop date exists and the sensor is
        // disconnected or has notifications active. With notifications on, odd tick counts use the
        // normal colour and even ones the dimmed colour, so the frame blinks once per tick.
        if ((sensor.fileData != null) && (dateMeasurement != null) && ( !connected || sensor.isOnNotificationAll())){
            fon = FragmentThermometerBig.fonDisconnect;
            if (sensor.isOnNotificationAll()) if ((mHandlerLoop&0x01)!=0) fon = FragmentThermometerBig.fon;
            // The completion text with its date is shown only in medical mode and not during an
            // alarm; otherwise the status line stays hidden.
            if (!sensor.isOnNotificationAlarm()) {
                if (sensor.isMedicalMode()) {
                    String ss  = (sensor.isMeasurementOk() ? getResources().getString( R.string.sMeasurementComplete) : getResources().getString(R.string.sMeasurementCompletedErrorRepeat));
                    Util.setTextToTextView(ss + "  "+dd_mm_HH_mmFormat.format(dateMeasurement), text_cur, null);
                    visibleTextView =  View.VISIBLE;
                }
            }
        }
        // Disconnection always wins over blinking: the frame stays dimmed.
        if ( !connected) fon = FragmentThermometerBig.fonDisconnect;

        if (text_cur.getVisibility() != visibleTextView ) text_cur.setVisibility(visibleTextView);

        frameThermometer.setBackgroundResource(fon);
        float real = sensor.getValue( sensor.get_2_CelsiusTemperature());
        // NaN shows dashes. A negative value is printed as "- " and its absolute value, so -3.2
        // gives "- 3.2 " and 21.5 gives " 21.5 "; the default locale may use a comma as the
        // decimal mark.
        String sreal =  Float.isNaN(real)? " - - " : String.format((Locale.getDefault()), real>=0 ? " %2.1f " : "- %2.1f ", Math.abs(real));
        Util.setTextToTextView(sreal, numbe_cur, null);
        // The inversion button mirrors the same value as the big number.
        Util.setTextToTextView(sreal,  fragmentMain.getTag(R.id.inversionText), null);

    }

    @Override
    public void onPause() {
        super.onPause();
        // Clears the flag that keeps the tick loop going and removes the tick already posted, so a
        // quick resume starts the only loop.
        mHandlerWork = false;
        mHandler.removeCallbacks(tick);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (! app.isEnabledBluetoothAdapter()) {
            Toast.makeText(getActivity(), getString(R.string.bluetoothAdapterOff), Toast.LENGTH_LONG).show();
        }
        // Restarting the count at 0 makes the blink begin from the same phase after each resume.
        mHandlerLoop = 0;
        mHandlerWork = true;
        // The first tick runs after 50 ms, and each run posts the next one only while mHandlerWork
        // is set.
        mHandler.postDelayed(tick = new Runnable() {
            @Override
            public void run() {
                updateViewItem(fragmentMain );
                mHandlerLoop++;
                if (mHandlerWork) {
                    long curTime = System.currentTimeMillis();
                    // Aims about 33 ms past the next whole second but never waits more than 500
                    // ms. At a remainder of 200 ms, 833 is capped to 500; at 700 the wait is 333.
                    // Delays therefore fall between 34 and 500 ms.
                    long nextSec = 1033 - curTime % 1000;
                    if (nextSec>500) nextSec = 500;
                    mHandler.postDelayed(this, nextSec);
                }
            }
        }, 50);
        if (debug) Log.e(TAG, "----onResume() ---------- ");
    }

    /**
     * Only delegates to the superclass; the tick loop has already been stopped in onPause.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
