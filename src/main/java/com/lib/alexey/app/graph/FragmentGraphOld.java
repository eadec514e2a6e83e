/*
 * Displays the line data set held by a shared static FileData in an MPAndroidChart LineChart, with
 * dashed lines at the minimum and maximum alarm levels. onCreateView finds the chart;
 * onActivityCreated calls initStartGraph to bind and style fileData.lineDataSet, then wires the
 * gesture listener and the fit and line-style buttons. Between onResume and onPause the fragment
 * is fileData.notify, so update calls refresh the chart on the UI thread. The drawing style
 * follows fileData.typeLine and how many points fit on screen.
 */
package com.lib.alexey.app.graph;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.listener.ChartTouchListener;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.github.mikephil.charting.utils.Utils;
import com.lib.alexey.util.Log;
import com.garvimex.alexey.thermometersmart.RunDataHub;
import com.garvimex.lesa.thermometerfamily.R;

public class FragmentGraphOld extends SimpleFragment implements Notify {

  private static final String TAG = "a_FragmentGraphOld";


  private final boolean debug=true;

  private View fragmentMain;

  private RunDataHub mRunDataHub;

  private LineChart mChart;

 private LineDataSet mLineDataSet;


  /**
   * Static, so every instance and every recreated fragment share the last value passed to
   * newInstance(FileData); initStartGraph creates a placeholder if it is still null.
   */
  public static FileData fileData;




  private int itemSensor=0;

    @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putInt("counter", itemSensor);
  }


    /**
     * Alarm thresholds read from fileData in setLimitLine; NaN means no threshold on that side, so
     * no limit line is drawn and the axis bound stays automatic.
     */
    private float minValueLevelNotification = Float.NaN;
    private float  maxValueLevelNotification = Float.NaN;

