/*
 * Shows one recorded temperature data set on an MPAndroidChart line chart, with buttons to fit the
 * zoom, cycle the line style, switch Celsius/Fahrenheit, email the file, and move to the file list
 * or calendar. onCreateView inflates the layout and finds the chart. onActivityCreated gets a
 * FileData, either loaded from the file name stored under KEY or passed in. It then calls
 * initStartGraph to bind that FileData's lineDataSet to the chart, and wires the gesture and
 * button listeners. onResume runs update(true, ...) to fit the view and build the axis range and
 * limit lines, then registers the fragment as fileData.notify so later update calls redraw it.
 * onPause clears that registration.
 */
package com.lib.alexey.app.graph;

import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.listener.ChartTouchListener;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.github.mikephil.charting.utils.Utils;
import com.lib.alexey.app.ActivityHistory;
import com.lib.alexey.app.FragmentCaledar;
import com.lib.alexey.app.FragmentListFiles;
import com.lib.alexey.util.Log;
import com.lib.alexey.util.MailUtil;
import com.lib.alexey.util.Util;
import com.lib.alexey.util.UtilCalendar;
import com.garvimex.alexey.thermometersmart.ActivityThermometer;
import com.garvimex.alexey.thermometersmart.RunDataHub;
import com.garvimex.lesa.thermometerfamily.R;

import java.util.ArrayList;

public class FragmentGraph extends SimpleFragment implements Notify, View.OnClickListener{
	/**
	 * Both names come from the runtime class's simple name. KEY is also the argument key under
	 * which newInstance(String) stores the file name that onActivityCreated reads back.
	 */
	private final String TAG="a_" + getClass().getSimpleName();
	private final String	KEY= getClass().getSimpleName();
	private static final String KEY_ARGS ="KEY_ARGS";
	private final boolean debug =true;
	/**
	 * When null, getKeyInput and getKeyOutput fall back to KEY.
	 */
	private String KEY_MAP;
	private LineChart mChart;
	private  RunDataHub app;

	private  LineDataSet mLineDataSet;

	/**
	 * Set by newInstance(FileData), or created in onActivityCreated or initStartGraph. Its
	 * typeLine field picks the line style, from 0 to 2.
	 */
	public  FileData fileData;
	private String title;
	private ImageView icSwitchFitClick;
	private ImageView icSwitchTypeDot;
	private   int itemSensor=0;
	/**
	 * NaN means no limit line is drawn for that side.
	 */
	private float minValueLevelNotification=Float.NaN, maxValueLevelNotification=Float.NaN;
	private final float mTextLimitSize =10f, mTextSize=12f, mNumbeSize=18f;
    private   final int mButton_fc =R.id.image_button1;
	private   final int mButton_calendar =R.id.image_button2;
	private   final int mButton_graphEmail =R.id.image_button3;
	private  boolean permission = false;
	/**
	 * Fraction of the data span added as padding above and below the y axis. For data from 36 to
	 * 38 the span is 2, the padding is 0.24, and the axis runs from 35.76 to 38.24.
	 */
	private final float  deltaK=0.12f;
	/**
	 * Smallest y span before padding switches to a fixed amount. Spans under 1 get 0.5 added on
	 * each side instead of the deltaK fraction.
	 */
	private final float minAxisY =1.0f ;
	int ind = 0;

	private  View fragmentMain;

	/**
	 * No arguments are set here, so onActivityCreated takes its else branch and uses the file
	 * legend as the title.
	 */
	public static Fragment newInstance(FileData fileData) {
		FragmentGraph graph = new FragmentGraph();
		graph.fileData=fileData;
		return graph;
	}

	/**
	 * These same arguments are handed on to FragmentListFiles and FragmentCaledar when navigating
	 * away.
	 */
	public static Fragment newInstance(Bundle args) {
		FragmentGraph f1 = new FragmentGraph();
		f1.setArguments(args);
		return f1;
	}

