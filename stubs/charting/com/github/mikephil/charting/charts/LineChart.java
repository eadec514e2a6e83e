// Small stand-in for the MPAndroidChart chart library (not served here), written from this app's calls.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.ChartTouchListener.ChartGesture;
import com.github.mikephil.charting.listener.OnChartGestureListener;

/**
 * A plain view drawing the data sets' lines inside the left axis range (x across the x axis
 * range), with the left axis' limit lines and their labels. A tap picks the nearest entry and
 * shows the marker there. No zoom, drag, grid, axis labels, legend or description.
 */
public class LineChart extends View {
    /**
     * This value is fixed in this stub, while the library lets callers change it with
     * setMaxVisibleValueCount. The library also draws values only below this count, whereas this
     * stub draws them whenever a set enables them.
     */
    private static final int MAX_VISIBLE_COUNT = 100;   // above this many points, values get crowded

    private final YAxis mAxisLeft = new YAxis(), mAxisRight = new YAxis();
    private final XAxis mXAxis = new XAxis();
    private final Legend mLegend = new Legend();
    private final Description mDescription = new Description();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();
    private LineData mData;
    private MarkerView mMarker;
    private OnChartGestureListener mGestureListener;
    private boolean mTouchEnabled = true;
    private Entry mHighlighted;
    private float mLeft, mTop, mRight, mBottom;   // content area, pixels

    public LineChart(Context context) { super(context); }

    public LineChart(Context context, AttributeSet attrs) { super(context, attrs); }

    public void setData(LineData data) {
        mData = data;
        mHighlighted = null;
        notifyDataSetChanged();
    }

    public LineData getData() { return mData; }
    public LineData getLineData() { return mData; }

    /** Axis ranges follow the data again (where not set by the caller). */
    public void notifyDataSetChanged() {
        if (mData == null) return;
        // Here the axis takes the data's exact min and max, so points can touch the content edges;
        // the library adds spacing above and below, ten percent by default.
        mAxisLeft.calculate(mData.getYMin(), mData.getYMax());
        mXAxis.calculate(mData.getXMin(), mData.getXMax());
    }

    public YAxis getAxisLeft() { return mAxisLeft; }
    public YAxis getAxisRight() { return mAxisRight; }
    public XAxis getXAxis() { return mXAxis; }
    public Legend getLegend() { return mLegend; }
    public Description getDescription() { return mDescription; }
    public void setMarker(MarkerView marker) { mMarker = marker; }
    public void setOnChartGestureListener(OnChartGestureListener l) { mGestureListener = l; }
    public void setTouchEnabled(boolean enabled) { mTouchEnabled = enabled; }

    // Without zoom the whole x range is always visible.
    public float getLowestVisibleX() { return mXAxis.getAxisMinimum(); }
    public float getHighestVisibleX() { return mXAxis.getAxisMaximum(); }
    public float getVisibleXRange() { return mXAxis.getAxisMaximum() - mXAxis.getAxisMinimum(); }
    public int getMaxVisibleCount() { return MAX_VISIBLE_COUNT; }
    public void fitScreen() {}      // nothing zoomed to undo
    public void resetTracking() {}  // no fling/drag tracking kept

    // Accepted and ignored: this stand-in has no grid, drag, zoom or auto-scaling.
    public void setDrawGridBackground(boolean enabled) {}
    public void setDragEnabled(boolean enabled) {}
    public void setScaleEnabled(boolean enabled) {}
    public void setPinchZoom(boolean enabled) {}
    public void setAutoScaleMinMaxEnabled(boolean enabled) {}

    private float px(float x) {
        float range = mXAxis.getAxisMaximum() - mXAxis.getAxisMinimum();
        return mLeft + (range > 0 ? (x - mXAxis.getAxisMinimum()) / range : 0f) * (mRight - mLeft);
    }

