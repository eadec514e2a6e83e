/*
 * Reads and writes chart data points (MPAndroidChart Entry and BarEntry) as text files, and builds
 * and parses timestamp-based file names. Comma-separated "x,y" files live in the app's private
 * storage: saveLocalCSV writes them after checking free space with getLocalAvailbytes, and
 * loadLocalCSV reads them back. '#'-separated "y#x" files are written by saveToSdCard at the
 * external storage root and read by loadEntriesFromFile, or read from assets by the two asset
 * loaders. getFile resolves paths for loadCSVFromFile and saveCSVtoSdCard, and the static
 * dateFormat is shared by both name methods. No method passes an IOException to its caller; each
 * one logs it instead.
 */
package com.lib.alexey.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Environment;
import android.os.StatFs;

import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

@SuppressWarnings("UnusedAssignment")
public class FileUtils {

    private static final String TAG = "a_FileUtils";
    /**
     * Gates the verbose, info and warning logs; some error logs are written regardless of this
     * flag.
     */
    private static final boolean debug = true;

    /**
     * A decimal megabyte (10^6 bytes), so minSizeByt is 10,000,000 bytes, the least free space
     * saveLocalCSV will write with.
     */
    public static final long mByt = 1000000;
    public static final long minSizeByt = 10 * mByt;

    private static final String pathDoc = Environment.DIRECTORY_DOCUMENTS + "/Thermometer/";
    /**
     * The system data root, which the app cannot use: only logged. getFile joins the app's files
     * dir and "/" to the file name instead, by plain string concatenation.
     */
    private static final String dirLocalStorage = Environment.getDataDirectory().toString() + "/";
    /**
     * Ends in '/', so getFile can append a file name by plain concatenation.
     */
    private static final String dirExternalStorage = Environment.getExternalStorageDirectory().toString() + "/" + Environment.DIRECTORY_DOCUMENTS + "/Thermometer3/";
    /**
     * yyyyMMdd'_'HHmmss'_'Z
     */
    // Международный стандарт ISO 8601—yyyy-MM-dd'T'HH:mm:ss (X)
    public static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd'_'HHmmss'_'Z", Locale.ENGLISH);

    /**
     * The Z field renders the zone as a sign and four digits. The sign is mapped to a letter so
     * the name holds no '+' or '-', for example "+0300" becomes "p0300" and "-0500" becomes
     * "m0500". The zone is the only part with a sign, so only it changes, and the result is 25
     * characters long.
     */
    public static String getNameDateFile(long dateLong) {
        String name = dateFormat.format(dateLong) + ".csv";
        if (name.contains("+")) {
            name = name.replace("+", "p");
        } else {
            name = name.replace("-", "m");
        }
        if (debug) Log.v(TAG, " Output string name file= " + name);
        return name;
    }

    public static String getNameDateFile(Date date) {
        return getNameDateFile(date.getTime());
    }

    /**
     * Reverses getNameDateFile. It returns null for null input, for names shorter than 20
     * characters, for names without ".csv" and for text that dateFormat cannot parse. Only the
     * text before the first '.' is parsed, after 'p' is mapped back to '+', or otherwise 'm' back
     * to '-'.
     */
    public static Date getNameDateFileToTime(String nameFile) {

        if (nameFile == null || nameFile.length() < 20 || !nameFile.contains(".csv")) return null;

        int n = nameFile.indexOf('.');
        String nameDate = nameFile.substring(0, n);

        if (nameDate.contains("p")) {
            nameDate = nameDate.replace("p", "+");
        } else {
            nameDate = nameDate.replace("m", "-");
        }
        if (debug) Log.v(TAG, " Input string to date= " + nameDate);
        Date date;
        try {
            date = dateFormat.parse(nameDate);
            if (debug) Log.i(TAG, "parse date OK= " + dateFormat.format(date));
            return date;
        } catch (ParseException e) {
            e.printStackTrace();
            Log.e(TAG, " Format String date ERROR = " + nameDate);
            return null;
        }
    }

