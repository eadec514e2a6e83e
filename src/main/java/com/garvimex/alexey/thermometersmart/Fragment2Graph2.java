/*
 * Fragment drawing a line chart for one sensor, chosen by the index stored in its arguments and
 * looked up through the application's Bluetooth service. Tapping the line-type switch cycles its
 * background level and line flags, then redraws. update optionally runs initGraph and then
 * refreshes the chart on the UI thread. setLimitLine draws dashed lines at the sensor's enabled
 * notification limits, and setData builds a dataset from random values or from rows of time and
 * value.
 */
package com.garvimex.alexey.thermometersmart;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.lib.alexey.bluetooth.Sensor;
import com.lib.alexey.util.FileUtils;
import com.lib.alexey.util.Log;
import com.lib.alexey.util.Notify2;
import com.lib.alexey.util.Util;

import java.util.ArrayList;

public class Fragment2Graph2 extends SimpleFragment2 implements Notify2 {
    private static final String TAG ="a_Fragment2Graph2";
    private final  boolean debug = true;
    private RunDataHub app;
    private Sensor sensor;
    private int itemSensor =0;
    private LineChart mChart;
    private  View fragmentMain;
    private  View switchTypeDot;
    private final float mTextLimitSize =10;
    private final float mTextSize =12;        //перенести в values dimen
    private final float mNumbeSize =18;        //перенести в values dimen
    private  boolean permission=false;
    private boolean mHandlerWork =true;
    private Handler mHandler = new Handler( Looper.getMainLooper());
    /**
     * Stores the index under "itemSensor", which onCreateView reads back with a default of 0.
     */
    public static Fragment newInstance(int item) {
        Fragment fragment = new Fragment2Graph2();
        Bundle bundle =new Bundle();
        bundle.putInt("itemSensor", item);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fragmentMain= inflater.inflate(R.layout.frag_simple_line, container, false);
        itemSensor =getArguments().getInt("itemSensor",0);
        app = Util.getApp();
        // If the sensor cannot be found, the bare layout is returned and mChart stays null; later
        // update calls then leave the chart alone.
        if ( (app == null) || (app.mBluetoothLeServiceM == null) || (app.mBluetoothLeServiceM.arraySensors == null) || (app.mBluetoothLeServiceM.arraySensors.get(itemSensor) == null) ){
            Log.e(TAG,"ERR = ((app == null) || (app.mBluetoothLeServiceM == null) || (app.mBluetoothLeServiceM.arraySensors == null) || (sensor == null)");
            return fragmentMain;
        }
        sensor=app.mBluetoothLeServiceM.arraySensors.get(itemSensor);
        mChart = fragmentMain.findViewById(R.id.lineChart1);
        switchTypeDot  =fragmentMain.findViewById(R.id.switchTypeDot);
        fragmentMain.findViewById(R.id.switchTypeDotClick).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap moves one step: level 1→2 (true,true,false), 2→3 (all true), then 3→4
                // hits default, which clears all flags and stores level 0; the next tap goes 0→1.
                int lev = switchTypeDot.getBackground().getLevel();
                switch(++lev) {
                    case 1:
                        setTypeLine(true, false, false);
                        break;
                    case 2:
                        setTypeLine(true, true, false);
                        break;
                    case 3:
                        setTypeLine(true, true, true);
                        break;
                    default:
                        setTypeLine(false, false, false);
                        lev = 0;
                        break;
                }
                switchTypeDot.getBackground().setLevel(lev);
                update(false,false,false);
                // Each tap also saves testLine.csv through FileUtils and loads it back.
                FileUtils.saveCSVtoSdCard(null,"testLine.csv");
                FileUtils.loadCSVFromFile("testLine.csv");

            }
        });
        // The starting level 1 matches the flags set on the next line, so the first tap moves to
        // level 2.
        switchTypeDot.getBackground().setLevel(1);
        setTypeLine( true, false, false);
        update(true,true,false);    // call initGraph();
        return fragmentMain;
    }

    /**
     * Only stores the flag; it does not redraw.
     */
    @Override
    public void update(boolean permission) {
        this.permission =permission;
    }
    @Override
    public void update(boolean permission, boolean up, boolean down) {
        // When permission is true the graph is rebuilt through initGraph before the redraw; when
        // false the chart is only redrawn.
        if (permission) initGraph();
        // The chart is refreshed on the UI thread.
        getActivity().runOnUiThread( new Runnable() {
            @Override
            public void run() {
                if (mChart == null) return;
                mChart.resetTracking();
                // Without LineData nothing is redrawn; otherwise the data and the chart are both
                // notified before invalidate so the axes are recalculated.
                if(mChart.getLineData() != null) {
                    mChart.getLineData().notifyDataChanged();
                    mChart.notifyDataSetChanged();
                    mChart.invalidate();
                }
            }
        });
    }

    private void initGraph(){

    }
    private void setTypeLine(boolean b1 , boolean b2 , boolean b3) {

    }

    /**
     * Clears the old limit lines first, so repeated calls never stack copies; the lower limit is
     * labelled bottom-right in the min-alarm color and the upper limit top-right in the max-alarm
     * color.
     */
    private void setLimitLine( ) {
        YAxis yAxis = mChart.getAxisLeft();
        yAxis.removeAllLimitLines();

        if(sensor.minLevelNotification.switchNotification ) {
            LimitLine limitLine = new LimitLine(sensor.minLevelNotification.valueLevel, "Lower Limit");
            limitLine.setLineWidth(1f);
            limitLine.enableDashedLine(10f,3f,0f);
            limitLine.setLabelPosition(LimitLine.LimitLabelPosition.RIGHT_BOTTOM);
            limitLine.setTextSize(10f);
            limitLine.setLineColor(getResources().getColor(R.color.mcolorMinAlarm));
            limitLine.setTypeface(tf);
            yAxis.addLimitLine(limitLine);
        }
        if(sensor.maxLevelNotification.switchNotification ) {
            LimitLine limitLine = new LimitLine(sensor.maxLevelNotification.valueLevel, "Upper Limit");
            limitLine.setLineWidth(1f);
            limitLine.enableDashedLine(10f,3f,0f);
            limitLine.setLabelPosition(LimitLine.LimitLabelPosition.RIGHT_TOP);
            limitLine.setTextSize(10f);
            limitLine.setLineColor(getResources().getColor(R.color.mcolorMaxAlarm));

            limitLine.setTypeface(tf);
            yAxis.addLimitLine(limitLine);
        }
        // Limit lines are drawn behind the data only when at least one was added.
        if(yAxis.getLimitLines().size() > 0) yAxis.setDrawLimitLinesBehindData(true);
    }
    @Override
    public void onPause() {
        super.onPause();
        this.mHandlerWork =false;

    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilds and redraws the graph each time the fragment resumes.
        update(true,true,false);
        Log.e(TAG,"----onResume() ---------- ");
    }
    int ind =0;
    /**
     * Needs count rows in item, each with at least 3 values. With a null item, y is random in [3,
     * range+4), for example 3 to just under 14 for range 10. A row {2, 15, 36.6} gives x=135,
     * y=36.6.
     */
    private LineData setData(int count, float range, float[][] item) {
        ArrayList<Entry> values = new ArrayList<>();
        for (int i = 0; i < count ; i++) {
            if(item == null){
                float val = (float) (Math.random() * (range + 1)) + 3;
                values.add(new Entry(i * 1f, val));
            }else {
                // x = minutes * 60 + seconds
                float[] single = item[i];
                values.add(new Entry((single[0] * 60f + single[1]), single[2]));
            }
        }
        LineDataSet set1;
        set1 = new LineDataSet(values, "testLine");
        set1.setColor(Color.RED);
        set1.setLineWidth(2f);
        return new LineData(set1);
    }
}
