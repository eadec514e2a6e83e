// Small stand-in for the MPAndroidChart chart library (not served here), written from this app's calls.
package com.github.mikephil.charting.components;

import android.content.Context;
import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;

/** A view drawn by the chart at the touched point; its content is the given layout. */
public class MarkerView extends FrameLayout {
    private LineChart mChart;

    public MarkerView(Context context, int layoutResource) {
        super(context);
        LayoutInflater.from(context).inflate(layoutResource, this, true);
    }

    /** The chart whose bounds keep the marker on screen. */
    public void setChartView(LineChart chart) { mChart = chart; }

    /** Called before each draw with the touched entry; subclasses fill their views here. */
    public void refreshContent(Entry e, Highlight highlight) {}

    /** Where the marker's top-left corner lies relative to the point. */
    public MPPointF getOffset() { return new MPPointF(0f, 0f); }

    /** Lays the marker out and draws it at the point (pixels), moved by getOffset(). */
    public void draw(Canvas canvas, float posX, float posY) {
        measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        layout(0, 0, getMeasuredWidth(), getMeasuredHeight());
        MPPointF off = getOffset();
        float x = posX + off.x, y = posY + off.y;
        if (mChart != null) {
            x = Math.max(0, Math.min(x, mChart.getWidth() - getWidth()));
            y = Math.max(0, Math.min(y, mChart.getHeight() - getHeight()));
        }
        canvas.save();
        canvas.translate(x, y);
        draw(canvas);
        canvas.restore();
    }
}