    /**
     * The integer division is zero exactly when fewer than 10,000,000 bytes are available:
     * 9,999,999 / 10,000,000 = 0, so the save is refused, while 25,000,000 gives 2 and the save
     * goes ahead. Each getLocalAvailbytes call queries StatFs again. The mode is passed straight
     * to openFileOutput and decides between replacing and appending.
     */
    public static boolean saveLocalCSV(Context context, List<Entry> entries, String nameFile, int mode) {
        if ((getLocalAvailbytes() /minSizeByt ) == 0) {
            Log.e(TAG, "AvailMbytes < 10 (" + getLocalAvailbytes() / mByt + "Mbytes)");
            return false;
        }else{
            if (debug) Log.i(TAG, "Availbytes(mb) = " + getLocalAvailbytes()/mByt);
        }
        try (
             OutputStream outStream = context.openFileOutput(nameFile, mode);
             OutputStreamWriter outStreamWriter = new OutputStreamWriter(outStream);
            BufferedWriter buffer = new BufferedWriter(outStreamWriter)) {

            for (Entry e : entries) {
                // Locale.ENGLISH forces '.' as the decimal mark, so the comma stays the only
                // separator and loadLocalCSV's split yields two fields. Values are rounded to one
                // decimal, for example x=12.345 is written as "12.3".
                buffer.append(String.format(Locale.ENGLISH, "%.1f,%.1f\n", e.getX(), e.getY()));
            }

            buffer.flush();
            if (debug) Log.v(TAG, "write Ok=");
            return true;

        } catch (IOException e) {

            e.printStackTrace();
            return false;

        }
    }

    /**
     * Returns the names in the app's private files dir, or null if the context or the list is
     * null. The loop only logs whether each name is a file or a directory.
     */
    public static String[] getLocalDirFiles(Context context) {
        if (context == null) {
            Log.e(TAG, " context= null");
            return null;
        }
        String[] dir = context.fileList();
        if (dir == null) {
            if (debug) Log.e(TAG, " dir= null");
            return null;
        }
        for (String element : dir) {
            boolean isFile = context.getFileStreamPath(element).isFile();
            if (isFile) {
                if (debug) Log.w(TAG, " file= " + element);
            } else {
                if (debug) Log.w(TAG, " Dir= " + element);
            }
        }
        return dir;
    }

    /**
     * Reads back what saveLocalCSV wrote. Lines that do not split into exactly two fields, or that
     * hold a non-numeric field, are skipped. A missing file ends in the IOException handler, so
     * the result is an empty list, never null.
     */
    public static List<Entry> loadLocalCSV(Context context, String nameFile) {

        List<Entry> listData = new ArrayList<>();

        try (
            InputStream inputStream = context.openFileInput(nameFile);
            InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
            BufferedReader buffer = new BufferedReader(inputStreamReader)) {

            String strSplit = ",";
            String line;
            int i = 0;
            while ((line = buffer.readLine()) != null) {
                String[] asStr = line.split(strSplit);
                if (asStr.length != 2) {
                    continue;
                }
                try {
                    float x = Float.parseFloat(asStr[0]);
                    float y = Float.parseFloat(asStr[1]);
                    listData.add(new Entry(x, y));
                    i++;
                    // i counts only parsed entries, so just the first 30 points are logged.
                    if (i <= 30){
                        if (debug) Log.w(TAG, String.format(Locale.getDefault(), "%.1f, %.1f", x, y));
                    }
                } catch (NumberFormatException e) {
                    if (debug) Log.w(TAG, " READ data no numbe= " + line);
                }
            }
            if (debug) Log.v(TAG, " READ data OK");

        }catch (IOException e) {
            e.printStackTrace();
            Log.e(TAG, " Такого фала нет");
        }

        return listData;
    }

