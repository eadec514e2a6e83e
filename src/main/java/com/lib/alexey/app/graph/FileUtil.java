/*
 * Stores and reloads temperature recordings as semicolon-delimited CSV files, either in the app's
 * private storage or in a shared Documents directory, and builds random or given test points for a
 * line chart. File names encode their creation time through getNameDateFile, and
 * getNameDateFileToTime decodes them so the listing methods can key files by time in a TreeMap.
 * The recording writers are incremental: each call writes a FileData's entries from its
 * indexEntryStart on, picks truncate or append from its state, writes the properties header once
 * and a closing block when redy, and then advances the index. loadCSV reverses this, filling the
 * same FileData's entry list and properties from data rows and key;value lines. The static date
 * formats are shared by all callers.
 */
package com.lib.alexey.app.graph;

import android.content.Context;
import android.graphics.Color;
import android.os.Environment;
import android.os.StatFs;
import android.text.format.Formatter;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.lib.alexey.util.FileExtUtil;
import com.lib.alexey.util.Log;
import com.lib.alexey.util.Util;
import com.lib.alexey.util.UtilCalendar;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TreeMap;

public class FileUtil {

    private final static String TAG="a_FileUtil";
    private static final boolean debug=true;

    /**
     * Decimal megabyte of 1,000,000 bytes; byte counts divided by it give the MB figures in the
     * logs.
     */
    public static final long mByt =1000000;
    /**
     * Minimum free space, 10,000,000 bytes, that saveLocalCSV requires before it writes anything.
     */
    public static final long minSizeByt=10*mByt;

    /**
     * Field separator for every CSV row. The loaders replace ',' with '.' before splitting on it,
     * so a locale decimal comma survives a round trip.
     */
    public static final String delimiterCharCSV=";";
    /**
     * File-name pattern: date and time, then the zone offset such as +0700 after the second
     * underscore. SimpleDateFormat is not synchronized, so this shared instance must not be used
     * from several threads at once.
     */
    public final static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd'_'HHmmss'_'Z", Locale.ENGLISH);
    /**
     * Human-readable timestamp for the 'date;' header line and the e-mail summary; the same thread
     * rule as dateFormat applies.
     */
    static final SimpleDateFormat dateHHmmSSFormat = new SimpleDateFormat("yyyy.MM.dd' 'HH:mm:ss", Locale.ENGLISH);

    /**
     * Builds the file name from a time. The offset sign is replaced, '+' by 'p' and otherwise '-'
     * by 'm', so a name ends in _p0700.csv or _m0300.csv; getNameDateFileToTime reverses this.
     */
    public static String getNameDateFile(long timeMillisec) {
        String str = dateFormat.format(timeMillisec) + ".csv";
        if (str.contains("+")) {str=str.replace('+','p');} else {str=str.replace('-','m');}
        if (debug) Log.v(TAG, " Time to string name file= " + str);
        return str;
    }

    public static String getNameDateFile(Date date) {return getNameDateFile(date.getTime());}

    /**
     * Returns null for null, for names shorter than 20 characters, for names without .csv, and for
     * names that fail to parse. A generated name has 25 characters, so it passes the length check.
     */
    public static Date getNameDateFileToTime(String str, boolean print) {
        if(str==null || str.length()<20 || !str.contains(".csv")) return null;
        // Everything from the first '.' is dropped, so only the stamp part reaches the parser.
        str = str.substring(0,str.indexOf('.'));
        // 'p' or 'm' is turned back into the offset sign, so _p0700 parses as +0700.
        if (str.contains("p")) {str=str.replace('p','+');} else {str=str.replace('m','-');}
        try {
            Date date= dateFormat.parse(str);
            if (print) Log.i(TAG,"Parse date OK, input str= "+str+", parse data= "+dateFormat.format(date));
            return date;
        } catch (ParseException e) {e.printStackTrace();
            Log.w(TAG, " Format String date ERROR = " + str);}
        return null;
    }

    public static String[] getLocalListDir(Context  context) {return context.fileList();}

    /**
     * Tries to delete every path and returns false if any single deletion failed, but still
     * attempts the rest; a null array counts as success.
     */
    public static boolean deleteFileStorageDir(Context context, String[] allPath) {
        if (allPath==null) return true;
        boolean result=true;
        for(int i=0;i<allPath.length;i++)
            if(!((new File(allPath[i])).delete())) result=false;
        return result;
    }

    /**
     * Lists names in the first directory returned by getPathReadFilesDocuments only; the other
     * directories are not read here.
     */
    public static String[] getStorageListDir(Context  context) {
        File[] dirs = FileExtUtil.getPathReadFilesDocuments(context);
        return dirs[0].list();
    }

    /**
     * Maps each file whose name decodes to a time to its absolute path, across all directories
     * from getPathReadFilesDocuments. TreeMap keeps the keys ascending, so iteration runs from
     * oldest to newest. Files with other names are skipped.
     */
    public static TreeMap<Long,String> getStorageMapDir(Context  context, boolean print) {
        TreeMap<Long,String> imageFiles = new TreeMap<>();
        if(debug) Log.w(TAG ,"getStorageMapDir()> START--");
        File[] dirs = FileExtUtil.getPathReadFilesDocuments(context);
        for (int i=0;i<dirs.length;i++) {
            for (File file : dirs[i].listFiles()) {
                Date date=getNameDateFileToTime(file.getName(),false);
                if(print) Log.i(TAG,  " file name= " + file.getAbsolutePath() + "  date= " + date);
                if(date!=null) {
                    // When a time key is already present, the file is stored at the time plus the
                    // directory index i, so a duplicate found in directory 1 lands 1 ms later.
                    if (imageFiles.containsKey(date.getTime()))
                        imageFiles.put(date.getTime() + i, file.getAbsolutePath());
                    else
                        imageFiles.put(date.getTime(), file.getAbsolutePath());

                    if (print) {
                        UtilCalendar.toPrintCalendar("--INPUT DATA  Month Set Day= ", UtilCalendar.getCalendar(date.getTime()), null);
                    }
                }
            }
        }
        if(debug) Log.v(TAG ,"getStorageMapDir()> END --, file count= "+imageFiles.size());
        return imageFiles;
    }

