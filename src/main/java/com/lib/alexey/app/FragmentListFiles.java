/*
 * Lists recorded data files, titled with the selected calendar day when one is given, and lets the
 * user open a file as a graph or delete it. onActivityCreated turns the paths in the arguments
 * into FileData items and fills in each file's size and recording length from the file itself. It
 * binds those items to PopupAdapter, and getNoteDataFile then reads every CSV on a daemon thread
 * and refreshes the list on the UI thread. A long press enters a selection mode that hides the
 * normal toolbar frame and marks one row; the red toolbar buttons either cancel that mode or
 * delete the marked file. A plain click replaces this fragment with FragmentGraph and hands the
 * same arguments bundle along.
 */
package com.lib.alexey.app;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.ListFragment;

import com.lib.alexey.app.graph.FileData;
import com.lib.alexey.app.graph.FileUtil;
import com.lib.alexey.app.graph.FragmentGraph;
import com.lib.alexey.util.FileExtUtil;
import com.lib.alexey.util.Log;
import com.lib.alexey.util.Util;
import com.lib.alexey.util.UtilCalendar;
import com.garvimex.lesa.thermometerfamily.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

public class FragmentListFiles extends ListFragment implements View.OnClickListener {
    final String TAG = "a_" + this.getClass().getSimpleName();

    /**
     * Bound in onActivityCreated; clicks, the loader callback and the lookup helpers all read it,
     * so they need it to be set first.
     */
    private PopupAdapter adapter;
    /**
     * Raw list of FileData built in onActivityCreated. The adapter is created over this same list,
     * and the loader thread updates its items in place.
     */
    protected ArrayList arrayFilesDate;
    /**
     * The normal toolbar frame. It is hidden while a row is selected by a long press and shown
     * again when the selection ends.
     */
    private View frameToolBar0;
    private final String KEY = this.getClass().getSimpleName();
    /**
     * Never assigned in this class, so both key getters always fall back to KEY.
     */
    private String KEY_MAP;
    private final boolean debug = true;
    private final static String KEY_ARGS = "KEY_ARGS";
    String title;

    public String getKeyInput() {
        return KEY_MAP != null ? KEY_MAP : KEY;
    }

    /**
     * With KEY_MAP null this returns "FragmentListFiles.FragmentListFiles"; a KEY_MAP of "m" would
     * give "m.FragmentListFiles".
     */
    public String getKeyOutput() {
        return KEY_MAP != null ? KEY_MAP + "." + KEY : KEY + "." + KEY;
    }

    /**
     * Only the KEY_ARGS entry is set. A fragment made this way has no entry under its class name,
     * so onActivityCreated shows an empty list with an empty title.
     */
    public static Fragment newInstance(String filterAddress) {
        FragmentListFiles fragment = new FragmentListFiles();
        Bundle args = new Bundle();
        args.putString(KEY_ARGS, filterAddress);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The bundle becomes the arguments and is later handed to FragmentCaledar or FragmentGraph, so
     * keys put into it travel with navigation.
     */
    public static Fragment newInstance(Bundle args) {
        FragmentListFiles fragment = new FragmentListFiles();
        fragment.setArguments(args);
        return fragment;
    }

    public FragmentListFiles(){
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_list_files, container, false);
        Log.v(TAG, "Fragment --- onCreateView--");
        Log.v(TAG, "-- onCreate END -- ");
        return view;
    }