    /**
     * StatFs is taken on the data partition. Only getAvailableBytes, the space usable by the app,
     * is returned; the block and total values feed the log alone.
     */
    public static long getLocalAvailbytes() {
        File path = new File(String.valueOf(Environment.getDataDirectory()));
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSizeLong();
        long totalBytes = stat.getTotalBytes();
        long freeBytes = stat.getFreeBytes();
        long availableBytes = stat.getAvailableBytes();
        long availableBlocks = stat.getAvailableBlocksLong();

        // This size is logged in kilobytes (divided by 1000).
        if (debug) Log.v(TAG, " size= "+ (blockSize * availableBlocks)/1000 + " blockSize="+ blockSize
                    +"  availableBlocks= "+ availableBlocks +"  totalbytes= "+ totalBytes
                    +"  freebytes= "+ freeBytes+"  Availbytes= "+ availableBytes);
        return availableBytes;
    }

    /**
     * Only logs each line of the file in the app's files dir. The returned list is always empty.
     */
    public static List<Entry> loadCSVFromFile(String nameFile) {

        // dirStorage=false, so no directory is created here; a missing file surfaces as the logged
        // IOException.
        File file = getFile(false, false, nameFile);
        List<Entry> listData = new ArrayList<>();
        try (BufferedReader buffer = new BufferedReader(new FileReader(file))) {
            String line;
            Log.i(TAG, "-- \n \n");
            while ((line = buffer.readLine()) != null) {
                Log.i(TAG, line);
            }
        }catch (IOException e) {
            Log.e (TAG, e.toString());
        }
        return listData;
    }

    /**
     * Reads from the root of external storage, the same place saveToSdCard writes, not from
     * dirExternalStorage. For example "21.5#3.0" becomes Entry(x=3.0, y=21.5), and "1#2#3#4"
     * becomes BarEntry(x=4, y={1,2,3}). Each line needs at least one '#'; otherwise asStr[1]
     * throws ArrayIndexOutOfBoundsException.
     */
    public static List<Entry> loadEntriesFromFile(String nameFile) {

        File path = Environment.getExternalStorageDirectory();
        File dir = new File(path, nameFile);
        List<Entry> listData = new ArrayList<>();
        try (BufferedReader buffer = new BufferedReader(new FileReader(dir))) {
            String line;
            Log.i(TAG, "-- \n \n");
            // A line with more than two '#' fields becomes a stacked BarEntry: all fields but the
            // last are y values, and the last is an integer x. Otherwise the line is "y#x", the
            // order saveToSdCard writes. A malformed number throws NumberFormatException out of
            // this method.
            while ((line = buffer.readLine()) != null) {
                Log.i(TAG, line);
                String[] asStr = line.split("#");
                if (asStr.length > 2){
                    float[] yVals = new float[asStr.length-1];
                    for (int i = 0; i < yVals.length; i++) {
                        yVals[i] = Float.parseFloat(asStr[i]);
                    }
                    listData.add(new BarEntry(Integer.parseInt(asStr[asStr.length-1]), yVals));
                }else{
                    listData.add(new Entry(Float.parseFloat(asStr[1]), Float.parseFloat(asStr[0])));
                }
            }
        }catch (IOException e) {
            Log.e (TAG, e.toString());
        }
        return listData;
    }

    /**
     * Parses lines exactly as loadEntriesFromFile does, but from an asset decoded as UTF-8. Parse
     * exceptions leave the method uncaught, but the finally block still closes the reader.
     */
    public static List<Entry> loadEntriesFromAssets(AssetManager asset, String nameFile) {

        List<Entry> listData = new ArrayList<>();
        BufferedReader buffReader = null;
        try {
            buffReader = new BufferedReader(new InputStreamReader(asset.open(nameFile), "UTF-8"));
            // do reading, usually loop until end of file reading
            String mLine;
            while ((mLine = buffReader.readLine()) != null) {
                String[] asStr = mLine.split("#");
                if (asStr.length > 2) {
                    float[] yVals = new float[asStr.length - 1];
                    for (int i = 0; i < yVals.length; i++) {
                        yVals[i] = Float.parseFloat(asStr[i]);
                    }
                    listData.add(new BarEntry(Integer.parseInt(asStr[asStr.length - 1]), yVals));
                } else {
                    listData.add(new Entry(Float.parseFloat(asStr[1]), Float.parseFloat(asStr[0])));
                }
            }

        } catch (IOException e) {
            Log.e(TAG, e.toString());
        } finally {
            if (buffReader != null) {
                try {
                    buffReader.close();
                } catch (IOException e) {
                    Log.e(TAG, e.toString());
                }
            }
        }
        return listData;
    }