    /**
     * Builds the same time-keyed map as getStorageMapDir, but over the app's private files and
     * keyed to the bare file name instead of a path. A duplicate time replaces the earlier name.
     */
    public static TreeMap<Long,String> getLocalMapDir(Context  context) {
        TreeMap<Long,String> imageFiles = new TreeMap<>();
        Log.w("getLocalMapDir", " START--");
        String[] filesName = getLocalListDir(context);
        Log.w("getLocalMapDir", " -- END -- filesName[].length= " + filesName.length);
        for (int i = 0; i < filesName.length; i++) {
            Log.i("getLocalMapDir", " filesName[" + i + "].length= " + filesName[i]);
            Date date=getNameDateFileToTime(filesName[i],false);
            if(date!=null) imageFiles.put(date.getTime(),filesName[i]);
        }
        return imageFiles;
    }

    /**
     * Returns the names, not the paths, of the app-specific external Documents directories, with
     * one slot per volume.
     */
    public static String[] getExternalListDir(Context  context) {
        File[] dirsFile = context.getExternalFilesDirs(Environment.DIRECTORY_DOCUMENTS);
        Log.w("getExternalListDir", " File[].length= " + dirsFile.length);
        String[] nameFile = new String[dirsFile.length];
        int j = 0;
        for (int i = 0; i < dirsFile.length; i++) {
            // Only entries that are directories with a non-empty name are kept; the rest of the
            // array stays null, so callers must stop at the first null.
            if (dirsFile[i] != null && dirsFile[i].isDirectory() && dirsFile[i].getName() != null && dirsFile[i].getName().length() > 0) {
                nameFile[j] = dirsFile[i].getName();
                j++;
                Log.v("getExternalListDir", " nameFile[" + i + "]= " + dirsFile[i].getName());
            }
        }
        return nameFile;
    }



    /**
     * Bubble-sorts the list in place by file name, repeating passes until a pass makes no swap. A
     * swap moves item i behind item i+1 by removing and re-inserting it. For names built by
     * getNameDateFile with the same zone suffix, string order equals time order, because each name
     * starts with yyyyMMdd_HHmmss.
     */
    public static void sortingArrayListFileDate(ArrayList<FileData> list) {
        boolean isSort=true;
        while(isSort) {
            isSort=false;
            for (int i = 0; i < list.size() - 1; i++) {
                String str1=list.get(i).getFileName();
                if (str1.compareTo(list.get(i + 1).getFileName())>0) {
                    list.add(i + 1, list.remove(i));
                    isSort=true;
                }
            }
        }
    }

    /**
     * Appends four FileData items for each i from 23 down to 1, 92 in all, with names in
     * descending order, which gives sortingArrayListFileDate unsorted input.
     */
    public static void testArrayListFileDate(ArrayList<FileData> list) {
        String str="";
        FileData fileData;
        for (int i =23; i > 0; i--) {
            fileData = new FileData(null);
            str="201702"+i+"_"+i+"5959_p0700.csv";
            fileData.setDataFileName(str,false);
            list.add(fileData);
            str="201702"+i+"_"+i+"3000_p0700.csv";
            fileData = new FileData(null);
            fileData.setDataFileName(str,false);
            list.add(fileData);
            str="201702"+i+"_"+i+"2959_p0700.csv";
            fileData = new FileData(null);
            fileData.setDataFileName(str,false);
            list.add(fileData);
            str="201702"+i+"_"+i+"0000_p0700.csv";
            fileData = new FileData(null);
            fileData.setDataFileName(str,false);
            list.add(fileData);
        }
    }

    /**
     * Wraps a single blue test line, 2 px wide, in chart data; getTestValue makes its points.
     */
    public static LineData getTestLineData(int countEntries, float maxValue, float[][] value) {
        return new LineData(getTestLineDataSet(countEntries, maxValue, value));
    }
    public static LineDataSet getTestLineDataSet(int countEntries, float maxValue,  float[][] value) {
        LineDataSet set1 = new LineDataSet(getTestValue(countEntries,maxValue,value), "testLine");
        set1.setColor(Color.BLUE);
        set1.setLineWidth(2f);
        return set1;
    }

    /**
     * With value null, makes countEntries points at x = 0, 1, 2, ... with a random y in [3,
     * maxValue + 4). Otherwise row i supplies x = value[i][0]*60 + value[i][1] and y =
     * value[i][2], so {2, 30, 36.6} gives (150, 36.6). In that case value needs at least
     * countEntries rows of three numbers.
     */
    public static ArrayList<Entry> getTestValue(int countEntries, float maxValue, float[][] value) {
        ArrayList<Entry> values = new ArrayList<Entry>();
        for (int i = 0; i < countEntries; i++) {
            if (value==null) {
                float val = (float) (Math.random() * (maxValue + 1)) + 3;
                values.add(new Entry(i * 1f, val));
            } else {
                values.add(new Entry(value[i][0] * 1f*60f + value[i][1], value[i][2]));
            }
        }
        return values;
    }