    /**
     * Builds the whole screen after the view exists, so the list view and the toolbar views in its
     * root view can be looked up.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Log.e(TAG, "Fragment --- onActivityCreated-----STaRT--");
        super.onActivityCreated(savedInstanceState);
        ListView lv = getListView();
        if (lv == null) {
            Log.e(TAG, "onActivityCreated ERROR: ListView=null");
            return;
        }

        // The selected day is a file-style date name. It is parsed to a time and formatted as the
        // toolbar title, or the title stays empty when the key is absent.
        String d= getArguments().getString("CALENDAR_DAY_SELECTED");
        if( d != null)
            title = UtilCalendar.getStringDateFormater(FileUtil.getNameDateFileToTime(d, false ));
        else
            title="";

        Util.setMyToolBar(this, false, TAG, getActivity().findViewById(R.id.myToolBar), title, 0, 0,0);

        frameToolBar0  = lv.getRootView().findViewById(R.id.frameToolBar0);
        // ListFragment has no long-click hook, so this listener forwards to onListItemLongClick,
        // which starts selection mode.
        lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View v, int i, long l) {
                return onListItemLongClick((ListView)parent, v, i,  l);
            }
        });

        lv.getRootView().findViewById(R.id.buttonHomeRed).setOnClickListener(this);
        lv.getRootView().findViewById(R.id.image_button1Red).setOnClickListener(this);
        lv.getRootView().findViewById(R.id.image_button3Red).setOnClickListener(this);
        lv.getRootView().findViewById(R.id.image_button3Red).setVisibility(View.INVISIBLE);
        // Starts outside selection mode, with no row marked and the normal toolbar frame visible.
        setToolBarRed(   null,  false);

        arrayFilesDate = new ArrayList();

        // The file paths are stored under this class's simple name, FragmentListFiles; without
        // that key the list stays empty.
        if (getArguments() != null && getArguments().containsKey(this.getClass().getSimpleName())) {
             ArrayList listFiles = getArguments().getStringArrayList(this.getClass().getSimpleName());
            if (listFiles != null)

                for (Object file : listFiles) {
                    FileData fileData = new FileData(null);
                    fileData.setDataFileName(getActivity(), (String) file, false);
                    // Names that yield no date are dropped, since the date drives both the row
                    // label and the length computation.
                    if (fileData.date == null)
                        continue;

                    File fileA = new File((String) file);
                    if (fileA.exists()) {
                        arrayFilesDate.add(fileData);
                        fileData.file = fileA;
                        // Size is in thousands of bytes, so a 2500-byte file gives 2.5.
                        fileData.lengthKbyte = fileA.length() / 1000f;
                        // Recording length is the time from the date in the file name to the
                        // file's last modification. For example, a name of 10:00:00 and a
                        // modification at 10:05:00 give 300000 ms.
                        fileData.duration = fileA.lastModified();
                        fileData.duration = fileData.duration - fileData.date.getTime();
                        // Negative values and values over 90000000 ms (25 hours) are treated as
                        // unknown and set to 0, which the row shows as "?".
                        if (fileData.duration < 0 ) fileData.duration = 0;
                        if (fileData.duration >90000000 ) fileData.duration = 0;

                    } else {
                        Log.e(TAG, "== No exists file,  name= " + fileData.getFileName() );
                    }
                }
        }

        // The adapter is created over arrayFilesDate itself, so removals through the adapter and
        // updates by the loader act on the same items.
        setListAdapter(adapter = new PopupAdapter(R.layout.poplist_files, arrayFilesDate));
        // Rows bound before the background load finishes show the values the items held
        // beforehand, until setNotifyPopList refreshes them.
        getNoteDataFile(arrayFilesDate);

        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

        Log.e(TAG, "Fragment --- onActivityCreated---END----");
    }


    /**
     * Loads each file's CSV off the UI thread, then asks for a single list refresh. Max and min
     * are reset to NaN before each load. The loop walks a copy of the list, so a row deleted
     * meanwhile does not stop it; a file that fails to load leaves only a log line.
     */
    void getNoteDataFile(ArrayList <FileData> arrayFd) {
        // Если список оправленных файлов, загружаем из них значения для max/min/тип датчика
        if (arrayFd != null && arrayFd.size() > 0) {
            Thread thread1 = new Thread(new Runnable() {
                public void run() {
                    for (FileData fileData : new ArrayList<>(arrayFd)) {
                        try {
                            fileData.setMaxValueDeviationCelsius( Float.NaN );
                            fileData.setMinValueDeviationCelsius( Float.NaN );
                            FileUtil.loadStorageCSV(fileData, true, false);
                        } catch (Exception e) {
                            Log.e(TAG, " --- ERROR! Exception Load Data File !!!   --- ERROR! Exception Load Data File !!!------" );
                        }
                    }
                    setNotifyPopList();
                }
            });

            // A daemon thread does not keep the VM alive on its own.
            thread1.setDaemon(true);
            thread1.start();
        }
    }

    /**
     * Enters or leaves selection mode. It first hides the red accept marker on every row view that
     * has one and notes whether any was showing. With show true it hides the normal toolbar frame,
     * marks the given row and returns true. Otherwise it shows the frame again and returns whether
     * a marker had been visible, which lets onListItemClick tell a cancelling click from an
     * opening one.
     */
    private boolean setToolBarRed(    View rowView ,  boolean show) {
        int countChild = getListView().getCount();
        View child;
        boolean visible=false;
        if (countChild > 0) {
            // getCount counts adapter items, but getChildAt only reaches rows currently on screen,
            // so indexes past those return null and are skipped.
            for (int j = 0; j < countChild; j++) {
                if (getListView().getChildAt(j) != null)
                    child = getListView().getChildAt(j).findViewById(R.id.imageAcceptRed);
                else
                    child = null;

                if ((child != null) && (child.getVisibility() != View.GONE)) {
                    child.setVisibility(View.GONE);
                    visible = true;
                }
            }
        }
        if (show) {
            if (frameToolBar0.getVisibility() != View.GONE)
                frameToolBar0.setVisibility(View.GONE);
            if (    rowView != null) {
                rowView.findViewById(R.id.imageAcceptRed).setVisibility(View.VISIBLE);
            }
            return true;
        } else {
            if (frameToolBar0.getVisibility() != View.VISIBLE)
                frameToolBar0.setVisibility(View.VISIBLE);
        }
        return visible;
    }

