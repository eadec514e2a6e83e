// The run launcher: plays the host's part under Robolectric (starts AMain as Android does, follows the
// intents the app sends, steps the main looper, hands on the user's taps and swipes), with the
// device stand-in ThermometerDevice and the upload stand-in UploadServer. Prints each screen and saves
// it as target/run/NN-<name>.png. Properties: see the README's "Run" section.
package com.lib.alexey.stub;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LevelListDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.garvimex.alexey.thermometersmart.AMain;
import com.garvimex.alexey.thermometersmart.R;
import com.garvimex.alexey.thermometersmart.RunDataHub;
import com.kyleduo.switchbutton.SwitchButton;
import com.lib.alexey.app.graph.FileUtil;
import com.lib.alexey.util.FileExtUtil;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.LockSupport;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunApp {
    static AMain aMain;                  // kept: AMain.finalize() ends the JVM
    private ActivityController<?> top;   // the activity in front
    private int shot = 0;
    private Bitmap frame;                // the screen's frame buffer
    private final long realStart = System.currentTimeMillis(), looperStart = SystemClock.uptimeMillis();

    @Test
    public void run() throws Exception {
        RunDataHub app = (RunDataHub) RuntimeEnvironment.getApplication();
        File settings = new File(app.getFilesDir(), "settings.txt");
        if (prop("settings") != null) {
            Files.copy(new File(prop("settings")).toPath(), settings.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } else if (prop("mode") != null) {
            Files.write(settings.toPath(), ("[sensor]\nMEASUREMENT_MODE=" + prop("mode") + "\n").getBytes());
        }
        if (settings.exists()) app.onCreate();   // the process (re)starts and reads its settings
        new File("target/run").mkdirs();          // this run's screen shots only
        for (File old : new File("target/run").listFiles()) old.delete();
        ShadowStatFs.registerStats(FileExtUtil.getPathWriteFilesDocuments(app), 100000, 50000, 50000);
        UploadServer server = new UploadServer();
        app.getSharedPreferences("VolleySing", 0).edit().putString("MTS_API", server.url()).commit();
        ThermometerDevice device = new ThermometerDevice("00:11:22:33:44:55", "Smart WT-50", "SN-0042", 80);
        device.advertise();

        // 1. launcher -> splash -> (after AMain's own 1 s) main screen, which scans and connects
        top = Robolectric.buildActivity(AMain.class).setup();
        aMain = (AMain) top();
        show("splash");
        Intent next = null;
        for (int i = 0; i < 50 && next == null; i++) {
            idle(100);
            next = shadowOf(aMain).getNextStartedActivity();
        }
        start(next);
        for (int t = 0; t < 100 && !device.isConnected(); t++) idle(100);
        idle(2000);
        show("main");

        // 2. pick sensor 0
        shadowOf((ListView) top().findViewById(R.id.listSensors)).performItemClick(0);
        follow(1500, "thermometer");

        // 3. the readings, then the final measurement
        for (String t : (prop("temps") == null ? "36.2,36.6,37.1" : prop("temps")).split(",")) {
            System.out.println("-- device sends " + t.trim() + (device.sendReading(Float.parseFloat(t)) ? "" : " (not delivered)"));
            idle(Long.parseLong(prop("interval") == null ? "1000" : prop("interval")));
            show("reading-" + t.trim());
        }
        if (Boolean.parseBoolean(prop("touch"))) {   // a tap on the screen silences the alarm
            View v = top().findViewById(R.id.FragmentTouch);
            touch(v, MotionEvent.ACTION_DOWN, v.getWidth() / 2f, v.getHeight() / 2f);
            touch(v, MotionEvent.ACTION_UP, v.getWidth() / 2f, v.getHeight() / 2f);
            idle(1500);
            show("touched");
        }
        if (prop("final") != null) {
            System.out.println("-- device sends final " + prop("final") + (device.sendFinal(Float.parseFloat(prop("final"))) ? "" : " (not delivered)"));
            for (int i = 0, after = 0; i < 100 && after < 10; i++, after += server.received.isEmpty() ? 0 : 1) {
                idle(50);   // Volley's threads post, and answer through the main looper
            }
            System.out.println("-- upload stand-in received: " + server.received);
            show("final");
        }

        // 4. what a user does next: unit, big digits, inversion, back, graph and Home, off
        click(R.id.image_button1, "fahrenheit");
        swipe("big");
        click(R.id.inversion, "big-inverted");
        swipe("back");
        click(R.id.image_button3, "graph");
        click(R.id.buttonHome, "home");
        if (Boolean.parseBoolean(prop("off"))) {
            ((SwitchButton) top().findViewById(R.id.switchOffSensor)).setChecked(true);
            idle(3000);
            show("off");
        }

        // 5. history: the user's CSV files, the calendar, the first file's day, its first file
        String first = null;
        for (String path : (prop("csv") == null ? "" : prop("csv")).split(",")) {
            if (path.trim().isEmpty()) continue;
            File from = new File(path.trim());   // kept: its time (the list's duration is mtime - the name's date)
            Files.copy(from.toPath(), new File(FileExtUtil.getPathWriteFilesDocuments(app), from.getName()).toPath(),
                    StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.COPY_ATTRIBUTES);
            if (first == null) first = from.getName();
        }
        click(R.id.image_button2, null);
        follow(1000, "calendar");
        if (first != null && FileUtil.getNameDateFileToTime(first, false) != null) {
            pickDay(CalendarDay.from(FileUtil.getNameDateFileToTime(first, false)));
            show("files");
            List<View> lists = all(top().getWindow().getDecorView(), ListView.class);
            if (!lists.isEmpty() && ((ListView) lists.get(0)).getCount() > 0) {
                shadowOf((ListView) lists.get(0)).performItemClick(0);
                idle(1000);
                show("file-graph");
            }
        }
        server.stop();
    }

    // ---- host: activities and intents ----

    private Activity top() { return (Activity) top.get(); }

    /** Starts the activity an intent names, on top of the current one (which pauses and stops). */
    private void start(Intent intent) throws ClassNotFoundException {
        if (intent == null) throw new AssertionError(top().getClass().getSimpleName() + " started nothing");
        Class<? extends Activity> c = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<?> old = top;
        top = Robolectric.buildActivity(c, intent).setup();
        old.pause().stop();
        idle(100);
    }

    /** Starts the activity the one in front asked for, lets it settle and shows it. */
    private void follow(long ms, String label) throws Exception {
        idle(10);
        start(shadowOf(top()).getNextStartedActivity());
        idle(ms);
        show(label);
    }

    /**
     * The main looper's clock runs ms in 10 ms slices, so tasks posted meanwhile run in time, and
     * no faster than real time (the app's own clock, its threads and Volley's run in real time);
     * every 50 ms the screen turns if asked and draws a frame, as a phone's does (drawables get
     * their bounds, pagers scroll).
     */
    private void idle(long ms) {
        for (long t = 0; t < ms; t += 10) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            long ahead = (SystemClock.uptimeMillis() - looperStart) - (System.currentTimeMillis() - realStart);
            if (ahead > 0) LockSupport.parkNanos(ahead * 1_000_000);
            View decor = top == null ? null : top().getWindow().getDecorView();
            if (decor == null || decor.getWidth() == 0 || (SystemClock.uptimeMillis() / 10) % 5 != 0) continue;
            rotate();
            if (frame == null || frame.getWidth() != decor.getWidth() || frame.getHeight() != decor.getHeight()) {
                frame = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            }
            decor.draw(new Canvas(frame));
        }
    }

    // ---- the user's hand ----

    private void click(int id, String label) throws Exception {
        View v = top().findViewById(id);
        if (v == null || !v.isShown()) System.out.println("-- no " + name(v, id) + " to press on this screen");
        else v.performClick();
        idle(500);
        if (label != null) show(label);
    }

    private void touch(View v, int action, float x, float y) {
        MotionEvent e = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    /** A long horizontal swipe from left to right across FragmentTouch, then the slide animation. */
    private void swipe(String label) throws Exception {
        View v = top().findViewById(R.id.FragmentTouch);
        float y = v.getHeight() / 2f, w = v.getWidth();
        touch(v, MotionEvent.ACTION_DOWN, w * 0.05f, y);
        for (int i = 1; i <= 10; i++) {
            idle(10);
            touch(v, MotionEvent.ACTION_MOVE, w * (0.05f + 0.09f * i), y);
        }
        touch(v, MotionEvent.ACTION_UP, w * 0.95f, y);
        idle(1000);
        show(label);
    }

    /** Goes to the month with the arrow buttons, then taps the day's cell on screen (the library's
     *  DayView, a CheckedTextView showing the day number; its class is not public). */
    private void pickDay(CalendarDay day) {
        MaterialCalendarView mcv = top().findViewById(R.id.calendarView);
        List<View> arrows = all(mcv, ImageView.class);   // the title bar's past and future arrows
        for (int i = 0; i < 240; i++) {
            CalendarDay shown = mcv.getCurrentDate();
            int diff = (day.getYear() - shown.getYear()) * 12 + day.getMonth() - shown.getMonth();
            if (diff == 0) break;
            arrows.get(diff < 0 ? 0 : arrows.size() - 1).performClick();
            idle(600);
        }
        Rect onScreen = new Rect();
        for (View v : all(mcv, CheckedTextView.class)) {   // the cell of that day on the page shown
            if (((TextView) v).getText().toString().equals(String.valueOf(day.getDay())) && v.isShown()
                    && v.getGlobalVisibleRect(onScreen) && onScreen.width() == v.getWidth()) {
                v.performClick();
                idle(1000);
                return;
            }
        }
        System.out.println("-- day " + day + " not on screen");
    }

    /** The screen turns the way the activity asks (setRequestedOrientation), as the phone does. */
    private void rotate() {
        int asked = top().getRequestedOrientation();
        boolean land = top().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        if ((asked == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE && !land) || (asked == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT && land)) {
            RuntimeEnvironment.setQualifiers(land ? "+port" : "+land");
            top.configurationChange();
        }
    }

    // ---- printing ----

    private void show(String label) throws Exception {
        idle(10);
        Activity a = top();
        StringBuilder head = new StringBuilder("== " + a.getClass().getSimpleName());
        for (Fragment f : ((AppCompatActivity) a).getSupportFragmentManager().getFragments()) {
            if (f.isAdded() && !f.isHidden()) head.append(head.indexOf("/") < 0 ? "/" : ",").append(f.getClass().getSimpleName());
        }
        System.out.println(head + "   [" + label + "]");
        View decor = a.getWindow().getDecorView();
        int w = a.getResources().getDisplayMetrics().widthPixels, h = a.getResources().getDisplayMetrics().heightPixels;
        if (decor.getWidth() != w || decor.getHeight() != h) {
            decor.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
            decor.layout(0, 0, w, h);
        }
        String[] last = {null};
        print(decor, last);
        if (last[0] != null) System.out.println();
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File png = new File("target/run", String.format("%02d-%s.png", ++shot, label));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   (" + png.getPath() + ")");
    }

    /** Prints the shown views: texts, image levels, switches; a run of id-less views of one class on one line. */
    private static void print(View v, String[] last) {
        Rect r = new Rect();   // hidden or (mostly) off screen: not shown
        if (v.getVisibility() != View.VISIBLE || !v.getGlobalVisibleRect(r) || r.width() * 2 < v.getWidth()) return;
        String line = null;
        if (v instanceof CompoundButton) {
            line = " checked=" + ((CompoundButton) v).isChecked() + " enabled=" + v.isEnabled();
        } else if (v instanceof TextView) {
            CharSequence text = ((TextView) v).getText();
            if (text != null && text.length() > 0) line = ": " + text.toString().replace("\n", " | ");
        } else if (v instanceof ImageView && v.getId() != View.NO_ID) {
            Drawable d = ((ImageView) v).getDrawable();
            if (d instanceof LevelListDrawable || (d != null && d.getLevel() != 0)) line = " level=" + d.getLevel();
        }
        if (line != null) {
            String key = name(v, v.getId());
            if (v.getId() == View.NO_ID && key.equals(last[0]) && line.startsWith(": ")) {
                System.out.print(" " + line.substring(2));
            } else {
                System.out.print((last[0] == null ? "   " : "\n   ") + key + line);
            }
            last[0] = v.getId() == View.NO_ID ? key : "";
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i), last);
        }
    }

    private static String name(View v, int id) {
        if (id == View.NO_ID) return v == null ? "?" : v.getClass().getSimpleName();
        try { return RuntimeEnvironment.getApplication().getResources().getResourceEntryName(id); }
        catch (Exception e) { return "#" + Integer.toHexString(id); }   // an id made in code
    }

    private static List<View> all(View v, Class<?> type) {
        List<View> found = new ArrayList<>();
        if (type.isInstance(v)) found.add(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) found.addAll(all(((ViewGroup) v).getChildAt(i), type));
        }
        return found;
    }

    private static String prop(String name) {   // -Dname=value, null when absent or empty
        return System.getProperty(name, "").isEmpty() ? null : System.getProperty(name);
    }
}