private final float mTextLimitSize=10;
private final float mTextSize=12;
private final float mNumbeSize=18;


  @Override
  public View onCreateView(
    LayoutInflater inflater,
    ViewGroup container,
    Bundle savedInstanceState
  ) {
    fragmentMain = inflater.inflate(R.layout.frag_graph_line, container, false);
    Log.e(TAG," -- onCreateView Start --");

      // Initialises the chart library's display metrics, which it uses to convert dp sizes such as
      // text and circle radius.
      Utils.init(getActivity());

    mChart = fragmentMain.findViewById(R.id.lineChart1);


      Log.e(TAG," -- onCreateView End --");

 return fragmentMain;

    }


  @Override
        public void onActivityCreated(Bundle savedInstanceState) {
          super.onActivityCreated(savedInstanceState);

          Log.e(TAG,"Fragment -- onActivityCreated -- STaRT --");




          //-----------------------------------------------

          initStartGraph() ;


          // initStartGraph has just set the chart data and mLineDataSet, which this listener and
          // the setTypeLine call below rely on; of all the gestures, only fling (logged) and scale
          // do anything.
          mChart.setOnChartGestureListener(new OnChartGestureListener() {
              @Override
              public void onChartGestureStart(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {

              }

              @Override
              public void onChartGestureEnd(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {

              }

              @Override
              public void onChartLongPressed(MotionEvent me) {

              }

              @Override
              public void onChartDoubleTapped(MotionEvent me) {

              }

              @Override
              public void onChartSingleTapped(MotionEvent me) {

              }

              @Override
              public void onChartFling(MotionEvent me1, MotionEvent me2, float v, float v1) {

            Log.v(TAG, "--- onChartFling--" + me1.getAction() +"  v= "+ v + "  v1= " +v1 );

              }

              @Override
              public void onChartScale(MotionEvent me, float scaleX, float scaleY) {
                Log.v(TAG, "Scale X= " + scaleX + "  Y= " + scaleY  );

                Log.i("gr ",
                 " Width= " + mChart.getWidth() + "  Height= " + mChart.getHeight() +
                        " \n Left= "+mChart.getLowestVisibleX() + " Righ= "+mChart.getHighestVisibleX() +
                        " \n Range= "+mChart.getVisibleXRange() +
                        "  Count= " +  mChart.getMaxVisibleCount()  );

                // Zooming changes how many points are visible, so the line style is chosen again
                // for the new scale.
                setTypeLine();


                // Any zoom past the fitted view switches the fit icon to level 1; the fit button
                // sets it back to 0.
                if(mChart.getScaleY()>1 ||  mChart.getScaleX()>1) {
                    icSwitchFitClick.setImageLevel(1);
                }

              }

              @Override
              public void onChartTranslate(MotionEvent me, float dX, float dY) {
//перетаскивание

              }
          });


          icSwitchFitClick = fragmentMain.findViewById(R.id.switchAll);
          icSwitchFitClick.setImageLevel(0);

          fragmentMain.findViewById(R.id.switchFitClick).setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
              // fitScreen returns the scale to 1, so every point becomes visible; if there are
              // more than the chart's max visible count, the plain linear style is set first, e.g.
              // 5000 points against a limit of 100.
              if (getEntryCount() > mChart.getMaxVisibleCount()) {
                  setTypeLine(false,false,false);
              }
              icSwitchFitClick.setImageLevel(0);


                mChart.fitScreen(); // Clears all previous calculated zoom factors

                mChart.invalidate();
          }
        });



          icSwitchTypeDot = fragmentMain.findViewById(R.id.switchTypeDot);
          // Must follow the findViewById above, because setTypeLine sets this icon's image level.
          setTypeLine();

        fragmentMain.findViewById(R.id.switchTypeDotClick).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        if (fileData != null) {
              // Cycles 0, 1, 2; the step from 2 to 3 is wrapped back to 0 inside setTypeLine.
              fileData.typeLine++;
        }
          setTypeLine();
          mChart.invalidate();
      }
    });

          Log.e(TAG,"Fragment -- onActivityCreated -- End --");

  }

    private ImageView icSwitchFitClick;
    private ImageView icSwitchTypeDot;

  // Число точек первого набора данных; при отсутствии данных - заведомо большое число
  private int getEntryCount() {
      if(mChart != null && mChart.getLineData() != null && mChart.getLineData().getDataSets() !=null &&
              mChart.getLineData().getDataSets().size() >0) {
          return mChart.getLineData().getDataSets().get(0).getEntryCount();
      }
      // This huge count makes the density checks in setTypeLine and the fit button treat an empty
      // chart as too crowded for circles and values.
      return 1000*1000*1000;
  }

  /**
   * Clamps fileData.typeLine above 2 back to 0 and shows it on the style icon, then estimates
   * visible points as entry count divided by horizontal zoom. Only below the max visible count is
   * the chosen style applied; otherwise a plain linear line is drawn. Example: 600 points with a
   * limit of 100 stay plain at scaleX 4 (150) and take the chosen style at scaleX 8 (75).
   */
  private void setTypeLine() {

    int typeLine;

    if (fileData != null) {
       if (fileData.typeLine > 2) fileData.typeLine = 0;
       icSwitchTypeDot.setImageLevel(fileData.typeLine);
         typeLine = fileData.typeLine;
    } else {
               typeLine=0;
              icSwitchTypeDot.setImageLevel(0);
    }

      if(getEntryCount()/mChart.getScaleX() < mChart.getMaxVisibleCount() ) {
       switch (typeLine) {
         case 0: // сглаженная линия
           setTypeLine(true, false, false);
           break;
         case 1: // линия с точками
           setTypeLine(true, true, false);
           break;
         default: // линия с точками и значениями
             setTypeLine(true, true, true);
             break;
       }
     }else {

          setTypeLine(false,false,false);
     }
  }


  /**
   * isB picks horizontal Bezier smoothing over straight segments, isC draws a circle at each point
   * and isV prints each value; nothing happens until initStartGraph has bound mLineDataSet.
   */
  private void setTypeLine( boolean isB, boolean isC, boolean isV ) {

    if(mLineDataSet==null) return;

    if (isB) {
        mLineDataSet.setMode(LineDataSet.Mode.HORIZONTAL_BEZIER);
    }else{
        mLineDataSet.setMode(LineDataSet.Mode. LINEAR);
    }

    mLineDataSet.setDrawCircles(isC);

    mLineDataSet.setDrawValues(isV);
  }

  //-------------------------Обновление информации по событию ----------------------------