    /**
     * Writes one random test file per FileData name. time grows by 10 per file, so the files hold
     * 10, 20, 30, ... points, each with a fresh random ceiling.
     */
    public static void saveLocalTestDataCSV(Context context,  ArrayList<FileData> al) {
        long time = 10;
        for (FileData fileData : al) {
            saveLocalCSV(context, FileUtil.getTestValue((int)time,80*(float)Math.random(),null),fileData.getFileName(),Context.MODE_PRIVATE);
            time+=10;
        }
    }

    /**
     * Writes a random test file under each given name. Unlike the FileData overload, every file
     * gets 10 points.
     */
    public static void saveLocalTestDataCSV(Context context,  String[] al) {
        long time = 10;
        for (int i=0; i< al.length;i++) {
            saveLocalCSV(context, FileUtil.getTestValue((int)time,80*(float)Math.random(),null),al[i],Context.MODE_PRIVATE);
        }
    }

    /**
     * Writes one random 10-point test file and returns saveLocalCSV's result.
     */
    public static boolean saveLocalTestDataCSV(Context context,  String str) {
        long time = 10;
            return saveLocalCSV(context, FileUtil.getTestValue((int)time,80*(float)Math.random(),null),str,Context.MODE_PRIVATE);
    }


    /**
     * Writes a CSV into app-private storage: a fixed header, then one x;y row per entry with one
     * decimal. It returns false without writing when free space on the data partition is below
     * minSizeByt, and also on any IOException. writeOperation goes to openFileOutput, e.g.
     * MODE_PRIVATE to overwrite or MODE_APPEND to add.
     */
    public static boolean saveLocalCSV(Context context, List<Entry> listVal, String fileName, int writeOperation) {
        long l= FileUtil.getLocalAvailbytes();

        // Integer division gives zero exactly when fewer than 10,000,000 bytes are free, e.g.
        // 9,999,999 / 10,000,000 = 0.
        if((l/minSizeByt)==0) {
            Log.e(TAG,"AvailMbytes < 10"+" ("+FileUtil.getLocalAvailbytes()/mByt+"Mbytes)");
            return false;
        } else {
            Log.i(TAG,"Availbytes(mb) = "+FileUtil.getLocalAvailbytes()/mByt);
        }

        // try-with-resources closes the writer chain even when a write throws.
        try (OutputStream fos = context.openFileOutput(fileName,writeOperation);
             OutputStreamWriter osw = new OutputStreamWriter(fos);
             BufferedWriter os = new BufferedWriter(osw)){
            Iterator<Entry> itr= listVal.iterator();
            Entry val;
            // The units line uses a tab, not the delimiter, so the loaders see one field and skip
            // it. The other header lines are key;value pairs, and the legend value is the file
            // name.
            os.append(String.format(Locale.getDefault(),"units\tCesium\nminValueAlarm;%.1f\nmaxValueAlarm;%.1f\nfileName;%s\nshowFahrenheit;%s\nlegend;%s\n"
                    ,(20f),(30f),"TestFile",Boolean.toString(false),fileName));
            while(itr.hasNext()) {
                val= itr.next();
                // The default locale decides the decimal mark, e.g. 36,6 in some locales;
                // loadLocalCSV and loadLocalCSVtoPrint undo this by replacing ',' with '.'.
                os.append(String.format(Locale.getDefault(),"%.1f"+delimiterCharCSV+"%.1f\n",val.getX(),val.getY()));
            }
            os.flush();
            Log.v(TAG,"write Ok=");
        } catch (IOException e) {e.printStackTrace();return false;}
        return true;
    }


