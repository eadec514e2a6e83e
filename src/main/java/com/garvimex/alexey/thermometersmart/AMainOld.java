/*
 * Shows a fullscreen start screen with the app version and a button that only logs its clicks,
 * then, one second after each resume, opens MainActivityWork through go(). The version is read
 * once in onCreate, so every later go() reuses it as the bar title. go() is guarded by a flag and
 * by the resumed state, and checks that the RunDataHub application holds a Bluetooth service with
 * sensors, closing the task if not. Util is given this activity while it is resumed, and a
 * finishing onDestroy calls finalizeMy on the application before finalize ends the process.
 */
package com.garvimex.alexey.thermometersmart;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.lifecycle.Lifecycle;

import com.lib.alexey.util.Log;
import com.lib.alexey.util.Util;

import java.util.Locale;

public class AMainOld extends AppCompatActivity {
    private final String KEY = getClass().getSimpleName();
    public static final String TAG = "a_AMain";

    private View button;
    private String version = null;
    /**
     * Never reset after go() sets it, so coming back to this screen does not open MainActivityWork
     * again from the same instance.
     */
    private boolean go_ON = false;
    RunDataHub app;


    // ------ Life cycle ------------------------------------- Life cycle ------------------------------------ Life cycle ----
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e(TAG, "----onCreate START----");
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);  // LayoutParams.FLAG_FULLSCREEN

        setContentView(R.layout.a_main_smart_family2);

        // The cast assumes the application object is a RunDataHub; any other type throws
        // ClassCastException. The field is used again in onDestroy.
        app = (RunDataHub) getApplicationContext();
        if (app == null) {
            finish();
            // Returning skips the rest of onCreate, so no views are looked up on an activity that
            // is already finishing.
            return;
        }

        // ---------------------------------------------------------
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            int verCode = pInfo.versionCode;
            // versionCode содержит дату сборки в виде yyMMdd
            version = String.format(Locale.getDefault(), " v%s  20%02d.%02d.%02d ", pInfo.versionName, verCode/10000, (verCode % 10000) / 100, verCode % 100);
            // The formatted text, with versionCode split into three two-digit groups by /10000,
            // %10000/100 and %100, is only logged; the next line replaces it.
            Log.v(TAG, "versionName= " + version + "  verCode= " + verCode);

            // version ends as the bare versionName; a failed lookup jumps to the catch and leaves
            // it null.
            version = pInfo.versionName;
        } catch (Exception e) {    // NameNotFoundException
        }

        // A null version shows " v. " instead of a number.
        final TextView versionName = findViewById(R.id.versionName);
        if (version != null) {
            versionName.setText(" v" + version);
        } else {
            versionName.setText(" v. ");
        }


        button = findViewById(R.id.buttonMain);
        // The listener only logs; the hand-over to the next screen comes from the resume thread,
        // not from this button.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(TAG, "----buttonMain-----");
            }
        });

    }


    /**
     * Throws on every call; the single View parameter gives it the shape that a layout onClick
     * handler needs.
     */
    public void forceCrash(View view) {
        throw new RuntimeException("This is a crash");
    }



    // далее по сценарию
    private synchronized void go(){
        // The flag, checked and set under this instance's lock, stops go() from running twice when
        // several resume threads wake up; it is never reset, so this instance starts the next
        // screen at most once, and only while it is still in front.
        if (go_ON || !getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) return;
        go_ON = true;

        RunDataHub app = (RunDataHub) getApplicationContext();
        // Each link is checked before use, so a missing service or sensor array ends the task
        // through finishAffinity instead of opening the next screen.
        if (app == null || app.mBluetoothLeServiceM == null || app.mBluetoothLeServiceM.arraySensors == null) {
            Log.e(TAG, "ERROR app || service || getFile from flash (app finish & exit!)");  // error
            finishAffinity();
            return;
        }

        // следующее активити - основное меню
        Intent intent = new Intent(this, MainActivityWork.class);
        // version is the bare versionName read in onCreate, or null if that lookup failed.
        intent.putExtra("EXTRAS_DEVICE_ITEM", 0);
        intent.putExtra("EXTRAS_BAR_TITLE", version);
        startActivity(intent);

        Log.e(TAG, "----startActivity -> MainActivityWork ----------");

    }



    @Override
    protected void onResume() {
        super.onResume();


        // Registers this activity with Util only while resumed; onPause clears it again with null.
        Util.setActivity(this);
        Log.e(TAG, "----onResume() ----------");

        // старт с задержкой
        final Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {

                try {
                    Thread.sleep(1000);
                    go();
                }
                catch(Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
        thread.start();


    }


    @Override
    public void onPause() {
        super.onPause();
        Util.setActivity(null);
        Log.e(TAG, "----onPause() ----------");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // requestCode & 0xffff keeps the low 16 bits, e.g. 0x10005 is logged as 5.
        Log.v(TAG, " \n\nonActivityResult requestCode= " + requestCode + "("+(requestCode&0xffff)+")   resultCode= " + resultCode);

        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // isFinishing() separates a real close from a recreation after a configuration change;
        // only a real close calls finalizeMy on the application.
        if (isFinishing()) {
            Log.e(TAG, "onDestroy() ====== START ========isFinishing() =========== isFinishing() ======");
            app.finalizeMy();
            Log.e(TAG, "onDestroy() ====== END ========isFinishing() =========== isFinishing() ======");
        } else {
            Log.e(TAG, "onDestroy() -----------WORK ------------- WORK -------------");
        }
    }

    @Override
    public void finalize() {
        Log.e(TAG, "----finalize----");
        // Collecting this activity's object kills the whole process, once it really finished (not
        // after a recreation).
        if (isFinishing()) System.exit(0);
    }

}
