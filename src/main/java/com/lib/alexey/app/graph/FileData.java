/*
 * Keeps one temperature recording as chart points in an MPAndroidChart LineDataSet, names its CSV
 * file after its start time, and saves or loads that file on background daemon threads through
 * FileUtil. When a Sensor is attached, most getters read the live sensor settings; otherwise they
 * return the values stored in this object's fields. The addDataLineDataSet method appends each
 * reading and drives the state field from STATE_INIT to STATE_REDY through saveDataFile. Once the
 * planned next start time has passed, continueFileWrite moves the recent points into a new
 * recording with a new name. Registered Notify listeners hear of each change through update.
 */
package com.lib.alexey.app.graph;

import android.content.Context;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;
import com.lib.alexey.bluetooth.Sensor;
import com.lib.alexey.util.FileExtUtil;
import com.lib.alexey.util.Log;
import com.lib.alexey.util.Util;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FileData implements Notify{
    private static final String TAG = "a_FileData";

    /**
     * Recording states: STATE_INIT until saveDataFile decides to write, and STATE_REDY after the
     * closing save, which makes the next reading past the split time start a new recording.
     */
    public static final int STATE_INIT = 0;
    public static final int STATE_APPEND = 1;
    public static final int STATE_REDY = 2;

    public static final String units = "Cesium";

    public static final String  iDlegend = "legend";
    public static final String  iDshowFahrenheit = "showFahrenheit";
    public static final String  iDfileName = "fileName";
    public static final String  iDfileState = "fileState";
    public static final String  iDcountMeasurement = "countMeasurement";
    public static final String  iDmaxValueDeviation = "maxValueDeviation";
    public static final String  iDminValueDeviation = "minValueDeviation";
    public static final String  iDtypeThermometer = "typeTherm";
    public static final String  iDunits = "units";
    public static final String  iDmarker = "marker";
    public static final String  iDminValueAlarm= "minValueAlarm";
    public static final String  iDmaxValueAlarm= "maxValueAlarm";
    public static final String  iDmeasurementMode = "measurementMode";
    public static final String  iDcount = "count";
    public int typeLine = 0;                                    // тип линии на графике

    public static final String idMID = "MID";
    /**
     * Marker names are indexed 0 to 7 by the marker number; getIndexMarkerColor clamps any index
     * into that range.
     */
    public static final String[] sMarkerColor = {"0_None", "1_Red", "2_Yellow", "3_Green", "4_Cyan", "5_Blue", "6_Purple", "7_White"};
    private int markerColor = 0;

    public File file;
    private String mID = idMID;   // code ID Tag+Device
    public Date date;
    public long duration;
    public float lengthKbyte = 0;
    /**
     * This is the list handed to lineDataSet. continueFileWrite edits it directly, while other
     * methods reach the points through lineDataSet.getValues().
     */
    final ArrayList<Entry> arrayList = new ArrayList<Entry>();
    public final LineDataSet lineDataSet = new LineDataSet(arrayList, "?");
    private boolean showFahrenheit = false;
    private String  fileName;
    private String fileParent;
    private int state;
    private Context context;

    public final Sensor sensor;
    public final float minValueLevelMedic = 35.0f;
    public final float maxValueLevelMedic = 38.0f;
    /**
     * NaN means no alarm limit is set. setMinMax restores this value before copying the enabled
     * limits from the sensor.
     */
    private float minValueAlarm = Float.NaN;
    private float maxValueAlarm = Float.NaN;

    public float minValueDeviation;
    public float maxValueDeviation;
    public int measurementMode;
    public int countMeasurement;

    public Date dateStop = null;
    public int indexEntryStart;
    private int addTime;
    private final boolean testTime = false;
    private boolean innerStorage = true;
    /**
     * Interval lengths in milliseconds, used with timestamps from System.currentTimeMillis().
     */
    private final long interval3min = 3 * 60 * 1000;
    private final long interval15min = 15 * 60 * 1000;
    private final long interval1h = 60 * 60 * 1000;
    private final long interval1d = 24 * 60 * 60 * 1000;
    /**
     * Planned start of the next recording in epoch milliseconds; 0 means none is planned, and
     * getNextDataLong then falls back to a default interval.
     */
    private long nextDate = 0;  // следующая дата
    public Notify notify;


    /**
     * clearEntryList starts the recording in STATE_INIT with the single placeholder point.
     */
    public FileData(Sensor sensor) {
        this.sensor = sensor;
        clearEntryList(false);
    }

    /**
     * Each of these four getters reads the sensor when one is attached; the stored field matters
     * only when there is no sensor.
     */
    public float getMinValueDeviationCelsius() {
        if (sensor == null) return minValueDeviation;
        return sensor.minValue;
    }

    public float getMaxValueDeviationCelsius() {
        if (sensor == null) return maxValueDeviation;
        return sensor.maxValue;
   }

    public int getMeasurementMode() {
        if (sensor == null) return measurementMode;
        // Medical mode maps to 0 and any other mode to 1; addDataLineDataSet and getNextDataLong
        // branch on 0.
        return (sensor.isMedicalMode()) ? 0 : 1;
    }

    public int getCountMeasurement() {
        if (sensor == null) return countMeasurement;
        return sensor.countThemperatureMeasurement;
    }

    public void setMinValueDeviationCelsius(Float minValueDeviation) {
        this.minValueDeviation = minValueDeviation;
    }

    public void setMaxValueDeviationCelsius(Float maxValueDeviation) {
        this.maxValueDeviation = maxValueDeviation;
    }

    public void setMeasurementMode(int measurementMode) {
        this.measurementMode = measurementMode;
    }

    public void setCountMeasurement(int countMeasurement) {
        this.countMeasurement = countMeasurement;
    }

    // --------------------------------------------------------------------------- //
    public void setNextCurrenDataLong() {
        setNextDataLong(System.currentTimeMillis());
    }

    /**
     * Accepts only times from 60 s in the past up to one day ahead. For example, a value two
     * minutes old or 25 hours ahead stores 0, which turns the planned split off.
     */
    public void setNextDataLong(long value) {
        long currentTime = System.currentTimeMillis();
        if ((currentTime - 60000) > value) {
            nextDate = 0;    // очистка, отключение
        } else if (value > (currentTime + this.interval1d)) {
            nextDate = 0;    // очистка, отключение
        } else {
            nextDate = value;
        }
    }

    /**
     * Without a start date this returns now. If nextDate is 0 or not after the start, it returns
     * the start plus 15 min in mode 0 or plus one day otherwise. If nextDate is more than a day
     * after the start, it is capped at start plus one day. Example: start 10:00 in mode 0 with no
     * planned time gives 10:15.
     */
    public long getNextDataLong() {        // фиксация времени начала новой записи
        if (date == null) return System.currentTimeMillis();

        long tNext;
        tNext = nextDate - date.getTime();

        if (tNext <= 0) {
            return (getMeasurementMode() == 0) ? date.getTime() + interval15min : date.getTime() + interval1d;
        } else if (tNext > (this.interval1d)) {
            return date.getTime() + interval1d;
        }
        return nextDate;
    }

    // --------------------------------------------------------------------------- //
    public String getFileName() {
        return fileName;
    }

    /**
     * Null, empty and longer-than-32-character names are rejected. They leave a fixed marker name
     * in place of null, so later string use doesn't throw, and return false.
     */
    public boolean setFileName(String fileNAma) {
        if (fileNAma == null || (fileNAma.length() == 0) || (fileNAma.length() > 32)) {
            this.fileName = "null_OR_?!";                      // не вохвратит исключение
            Log.e(TAG, "ERROR fileName= " + fileNAma);
            return false;
        }
        this.fileName = fileNAma;
        return true;
    }

    public String getFileParent() {            // каталог файла
        return (fileParent == null) ? "" : fileParent;
    }

    public boolean setFileParent(String dirNAma) {
        if (dirNAma == null || (dirNAma.length() == 0) || (dirNAma.length() > 250)) {
            this.fileParent = "";                      // не вохвратит исключение
            Log.e(TAG, "ERROR fileName= " + dirNAma);
            return false;
        }
        this.fileParent = dirNAma;
        return true;
    }

    public String getAbsolutePath() {
        return getFileParent() + File.separator + getFileName();
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    /**
     * The legend argument is validated even when a sensor is attached, though in that case the
     * label comes from sensor.deviceLabel.
     */
    public void setFileLegend(String legend) {
        if (legend != null && (legend.length() > 0) && (legend.length() <= 32)) {
            if (sensor != null) {
                lineDataSet.setLabel(sensor.deviceLabel);
            } else {
                lineDataSet.setLabel(legend);
            }
        }
    }

    public String getFileLegend() {
        if (sensor == null) return lineDataSet.getLabel();
        lineDataSet.setLabel(sensor.deviceLabel);
        return sensor.deviceLabel;
    }

    /**
     * Example: -3 gives 0, 12 gives 7, and 4 stays 4.
     */
    public int getIndexMarkerColor(int marker) {
        if (marker < 0) marker = 0;
        return (marker >= sMarkerColor.length) ? (sMarkerColor.length - 1) : marker;
    }

    public void setMarker(int marker) {
        if (sensor != null) {
            markerColor = sensor.markerColor;
        } else
            markerColor = getIndexMarkerColor(marker);
    }

    public String getMarkerString() {
        return sMarkerColor[getMarker()];
    }

    public int getMarker() {
        if (sensor == null) {
            return getIndexMarkerColor(markerColor);
        }
        markerColor = sensor.markerColor;
        return getIndexMarkerColor(sensor.markerColor);
    }

    /**
     * An invalid label changes nothing. With a sensor attached, the sensor serial number is stored
     * and the label is ignored.
     */
    public void setMID(String label) {
        if (label == null || (label.length() <= 0) || (label.length() > 32)) {
            return;
        }
        if (sensor != null) {
            mID = sensor.serialNumber;
        } else
            mID = label;
    }

    public String getMID() {
        if (sensor == null) return mID;
        return sensor.getDeviceName() + " №" + sensor.serialNumber;
    }

    public List<Entry> getEntryList() {
        return lineDataSet.getValues();
    }

    /**
     * Returns the object to a fresh recording: STATE_INIT, first autosave threshold at 60 s, and
     * the entry list holding only the placeholder.
     */
    public void clearEntryList(boolean fahrenheit) {
        state = STATE_INIT;
        this.addTime = 60;              // начальное добавление данных
        indexEntryStart = 0;            // начальное добавление данных
        typeLine = 0;                   // тип линии: обычная
        setFileLegend(iDlegend);
        lengthKbyte = 0;
        lineDataSet.getValues().clear();
        // The placeholder has a negative x, so the list is never empty. addDataLineDataSet
        // recognises it by that negative x and replaces it with the first real reading at x = 0.
        getEntryList().add(new MyEntry(-0.0001F, 0f));  // для initEntryList
        setshowFahrenheit(fahrenheit);
    }

    /**
     * The flag is also stored on the first entry, so listeners are told with a reset only when
     * that entry is a MyEntry and its flag actually changes.
     */
    public void setshowFahrenheit(boolean fahrenheit) {
        showFahrenheit = fahrenheit;
        if (getEntryList().isEmpty()) return;
        Entry entryExample = getEntryList().get(0);
        if (!(entryExample instanceof MyEntry)) return;
        if (((MyEntry) entryExample).onFahrenheit == fahrenheit) return;
        ((MyEntry) getEntryList().get(0)).onFahrenheit = fahrenheit;
        update(true, true, false, "setFahrenheit= " + fahrenheit);
    }

    public boolean getshowFahrenheit() {
        if (sensor == null) return showFahrenheit;
        return sensor.onFahrenheit;
    }

    public boolean setDataFileName(String fileNAma, boolean fahrenheit) {
        return setDataFileName(context, fileNAma, fahrenheit);
    }

    /**
     * Parses the recording start date from the file name and clears all points. It returns false
     * when no date could be parsed, leaving date null, and addDataLineDataSet then ignores
     * readings.
     */
    public boolean setDataFileName(Context context, String fileNAma, boolean fahrenheit) {   //onFahrenheit в MyEntry
        this.context = context;
        int idx = fileNAma.lastIndexOf(File.separator);
        // Only a separator after position 0 splits the path. A bare name, or one starting with the
        // separator, is stored as fileName unchecked.
        if (idx > 0) {       // include file path
            setFileName(fileNAma.substring(idx + 1, fileNAma.length()));
            setFileParent(fileNAma.substring(0, idx));
        } else {
            this.fileName = fileNAma;
        }
        this.date = FileUtil.getNameDateFileToTime(getFileName(), false);  // парсинг даты для файла
        this.dateStop = null;
        clearEntryList(fahrenheit);
        return (this.date == null) ? false : true;
    }

    public boolean setCurrentDataFileName(boolean fahrenheit)    {    // Текущая дата
        return setDataFileName(FileUtil.getNameDateFile(System.currentTimeMillis()), fahrenheit);
    }

    public boolean setCurrentDataFileName(Context context, boolean fahrenheit) {
        this.context = context;
        return setCurrentDataFileName(fahrenheit);
    }

    /**
     * Unlike getMinValueAlarm, this returns the sensor limit whether or not its notification is
     * switched on.
     */
    public float getMinValue() {
        if (sensor == null) return Util.getFahrenheit(minValueAlarm, showFahrenheit);
        return Util.getFahrenheit(sensor.getMinValueTemperature(), sensor.onFahrenheit);
    }

    public float getMaxValue() {
        if (sensor == null) return Util.getFahrenheit(maxValueAlarm, showFahrenheit);
        return Util.getFahrenheit(sensor.getMaxValueTemperature(), sensor.onFahrenheit);
    }

    /**
     * NaN is returned while the matching sensor notification is switched off; the Celsius variants
     * below do the same without Util.getFahrenheit.
     */
    public float getMinValueAlarm() {
        if (sensor == null) return Util.getFahrenheit(minValueAlarm, showFahrenheit);
        if (sensor.minLevelNotification.switchNotification == false) {
            return Float.NaN;
        }
        return Util.getFahrenheit(sensor.getMinValueTemperature(), sensor.onFahrenheit);
    }

    public float getMaxValueAlarm() {
        if (sensor == null) return Util.getFahrenheit(maxValueAlarm, showFahrenheit);
        if (sensor.maxLevelNotification.switchNotification == false) {
            return Float.NaN;
        }
        return Util.getFahrenheit(sensor.getMaxValueTemperature(), sensor.onFahrenheit);
    }

    public float getMinValueAlarmCelsius() {    // only Celsius
        if (sensor == null) return minValueAlarm;
        if (sensor.minLevelNotification.switchNotification == false) {
            return Float.NaN;
        }
        return sensor.getMinValueTemperature();
    }

    public float getMaxValueAlarmCelsius() {     // only Celsius
        if (sensor == null) return maxValueAlarm;
        if (sensor.maxLevelNotification.switchNotification == false) {
            return Float.NaN;
        }
        return sensor.getMaxValueTemperature();
    }

    public void setMinValueAlarm_(float alarmMin) {
        this.minValueAlarm = alarmMin;
    }

    public void setMaxValueAlarm_(float alarmMax) {
        this.maxValueAlarm = alarmMax;
    }

    /**
     * Alarm limits become NaN, and a limit is taken from the sensor only for a notification that
     * is switched on.
     */
    public void setMinMax() {
        this.minValueAlarm = Float.NaN;
        this.maxValueAlarm = Float.NaN;
        if (sensor == null) return;
        if (sensor.minLevelNotification.switchNotification == true) {
            setMinValueAlarm_(sensor.minLevelNotification.valueLevel);
        }
        if (sensor.maxLevelNotification.switchNotification == true) {
            setMaxValueAlarm_(sensor.maxLevelNotification.valueLevel);
        }
    }

    /**
     * The order matters: the alarm limits and mode are reset before a new file name from the
     * current time clears the points. fileParent is then emptied, so saveDataFile later moves the
     * file into the documents folder.
     */
    public void initSensor() {
        setMinMax();                                               // Синхронизация границ температуры
        this.minValueDeviation = Float.NaN;
        this.maxValueDeviation = Float.NaN;
        this.measurementMode = 0;
        this.setCurrentDataFileName(getshowFahrenheit());               // Имя по date
        fileParent = "";
        if (sensor == null) return;
        setFileLegend(sensor.deviceLabel);
    }

    //-----------------------------------Notify-update-------------------------------------//
    @Override
    public void update(boolean reset) {
        if (notify == null) return;
        notify.update(reset);
    }

    /**
     * An exception from recalculating the data set is logged and swallowed, so the listener is
     * still called.
     */
    @Override
    public void update(boolean measurement, boolean reset, boolean addTemperature, String text) {
        if (notify == null) return;
        try {
            lineDataSet.notifyDataSetChanged();
        } catch (Exception e) {
            Log.e(TAG, " -- Concurent Exception--");
        }
        notify.update(measurement, reset, addTemperature, text);
    }

    //-------------------------------LOAD: save_and_load_Data_Files_in_Separate_Thread---------------------//
    public void loadDataFile() {
        if (context == null) {
            Log.e(TAG, "context= null");
            return;
        }
        final FileData fileData = this;
        Thread thread = new Thread(new Runnable() {
            public void run() {
                try {
                    File f = new File(fileData.getAbsolutePath());
                    file = f;
                    FileUtil.loadStorageCSV(fileData, false, true);
                } catch (Exception exc) {
                    Log.e(TAG, " --- ERROR! Exception Load Data File !!!   --- ERROR! Exception Load Data File !!!------");
                }
            }
        });
        thread.setDaemon(true);
        thread.start();
    }


    /**
     * Nothing is saved without a context, or with fewer than two points (the placeholder alone),
     * or once the file is STATE_REDY. The save threads write one at a time, and one that finds the
     * file closed by an earlier one writes nothing.
     */
    public void saveDataFile(boolean redy) {
        if (context == null || getEntryList().size() < 2) {
            Log.e(TAG, "context= " + ((context == null) ? "null" : "OK") + ", OR entryList.size < 2, entryList.size= " + getEntryList().size());
            return;
        }
        if (getState() == STATE_REDY) {  // 2 file saved
            Log.e(TAG, "File exist!!writing!! name= " + getFileName() + ", state= STATE_REDY");
            return;
        }

        final FileData fileData = this;
        Thread thread = new Thread(new Runnable() {
            public void run() { synchronized (fileData) {
                try {
                    // Checked again inside the lock, because an earlier save thread may have
                    // closed the recording after the caller's check.
                    if (getState() == STATE_REDY) return;
                    File pathFiles = FileExtUtil.getPathWriteFilesDocuments(fileData.getContext());
                    if (FileExtUtil.getSizeStorageMbyte(pathFiles) < 10) {
                        Log.e(TAG, "MIN!! Size Storage < 10Mbyte!!");
                        Util.toastMakeText("2131492927 < 10Mbyte!!", true);
                        return;
                    }
                    // A file outside the documents folder is moved there and treated as a new
                    // file, so the write starts from the first point again.
                    if (!getAbsolutePath().contains(pathFiles.getAbsolutePath())) {
                        setFileParent(pathFiles.getAbsolutePath());
                        setState(STATE_INIT);
                        indexEntryStart = 0;            // начальное добавление данных
                    }
                    file = new File(pathFiles.getAbsolutePath(), fileName);
                    innerStorage = FileExtUtil.isInnerPathFilesDocuments(fileData.getContext(), file, true);
                    long tsecond = (System.currentTimeMillis() - date.getTime()) / 1000;
                    // A new recording is not written until more than 50 s have passed since its
                    // start.
                    if (getState() != STATE_INIT || tsecond > 50) {
                        // Files of 2,000,000 bytes or more are no longer appended to; only a log
                        // line is written.
                        if (file.length() < 2_000_000) {
                            FileUtil.saveStorageCSV(fileData, redy);
                        } else {
                            Log.v(TAG, " \n==ERROR len File= " + file.length() + " byte == ");
                        }
                    }
                    // The state becomes STATE_REDY even when the size limit or the 50 s rule
                    // skipped the write.
                    if (redy == true) {
                        setState(FileData.STATE_REDY);
                    }
                } catch (Exception exc) {
                    Log.e(TAG, " --- ERROR! Exception Save Data File !!!   --- ERROR! Exception Save Data File !!!------");
                }
            } }
        });
        thread.setDaemon(true);
        thread.start();
    }

    //--------------------------------------END_save_and_load_Data_Files_on_Separate_Thread-------------//
    public void addDataLineDataSet(float value) {
        final List<Entry> entryList = getEntryList();
        if (date == null) {
            Log.e(TAG, " -- ERROR -- date == null");
            return;
        }
        if (Float.isNaN(value)) {
            Log.e(TAG, " -- ERROR -- input Value != float");
            return;          // результатов измерений нет
         }

        int sizeArray2 = entryList.size();
        int sizeList = sizeArray2 - 1;
        if (sizeList < 0) return;
        int indexList = sizeList;
        final Entry entryEnd = entryList.get(indexList);

        long millisecondsNow = System.currentTimeMillis();
        // The timestamp is in seconds with one decimal: integer division by 100 drops the
        // milliseconds below a tenth. Example: 12345 ms gives 123 and then 12.3 s.
        float x = (millisecondsNow - date.getTime()) / 100 / 10.0f;            // разница в секундах
        float xNext = (millisecondsNow - getNextDataLong()) / 100 / 10.0f;   // разница в секундах

        String strResult = "timeCurrent= " + x + "  (Next= " + xNext + "), ";

        // Flattens plateaus once the list has more than six entries. If the last two points equal
        // the new value and the new x is under 60 s after the second-to-last point, the last one
        // is dropped. Example: 36.6 at 100 s and 110 s, then 36.6 at 120 s, removes the 110 s
        // point.
        if (sizeList > 5 && entryEnd.getY() == value &&
                entryList.get(sizeList - 1).getY() == entryEnd.getY() &&
                ((x - entryList.get(sizeList - 1).getX()) < (60))) {              // расстояние по x= (sec) < 1 минуты
            entryList.remove(sizeList);
        }

        MyEntry myEntry = new MyEntry(x, value);    // new data entry
        entryList.add(myEntry);

        // A closed recording that reaches the planned split time starts a new recording from the
        // recent points, and the sensor's min/max and vibration alerts are reset for it.
        if (xNext >= 0 && state == STATE_REDY) {
            continueFileWrite();
            if (sensor != null) {
                sensor.resetMinMaxValueTemperature();
                sensor.resetNotificationVibrationAll();
            }
            sizeList = entryList.size();
            update(true,  true, false, "sensor addData SPLIT FILE, "
                    + " init data (min, max, legend)" + entryList.get(0).getY());
        } else {
            // The only earlier point was the placeholder, so the first real reading replaces it at
            // x = 0.
            if (sizeList == 0 && entryEnd.getX() < 0) {
                entryList.remove(0);
                myEntry.setX(0f);
                update(true, true, false, "sensor addData, "
                        + " init data (min, max, legend)" + entryList.get(0).getY());
            } else {
                update(false, true, false, "sensor addData, update graph");
            }
            if (state != STATE_REDY) {
                if (xNext >= 0) {
                    // In medical mode with no planned next time, reaching the default 15-minute
                    // end switches the sensor off instead of saving. Otherwise a final save closes
                    // the recording.
                    if (getMeasurementMode() == 0 && nextDate == 0) {       // медицинский режим
                        Log.e(TAG, "----------- switch Off Sensor!! and SAVE file= " + fileName);
                        if (sensor != null) sensor.switchOffSensor();
                    } else {
                        Log.e(TAG, "----------- SAVE file= " + fileName);
                        saveDataFile(true);
                    }
                } else {
                    if (state == STATE_INIT) {
                        this.addTime = 60;              // начальное добавление данных
                        indexEntryStart = 0;            // начальное добавление данных
                        strResult += "FileData.STATE= INIT";
                    }
                    // With addTime starting at 60 and growing by 600, autosaves happen after 60 s,
                    // 660 s, 1260 s and so on, only outside medical mode.
                    if (x > addTime) {
                        addTime += getAutosaveDuration();
                        if (getMeasurementMode() != 0) {
                            strResult += "ADD file > FileData.STATE= " + state;
                            saveDataFile(false);
                        }
                    }
                }
            }
        }

        Log.e(TAG, "  value= " + value
                + " (size= " + sizeList + "), " + strResult);
    }

    /**
     * Keeps only the points at or after the next start time, shifting their x so the new recording
     * starts at 0. It then restarts date, file name and state for the new recording.
     */
    void continueFileWrite() {
        final List<Entry> list = new ArrayList<>();
        // The offset of the new start from the old start, in seconds with one decimal, as in
        // addDataLineDataSet. Example: a 15-minute gap gives 900.0.
        float timeNext = (getNextDataLong() - date.getTime()) / 100 / 10.0f;
        int indexEntry = arrayList.size() - 1;
        while (indexEntry > 0) {
            Entry entry = arrayList.get(indexEntry);
            float x = entry.getX();
            entry.setX(entry.getX() - timeNext);        // сдвиг x к началу новой записи
            // The first point before the new start is kept only when no kept point sits at exactly
            // 0. It is moved to x = 0 with y averaged with the first kept point. Example: offset
            // 900, points at 895 and 905 become a point at 0 and a point at 5.
            if (entry.getX() < 0) {
                if(list.get(0).getX() != 0) {
                    entry.setX(0);
                    entry.setY((entry.getY() + list.get(0).getY())/2.0f);
                    list.add(0, entry);
                }
                break;
            }
            list.add(0, entry);
            Log.w(TAG, " Time= " + x + "  delt= " + timeNext + "  X= " + entry.getX() + "  Y= " + entry.getY());
            indexEntry--;
        }
        arrayList.clear();
        arrayList.addAll(list);

        long tNext = getNextDataLong() - System.currentTimeMillis();
        // The planned time is used as the new start only if it lies within the last 60 s;
        // otherwise the current time is used and the gap is logged.
        if (tNext <= 0 && tNext >= -60000) {
            date = new Date(getNextDataLong());
        } else {
            date = new Date(System.currentTimeMillis());
            Log.e(TAG, "----\n----\n----- ошибка следующего времени старта новой записи = " + tNext);
        }
        nextDate = 0;
        // nextDate is cleared above, so each planned split is used once, and the new file name
        // comes from the new start date.
        fileName = FileUtil.getNameDateFile(date.getTime());  // переименование имени файла на начало новой записи
        state = STATE_INIT;
    }


    /**
     * Fixed autosave period in seconds, added to addTime after each threshold.
     */
    public int getAutosaveDuration() {
        return 600;
    }
}
