/*
 * Shows a history screen in fullscreen and, on first creation, puts a calendar fragment keyed by
 * getKeyInput() into the fragment_common container. While resumed, it registers itself with Util
 * and clears that registration on pause. Each lifecycle step is logged. The input and output keys
 * come from KEY_MAP when it is set, otherwise from the simple class name.
 */
package com.lib.alexey.app;

import android.app.Activity;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.FragmentManager;

import com.github.mikephil.charting.utils.Utils;
import com.lib.alexey.util.Log;
import com.lib.alexey.util.Util;
import com.garvimex.lesa.thermometerfamily.R;

public class ActivityHistory extends AppCompatActivity {

    private final String KEY = getClass().getSimpleName();

    public static final int MAIN_ACTIVITY_THERMOMETER = 1235;

    public final String TAG = "a_" + getClass().getSimpleName();

    private static final String KEY_ARGS = "KEY_ARGS";

    private String KEY_MAP;

    Bundle arguments;

    public String getKeyInput(){
        // With KEY_MAP null this returns the simple class name, "ActivityHistory".
        return KEY_MAP ==null ? KEY : KEY_MAP;
    }

    public String getKeyOutput(){
        // With KEY_MAP null this gives "ActivityHistory.ActivityHistory"; with KEY_MAP "m" it
        // gives "m.ActivityHistory".
        return KEY_MAP ==null ? KEY +"."+ KEY : KEY_MAP +"."+ KEY;
    }

    public ActivityHistory() {
    }

    /**
     * Builds an instance directly and stores the bundle in the arguments field, which onCreate
     * does not read.
     */
    public static Activity newInstance(Bundle arguments) {
        ActivityHistory fragment = new ActivityHistory();
        fragment.arguments = arguments;
        return fragment;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e(TAG, "-- onCreate START -- ");
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        Util.setFullscreen(this);
        setContentView(R.layout.activity_history);
        // The chart library's Utils must be initialised with a context before its size conversions
        // are used.
        Utils.init(this);
        // Only on a fresh start, because after recreation the fragment manager restores the
        // existing fragment and replacing it would discard that state.
        if (savedInstanceState == null) {
            Util.replaceFragment(this, R.id.fragment_common, FragmentCaledar.newInstance(getKeyInput()));
        }
        Log.e(TAG, "-- onCreate END -- ");
    }


    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        Log.e(TAG, " -- onRetainNonConfigurationInstance onRetainNonConfigurationInstance --");
        return null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the input key with the same string as both name and value.
        outState.putString(getKeyInput(), getKeyInput());
        Log.e(TAG, " -- onSaveInstanceState onSaveInstanceState --");
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        Log.e(TAG, " -- onRestoreInstanceState onRestoreInstanceState -- ");

    }

    private void clearStack() {
        FragmentManager fm = getSupportFragmentManager();
        // Reads the entry count once and pops that many times, since popBackStack does not pop
        // immediately.
        for (int i = fm.getBackStackEntryCount(); i > 0; i--) {
            fm.popBackStack();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Util refers to this activity only between onResume and onPause.
        Util.setActivity(null);
        Log.e(TAG, "--- onPause() --- ");
    }

    @Override
    public void onResume() {
        super.onResume();
        Util.setActivity(ActivityHistory.this);
        Log.e(TAG, "--- onResume() --- ");
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.e(TAG, "--- onStop() --- ");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // isFinishing tells a real finish apart from destruction for recreation.
        if (isFinishing()) Log.e(TAG, "onDestroy() ==============isFinishing() =========== isFinishing() ======");
        else Log.e(TAG, "onDestroy() -----------WORK ------------- WORK -------------");
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