    /**
     * The base is the app's files dir with '/' appended, or dirExternalStorage when
     * externalStorage is true. The name is then joined by string concatenation, so nameFile may
     * carry a subpath relative to that base.
     */
    private static File getFile(boolean externalStorage, boolean dirStorage, String nameFile){

        String dir = Util.getApp().getFilesDir() + "/";     // the app's own files dir
        if (externalStorage) {
            dir = dirExternalStorage;
        }
        if (dirStorage){
            File file = new File(dir);
            if (!file.exists()) {
                // mkdir makes only the last path segment, so the parent must already exist.
                file.mkdir();
            }
        }
        File file = new File(dir + nameFile);
        if (debug) {
            Log.v(TAG, " Path= " + file.getPath());
            Log.v(TAG, " dirLocalStorage= " + dirLocalStorage);
            Log.v(TAG, " dirExternalStorage= " + dirExternalStorage);
        }
        return file;
    }

    /**
     * The file is resolved in the app's files dir, because getFile is called with
     * externalStorage=false.
     */
    public static void saveCSVtoSdCard(List<Entry> listData, final String nameFile) {

        File file = getFile(false, true, nameFile);

        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                Log.e(TAG, e.toString());
            }
        }

        try {
            // Opened in append mode, so each call adds these two lines to the end of the file
            // rather than replacing it.
            BufferedWriter bw = new BufferedWriter(new FileWriter(file, true));
            bw.append("1;5\n");
            bw.append("2;8\n");

            bw.close();
        } catch (IOException e) {
            Log.e(TAG, e.toString());
        }
    }

    /**
     * Writes each entry as "y#x", appending to any existing file at the external storage root. For
     * example Entry(x=3.0, y=21.5) becomes the line "21.5#3.0", which loadEntriesFromFile swaps
     * back. Float string concatenation always uses '.' whatever the locale.
     */
    public static void saveToSdCard(List<Entry> listData, final String nameFile) {

        File path = Environment.getExternalStorageDirectory();
        File file = new File(path, nameFile);

        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                Log.e(TAG, e.toString());
            }
        }

        try {
            BufferedWriter bw = new BufferedWriter(new FileWriter(file, true));
            for (Entry e : listData) {
                bw.append(e.getY() + "#" + e.getX());
                bw.newLine();
            }
            bw.close();
        } catch (IOException e) {
            Log.e(TAG, e.toString());
        }
    }

    /**
     * Each line is read as "y#x" into a single-value BarEntry; fields after the second are
     * ignored. A line without '#' or with a non-numeric field throws, and the finally block still
     * closes the reader.
     */
    public static List<BarEntry> loadBarEntriesFromAssets(AssetManager asset, String nameFile) {

        List<BarEntry> listData = new ArrayList<>();
        BufferedReader buffReader = null;
        try {
            buffReader = new BufferedReader(new InputStreamReader(asset.open(nameFile), "UTF-8"));
            // do reading, usually loop until end of file reading
            String mLine;
            while ((mLine = buffReader.readLine()) != null) {
                String[] asStr = mLine.split("#");
                listData.add(new BarEntry(Float.parseFloat(asStr[1]), Float.parseFloat(asStr[0])));
            }

        } catch (IOException e) {
            Log.e(TAG, e.toString());
        } finally {
            if (buffReader != null) {
                try {
                    buffReader.close();
                } catch (IOException e) {
                    Log.e(TAG, e.toString());
                }
            }
        }
        return listData;
    }


}