    /**
     * Position of the last long-pressed row; it starts at 0 and is the row image_button1Red
     * deletes.
     */
    private int positionListItemLongClick = 0;

    /**
     * Returning true consumes the long press, so no plain click is delivered for the same touch.
     */
    public boolean onListItemLongClick(ListView l, View v, int position, long id) {
        Log.v(TAG, "-- onListItemLongClick --");
        setToolBarRed(    v ,  true);
        this.positionListItemLongClick = position;
        return true;
    }

    /**
     * Dispatches toolbar buttons. buttonHome replaces this fragment with FragmentCaledar using the
     * same arguments, buttonHomeRed only cancels selection, and image_button1Red cancels selection
     * and deletes the remembered file.
     */
    @Override
    public void onClick(View v) {
        Log.w(TAG, "onClick= " + v.getId());
        int id = v.getId();
        if (id == R.id.buttonHome) {
            Fragment fragmentCaledar;
            getActivity().getSupportFragmentManager().saveFragmentInstanceState(this);
            fragmentCaledar = FragmentCaledar.newInstance(getArguments());
            Util.replaceFragment(((AppCompatActivity) getActivity()), R.id.fragment_common, fragmentCaledar);

        } else if (id == R.id.buttonHomeRed) {
            Log.i(TAG, "----buttonHomeRed-----");
            setToolBarRed(    null ,  false);

        } else if (id == R.id.image_button1Red) {
            setToolBarRed(    null ,  false);
            // The row comes from the position saved at the long press. The file is deleted on disk
            // first and removed from the list only if that succeeds, so a failed delete keeps the
            // row and logs an error.
            FileData fileData = (FileData) adapter.getItem(positionListItemLongClick);
            String DEL;
            if (new File(fileData.getAbsolutePath()).delete()) {
                adapter.remove(fileData);
                adapter.notifyDataSetInvalidated();
                DEL="----image_button1Red DELETE FILE OK----- ";
            }else	 DEL="----image_button1Red DELETE FILE ERRROR!! ---- ";

            Log.w(TAG, DEL + positionListItemLongClick +"  fileName= " + fileData.getFileName());
        }
    }

    /**
     * A click while a row is marked only cancels selection mode. Otherwise the row is greyed and
     * the graph screen opens for that file.
     */
    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        if( setToolBarRed(    null ,  false)  )
            return;
        v.setBackgroundColor(getResources().getColor(R.color.colorBackgroundGrey));

        Log.i(TAG, "onListItemClick= " + position + "    Вы выбрали:  \n adapter.getCount= " + adapter.getCount() +
                " \n getListView().getCount()= " + getListView().getCount() + " \n getListView().getChildCount()= " + getListView().getChildCount());