    /**
     * True only when the primary external storage state is MEDIA_MOUNTED.
     */
    public boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) return true;
        return false;
    }

    /**
     * Read access also accepts MEDIA_MOUNTED_READ_ONLY.
     */
    public boolean isExternalStorageReadable() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state) ||
                Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) return true;
        return false;
    }

    /**
     * Prints every app-specific external files directory. At the first null entry it falls back to
     * the primary external storage directory and stops. The chosen path is only printed.
     */
    private void testAllExternalStorage(Context context) {
        if(debug) System.out.println("a_FileUtilEntry---->testAllExternalStorage()");
        String strInfo="\ngetExternalFilesDirs(null):\n";
        File path=null;
        for(File fp:context.getExternalFilesDirs(null)) {
            if(fp!=null && fp.getAbsolutePath()!=null) {
                path=fp;
                strInfo+=fp.getAbsolutePath()+"\n";
            } else {
                path = Environment.getExternalStorageDirectory();
                break;
            }
        }
        strInfo+="Assigned path----->"+path.getAbsolutePath();
        if(debug)System.out.println("a_FileUtilstrInfo---->"+strInfo);
        if(debug) System.out.println("a_FileUtilExit---->testAllExternalStorage()");
    }

    /**
     * Logs the free space of the public Documents directory and returns true only if external
     * storage is both writable and readable. The space figure does not affect the result.
     */
    private boolean testExternalStorage(Context context) {
        Log.v("testExternalStorage","Entry---->testExternalStorage()");
        String sdpath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS).getAbsolutePath();
        Log.w("testExternalStorage","sdpath------>"+sdpath);
        File file=new File(sdpath);
        StatFs stat = new StatFs(file.getPath());
        // Both int getters are widened before multiplying, so large volumes do not overflow int.
        long bytesAvailable = (long)stat.getBlockSize()*(long)stat.getAvailableBlocks();
        Log.i("testExternalStorage", "External storage details-------->"+Formatter.formatFileSize(context, bytesAvailable));
        if(isExternalStorageWritable()&&isExternalStorageReadable()) {
            Log.v("testExternalStorage", "External storage has both RW rights!!!");
            return true;
        } else {
            Log.e("testExternalStorage", "External storage not found");
            return false;
        }
    }


    /**
     * Appends a recording to a CSV in the public Documents directory, starting at indexEntryStart.
     * Unless redy, the last entry is held back for a later call; with redy it is written, followed
     * by a closing properties block and a fileState line. Afterwards the state becomes STATE_REDY
     * or STATE_APPEND, and indexEntryStart moves past what was written. On IOException it returns
     * false and leaves the state and index unchanged.
     */
    public static boolean saveExternalCSV(FileData fileData, boolean redy) {
        if(fileData.getState()==FileData.STATE_REDY)
            Log.e(TAG,"File exist!!writing!! name= "+fileData.getFileName()+", state= STATE_REDY");
        float celsius=0;
        // Example: 5 entries, indexEntryStart 0 and redy false give size 4, so rows 0..3 are
        // written and indexEntryStart becomes 4. A later call with 8 entries and redy true writes
        // rows 4..7.
        int size = fileData.getEntryList().size()-1;
        if(redy) size++;
        // This value is only logged; the stream below sets its own append flag.
        int operationWrite = (fileData.getState()!=FileData.STATE_INIT)?Context.MODE_APPEND : Context.MODE_PRIVATE;
        Log.e(TAG,"Availbytes(mb) = "+FileUtil.getLocalAvailbytes()/mByt+", MODE_open="+operationWrite);
        String path=Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS).getAbsolutePath()
                +File.separator+fileData.getFileName();


        // The stream appends only in STATE_APPEND; any other state truncates the file.
        try (OutputStream fos = new FileOutputStream(path, (fileData.getState()==FileData.STATE_APPEND));
             OutputStreamWriter osw = new OutputStreamWriter(fos);
             BufferedWriter bw = new BufferedWriter(osw)){

            // The properties header goes out once, on the first write of a recording.
            if(fileData.getState()==FileData.STATE_INIT) {
                bw.append(getStringPropertiesFileData(fileData,fileData.getState()));
            }

            Entry val;
            for(int i=fileData.indexEntryStart; i<size;i++){
                val= fileData.getEntryList().get(i);
                // A MyEntry supplies its Celsius value; any other entry uses its y as it is.
                celsius= val instanceof MyEntry?((MyEntry)val).getYcelsi():val.getY();
                bw.append(String.format(Locale.getDefault(),"%.1f"+delimiterCharCSV+"%.1f\n",val.getX(),celsius));
            }

            if(redy) {
                bw.append(getStringPropertiesFileData(fileData,FileData.STATE_REDY));
                bw.append(String.format(Locale.getDefault(),"fileState"+delimiterCharCSV+"%d\n",FileData.STATE_REDY));
            }

            bw.flush();
            if(redy) {
                fileData.setState(FileData.STATE_REDY);
            } else fileData.setState(FileData.STATE_APPEND);
            fileData.indexEntryStart = size;
            Log.v(TAG,"write Ok="+fileData.getState());
        } catch (IOException e) {e.printStackTrace();return false;}
        return true;
    }

    /**
     * Shared writer for saveStorageCSV and saveStorageCSV_; it writes only through bw. Rows are
     * duration;Celsius;Fahrenheit. It keeps the same held-back last entry and indexEntryStart
     * rules as saveExternalCSV, but it never sets STATE_REDY. The caller's stream is already open,
     * and its append flag was chosen from the state before this method changes it.
     */
    private static void saveCSV(FileData fileData, OutputStream fos, OutputStreamWriter osw,BufferedWriter bw, boolean redy) throws IOException {
        float celsius = 0;
        int size = fileData.getEntryList().size() - 1;
        if (redy) size++;

        // The state switches to APPEND before the header is written. The header therefore records
        // fileState APPEND and includes the date and s;C;F lines, and the next call opens in
        // append mode and skips the header.
        if (fileData.getState() == FileData.STATE_INIT) {
            fileData.setState(FileData.STATE_APPEND);
            bw.append(getStringPropertiesFileData(fileData, fileData.getState()));
        }

        Entry val;
        for (int i = fileData.indexEntryStart; i < size; i++) {
            val = fileData.getEntryList().get(i);
            celsius = val instanceof MyEntry ? ((MyEntry) val).getYcelsi() : val.getY();
            bw.append(String.format(Locale.getDefault(), "%s"+delimiterCharCSV+"%.1f"+delimiterCharCSV+"%.1f\n", Util.getStringDuration(val.getX()), celsius,Util.getFahrenheit(celsius)));
        }

        // The closing block is built with STATE_REDY, so it carries fileState REDY and no date or
        // column lines.
        if (redy) {
            bw.append(getStringPropertiesFileData(fileData, FileData.STATE_REDY));
        }

        bw.flush();
        fileData.indexEntryStart = size;
    }

    /**
     * Writes fileData.file in Cp1251, the same charset loadStorageCSV reads with, appending only
     * in STATE_APPEND. Returns false on IOException.
     */
    public static boolean saveStorageCSV(FileData fileData, boolean redy) {
        try (OutputStream fos = new FileOutputStream(fileData.file, (fileData.getState()==FileData.STATE_APPEND));
             OutputStreamWriter osw = new OutputStreamWriter(fos,"Cp1251");
             BufferedWriter bw = new BufferedWriter(osw)){
            saveCSV(fileData,fos,osw,bw,redy);
        } catch (IOException e) {e.printStackTrace(); Log.e(TAG," \nWrite file ERROR!--------\n "); return false;}
        if (debug) {Log.e(TAG, " \n" + " -- Write file Ok, state= " +
                ((redy) ? "REDY/CLOSE" : ((fileData.getState() == FileData.STATE_INIT) ? "INIT" : "APPEND"))+"\n  AbsolutePath= "+fileData.getAbsolutePath()+"  \n");}
        return true;
    }

    /**
     * Works like saveStorageCSV but chooses the target. With local it writes the app-private file
     * named getFileName through openFileOutput, using MODE_APPEND in STATE_APPEND and MODE_PRIVATE
     * otherwise; without local it writes to getAbsolutePath. Both branches use the platform
     * default charset, matching loadStorageCSV_.
     */
    public static boolean saveStorageCSV_(FileData fileData,boolean local, boolean redy) {
        File file=new File(fileData.getAbsolutePath());
        // Each branch of this unbraced if/else is a whole try-with-resources statement.
        if(local)
        try (OutputStream fos =fileData.getContext().openFileOutput( fileData.getFileName(), (fileData.getState()==FileData.STATE_APPEND)?Context.MODE_APPEND: Context.MODE_PRIVATE);
             OutputStreamWriter osw = new OutputStreamWriter(fos);
             BufferedWriter bw = new BufferedWriter(osw)){
            saveCSV(fileData,fos,osw,bw,redy);
        } catch (IOException e) {e.printStackTrace(); return false;}
        else
        try (OutputStream fos = new FileOutputStream(fileData.getAbsolutePath(), (fileData.getState()==FileData.STATE_APPEND));
             OutputStreamWriter osw = new OutputStreamWriter(fos);
             BufferedWriter bw = new BufferedWriter(osw)){
            saveCSV(fileData,fos,osw,bw,redy);
        } catch (IOException e) {e.printStackTrace(); return false;}
        if(debug) Log.v(TAG, "Write file Ok, state= "+((fileData.getState()==FileData.STATE_INIT)?"INIT":((fileData.getState()==FileData.STATE_APPEND)?"APPEND":"REDY/CLOSE"))+"  AbsolutePath= "+fileData.getAbsolutePath());
        return true;
    }

    /**
     * Builds a human-readable summary, not the CSV header; a null FileData gives an empty buffer.
     * Mode 0 adds a temperature line from the maximum deviation value, or '??' when no measurement
     * was counted. Mode 1 adds the alarm limits and units. The text ends with whether the file is
     * closed and its entry count.
     */
    public static StringBuffer getStringPropertiesFileDataToEmail(FileData f) {
        StringBuffer strBuff = new StringBuffer();
        if(f==null) return strBuff;
        strBuff.append(f.date==null ? ""
                : "Start of record: "+dateHHmmSSFormat.format(f.date)+"\nApplication=ThermometerSmartFamily\n\n");
        if(f.getMeasurementMode()==0) {
            if(f.getCountMeasurement()>0) {
                strBuff.append(String.format(Locale.getDefault(),"Temperature= %s\n",
                        Util.getStringFahrenheit(f.getMaxValueDeviationCelsius(),f.getshowFahrenheit(),true)));
            } else strBuff.append("Temperature= ??\n");
        }
        strBuff.append(String.format(Locale.getDefault(),
                      " \nfileName= '%s'"+
                      "\nMID= '%s'"+
                      "\nlegend= '%s'"+
                      "\nmarker= '%s'"+
                      "\n"
            ,f.getFileName(),f.getMID()
            ,f.getFileLegend(),f.getMarkerString()));
        if(f.getMeasurementMode()==1) {
            strBuff.append(String.format(Locale.getDefault(),
                      "minValueAlarmCelsius= %.1f"+
                      "\nmaxValueAlarmCelsius= %.1f"+
                      "\nmeasurementMode= '%s'"+
                      "\nUnit of measurement= '%s'"+
                      "\n"
                ,f.getMinValueAlarmCelsius(),f.getMaxValueAlarmCelsius()
                ,(f.getMeasurementMode()==0)?"Medical mode":"Universal mode"
                ,(f.getshowFahrenheit())?"Fahrenheit":"Celsius"));
        }
        return strBuff.append(String.format(Locale.getDefault(),"fileState= '%s'\ncount= %d\n\n",
                (f.getState()==FileData.STATE_REDY)?"Closed":"Is writing",f.getEntryList().size()));
    }

    /**
     * Builds the key;value properties block that loadCSV's switch reads back. String values are
     * wrapped in single quotes, which loadCSV strips. The leading blank line and the Application
     * line match no key, so the loader skips them.
     */
    private static String getStringPropertiesFileData(FileData f, int state) {
        if(f==null) return "";
        StringBuffer strBuff= new StringBuffer(String.format(Locale.getDefault(),
                      " \nApplication;ThermometerSmartFamily"+
                      "\nfileName;'%s'"+
                      "\nMID;'%s'"+
                      "\nlegend;'%s'"+
                      "\nmarker;'%s'"+
                      "\nminValueAlarm;%.1f"+
                      "\nmaxValueAlarm;%.1f"+
                      "\nminValueDeviation;%.1f"+
                      "\nmaxValueDeviation;%.1f"+
                      "\nmeasurementMode;%d"+
                      "\ncountMeasurement;%d"+
                      "\nshowFahrenheit;'%s'"+
                      "\nfileState;%d"+
                      "\ncount;%d"+
                      "\n"
            ,f.getFileName(),f.getMID()
            ,f.getFileLegend(),f.getMarkerString()
            ,f.getMinValueAlarmCelsius(),f.getMaxValueAlarmCelsius()
            ,f.getMinValueDeviationCelsius(),f.getMaxValueDeviationCelsius()
            ,f.getMeasurementMode(),f.getCountMeasurement()
            ,(f.getshowFahrenheit())?"true":"false",state
            ,f.getEntryList().size()));
        // Only an opening block gets the date and the s;C;F column header; the closing REDY block
        // omits both. On load, the date line falls to the switch default.
        if(state!=FileData.STATE_REDY && f.date!=null) strBuff.append("date;"+dateHHmmSSFormat.format(f.date)+"\n\ns;C;F\n");

        return strBuff.toString();
    }

    /**
     * Renders the properties block and, with addEntry, every entry as duration;Celsius;Fahrenheit
     * into one buffer presized at 20 characters per entry.
     */
    public static StringBuffer copyEntryToStringBuffer(FileData fileData, boolean addEntry) {
        int listCapacity=fileData.getEntryList().size()*20;
        // Rejects empty lists and lists of 90,000 entries or more: 0 entries give capacity 0, and
        // 90,000 × 20 = 1,800,000 = 1000*30*60. The caller then gets the text 'File error' instead
        // of an exception.
        if(listCapacity<=10 || listCapacity>=1000*30*60 ) return new StringBuffer("File error");
        StringBuffer strBuff=new StringBuffer(listCapacity);
        strBuff.append(getStringPropertiesFileData(fileData,fileData.getState()));
        if(addEntry) {
            float celsius=0;
            for (Entry entry: fileData.getEntryList()) {
                celsius = entry instanceof MyEntry ? ((MyEntry) entry).getYcelsi() : entry.getY();
                strBuff.append(String.format(Locale.getDefault(), "%s" + delimiterCharCSV + "%.1f" +delimiterCharCSV+ "%.1f\n", Util.getStringDuration(entry.getX()), celsius,Util.getFahrenheit(celsius)));
            }
        }
        Log.v(TAG, "copyEntryToStringBuffer Ok");
        return strBuff;
    }

    /**
     * Logs the size in units of 1000 bytes, so 2,500 bytes logs 2; a missing file has length 0.
     */
    public static void fileLength(Context cont, String fileName) {
        Log.i(TAG, " fileLength (Kb)= " + cont.getFileStreamPath(fileName).length()/1000);
    }

    /**
     * Reads every line into fileData. Rows whose first field parses as a time become MyEntry
     * points; other two- or three-field rows are read as key;value properties. The time is mm:ss
     * or hh:mm:ss converted to seconds, so 01:02:03 gives 3723. With fix, it either skips all data
     * rows in measurement mode 0, reading properties only, or stops after the first data row.
     */
    private static void loadCSV(FileData fileData,InputStream fis, InputStreamReader isr, BufferedReader reader,boolean fix,boolean print) throws IOException {
        List<Entry> list=fileData.getEntryList();
        String line=null;
        int count=0;
        String[] spl=null;
        while ((line = reader.readLine()) != null) {
            // Fields are separated by ';', so replacing ',' with '.' only turns locale decimal
            // commas into dots and never merges fields.
            spl = line.replace(',','.').split(";");
            String[] splTime = spl[0].split(":");
            // Lines with one field, such as blank lines and the units line, are ignored, and so
            // are lines with four or more fields.
            if (spl.length != 2 && spl.length != 3) continue;
            try {
                int time,s;
                if(splTime.length == 2){
                    time=Integer.parseInt(splTime[0])*60;
                    s=Integer.parseInt(splTime[1]);
                } else if(splTime.length == 3){
                    time=Integer.parseInt(splTime[0])*3600+Integer.parseInt(splTime[1])*60;
                    s=Integer.parseInt(splTime[2]);
                } else throw new NumberFormatException("Time format ERROR");
                time+=s;
                // The mode check uses whatever measurementMode has been read so far; in written
                // files it comes from the header above the data.
                if(fix && fileData.getMeasurementMode()==0) continue; //Если это измерение в медицинском режиме то ничего не читаем
                float val = Float.parseFloat(spl[1]);
                // A list that holds exactly one entry before the first data row is cleared, so
                // that entry is replaced instead of staying in front of the loaded points.
                if(count==0 && list.size()==1) {
                    list.clear();
                }
                list.add(new MyEntry(time,val));
                count++;
                // fileData.update runs with a progress message at every 1000th row, i.e. at 1000,
                // 2000 and so on.
                if (count % 1000 == 0) {fileData.update(true, true, false," loadFile, count Data= " + count);}
                if (count < 10 && print) Log.w(TAG, String.format(Locale.getDefault(), "%s;%.1f", Util.getStringDuration((float) time), val));
                // in fix mode reading stops after the first data line
                if(fix) break;
            }catch (NumberFormatException e) {
                if(print) Log.w(TAG, " READ data no numbe= " + line);
                // Quotes added by getStringPropertiesFileData are blanked and trimmed, so 'abc'
                // becomes abc. One-character values are left as they are.
                if (spl[1] != null && spl[1].length() > 1) {
                    spl[1] = spl[1].replace('"', ' ').replace('\'', ' ').trim();
                }

                // The first field is the key; unknown keys such as Application, date or s fall to
                // the default case.
                switch (spl[0]) {
                    case "minValueAlarm":
                        try {
                            float minValueAlarm_ = Float.parseFloat(spl[1]);
                            fileData.setMinValueAlarm_(minValueAlarm_);
                            if (print) Log.v(TAG, " minValueAlarm= " + minValueAlarm_);
                        } catch (NumberFormatException ex) {
                            // malformed value is skipped
                        }
                        break;

                    case "maxValueAlarm":
                        try {
                            float maxValueAlarm_ = Float.parseFloat(spl[1]);
                            fileData.setMaxValueAlarm_(maxValueAlarm_);
                            if (print) Log.v(TAG, " maxValueAlarm= " + maxValueAlarm_);
                        } catch (NumberFormatException ex) {
                            // malformed value is skipped
                        }
                        break;

                    case "minValueDeviation":
                        try {
                            float minValueDeviation_ = Float.parseFloat(spl[1]);
                            fileData.setMinValueDeviationCelsius(minValueDeviation_);
                                if (print) Log.v(TAG, " minValueDeviation= " + minValueDeviation_);
                        } catch (NumberFormatException ex) {
                            // malformed value is skipped
                        }
                        break;

                    case "maxValueDeviation":
                        try {
                            float maxValueDeviation = Float.parseFloat(spl[1]);
                            fileData.setMaxValueDeviationCelsius(maxValueDeviation);
                            if (print) Log.v(TAG, " maxValueDeviation= " + maxValueDeviation);
                        } catch (NumberFormatException ex) {
                            // malformed value is skipped
                        }
                        break;
                    case "marker":
                        try {
                            if(spl[1].length()<1) break;
                            // Only the first character is parsed, so a value that starts with 2
                            // sets marker 2; an empty value was skipped just above.
                            int marker = Integer.parseInt(spl[1].substring(0,1));
                            fileData.setMarker(marker);
                            if (print) Log.v(TAG, " Marker= " + " (" + fileData.getMarkerString() + ")");
                        } catch (NumberFormatException ex) {
                            e.printStackTrace();
                        }
                        break;
                    case "legend":
                        fileData.setFileLegend(spl[1]);
                        if (print) Log.v(TAG, " legend= " + spl[1]);
                        break;

                    case "MID":
                        fileData.setMID(spl[1]);
                        if (print) Log.v(TAG, " MID= " + spl[1]);
                        break;
                    case "measurementMode":
                        try {
                            int measurementMode = Integer.parseInt(spl[1]);
                            fileData.setMeasurementMode(measurementMode);
                            if (print) Log.v(TAG, " measurementMode= " + measurementMode);
                        } catch (NumberFormatException ex) {
                            // malformed value is skipped
                        }
                        break;

                    case "countMeasurement":
                        try {
                            int countMeasurement = Integer.parseInt(spl[1]);
                            fileData.setCountMeasurement(countMeasurement);
                            if (print) Log.v(TAG, " countMeasurement= " + countMeasurement);
                        } catch (NumberFormatException ex) {
                            // malformed value is skipped
                        }
                        break;

                    case "showFahrenheit":
                        // Only an exact match with true, after quote stripping, sets true;
                        // anything else means false.
                        boolean showFahrenheit = (spl[1].compareTo("true") == 0);
                        fileData.setshowFahrenheit(showFahrenheit);
                        if (print) Log.v(TAG, " showFahrenheit= " + showFahrenheit);
                        break;
                    case "fileState":
                        try {
                            int fileState = Integer.parseInt(spl[1]);
                            fileData.setState(fileState);
                            if (print) Log.v(TAG, " File State= fileState (" + fileState + ")");
                            break;
                        } catch (NumberFormatException ex) {
                            // continue moves on to the next line, which here has the same effect
                            // as break.
                            continue;
                        }

                    case "units":
                        if (print) Log.v(TAG, " units= " + spl[1]);
                        break;
                    case "fileName":
                        fileData.setFileName(spl[1]);
                        if (print) Log.v(TAG, " fileName= " + spl[1]);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Loads fileData.file as Cp1251 into fileData and returns false on IOException. After a
     * successful read, a non-empty entry list triggers one final update.
     */
    public static boolean loadStorageCSV(FileData fileData,boolean fix,boolean print) {
        try (InputStream fis = new FileInputStream(fileData.file);
             InputStreamReader isr = new InputStreamReader(fis,"Cp1251");
             BufferedReader reader = new BufferedReader(isr))
        {
            loadCSV(fileData, fis, isr, reader, fix,print);
        } catch (IOException e) {e.printStackTrace();
            Log.e(TAG," Такого фала нет= "+fileData.getAbsolutePath()); return false;
        }
        if (fileData.getEntryList() != null) {
            int size= fileData.getEntryList().size();
            if (0 < size){ fileData.update(true, true, false," loadFile, count Data= " + size);}
        }
        if (print ) {Log.v(TAG, "READ file Ok, AbsolutePath= "+fileData.getAbsolutePath()+"  count Point= "+fileData.getEntryList().size());}
        else{Log.v(TAG, "READ file Ok, name= "+fileData.getFileName());}
        return true;
    }

    /**
     * Loads without fix, from the app-private file named getFileName when local and otherwise from
     * getAbsolutePath. It uses the default charset, matching saveStorageCSV_.
     */
    public static boolean loadStorageCSV_(FileData fileData,boolean local,boolean print) {
        if(local) try (InputStream fis = fileData.getContext().openFileInput(fileData.getFileName());
                       InputStreamReader isr = new InputStreamReader(fis);
                       BufferedReader reader = new BufferedReader(isr)){
                      loadCSV(fileData, fis, isr, reader, false, print);
        } catch (IOException e) {e.printStackTrace();
                Log.e(TAG," Такого фала нет= "+fileData.getAbsolutePath()); return false;
        }
        else try (InputStream fis = new FileInputStream(fileData.getAbsolutePath());
                   InputStreamReader isr = new InputStreamReader(fis);
                   BufferedReader reader = new BufferedReader(isr)){
                  loadCSV(fileData, fis, isr, reader, false, print);
        } catch (IOException e) {e.printStackTrace();
                Log.e(TAG," Такого фала нет= "+fileData.getAbsolutePath()); return false;
        }
        if (fileData.getEntryList() != null) {
            int size= fileData.getEntryList().size();
            if (0 < size){ fileData.update(true, true, false," loadFile, count Data= " + size);}
        }
        Log.v(TAG, "READ file Ok, AbsolutePath= "+fileData.getAbsolutePath()+"  count Point= "+fileData.getEntryList().size());
        return true;
    }

    /**
     * Parses rows of two floats, as saveLocalCSV writes them, into plain Entry objects. Header
     * lines either have one field or fail the float parse, so they are skipped. On IOException it
     * returns the entries read so far, or none if the file can't be opened.
     */
    public static List<Entry> loadLocalCSVtoPrint(Context context,String fileName) {
        List<Entry> list=new ArrayList<>();
        try (InputStream fis = context.openFileInput(fileName);
               InputStreamReader isr = new InputStreamReader(fis);
               BufferedReader reader = new BufferedReader(isr)) {
            String line = null;
            int count=0;
            String[] spl = null;
            while ((line = reader.readLine()) != null) {
                spl = line.replace(',', '.').split(";");
                if (spl.length != 2) continue;
                try {
                    float xv = Float.parseFloat(spl[0]);
                    float yv = Float.parseFloat(spl[1]);
                    list.add(new Entry(xv,yv));
                    // count++ < 30 logs only rows 0 to 29.
                    if(count++<30) Log.w(TAG, String.format(Locale.getDefault(), "%.1f;%.1f", xv, yv));
                    continue;
                } catch (NumberFormatException e) {
                    Log.w(TAG, " READ data no numbe= " + line);
                    continue;
                }
            }
            Log.v(TAG, " READ data OK");
        } catch (IOException e) {
            e.printStackTrace();
            Log.e(TAG, " Такого фала нет");
        }
        return list;
    }


    /**
     * Returns context.fileList() after logging each name as a file or a directory; a null context
     * or a null list gives null.
     */
    public static String[] getLocalDirFiles(Context context) {
        if(context==null) {
            Log.e(TAG, " context= null");
            return null;
        }
        String[] dir=context.fileList();
        if (dir==null) {
            Log.e(TAG, " dir= null");
            return null;
        }
        for ( String fileName : dir) {
            String str;
            File file=context.getFileStreamPath(fileName);
            if(file.isFile()) str=" file= ";else str=" Dir= ";
            Log.w(TAG, str + fileName);
        }
            return dir;
    }

    /**
     * Parses the same way as loadLocalCSVtoPrint, but appends MyEntry objects to the caller's raw
     * list and returns false on IOException. Rows added before a failure stay in the list.
     */
    public static boolean loadLocalCSV(Context context, String fileName, ArrayList list) {
        try (InputStream fis = context.openFileInput(fileName);
               InputStreamReader isr = new InputStreamReader(fis);
               BufferedReader reader = new BufferedReader(isr)) {
            String line = null;
            int count=0;
            String[] spl = null;
            while ((line = reader.readLine()) != null) {
                spl = line.replace(',', '.').split(";");
                if (spl.length != 2) continue;
                try {
                    float xv = Float.parseFloat(spl[0]);
                    float yv = Float.parseFloat(spl[1]);
                    list.add(new MyEntry(xv,yv));
                    // Locale.ENGLISH keeps the logged decimal mark a dot.
                    if(count++<30) Log.w(TAG, String.format(Locale.ENGLISH, "%.1f;%.1f", xv, yv));
                    continue;
                } catch (NumberFormatException e) {
                    Log.w(TAG, " READ data no numbe= " + line);
                    continue;
                }
            }
            Log.v(TAG, " READ data OK");
        } catch (IOException e) {
            e.printStackTrace();
            Log.e(TAG, " Такого фала нет");
            return false;
        }
        return true;
    }


    /**
     * Returns the bytes available to the app on the data partition, from StatFs.getAvailableBytes.
     * Block counts, total bytes and free bytes are computed only for the log line, where size
     * appears in thousands of bytes.
     */
    public static long getLocalAvailbytes() {
        long size =0,blockSize =0, totalbytes = 0;
        long freebytes =0,Availbytes =0;
        long availableBlocks = 0;
        File file=new File(String.valueOf(Environment.getDataDirectory()));
        StatFs stat = new StatFs(file.getPath());
        blockSize = stat.getBlockSizeLong();
        totalbytes = stat.getTotalBytes();
        freebytes = stat.getFreeBytes();
        Availbytes = stat.getAvailableBytes();
        availableBlocks = stat.getAvailableBlocksLong();
        size = blockSize * availableBlocks;
        Log.v(TAG," size= "+(size/1000)
                +" blockSize="+blockSize
                +"  availableBlocks= "+availableBlocks
                +"  totalbytes= "+totalbytes
                +"  freebytes= "+freebytes
                +"  Availbytes= "+Availbytes);
        return Availbytes;
    }
}
