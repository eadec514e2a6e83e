package com.lib.alexey.app;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import com.garvimex.lesa.thermometerfamily.R;
import com.lib.alexey.util.Log;
import com.lib.alexey.util.Util;

import java.util.Locale;

/**
 * Background of thermometer_fon: a scale with ticks and labels in the shown unit (C or F), the
 * column up to the current value and the band of the measured min..max. The scale covers the
 * levels given to setSettingThermometer (alarm levels, or the medical window) with at least half
 * a tick step to spare on each side.
 */
public class DrawableThermometer extends Drawable {
    private static final String TAG = "a_DrawableThermometer";
    /** Column value that means "no reading". */
    public static final float NO_VALUE = -200f;
    private static final float[] STEPS = {0.1f, 0.2f, 0.5f, 1f, 2f, 5f, 10f, 20f, 50f};
    private static final int MAX_TICKS = 8;

    /** Test animation on: the column sweeps the scale by itself, showing testValueTemperature. */
    public boolean mHandlerWork = false;
    public float testValueTemperature = Float.NaN;
    /** Value at the bottom of the scale and the step between its ticks, in the shown unit. */
    public float bottomTemperatureScale = 0f;
    public float mstep = 1f;

    private float topTemperatureScale = 10f;
    private float density = 1f;
    private boolean fahrenheit = false;
    // levels, column and deviations in the shown unit
    private float minLevel = Float.NaN, maxLevel = Float.NaN;
    private boolean minOn = false, maxOn = false;
    private float column = NO_VALUE;
    private float deviationMin = Float.NaN, deviationMax = Float.NaN;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int colorScale, colorColumn, colorBand;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    // geometry of the last bounds (see layout)
    private float cx, tubeHalf, bulbR, yBulb, yScaleBottom, yScaleTop;

    private final Runnable testStep = new Runnable() {
        @Override
        public void run() {
            if (!mHandlerWork) return;
            testValueTemperature += mstep / 4f;
            if (!(testValueTemperature <= topTemperatureScale)) testValueTemperature = bottomTemperatureScale;
            invalidateSelf();
            mHandler.postDelayed(this, 100);
        }
    };

    public DrawableThermometer(Activity activity) {
        colorScale = activity.getResources().getColor(R.color.colorText);
        colorColumn = activity.getResources().getColor(R.color.mcolorMaxAlarm);
        colorBand = (activity.getResources().getColor(R.color.mcolorTextOff) & 0x00FFFFFF) | 0x60000000;
        density = activity.getResources().getDisplayMetrics().density;
    }

    /**
     * minLevel/maxLevel in Celsius; minOn/maxOn show their alarm points; testMode starts or stops
     * the test animation.
     */
    public void setSettingThermometer(float density, float minLevel, float maxLevel, boolean minOn, boolean maxOn,
                                      boolean fahrenheit, boolean testMode) {
        this.density = density;
        this.fahrenheit = fahrenheit;
        this.minLevel = Util.getFahrenheit(minLevel, fahrenheit);
        this.maxLevel = Util.getFahrenheit(maxLevel, fahrenheit);
        this.minOn = minOn;
        this.maxOn = maxOn;

        float lo = Math.min(this.minLevel, this.maxLevel);
        float hi = Math.max(this.minLevel, this.maxLevel);
        float step = STEPS[STEPS.length - 1];
        for (float s : STEPS) {
            if ((hi - lo) / s <= MAX_TICKS) { step = s; break; }
        }
        mstep = step;
        bottomTemperatureScale = (float) Math.floor(lo / step - 0.5f) * step;
        topTemperatureScale = (float) Math.ceil(hi / step + 0.5f) * step;

        boolean start = testMode && !mHandlerWork;
        mHandlerWork = testMode;
        if (start) mHandler.post(testStep);
        Log.v(TAG, "setSettingThermometer scale= " + bottomTemperatureScale + ".." + topTemperatureScale + " step= " + step);
    }