        Log.w(TAG, " adapter.getItem(" + position + ")= " + ((FileData) adapter.getItem(position)).getFileName());
        Log.w(TAG, " fileData.get(" + position + ")= " + ((FileData) arrayFilesDate.get(position)).getFileName());
        FileData fileData = (FileData) adapter.getItem(position);
        Fragment fragmentGraph;
        // This fragment's state is saved and the graph fragment is built with the same arguments
        // bundle. The file's absolute path is then put into this fragment's arguments under
        // FragmentGraph's simple name.
        getActivity().getSupportFragmentManager().saveFragmentInstanceState(this);
        fragmentGraph = FragmentGraph.newInstance(getArguments());
        getArguments().putString(fragmentGraph.getClass().getSimpleName(),  fileData.getAbsolutePath());
        Util.replaceFragment(((AppCompatActivity) getActivity()), R.id.fragment_common, fragmentGraph);
    }


    /**
     * Called from the loader thread, so the refresh is posted to the UI thread. The adapter is
     * copied to a final local for the runnable, and nothing happens if none is bound yet.
     */
    private void setNotifyPopList() {
        if(adapter==null) return;
        final PopupAdapter adapterF = adapter;
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                adapterF.notifyDataSetInvalidated();
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Returns null for a position outside 0 to count minus 1 instead of letting the adapter throw.
     */
    private Object getObject(int position) {
        if (position < 0 || position >= adapter.getCount()) {
            return null;
        }
        // A trick to get the object represented by the item in position
        return adapter.getItem(position);
    }

    /**
     * Returns the index of the param object in the adapter.
     *
     * @param object to find.
     * @return index of the object or -1 if not present.
     */
    public int getIndex(Object object) {
        if (object == null) return -1;

        // getPosition gives -1 for an item not in the list, and the range check also maps that
        // case to -1.
        int position = adapter.getPosition(object);
        if (position < 0 || position >= adapter.getCount()) {
            return -1;
        }
        return position;
    }

    /**
     * Binds FileData items to rows of the given layout; only the ArrayList constructor is used in
     * this class.
     */
    class PopupAdapter extends ArrayAdapter {
        private String[] itemsStr;

        PopupAdapter(int layoutViewResourceId, String[] data_) {
            super(getActivity(), layoutViewResourceId, data_);
            this.layoutViewResourceId = layoutViewResourceId;
        }

        PopupAdapter(int layoutViewResourceId, ArrayList<Object> items) {
            super(getActivity(), layoutViewResourceId, items);
            this.layoutViewResourceId = layoutViewResourceId;
        }
        private int layoutViewResourceId;


        /**
         * Rows are inflated once and then reused through convertView, with their child views
         * cached in a ViewHolder tag.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(layoutViewResourceId, null, true);
                holder = new ViewHolder();

                holder.fileName = convertView.findViewById(R.id.fileName);
                holder.timeLength = convertView.findViewById(R.id.timeLength);
                holder.ic_typeSD = convertView.findViewById(R.id.ic_typeSD);
                holder.ic_marker = convertView.findViewById(R.id.marker_level);
                holder.ic_modeMeasurement = convertView.findViewById(R.id.ic_modeMeasurement);
                holder.lengthKbyte = convertView.findViewById(R.id.lengthKbyte);
                holder.fileLegend = convertView.findViewById(R.id.fileLegend);
                holder.mID = convertView.findViewById(R.id.mID);
                convertView.findViewById(R.id.ic_modeMeasurement).setVisibility(View.GONE);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Items are read through the outer adapter field, which refers to this adapter once it
            // is bound.
            FileData item = (FileData) adapter.getItem(position);

            holder.fileName.setText(UtilCalendar.getStringHHmmSSFormater(item.date));
            holder.fileLegend.setText(item.getFileLegend());
            holder.mID.setText(item.getMID());

            // At 10 or more the size is rounded to whole units, so 12.34 shows as "12Kb". Below 10
            // one decimal is kept, so 2.5 shows as "2.5Kb".
            if ( item.lengthKbyte >= 10)
                holder.lengthKbyte.setText(String.format(Locale.getDefault(), "%.0fKb", item.lengthKbyte));
            else
                holder.lengthKbyte.setText(String.format(Locale.getDefault(), "%.1fKb", item.lengthKbyte));

            // Level 0 of the storage icon marks a file inside the app's inner documents path;
            // level 1 marks any other location.
            boolean isInnerStorage = FileExtUtil.isInnerPathFilesDocuments(getActivity(),item, false);
            if (isInnerStorage)
                holder.ic_typeSD.setImageLevel(0);
            else
                holder.ic_typeSD.setImageLevel(1);

            // Mode 0 rows show the cross marker and the maximum value in Celsius or Fahrenheit per
            // the item's flag, or "??" while the item has no measurements. Other modes show the
            // circle marker and the recording length, or "?" when that is 0.
            if (item.getMeasurementMode()==0){
                ImageView  circle = convertView.findViewById(R.id.marker_level);
                circle.setImageResource(R.drawable.ic_level_cross_marker);
                String temperature;
                if(item.getCountMeasurement()>0){
                    temperature = Util.getStringFahrenheit( item.getMaxValueDeviationCelsius()   , item.getshowFahrenheit(), true);
                } else {
                    temperature=  "??";
                }
                    holder.timeLength.setText(temperature);
            }else
            {
                ImageView   circle = convertView.findViewById(R.id.marker_level);
                circle.setImageResource(R.drawable.ic_level_circle_marker);

                if( item.duration==0) holder.timeLength.setText( "?");
                else holder.timeLength.setText(Util.getStringDuration( item.duration ) );
            }

            holder.ic_marker.setImageLevel(item.getMarker()    );


            // A reused row may still carry the accept marker from an earlier selection, so the
            // marker is always hidden on bind.
            View acceptV = convertView.findViewById(R.id.imageAcceptRed);
            if (acceptV != null) {
                acceptV.setVisibility(View.GONE);
            }

            return convertView;
        }

    }

    /**
     * Child views of one row, looked up once when the row is inflated and then kept as its tag.
     */
    static class ViewHolder {
        TextView fileName;
        TextView fileLegend;
        TextView timeLength;
        TextView mID;
        ImageView ic_marker;
        TextView lengthKbyte;
        ImageView ic_modeMeasurement;
        ImageView ic_typeSD;
    }

}