private  boolean permission=false;


  @Override
  public void update(boolean allfile) {
    permission=allfile;
  }




  /**
   * Reached through the Notify interface, possibly off the UI thread, so all chart work is posted
   * to the UI thread; init additionally rebuilds the alarm lines and axis bounds.
   */
  @Override
  public void update(boolean init, boolean moveXaxis, boolean moveYaxis, String note) {

      Log.w(TAG," -- Start update -- entryList.size= " + (fileData==null ? "null" : fileData.getEntryList().size()) + "  note= " + note);

             getActivity().runOnUiThread(new Runnable() {

                         @Override
                         public void run() {
                            try {

                                if (init) {
                                      setLimitLine();
                                      Log.w(TAG, " initGraph");
                                          }


                              mChart.resetTracking();

                            if (mChart.getLineData() != null) {
                                // The LineData's cached min and max are recomputed first, then the
                                // chart recalculates its axes from them and invalidate schedules
                                // the redraw.
                                mChart.getLineData().notifyDataChanged();         //перечитать данные

                                mChart.notifyDataSetChanged();
                                mChart.invalidate();
                            }

                            }catch (Exception e)
                            {
                                // Any exception during this refresh is logged and that refresh is
                                // abandoned; the next update redraws.
                                Log.e(TAG, " -- Concurent Exception--");
                            }
                         }
                     }
        );
  }

  public void setFahrenheit(boolean _isFahrenheit) {
      if (fileData != null) {
          fileData.setshowFahrenheit(_isFahrenheit);
      }
  }

  @Override
  public void onPause() {
    super.onPause();
    if (fileData != null) {
      // Detaching stops update calls while the fragment is not visible; onResume registers it
      // again.
      fileData.notify = null;
    }
    }


  @Override
  public void onResume() {
    super.onResume();

    // Runs with init set before registering, so limit lines and axes reflect thresholds that may
    // have changed while paused.
    update(true, true, false, " onResume, init upd");

    if (fileData != null) {
        fileData.notify=this;
    }

      Log.e(TAG, "----onResume() ---------- ");
  }


  public static enum TypeLine {
    SmoothedLine, DottedLine, LineWithNumbers
  }


  //--------------------------------------------------------------

  public static Fragment newInstance(FileData _fileData) {

    FragmentGraphOld fragmentMain = new FragmentGraphOld();

    // Writes the shared static, so any existing instance also sees the new data.
    fileData = _fileData;
    Bundle args2fragment = new Bundle();

    // -1 is stored under "itemSensor" here; the int overload stores the given item and leaves
    // fileData unchanged.
    args2fragment.putInt("itemSensor", -1);

    fragmentMain.setArguments(args2fragment);
    return fragmentMain;
  }


  public static Fragment newInstance(int item) {

    FragmentGraphOld fragmentMain = new FragmentGraphOld();


    Bundle args2fragment = new Bundle();

    args2fragment.putInt("itemSensor", item);

    fragmentMain.setArguments(args2fragment);
    return fragmentMain;
  }


  int ind = 0;


    private void initStartGraph() {

        if (fileData==null) {
            // Placeholder with a fixed legend, so the setup below always has a FileData to take
            // lineDataSet from.
            fileData=new FileData(null);
            fileData.setFileLegend("No name file");
            fileData.setCurrentDataFileName(false);
            Log.e(TAG, " -- ERRROR -- fileData == null");
        }
        // Cleared here; onResume registers this fragment after setup, so updates start only once
        // the chart is configured.
        fileData.notify = null;
        // The chart draws the FileData's own data set object, so entries added to it appear once
        // update notifies the chart.
        mLineDataSet = fileData.lineDataSet;
        LineData mLineData = new LineData(mLineDataSet);
        // add data
        mChart.setData(mLineData);

        mLineDataSet.setColor(Color.BLACK);
        mLineDataSet.setLineWidth(2f);

        //-------------------------
        // no description text
        mChart.getDescription().setEnabled(false);

        mChart.setDrawGridBackground(false);
        mChart.setBackgroundColor(getResources().getColor(R.color.colorBackground));

        // enable scaling and dragging
        mChart.setDragEnabled(true);
        mChart.setScaleEnabled(true);

// if disabled, scaling can be done on x- and y-axis separately
        mChart.setPinchZoom(false);
           mChart.setTouchEnabled(true);

        //-------------
        Legend legend = mChart.getLegend();
        legend.setTypeface(tf);
        legend.setTextColor(getResources().getColor(R.color.mcolorTextBlack));
        legend.setTextSize(mTextSize);
//--------------------------------------------------------

        YAxis leftAxis = mChart.getAxisLeft();
        leftAxis.setTypeface(tf);
        leftAxis.setTextColor(getResources().getColor(R.color.mcolorTextBlack));
        leftAxis.setTextSize(mTextSize);
        leftAxis.setValueFormatter(new MyValueFormatterLeftYaxis());
        leftAxis.setDrawGridLines(true);


        mChart.getAxisRight().setEnabled(false);


        XAxis xAxis = mChart.getXAxis();
        xAxis.setEnabled(true);
        xAxis.setDrawAxisLine(true);
        xAxis.setTextSize(mTextSize);
        xAxis.setTextColor(getResources().getColor(R.color.mcolorTextBlack));

        xAxis.setValueFormatter(new MyValueFormatterXaxis());


        mLineDataSet.setDrawFilled(false);

        mLineDataSet.setDrawCircleHole(false);

        mLineDataSet.setCircleColor(Color.BLACK);
        mLineDataSet.setCircleRadius(3.0f);
        mLineDataSet.setValueTextSize(mTextSize);
        mLineDataSet.setValueTextColor(getResources().getColor(R.color.mcolorTextBlack));

        mLineDataSet.setValueFormatter(new MyValueFormatterFloat());

        // create a custom MarkerView (extend MarkerView) and specify the layout
        // to use for it
        MyMarkerView mv = new MyMarkerView(getContext(), R.layout.custom_marker_view);
        mv.setChartView(mChart); // For bounds control
        mChart.setMarker(mv); // Set the marker to the chart
        // Highlighting must be on for a tap to select a point and show the marker view.
        mChart.getData().setHighlightEnabled(true);

        // set customized line for highlighting
        mLineDataSet.setHighlightLineWidth(1f);
        mLineDataSet.setHighLightColor(getResources().getColor(R.color.mcolorMain));


        mChart.setAutoScaleMinMaxEnabled(true);

    }



    /**
     * Needs fileData and mLineDataSet from initStartGraph; widens the y-axis only when an alarm
     * level lies outside the data range, then rebuilds the dashed limit lines.
     */
    private void setLimitLine() {
       minValueLevelNotification=fileData.getMinValueAlarm();
       maxValueLevelNotification=fileData.getMaxValueAlarm();
        //--- отрисовка шкалы максимальной и минимальной в заданном отклонении

        Log.e(TAG, " AxisMinimum. AxisMaximum= " + minValueLevelNotification + " / " + maxValueLevelNotification);
        Log.v(TAG, " MinE. MaxE= " + mLineDataSet.getYMin() + " / " + mLineDataSet.getYMax());

        YAxis leftAxis = mChart.getAxisLeft();
        // Clears bounds fixed by an earlier call so the checks below start from the automatic
        // range.
        leftAxis.resetAxisMinimum();
        leftAxis.resetAxisMaximum();

        if (!Float.isNaN(minValueLevelNotification) && (minValueLevelNotification < mLineDataSet.getYMin())) {

            // The 1-unit margin keeps the line inside the plot: minimum alarm 18 with data down to
            // 20 gives an axis minimum of 17.
            leftAxis.setAxisMinimum(minValueLevelNotification - 1);
            Log.w(TAG, " AxisMinimum= " + leftAxis.getAxisMinimum());
        }

        if (!Float.isNaN(maxValueLevelNotification) && (maxValueLevelNotification > mLineDataSet.getYMax())) {
           // Same for the top: maximum alarm 30 with data up to 28 gives 31; a level already
           // inside the data range needs no change.
           leftAxis.setAxisMaximum(maxValueLevelNotification + 1);
            Log.w(TAG, " AxisMaximum= " + leftAxis.getAxisMaximum());
        }

        // Removing first keeps repeated calls from stacking duplicate lines.
        leftAxis.removeAllLimitLines();

        if (!Float.isNaN(minValueLevelNotification)) {
            LimitLine ll2 = new LimitLine(minValueLevelNotification, getString(R.string.sMinimum));
            ll2.setLineWidth(1f);
            ll2.enableDashedLine(10f, 3f, 0f);
            ll2.setLabelPosition(LimitLine.LimitLabelPosition.RIGHT_BOTTOM);
            ll2.setTextSize(mTextLimitSize);
            ll2.setLineColor(getResources().getColor(R.color.mcolorMinAlarm));
            ll2.setTypeface(tf);
            leftAxis.addLimitLine(ll2);
        }

        if (!Float.isNaN(maxValueLevelNotification)) {
            LimitLine ll3 = new LimitLine(maxValueLevelNotification, getString(R.string.sMaximum));
            ll3.setLineWidth(1f);
            ll3.enableDashedLine(10f, 3f, 0f);
            ll3.setLabelPosition(LimitLine.LimitLabelPosition.RIGHT_TOP);
            ll3.setTextSize(mTextLimitSize);
            ll3.setLineColor(getResources().getColor(R.color.mcolorMaxAlarm));
            ll3.setTypeface(tf);
            leftAxis.addLimitLine(ll3);
        }

        if (leftAxis.getLimitLines().size() > 0) leftAxis.setDrawLimitLinesBehindData(true);
    }




}