    /** value in the shown unit (Sensor.getValue); -200 or NaN: no column. */
    public void setColumnTemperature(float value) {
        if (Float.compare(value, column) == 0) return;
        column = value;
        invalidateSelf();
    }

    /** Measured min and max in Celsius; NaN: no band. */
    public void setDeviationsTemperature(float minCelsius, float maxCelsius) {
        float min = Util.getFahrenheit(minCelsius, fahrenheit);
        float max = Util.getFahrenheit(maxCelsius, fahrenheit);
        if (Float.compare(min, deviationMin) == 0 && Float.compare(max, deviationMax) == 0) return;
        deviationMin = min;
        deviationMax = max;
        invalidateSelf();
    }

    /** Pixels from the bottom of the bounds to the min alarm level; 0 when off or not laid out. */
    public int getMinTemperaturePoint() {
        return minOn ? pointFromBottom(minLevel) : 0;
    }

    public int getMaxTemperaturePoint() {
        return maxOn ? pointFromBottom(maxLevel) : 0;
    }

    private int pointFromBottom(float value) {
        if (!layout() || Float.isNaN(value)) return 0;
        return Math.round(getBounds().bottom - y(value));
    }

    private boolean layout() {
        Rect b = getBounds();
        if (b.isEmpty()) return false;
        bulbR = Math.min(b.width() * 0.12f, b.height() * 0.07f);
        tubeHalf = bulbR * 0.45f;
        cx = b.left + b.width() * 0.35f;
        yBulb = b.bottom - bulbR - 2 * density;
        yScaleBottom = yBulb - bulbR * 1.6f;
        yScaleTop = b.top + tubeHalf + 16 * density;
        return true;
    }

    private float y(float value) {
        float v = Math.max(bottomTemperatureScale, Math.min(topTemperatureScale, value));
        return yScaleBottom - (v - bottomTemperatureScale) / (topTemperatureScale - bottomTemperatureScale) * (yScaleBottom - yScaleTop);
    }

    @Override
    public void draw(Canvas canvas) {
        if (!layout()) return;

        paint.setStyle(Paint.Style.FILL);
        if (!Float.isNaN(deviationMin) && !Float.isNaN(deviationMax)) {
            paint.setColor(colorBand);
            canvas.drawRect(cx - tubeHalf * 2.5f, y(Math.max(deviationMin, deviationMax)),
                    cx + tubeHalf * 2.5f, y(Math.min(deviationMin, deviationMax)), paint);
        }

        float value = mHandlerWork ? testValueTemperature : column;
        if (!Float.isNaN(value) && value > NO_VALUE) {
            paint.setColor(colorColumn);
            canvas.drawCircle(cx, yBulb, bulbR, paint);
            canvas.drawRect(cx - tubeHalf, y(value), cx + tubeHalf, yBulb, paint);
        }

        paint.setColor(colorScale);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1.5f * density);
        canvas.drawRoundRect(new RectF(cx - tubeHalf, yScaleTop - tubeHalf, cx + tubeHalf, yBulb), tubeHalf, tubeHalf, paint);
        canvas.drawCircle(cx, yBulb, bulbR, paint);

        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(10 * density);
        float x0 = cx + tubeHalf + 3 * density;
        String format = (mstep < 1f) ? "%.1f" : "%.0f";
        for (int i = 0; ; i++) {
            float t = bottomTemperatureScale + i * mstep;
            if (t > topTemperatureScale + mstep / 100f) break;
            float yt = y(t);
            canvas.drawLine(x0, yt, x0 + 8 * density, yt, paint);
            canvas.drawText(String.format(Locale.getDefault(), format, t), x0 + 11 * density, yt + 3.5f * density, paint);
        }
        canvas.drawText(fahrenheit ? "°F" : "°C", x0, yScaleTop - tubeHalf - 4 * density, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
