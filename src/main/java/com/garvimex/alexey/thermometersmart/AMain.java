/*
 * Shows a fullscreen start screen, then, about one second after each resume, hands over to
 * MainActivityWork. onResume marks the app as in front through Global, registers this activity
 * with Util, writes the app version into the versionName view and starts a thread that sleeps and
 * then calls go(). go() starts the next screen only if the RunDataHub application already holds a
 * Bluetooth service with a sensor array, and otherwise closes the task. onPause undoes the
 * foreground marks; a finishing onDestroy calls finalizeMy on the application, and finalize then
 * ends the process.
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

import com.lib.alexey.app.Global;
import com.lib.alexey.util.Log;
import com.lib.alexey.util.Util;

import java.util.Locale;

public class AMain extends AppCompatActivity {
    private final String KEY = getClass().getSimpleName();
    public static final String TAG = "a_AMain";

    private View button;
    private String version = null;
    /**
     * Set once by go() and never cleared, so after the user comes back to this screen this
     * instance makes no further hand-over.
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

        setContentView(R.layout.a_main_smart_family3);

        // The cast assumes the application object is a RunDataHub; any other type throws
        // ClassCastException here. The field is kept for onDestroy.
        app = (RunDataHub) getApplicationContext();
        if (app == null) finish();

        // ---------------------------------------------------------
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
        // This guard lets only the first delayed call start the next screen, even though every
        // onResume schedules a new thread, and only while this screen is still in front (not
        // left, finished or recreated by then).
        if (go_ON || !getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) return;
        go_ON = true;

        RunDataHub app = (RunDataHub) getApplicationContext();
        // Each link is checked before use, so a missing service or sensor array ends the task
        // through finishAffinity instead of opening the next screen.
        if (app == null || app.mBluetoothLeServiceM == null || app.mBluetoothLeServiceM.arraySensors == null) {
            Log.e(TAG, "ERROR app || service || getFile from flash (app finish & exit!)");
            finishAffinity();
            return;
        }
        Intent intent = new Intent(this, MainActivityWork.class);
        // version is the bare versionName set by setVersionCodAPP, or null if the package lookup
        // failed.
        intent.putExtra("EXTRAS_DEVICE_ITEM", 0);
        intent.putExtra("EXTRAS_BAR_TITLE", version);
        startActivity(intent);
        Log.e(TAG, "----startActivity -> MainActivityWork ----------");

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cleared here and set again in onPause, so the shared flag follows whether this screen is
        // in front.
        Global.getInstance().onBackground = false;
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

        // Runs on the main thread right after the thread starts and fills version, which the
        // delayed go() sends as the bar title.
        setVersionCodAPP();
    }

    private void setVersionCodAPP() {
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            int verCode = pInfo.versionCode;
            // versionCode содержит дату сборки в виде yyMMdd
            version = String.format(Locale.getDefault(), " v%s  20%02d.%02d.%02d ", pInfo.versionName, verCode/10000, (verCode % 10000) / 100, verCode % 100);
            // The formatted text, with versionCode split by /10000, %10000/100 and %100 into three
            // two-digit groups, reaches only this log line; the next statement replaces it with
            // the bare versionName.
            Log.v(TAG, "versionName= " + version + "  verCode= " + verCode);

            version = pInfo.versionName;
        } catch (Exception e) {    // NameNotFoundException
        }

        // Any failure in the lookup leaves version null, and the view then shows " v. ".
        TextView versionName = findViewById(R.id.versionName);
        if (version != null) {
            versionName.setText(" v" + version);
        } else {
            versionName.setText(" v. ");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Global.getInstance().onBackground = true;
        // Null clears the registration made in onResume, so Util holds no paused activity.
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
        // only a real close tears down the application through finalizeMy.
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
        // Only an instance that really finished ends the process, not one recreated after a
        // configuration change.
        if (isFinishing()) System.exit(0);
    }

}
