package com.lib.alexey.util;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.garvimex.alexey.thermometersmart.RunDataHub;
import com.lib.alexey.bluetooth.Sensor;
import com.garvimex.lesa.thermometerfamily.R;

import java.util.Locale;

/**
 * Static helpers shared by the screens: the application object, toasts on the resumed activity,
 * the toolbar, view updates that only write changed values, units, durations and sounds.
 */
public class Util {
    private static final String TAG = "a_Util";

    private static RunDataHub app;
    /** The resumed activity (null while none is); toasts are shown on it. */
    private static volatile Activity activity;
    private static Ringtone ringtone;

    public static void init(RunDataHub runDataHub) {
        app = runDataHub;
    }

    public static RunDataHub getApp() {
        return app;
    }

    public static void setActivity(Activity resumed) {
        activity = resumed;
    }

    /** Callable from any thread; without a resumed activity the text is only logged. */
    public static void toastMakeText(final String text, final boolean longToast) {
        final Activity a = activity;
        if (a == null) {
            Log.w(TAG, "toastMakeText, no activity: " + text);
            return;
        }
        a.runOnUiThread(() -> Toast.makeText(a, text, longToast ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show());
    }

    public static BluetoothAdapter getBluetoothAdapter() {
        if (app == null) return null;
        BluetoothManager manager = (BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE);
        return (manager == null) ? null : manager.getAdapter();
    }

    public static void setFullscreen(Activity a) {
        a.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    public static void replaceFragment(AppCompatActivity a, int containerId, Fragment fragment) {
        a.getSupportFragmentManager().beginTransaction().replace(containerId, fragment).commit();
    }

    /**
     * Fills the included tool_bar: title, Home and three image buttons whose clicks go to owner
     * (an Activity or Fragment implementing View.OnClickListener). inversion = dark bar.
     */
    public static void setMyToolBar(Object owner, boolean inversion, String tag, View toolBar, String title,
                                    int icon1, int icon2, int icon3) {
        if (toolBar == null) {
            Log.e(TAG, tag + ": setMyToolBar, toolBar == null");
            return;
        }
        View.OnClickListener listener = (owner instanceof View.OnClickListener) ? (View.OnClickListener) owner : null;
        Resources res = toolBar.getResources();

        View frame = toolBar.findViewById(R.id.frameToolBar0);
        if (frame != null) frame.setBackgroundColor(res.getColor(inversion ? R.color.mcolorBlack : R.color.colorBackground));
        TextView titleView = toolBar.findViewById(R.id.toolBarTitle);
        if (titleView != null) {
            titleView.setText(title);
            titleView.setTextColor(res.getColor(inversion ? R.color.colorBackground : R.color.colorText));
        }
        View home = toolBar.findViewById(R.id.buttonHome);
        if (home != null) home.setOnClickListener(listener);
        setToolBarButton(toolBar.findViewById(R.id.image_button1), icon1, listener);
        setToolBarButton(toolBar.findViewById(R.id.image_button2), icon2, listener);
        setToolBarButton(toolBar.findViewById(R.id.image_button3), icon3, listener);
        Log.v(TAG, tag + ": setMyToolBar title= " + title);
    }

    // icon 0 removes the button; 1 (no resource, ActivityThermometer's graph bar) hides it in place.
    private static void setToolBarButton(ImageButton button, int icon, View.OnClickListener listener) {
        if (button == null) return;
        button.setOnClickListener(listener);
        if (icon == 0) {
            button.setVisibility(View.GONE);
        } else if (icon == 1) {
            button.setVisibility(View.INVISIBLE);
        } else {
            button.setImageResource(icon);
            button.setVisibility(View.VISIBLE);
        }
    }

    /** Writes text (or fallback when text is null) only when it differs from what is shown. */
    public static void setTextToTextView(String text, Object view, String fallback) {
        if (!(view instanceof TextView)) return;
        String s = (text != null) ? text : fallback;
        if (s == null) return;
        TextView textView = (TextView) view;
        if (!s.contentEquals(textView.getText())) textView.setText(s);
    }

    public static void setLevelToImageView(int level, Object view) {
        if (!(view instanceof ImageView)) return;
        ImageView imageView = (ImageView) view;
        if (imageView.getDrawable() != null && imageView.getDrawable().getLevel() == level) return;
        imageView.setImageLevel(level);
    }

    private static boolean isOnNotificationMinMaxAlarm(Sensor sensor) {
        return sensor.isOnNotificationMin() || sensor.isOnNotificationMax() || sensor.isOnNotificationAlarm();
    }

    /**
     * The marker shows its colour level (clamped to 0..maxLevel); while a min, max or alarm
     * notification is on it blinks: level 0 (no colour) on the ticks where blink is true.
     */
    public static void setAlarmLevelToImageView(Sensor sensor, Object view, int markerColor, int maxLevel, boolean blink) {
        if (sensor == null) return;
        int level = Math.max(0, Math.min(markerColor, maxLevel));
        if (blink && isOnNotificationMinMaxAlarm(sensor)) level = 0;
        setLevelToImageView(level, view);
    }

    /** levelOn while a min, max or alarm notification is on (levelOff on blink ticks), else levelOff. */
    public static void alarmFonViewFon(Sensor sensor, Drawable fon, int levelOff, int levelOn, boolean blink) {
        if (sensor == null || fon == null) return;
        int level = (isOnNotificationMinMaxAlarm(sensor) && !blink) ? levelOn : levelOff;
        if (fon.getLevel() != level) fon.setLevel(level);
    }

    /** Medical mode keeps the screen on while the thermometer screen is shown; other modes let it sleep. */
    public static void setKeepScreenOnTermometr(String tag, Activity a, Sensor sensor) {
        if (a == null || sensor == null) return;
        if (sensor.isMedicalMode()) {
            a.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            a.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        Log.i(TAG, tag + ": keepScreenOn= " + sensor.isMedicalMode());
    }

    public static float getFahrenheit(float celsius) {
        return celsius * 9f / 5f + 32f;
    }

    public static float getFahrenheit(float celsius, boolean toFahrenheit) {
        return toFahrenheit ? getFahrenheit(celsius) : celsius;
    }

    /** "36.6", or with the unit "36.6°C" / "97.9°F"; NaN gives "--". */
    public static String getStringFahrenheit(float celsius, boolean toFahrenheit, boolean withUnit) {
        float value = getFahrenheit(celsius, toFahrenheit);
        String s = Float.isNaN(value) ? "--" : String.format(Locale.getDefault(), "%.1f", value);
        return withUnit ? s + (toFahrenheit ? "°F" : "°C") : s;
    }

    /** Seconds as "mm:ss", or "h:mm:ss" from one hour on (FileUtil.loadCSV reads both back). */
    public static String getStringDuration(float seconds) {
        return formatDuration(Math.round(seconds));
    }

    public static String getStringDuration(long millis) {
        return formatDuration(Math.round(millis / 1000.0));
    }

    private static String formatDuration(long seconds) {
        if (seconds < 0) seconds = 0;
        long h = seconds / 3600;
        long m = (seconds % 3600) / 60;
        long s = seconds % 60;
        if (h == 0) return String.format(Locale.US, "%02d:%02d", m, s);
        return String.format(Locale.US, "%d:%02d:%02d", h, m, s);
    }

    /**
     * Plays the default ringtone: type 2 (disconnect) the alarm sound, otherwise (0, success) the
     * notification sound; volume in percent. stopDefaultRingtone stops it.
     */
    public static synchronized void playerRingtone(float volume, int type) {
        if (app == null) return;
        stopDefaultRingtone();
        try {
            ringtone = RingtoneManager.getRingtone(app, RingtoneManager.getDefaultUri(
                    type == 2 ? RingtoneManager.TYPE_ALARM : RingtoneManager.TYPE_NOTIFICATION));
            if (ringtone == null) return;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) ringtone.setVolume(Math.min(1f, volume / 100f));
            ringtone.play();
        } catch (Exception e) {
            Log.e(TAG, "playerRingtone type= " + type, e);
        }
    }

    public static synchronized void stopDefaultRingtone() {
        if (ringtone != null && ringtone.isPlaying()) ringtone.stop();
    }
}