    private float py(float y) {
        float range = mAxisLeft.getAxisMaximum() - mAxisLeft.getAxisMinimum();
        // When the range is flat, this stub draws every point at mid-height; the library instead
        // widens a zero range around the value.
        return mBottom - (range > 0 ? (y - mAxisLeft.getAxisMinimum()) / range : 0.5f) * (mBottom - mTop);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mData == null) return;
        float d = getResources().getDisplayMetrics().density;
        mLeft = getPaddingLeft() + 8 * d;
        mTop = getPaddingTop() + 8 * d;
        mRight = getWidth() - getPaddingRight() - 8 * d;
        mBottom = getHeight() - getPaddingBottom() - 8 * d;
        boolean behind = mAxisLeft.isDrawLimitLinesBehindDataEnabled();
        if (behind) drawLimitLines(canvas, d);
        canvas.save();
        // Unlike the library, which clips data to the content rectangle, this clip is vertical
        // only and lets drawing run 6dp past each end of the y range.
        canvas.clipRect(0, mTop - 6 * d, getWidth(), mBottom + 6 * d);   // nothing beyond the y range
        for (int i = 0; i < mData.getDataSets().size(); i++) drawDataSet(canvas, mData.getDataSets().get(i), i, d);
        canvas.restore();
        if (!behind) drawLimitLines(canvas, d);
        if (mHighlighted != null && mMarker != null) {
            mMarker.refreshContent(mHighlighted, new Highlight(mHighlighted.getX(), mHighlighted.getY()));
            mMarker.draw(canvas, px(mHighlighted.getX()), py(mHighlighted.getY()));
        }
    }

    private void drawDataSet(Canvas canvas, LineDataSet set, int index, float d) {
        mPath.reset();
        float prevX = 0, prevY = 0;
        for (int i = 0; i < set.getEntryCount(); i++) {
            Entry e = set.getValues().get(i);
            float x = px(e.getX()), y = py(e.getY());
            if (i == 0) mPath.moveTo(x, y);
            else if (set.getMode() == LineDataSet.Mode.HORIZONTAL_BEZIER) {
                float mid = (prevX + x) / 2f;
                mPath.cubicTo(mid, prevY, mid, y, x, y);
            } else mPath.lineTo(x, y);
            prevX = x; prevY = y;
        }
        mPaint.reset();
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(set.getColor());
        mPaint.setStrokeWidth(set.getLineWidth() * d);
        canvas.drawPath(mPath, mPaint);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setTextSize(set.getValueTextSize() * d);
        for (Entry e : set.getValues()) {
            float x = px(e.getX()), y = py(e.getY());
            if (set.isDrawCirclesEnabled()) {
                mPaint.setColor(set.getCircleColor());
                canvas.drawCircle(x, y, set.getCircleRadius() * d, mPaint);
            }
            if (set.isDrawValuesEnabled()) {
                mPaint.setColor(set.getValueTextColor());
                String text = set.getValueFormatter() != null
                        ? set.getValueFormatter().getFormattedValue(e.getY(), e, index, null) : String.valueOf(e.getY());
                canvas.drawText(text, x, y - set.getCircleRadius() * d - 2 * d, mPaint);
            }
        }
    }

    private void drawLimitLines(Canvas canvas, float d) {
        for (LimitLine l : mAxisLeft.getLimitLines()) {
            float y = py(l.getLimit());
            if (y < mTop || y > mBottom) continue;   // outside the axis range
            mPaint.reset();
            mPaint.setAntiAlias(true);
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setColor(l.getLineColor());
            mPaint.setStrokeWidth(l.getLineWidth() * d);
            float[] dash = l.getDash();
            if (dash != null) mPaint.setPathEffect(new DashPathEffect(new float[]{dash[0] * d, dash[1] * d}, dash[2]));
            canvas.drawLine(mLeft, y, mRight, y, mPaint);
            mPaint.setPathEffect(null);
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(l.getTextColor());
            mPaint.setTypeface(l.getTypeface());
            mPaint.setTextSize(l.getTextSize() * d);
            float gap = l.getLineWidth() * d + 2 * d;
            switch (l.getLabelPosition()) {
                case LEFT_BOTTOM:
                    mPaint.setTextAlign(Paint.Align.LEFT);
                    canvas.drawText(l.getLabel(), mLeft + 2 * d, y + gap + mPaint.getTextSize(), mPaint);
                    break;
                case RIGHT_BOTTOM:
                    mPaint.setTextAlign(Paint.Align.RIGHT);
                    canvas.drawText(l.getLabel(), mRight - 2 * d, y + gap + mPaint.getTextSize(), mPaint);
                    break;
                default:   // RIGHT_TOP
                    mPaint.setTextAlign(Paint.Align.RIGHT);
                    canvas.drawText(l.getLabel(), mRight - 2 * d, y - gap, mPaint);
            }
        }
    }

    /** Down starts a gesture; up is a tap: highlights the nearest entry and ends the gesture. */
    @Override
    public boolean onTouchEvent(MotionEvent me) {
        if (!mTouchEnabled || mData == null) return false;
        if (me.getActionMasked() == MotionEvent.ACTION_DOWN) {
            if (mGestureListener != null) mGestureListener.onChartGestureStart(me, ChartGesture.NONE);
        } else if (me.getActionMasked() == MotionEvent.ACTION_UP) {
            if (mData.isHighlightEnabled()) {
                // This always picks the nearest entry, however far away the tap is. The library
                // ignores taps beyond its maximum highlight distance and clears the highlight when
                // the same entry is tapped again.
                mHighlighted = nearestEntry(me.getX(), me.getY());
                invalidate();
            }
            if (mGestureListener != null) {
                mGestureListener.onChartSingleTapped(me);
                mGestureListener.onChartGestureEnd(me, ChartGesture.SINGLE_TAP);
            }
            performClick();
        }
        return true;
    }

    @Override
    public boolean performClick() { return super.performClick(); }

    private Entry nearestEntry(float x, float y) {
        Entry best = null;
        float bestDist = Float.MAX_VALUE;
        for (LineDataSet set : mData.getDataSets()) {
            for (Entry e : set.getValues()) {
                float dx = px(e.getX()) - x, dy = py(e.getY()) - y;
                if (dx * dx + dy * dy < bestDist) { bestDist = dx * dx + dy * dy; best = e; }
            }
        }
        return best;
    }
}