	public String getKeyInput()  {
			return (KEY_MAP==null)? KEY : KEY_MAP ;
	}
	/**
	 * With KEY_MAP null and KEY equal to "FragmentGraph", this returns
	 * "FragmentGraph.FragmentGraph".
	 */
	public String getKeyOutput()  {
		return (KEY_MAP==null)? KEY  + "." +  KEY : KEY_MAP +  "." + KEY ;
	}
	/**
	 * Only the file name is stored; the file itself is loaded later, in onActivityCreated.
	 */
	public static Fragment newInstance(String nameFile) {
		FragmentGraph graph = new FragmentGraph();
		Bundle args=new Bundle();
		args.putString(graph.KEY, nameFile) ;
		graph.setArguments(args);
		return graph;
	}

	@Override
	public void onSaveInstanceState(Bundle  outState) {
		super.onSaveInstanceState(outState);
		Log.e(TAG, " -- onSaveInstanceState onSaveInstanceState --");
	}

	/**
	 * Not an override of any fragment method; it only logs and returns null.
	 */
	public Object onRetainNonConfigurationInstance() {
		Log.e(TAG, " -- onRetainNonConfigurationInstance onRetainNonConfigurationInstance --");
		return null;
	}
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
			fragmentMain = inflater.inflate(R.layout.frag_graph_line, container, false);
		Log.e(TAG, " -- onCreateView Start --");
			// Initialises MPAndroidChart's utility metrics from the activity before the chart is
			// used.
			Utils.init(getActivity());
		mChart = fragmentMain.findViewById(R.id.lineChart1);
		Log.e(TAG, " -- onCreateView End --");
		return fragmentMain;
	}

	@Override
	public void onActivityCreated( Bundle savedInstanceState) {
		 super.onActivityCreated(savedInstanceState);
		Log.e(TAG, "Fragment -- onActivityCreated -- STaRT --");

		// File-name branch: loads the file, then replaces the title with a formatted date taken
		// from the file name.
		if(getArguments()!=null && getArguments().containsKey(KEY)){
			fileData=new FileData(null);
			title = getArguments().getString(KEY);
			fileData.setDataFileName(getActivity(), title, false);
			fileData.loadDataFile();
 			title =  UtilCalendar.getStringDateTimeFormater(FileUtil.getNameDateFileToTime(fileData.getFileName(), false));
			Log.w(TAG, "OK getArguments(), nameFile=" + title + "  fileData= " + fileData);
		}else {
			if (fileData != null && fileData.getFileLegend() != null) title =fileData.getFileLegend();
			Log.e(TAG, "-- getArguments() == null");
		}
		// The toolbar is set up only inside ActivityHistory; the 0 leaves the middle icon unset.
		if (getActivity() instanceof ActivityHistory) {
			Util.setMyToolBar(this, true,TAG, getActivity().findViewById(R.id.myToolBar), title,
					R.drawable.states_button_f_c_inversion,0, R.drawable.states_button_email_inversion);
		}
		// Must run before the setTypeLine call further down, because it assigns mLineDataSet and
		// the chart data. setTypeLine(boolean, boolean, boolean) does nothing while mLineDataSet
		// is null.
		initStartGraph();
		mChart.setOnChartGestureListener(new OnChartGestureListener()  {
			@Override
			public void onChartGestureEnd(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {
			}
			
			@Override
			public void onChartScale(MotionEvent me, float scaleX, float scaleY) {
				 Log.v(TAG, "Scale X= " + scaleX + "  Y= " + scaleY);
				 Log.i("gr ", " Width= " + mChart.getWidth() + "  Height= " + mChart.getHeight() +
						 " \n Left= " + mChart.getLowestVisibleX() + " Righ= " + mChart.getHighestVisibleX() +
						 " \n Range= " + mChart.getVisibleXRange() + "  Count= " + mChart.getMaxVisibleCount());
				 // After each zoom step, re-checks whether few enough points are visible to use
				 // the richer line style. Icon level 1 marks that the chart is zoomed in.
				 setTypeLine();
				 if(mChart.getScaleY()>1  ||  mChart.getScaleX()>1) icSwitchFitClick.setImageLevel(1);

			}

			@Override
			public void onChartGestureStart(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {}

			@Override
			public void onChartLongPressed(MotionEvent me) {}
			@Override
			public void onChartDoubleTapped(MotionEvent me) {}
			@Override
			public void onChartSingleTapped(MotionEvent me) {}
			@Override
			public void onChartFling(MotionEvent me, MotionEvent me1, float velocityX, float velocityY) {
				 Log.v(TAG, "--- onChartFling--" + me.getAction() + "  v= " + velocityX + "  v1= " + velocityY);
			}   
			@Override               
			public void onChartTranslate(MotionEvent me, float dX, float dY) {
			}
		});

		icSwitchFitClick = fragmentMain.findViewById(R.id.switchAll);
		icSwitchFitClick.setImageLevel(0);
		fragmentMain.findViewById(R.id.switchFitClick).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Forces the plain linear style first when the whole set holds more points than
				// the chart's max visible count, since at scale 1 all of them will be on screen.
				if(getEntryCount()>mChart.getMaxVisibleCount()) setTypeLine(false, false, false);
				icSwitchFitClick.setImageLevel(0);
				mChart.fitScreen();
				mChart.invalidate();
			}
		});

		icSwitchTypeDot = fragmentMain.findViewById(R.id.switchTypeDot);
 		setTypeLine();
		fragmentMain.findViewById(R.id.switchTypeDotClick).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Each tap moves typeLine forward one step; setTypeLine wraps any value above 2
				// back to 0, so taps cycle through 0, 1 and 2.
				if( fileData!=null)fileData.typeLine++;
 				setTypeLine();
				mChart.invalidate();
			}
		});

		// Releases any orientation lock the host activity may have set.
		getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		Log.e(TAG, "Fragment -- onActivityCreated -- End --");
    }


	 @Override
	 public void onClick(View v) {
		 // Handles the toolbar buttons, identified by view id.
		 switch (v.getId()) {
			 case R.id.buttonHome:
				 Log.i(TAG, "-- onClick() -- buttonHomehome --");
				 // From ActivityHistory this goes back to the file list with the same arguments;
				 // from ActivityThermometer it switches to the thermometer fragment.
				 if (getActivity() instanceof ActivityHistory) {
				 getActivity().getSupportFragmentManager().saveFragmentInstanceState(FragmentGraph.this);
				 Fragment fragment = FragmentListFiles.newInstance(getArguments());
				 Util.replaceFragment((AppCompatActivity) getActivity(), R.id.fragment_common, fragment);
				 }else  if (getActivity() instanceof ActivityThermometer) {
				 ((ActivityThermometer)getActivity()).setFragment(ActivityThermometer.TypeFragment.Thermometer);
				 }
				 break;

			 case R.id.image_button1:
				 // Stays false if neither activity type matches. In ActivityThermometer it also
				 // stays false when the app or its service is missing, which selects Celsius.
				 boolean buttonFahrenheit = false;
				 if (getActivity() instanceof ActivityHistory){
				 if (fileData != null) buttonFahrenheit = !fileData.getshowFahrenheit();
				 Log.i(TAG, "-- ActivityHistory -- buttonFahrenheit= " + buttonFahrenheit);
				 }
				 if (getActivity() instanceof ActivityThermometer) {
				 // In live mode the unit lives in the Bluetooth service, so the flip is read from
				 // there and written back to it. The result is then copied into fileData and the
				 // toolbar icon.
				 app = (RunDataHub) getActivity().getApplicationContext();
				 if(app!=null && app.mBluetoothLeServiceM !=null){
				 buttonFahrenheit = !app.mBluetoothLeServiceM.getFahrenheit();
				 app.mBluetoothLeServiceM.setFahrenheit(buttonFahrenheit);
				 Log.i(TAG, "-- ActivityThermometer -- buttonFahrenheit= " +buttonFahrenheit); }
				 }
				 if (fileData != null) {  fileData.setshowFahrenheit(buttonFahrenheit);  }
				 setIconToolBarFahrenheit(buttonFahrenheit);
				 Log.i(TAG, "-- buttonFahrenheit= " + buttonFahrenheit);
				 break;

			 case R.id.image_button3:
				 Log.i(TAG, "-- mButton_graphEmail --");
				 // Without a file there is nothing to attach. Otherwise the subject carries the
				 // recording date, the body comes from FileUtil, and the single attachment is the
				 // file's absolute path.
				 if (fileData == null) break;
				 Log.w(TAG, "-file.toURI()=      " + getActivity().getFileStreamPath(fileData.getFileName()).toURI());
				 Log.i(TAG, "-file.getPath()=         " + getActivity().getFileStreamPath(fileData.getFileName()).getPath());
				 Log.v(TAG, "-file.getAbsolutePath()= " + getActivity().getFileStreamPath(fileData.getFileName()).getAbsolutePath());
				 Log.e(TAG, "-file.getAbsolutePath()= " + fileData.getAbsolutePath());

				 Log.i(TAG,	"-file length= " + getActivity().getFileStreamPath(fileData.getFileName()).length()  +
						 "  lastModified= " + UtilCalendar.getStringDateHHmmSSFormater(getActivity().getFileStreamPath(fileData.getFileName()).lastModified()));

				 String subject = "Smart Family data recording thermometer> " +  UtilCalendar.getStringDateHHmmSSFormater(fileData.date);
 				 StringBuffer out = FileUtil.getStringPropertiesFileDataToEmail(fileData);
				 ArrayList<String> files = new ArrayList<>() ; files.add(fileData.getAbsolutePath());
				 MailUtil.sendEmailFiles(getActivity(), subject, out, files);
 				 break;

			 case R.id.image_button2:
				 // The calendar is reachable only from ActivityHistory; in other hosts the button
				 // does nothing.
				 if (getActivity() instanceof ActivityHistory) {
					 Log.i(TAG, "-- mButton_calendar --");

 					 getActivity().getSupportFragmentManager().saveFragmentInstanceState(FragmentGraph.this);
					 Fragment fragment = FragmentCaledar.newInstance(getArguments());
					 Util.replaceFragment((AppCompatActivity) getActivity(), R.id.fragment_common, fragment);
				 }
				 break;
		 }
	 }

		public void setIconToolBarFahrenheit(boolean showFahrenheit) {
 			// The activated state of the toolbar's first image button shows the Fahrenheit
 			// setting. This expects the host activity to contain that button.
 			ImageButton curentState = getActivity().findViewById(R.id.image_button1);
			curentState.setActivated(showFahrenheit);
		}
		private   int getEntryCount(){
			// Returns a very large count when there is no chart or data, so that callers comparing
			// against the visible count choose the plain linear style.
			if (mChart == null || mChart.getLineData() == null) return 1000000000;
			if (mChart.getLineData().getDataSets() == null || mChart.getLineData().getDataSets().size() <= 0) return 1000000000;
			// Only the first data set is counted, which is the one set built in initStartGraph.
			return mChart.getLineData().getDataSets().get(0).getEntryCount();
		}
		private void setTypeLine() {
			if( fileData!=null){
				// Out-of-range style values are reset to 0 here, and the icon level mirrors the
				// current style.
				if(fileData.typeLine>2) fileData.typeLine=0;
				icSwitchTypeDot.setImageLevel(fileData.typeLine);
			}else icSwitchTypeDot.setImageLevel(0);

			// Estimates how many points are on screen as total entries divided by the x scale. For
			// example, 500 entries at scaleX 5 gives about 100. Below the max visible count, style
			// 0 draws a bezier line only, style 1 adds circles, and style 2 adds circles and
			// values; above it, the line is linear with neither.
			if (getEntryCount()/mChart.getScaleX() < mChart.getMaxVisibleCount()){
			if(fileData!=null){
			if(fileData.typeLine==0)      setTypeLine(true, false, false);
			else if(fileData.typeLine==1) setTypeLine(true, true, false);
			else                          setTypeLine(true, true, true);
			}else setTypeLine(true, false, false);
			}else setTypeLine(false, false, false);
		}

 	/**
 	 * b picks bezier over linear, c turns circles on, and v turns value labels on.
 	 */
 	private void setTypeLine(boolean b, boolean c, boolean v) {
  		if (mLineDataSet == null) return;
		if (b) mLineDataSet.setMode(LineDataSet.Mode.HORIZONTAL_BEZIER);
		else  mLineDataSet.setMode(LineDataSet.Mode.LINEAR);
		mLineDataSet.setDrawCircles(c);
		mLineDataSet.setDrawValues(v);
	}
		 
	@Override
	public void update(boolean permission){
		this.permission= permission;
	}
	@Override
	public void update(final boolean init, boolean next, boolean test, String note) {
		Log.w(TAG, " -- Start update -- entryList.size= " +(fileData==null?"null":fileData.getEntryList().size())+"  note= "+ note  );
		// Skipped when there is no file or no entries yet, so the chart is never refreshed with
		// nothing to show.
		if(fileData==null || fileData.getEntryList().size()<=0) return;

 		// Chart changes run on the UI thread.
 		getActivity().runOnUiThread(new Runnable() {
        	@Override
        	public void run() {
 				try{
					 if (mChart.getLineData() != null) {
					 mLineDataSet.notifyDataSetChanged();
					}
					// An init refresh resets the zoom and rebuilds the axis range and limit lines.
					// Other refreshes only adjust the axis when the data nears or crosses its
					// edges.
					if(init){ Log.w(TAG, " initGraph ---");
						mChart.fitScreen();
						setLimitLine( );
					}else testMinMaxVisibleDataLine ();
 					// Data, chart and view are all notified after the data set changes, so new
 					// entries are measured and drawn.
 					mChart.getLineData().notifyDataChanged();
					mChart.notifyDataSetChanged();
					mChart.invalidate();
 				} catch (Exception e) { Log.e(TAG, " -- Concurent Exception--");
				}
     		}});
 	}
	public void setFahrenheit(boolean b) {
		if(fileData!=null)fileData.setshowFahrenheit(b);
	}
	
	/**
	 * Debug dump of all y values to the log, starting a new line every eight values.
	 */
	void print_(){String s =" \n"; int i=0;
	
		for (Entry entry : mLineDataSet.getValues()) { i++;
			if (i % 8 == 7) s += " \n";s += "  " + entry.getY();
	    }
		Log.e(TAG, " --mLineDataSet.getEntryCount()= "+mLineDataSet.getEntryCount()+ " MinY / MaxY= " + mLineDataSet.getYMin() +
				" / " + mLineDataSet.getYMax() + s);
	}

	private void initStartGraph() {
		// With no file, a placeholder named "No name file" is created so the rest of the setup has
		// a data set to bind.
		if(fileData==null){ fileData= new  FileData(null);
 		fileData.setFileLegend("No name file"); fileData.setCurrentDataFileName(false);
		Log.e(TAG, " -- ERRROR -- fileData == null"); }
		  // Cleared so no refreshes arrive before onResume registers this fragment.
		  fileData.notify = null;
 		  mLineDataSet =fileData.lineDataSet;

		 // Adds one entry at (-0.0001, 0) so the data set handed to the chart is never empty.
		 if (mLineDataSet.getEntryCount() <= 0) {
			 Log.e(TAG, " -- ERRROR --  EntryCount = 0 !!!, add 1 Entry! To block an exception!!");
			 mLineDataSet.getValues().add(new MyEntry(-1e-4f, 0) );	}
				Legend l = mChart.getLegend(); l.setTypeface(tf);
				l.setTextColor(this.getResources().getColor(R.color.mcolorTextBlack));
				l.setTextSize(mTextSize);
				l.setVerticalAlignment(Legend.LegendVerticalAlignment.TOP);
				l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.CENTER);
				l.setDrawInside(true);
 				// The legend is hidden whenever fileData.sensor is set.
 				if(fileData.sensor!=null) {l.setEnabled(false);}
				
				// The chart wraps the very LineDataSet object that fileData owns. Entries added to
				// fileData.lineDataSet therefore appear once update sends its notify calls.
				LineData data = new LineData(mLineDataSet);
				mChart.setData(data);
				
				mLineDataSet.setCircleRadius(3f);
				mLineDataSet.setLineWidth(2f);
				mLineDataSet.setDrawCircleHole(false);
				// History views draw in black; any other host draws in red.
				if (getActivity() instanceof ActivityHistory) {
					mLineDataSet.setColor(Color.BLACK); mLineDataSet.setCircleColor(Color.BLACK);
				}else{
					mLineDataSet.setColor(Color.RED); 	mLineDataSet.setCircleColor(Color.RED);
				}
				
				mChart.getDescription().setEnabled(true);
				mChart.getDescription().setTypeface(tf);
				mChart.getDescription().setTextSize(mTextSize);
				mChart.getDescription().setTextColor(this.getResources().getColor( R.color.mcolorTextBlack));
 				mChart.getDescription().setText(this.getResources().getString(R.string.sFormatUnitsTime));
				mChart.setDrawGridBackground(false);
 				mChart.setBackgroundColor(this.getResources().getColor(R.color.colorBackground));
				// With pinch zoom off, the x and y axes scale independently.
				mChart.setDragEnabled(true); mChart.setScaleEnabled(true); mChart.setPinchZoom(false); mChart.setTouchEnabled(true);

				YAxis leftAxis = mChart.getAxisLeft();
				leftAxis.setTypeface(tf);
				leftAxis.setTextColor(this.getResources().getColor(R.color.mcolorTextBlack));
				leftAxis.setTextSize(mTextSize);
				leftAxis.setDrawGridLines(true);

				mChart.getAxisRight().setEnabled(false);

				XAxis xAxis = mChart.getXAxis();
				xAxis.setEnabled(true);
				xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
				xAxis.setLabelRotationAngle(-15f);
				xAxis.setDrawAxisLine(true);
				xAxis.setTextSize(mTextSize);
 				xAxis.setTextColor(this.getResources().getColor(R.color.mcolorTextBlack));
				xAxis.setValueFormatter(new MyValueFormatterXaxis());
				mLineDataSet.setDrawFilled(false);
				mLineDataSet.setValueTextSize(mTextSize);
				mLineDataSet.setValueTextColor(this.getResources().getColor(R.color.mcolorTextBlack));
 				mLineDataSet.setValueFormatter(new MyValueFormatterFloat());
				
				// The marker shows a box with the text for the touched point.
				MyMarkerView mv = new MyMarkerView (getContext(), R.layout.custom_marker_view);
				mv.setChartView(mChart); 						// For bounds control
				mChart.setMarker(mv); 						// Set the marker to the chart
			     
				mChart.getData().setHighlightEnabled(true); //Text in the square of the touch point
				mLineDataSet.setHighlightLineWidth(1.0f);
				mLineDataSet.setHighLightColor( this.getResources().getColor(R.color.mcolorMain));
				mChart.setAutoScaleMinMaxEnabled(true);
				
	 }
	/**
	 * Recomputes the axis only when it is needed. For data from 36 to 38 the padding is 0.24, so
	 * the axis is rebuilt if its minimum is above 35.76 or its maximum is below 38.24. A span
	 * under 1 always triggers a rebuild here.
	 */
	private void testMinMaxVisibleDataLine() {
		YAxis leftAxis =  mChart.getAxisLeft();
		final float  dataLineMinY = mLineDataSet.getYMin();
		final float  dataLineMaxY = mLineDataSet.getYMax();
		
		final float  delta = Math.abs(dataLineMaxY - dataLineMinY);
		 if(minAxisY>delta) setMinMaxVisibleDataLine();
		final float deltaLineK = delta*deltaK;
		
		boolean recalcualateMinMax =  leftAxis.getAxisMinimum() > dataLineMinY-deltaLineK 
				||dataLineMaxY+deltaLineK > leftAxis.getAxisMaximum();
 		if (recalcualateMinMax) setMinMaxVisibleDataLine ();
	}
	private void setMinMaxVisibleDataLine( ) {
		// Clears the previous fixed limits before computing new ones from the data.
		YAxis leftAxis = mChart.getAxisLeft(); leftAxis.resetAxisMinimum(); leftAxis.resetAxisMaximum();
	        final float  visibleMinY = mLineDataSet.getYMin();
	 		final float  visibleMaxY = mLineDataSet.getYMax();
		Log.i(TAG, " VisibleMinY= "+visibleMinY +",   VisibleMaxY= "+visibleMaxY);
			float dataLineMinY = visibleMinY,dataLineMaxY = visibleMaxY;
			
						// in mode 0 the axis always spans at least 35..38
						if (fileData != null) { if(fileData.getMeasurementMode() == 0) {
							// In measurement mode 0, the axis always spans at least 35..38 °C (in
							// the shown unit). Readings outside that range widen it.
							final float min35 = Util.getFahrenheit(fileData.minValueLevelMedic, fileData.getshowFahrenheit()), max38 = Util.getFahrenheit(fileData.maxValueLevelMedic, fileData.getshowFahrenheit());
							if(min35<visibleMinY) dataLineMinY=min35;
 							 if(max38>visibleMaxY) dataLineMaxY=max38;
						}else {
							// Outside mode 0, the range is widened to the file's recorded minimum
							// and maximum whenever those lie beyond the data set's own values.
							if (fileData.getMinValue() < dataLineMinY) dataLineMinY = fileData.getMinValue();
							if (fileData.getMaxValue() > dataLineMaxY) dataLineMaxY = fileData.getMaxValue();
						}}
		float delta = Math.abs(dataLineMaxY-dataLineMinY); 
		Log.v(TAG, " VisibleMinY= "+dataLineMinY +",   VisibleMaxY= "+dataLineMaxY+"  delta= "+delta);
 						// For a narrow span such as 36.8 to 37.2 (0.4), the axis becomes 36.3 to
 						// 37.7. A wide span instead gets deltaK of itself as padding on each side.
 						if(minAxisY>delta ){ leftAxis.setAxisMinimum(dataLineMinY-minAxisY/2.0f);
												  leftAxis.setAxisMaximum(dataLineMaxY+minAxisY/2.0f);
				          }else{ float delta1 = delta*deltaK;
	    				leftAxis.setAxisMinimum(dataLineMinY-delta1);
	    				leftAxis.setAxisMaximum(dataLineMaxY+delta1);
				       }	
				Log.w(TAG, " VisibleMinY= "+leftAxis.getAxisMinimum()+",   VisibleMaxY= "+leftAxis.getAxisMaximum());
	}
	
	 private void setLimitLine() {
		// Also brings the toolbar's unit icon in line with the file's setting.
		setIconToolBarFahrenheit(fileData.getshowFahrenheit());
		// Mode 0 takes the medical levels. These only shape the axis, because the limit lines
		// below are skipped in mode 0.
		if(fileData.getMeasurementMode() == 0) {
			minValueLevelNotification=fileData.minValueLevelMedic;   maxValueLevelNotification=fileData.maxValueLevelMedic;
 		}else{minValueLevelNotification =fileData.getMinValueAlarm();  maxValueLevelNotification =fileData.getMaxValueAlarm();
			if(!Float.isNaN(minValueLevelNotification) && ! Float.isNaN(maxValueLevelNotification)){
				// Inverted alarm levels are swapped. For example, a minimum of 39 and a maximum of
				// 35 become 35 and 39.
				if(minValueLevelNotification>maxValueLevelNotification) {
						maxValueLevelNotification =fileData.getMinValueAlarm(); minValueLevelNotification =fileData.getMaxValueAlarm(); }
			}}
 
		 Log.w(TAG," MinAlarmY / MaxAlarmY= "+minValueLevelNotification+" / "+maxValueLevelNotification +
				 "   EntryCount= "+mLineDataSet.getEntryCount());
		 Log.v(TAG, " MinY / MaxY= "+ mLineDataSet.getYMin()+" / "+mLineDataSet.getYMax() + "  ***   MinX / MaxX= "+ mLineDataSet.getXMin()+" / "+mLineDataSet.getXMax());
		 // The axis range is rebuilt before the limit lines are added.
		 setMinMaxVisibleDataLine();
		 
		 YAxis leftAxis = mChart.getAxisLeft(); leftAxis.removeAllLimitLines(); // reset all limit lines to avoid overlapping lines
   
		if (!Float.isNaN(minValueLevelNotification) && fileData.getMeasurementMode()!=0) {
			 LimitLine ll1 = new LimitLine(minValueLevelNotification, this.getString(R.string.sMinimum));
			ll1.setLineWidth(2f);
			ll1.enableDashedLine(10f,  3f, 0);
			ll1.setLabelPosition(LimitLine.LimitLabelPosition.LEFT_BOTTOM);
			ll1.setTextSize(mTextSize);
			ll1.setLineColor(this.getResources().getColor(R.color.mcolorMin));
 			ll1.setTypeface(tf);
			ll1.setTextColor(this.getResources().getColor(R.color.mcolorLine));
			leftAxis.addLimitLine(ll1);
		  }
	 
		 if (!Float.isNaN(maxValueLevelNotification) && fileData.getMeasurementMode()!=0) {
			// The label is padded with spaces and a dot before being drawn at the top right.
			LimitLine ll1 = new LimitLine(maxValueLevelNotification,  this.getString(R.string.sMaximum)+"             .");
			ll1.setLineWidth(2f);
			ll1.enableDashedLine(10f,  3f, 0);
			ll1.setLabelPosition(LimitLine.LimitLabelPosition.RIGHT_TOP);
			ll1.setTextSize(mTextSize);
			ll1.setLineColor(this.getResources().getColor(R.color.mcolorMax));
 			ll1.setTypeface(tf);
			ll1.setTextColor(this.getResources().getColor(R.color.mcolorLine));
			leftAxis.addLimitLine(ll1);
		  }
		 // Limit lines are drawn behind the curve only when at least one was added.
		 if(leftAxis.getLimitLines().size()>0) leftAxis.setDrawLimitLinesBehindData(true);
	 }
	@Override
	public void onPause() {
	   super.onPause(); 
		// Stops data refreshes from reaching this fragment while it is paused.
		if(fileData!=null)fileData.notify=null;
	   }
	   @Override
	public void onResume() {
		   super.onResume();
		   // The full init refresh runs first, and only then is the fragment registered for
		   // further refreshes.
		   update(true, true, false,   " onResume, init upd");
		  if(fileData!=null)fileData.notify=this;
		  Log.e(TAG, "----onResume() ---------- ");
	   }



}
