/*
 * A simpler file list: it shows FileData items from a static list, each row with a time and a
 * legend. A click starts loading that item's data file in place instead of opening another screen.
 * The adapter reads rows from the list given to its constructor, and the lookup helpers work on
 * the bound adapter.
 */
package com.lib.alexey.app;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.ListFragment;

import com.lib.alexey.app.graph.FileData;
import com.lib.alexey.util.Log;
import com.lib.alexey.util.UtilCalendar;
import com.garvimex.lesa.thermometerfamily.R;

import java.util.ArrayList;

public class FragmentListFilesOld  extends ListFragment  {

    /**
     * Static, so these lists are shared by every instance and outlive any one fragment.
     */
    public static ArrayList fileData = new ArrayList();
    public static ArrayList arrayFilesDate = new ArrayList();
    static int iteme = 0;
    private PopupAdapter adapter;
    private int positionClick = -1;         // the greyed (last clicked) row
    public final int maxChidren = 3;

    private final String TAG = "a_" + this.getClass().getSimpleName();

    private View fragmentMain;
    private final boolean debug = true;

    public FragmentListFilesOld(){
    }

    /**
     * Creates a FragmentListFiles, hands it the given list through its arrayFilesDate field and
     * puts itemSensor -1 into its arguments.
     */
    public static Fragment newInstance( ArrayList fileData ) {
        FragmentListFiles fragment = new FragmentListFiles();
        fragment.arrayFilesDate = fileData;
        Bundle args = new Bundle();
        args.putInt("itemSensor", -1);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        fragmentMain = inflater.inflate(R.layout.fragment_list_files, container, false);
        Log.v(TAG, "Fragment --- onCreateView--");
        Log.v(TAG, "-- onCreate END -- ");
        return fragmentMain;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        Log.e(TAG, "Fragment --- onActivityCreated-----STaRT--");
        super.onActivityCreated(savedInstanceState);
        if (getListView() == null) {
            Log.e(TAG, "onActivityCreated ERROR: ListView=null");
            return;
        }

        // The adapter is built over the static arrayFilesDate, so it shows whatever that list
        // holds when the view is created.
        setListAdapter(adapter = new PopupAdapter(getActivity(), R.layout.poplist_files, arrayFilesDate));

        Log.e(TAG, "Fragment --- onActivityCreated---END----");
    }


    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

        positionClick = position;
        adapter.notifyDataSetChanged();         // rows are greyed by position in getView

        Log.i(TAG, "onListItemClick= " + position + "    Вы выбрали:  \n adapter.getCount= " + adapter.getCount() +
                " \n getListView().getCount()= " + getListView().getCount() + " \n getListView().getChildCount()= " + getListView().getChildCount());

        Log.w(TAG, " adapter.getItem(" + position + ")= " + ((FileData) adapter.getItem(position)).getFileName());
        Log.w(TAG, " fileData.get(" + position + ")= " + ((FileData) arrayFilesDate.get(position)).getFileName());
        FileData fileData = (FileData) adapter.getItem(position);

        // The item's notify field is cleared before its data file is loaded.
        fileData.notify = null;
        fileData.loadDataFile();
    }


    /**
     * Refreshes the list directly, so it has to be called on the UI thread.
     */
    private void setNotifyPopList() {
        adapter.notifyDataSetInvalidated();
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
     * This adapter keeps its own context and item list, and getView reads rows from that stored
     * list rather than through ArrayAdapter.
     */
    class PopupAdapter extends ArrayAdapter {
        private Context mContext;

        private String[] itemsStr;

        PopupAdapter(Context context, int layoutViewResourceId, String[] data_) {
            super(context, layoutViewResourceId, data_);
            this.layoutViewResourceId = layoutViewResourceId;
            this.itemsStr = data_;
            this.mContext = context;
        }


        PopupAdapter(Context context, int layoutViewResourceId, ArrayList<Object> items) {
            super(context, layoutViewResourceId, items);
            this.mContext = context;
            this.layoutViewResourceId = layoutViewResourceId;
            this.items = items;
        }

        private ArrayList<Object> items;
        private int layoutViewResourceId;


        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                // Rows are inflated with the context stored by the constructor.
                LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(layoutViewResourceId, null, true);
                holder = new ViewHolder();

                holder.fileName = convertView.findViewById(R.id.fileName);
                holder.fileLength = convertView.findViewById(R.id.timeLength);
                holder.ic_typeSD = convertView.findViewById(R.id.ic_typeSD);
                holder.ic_modeMeasurement = convertView.findViewById(R.id.ic_modeMeasurement);
                convertView.findViewById(R.id.ic_modeMeasurement).setVisibility(View.GONE);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Rows are read from items, which only the ArrayList constructor sets.
            FileData item = (FileData) items.get(position);
            convertView.setBackgroundColor(position == positionClick ? getResources().getColor(R.color.colorBackgroundGrey) : Color.TRANSPARENT);

            holder.fileName.setText(UtilCalendar.getStringHHmmSSFormater(item.date));
            // The legend goes into the view with id timeLength, which the holder keeps as
            // fileLength.
            holder.fileLength.setText(item.getFileLegend());
            return convertView;
        }

    }

    /**
     * Child views of one row, looked up once when the row is inflated and then kept as its tag.
     */
    static class ViewHolder {
        TextView fileName;
        TextView fileLength;
        ImageView ic_modeMeasurement;
        ImageView ic_typeSD;
    }

}
