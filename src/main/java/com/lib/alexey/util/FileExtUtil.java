package com.lib.alexey.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Environment;
import android.os.StatFs;
import android.os.storage.StorageManager;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.lib.alexey.app.graph.FileData;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FileExtUtil {
static String TAG="a_FileExtUtil";
    private File testAllExternalStorage(Activity activity) {
        System.out.println(TAG + "Entry---->testAllExternalStorage()");
        String strInfo = "";

        File path = Environment.getExternalStorageDirectory();

        {
            // Walks every app-specific external dir; the last non-null entry wins, and the first
            // null entry resets the result to the primary external storage root and stops.
            File[] dirs = activity.getExternalFilesDirs(null);

            strInfo += "\ngetExternalFilesDirs(null), size= " + dirs.length + ":\n";
            for (File f : dirs) {
                if (f == null || f.getAbsolutePath() == null) {
                    path = Environment.getExternalStorageDirectory();
                    break;
                }
                strInfo += f.getAbsolutePath() + "\n";
                File[] f_s= f.listFiles();
                if(f_s!=null && f_s.length>0){
                    for(File f1: f_s){
                        if(f1!=null)
                            Log.e("file= ", f1.getName());
                    }
                }
                // use this file
                path = f;
            }

        }
        strInfo += "Assigned path----->" + path.getAbsolutePath();
        System.out.println(TAG + "strInfo---->" + strInfo);
        System.out.println(TAG + "Exit---->testAllExternalStorage()\n");

        return path;
    }

    /*
    INTERNAL VS EXTERNAL STORAGE

    External Storage
    All Android devices have two file storage areas: "internal" and
    "external" storage. These names come from the early days of Android, when
    most devices offered built-in non-volatile memory (internal storage),
    plus a removable storage medium such as a micro SD card (external
    storage). Some devices divide the permanent storage space into "internal" and
    "external" partitions, so even without a removable storage medium, there
    are always two storage spaces and the API behavior is the same whether the
      external storage is removable or not:

    getExternalFilesDirs(String type) >> getting into External Storage
    its including all Dir which has MOUNTED state.
    String type: Directory > null: Context APP route OR one of
    Environment.DIRECTORY_XXXX, see https://developer.android.com/reference/android/os/Environment.html
     */
    // Returns the public Documents/TermometerSmartFamily directory (created if missing) when
    // both storage permissions are granted, otherwise null.
    public static File getExternalStorageFilesDocuments(Context context) {
        int permission = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int permission2 = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE);
        Log.w(TAG, "permission write=" + ((permission < 0) ? "DENIED" : "GRANTED")
                + "   permission read= " + ((permission2 >= 0) ? "GRANTED" : "DENIED"));
        // Both write and read must be granted; if either is missing the method returns null and
        // callers fall back to getFilesDir().
        if ((permission == PackageManager.PERMISSION_GRANTED) && (permission2 == PackageManager.PERMISSION_GRANTED)) {
                File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS + File.separator + "TermometerSmartFamily"  );

                if (dir != null) {
                    if (!dir.exists()) {
                        dir.mkdirs();
                    }
                    Log.i(TAG, "dirPath=" + dir.getAbsolutePath() + "   exists()= " + dir.exists());
                    // listFiles() returns null when the directory cannot be read or does not exist
                    // even after mkdirs(), so a directory is returned only if it is listable.
                    if (dir.listFiles() != null) {
                        Log.v(TAG, "dir.listFiles()=" + dir.listFiles().toString());
                        return dir;
                    }
                }
        }
        return null;
    }

    /**
     * Internal files dir comes first, then the public Documents subfolder when it is available, so
     * the array holds zero, one or two entries.
     */
    public static File[] getPathReadFilesDocuments(Context context) {
        List<File> al_File = new java.util.ArrayList<File>();
        File dirInnerApp = context.getFilesDir();
        if (dirInnerApp != null) {
            al_File.add(dirInnerApp);
        }
        File dirExt = FileExtUtil.getExternalStorageFilesDocuments(context);
        if (dirExt != null) {
            al_File.add(dirExt);
        }
        return al_File.toArray( new File[]{});
    }

    /**
     * Prefers the public Documents subfolder and falls back to the internal files dir, so the
     * result is non-null as long as getFilesDir() is.
     */
    public static File getPathWriteFilesDocuments(Context context) {
        File result = null;
        result = FileExtUtil.getExternalStorageFilesDocuments(context);
        if (result == null) {
            return context.getFilesDir(); // getFilesDir()>fullPath="/data/user/0/APP_PACKAGE_ID/files"
        }
        return result;
    }

    /**
     * A null file is reported as inner (true), so callers fall back to treating it as app-internal
     * rather than external.
     */
    public static boolean isInnerPathFilesDocuments(Context context, File fileData, boolean isShowErr) {
        if(fileData!=null) {
            return isInnerPathFilesDocuments(context, fileData.getAbsolutePath(), isShowErr);
        }else {
            if (isShowErr)
                Log.e(TAG, " isInnerPathFilesDoc> ERRR!! fileData == null"
                        + ", isInner= true");
            return true;
        }
    }

    /**
     * Delegates on the parent path of the FileData, not the file's own path; a null FileData is
     * reported as inner (true).
     */
    public static boolean isInnerPathFilesDocuments(Context context, FileData fileData, boolean isShowErr) {
        if(fileData!=null) {
            return isInnerPathFilesDocuments(context, fileData.getFileParent(), isShowErr);
        }else {
            if (isShowErr)
                Log.e(TAG, " isInnerPathFilesDoc> ERRR!! fileData == null"
                        + ", isInner= true");
            return true;
        }
    }
    /**
     * Returns false when getFilesDir() or filePath is null; isShowErr only controls logging, not
     * the result.
     */
    public static boolean isInnerPathFilesDocuments(Context context, String filePath, boolean isShowErr) {
        File dirInner = context.getFilesDir();

        String strFull = "";
        boolean isInnerResult = false;
        if (dirInner != null && filePath != null && dirInner.getAbsolutePath() != null ) {
            strFull = " \nisInnerPathFilesDoc> InnerPath= " + dirInner.getPath() +
                    "\n  filePath= " + (filePath);
            // Any path shorter than 3 characters counts as inner, and the match is a substring
            // test, so a path that merely contains the files-dir path anywhere is also treated as
            // inner.
            if (filePath.length() < 3 || filePath.contains(dirInner.getPath())) {
                // testFile is inner path of APP
                isInnerResult = true;
            }
        }else {
            strFull =" \nisInnerPathFilesDoc> ERRR!! dir == null "
                    + " || fileParent == null ";
        }
        if (isShowErr)
            Log.w(TAG, "isInner= " + isInnerResult + strFull);
        return isInnerResult;
    }


    /**
     * Free space in decimal megabytes, rounded down: 1000 available blocks of 4096 bytes give
     * 4096000 bytes, which is 4 Mb. Only available (not total) blocks are counted.
     */
    public static long getSizeStorageMbyte(File directory) {
        StatFs statFs = new StatFs(directory.getPath());
        long availableBlocks = statFs.getAvailableBlocksLong();
        long blockSize = statFs.getBlockSizeLong();
        long availableBytes = availableBlocks * blockSize;
        long sizeMbyte = availableBytes / FileUtils.mByt;
        Log.d(TAG, "-Directory> " + directory.getAbsolutePath() + "  size=" + sizeMbyte +" Mb");
        return sizeMbyte;
    }

        public final int PERMISSION_REQUEST_CODE = 4567;
    public void requestMultiplePermissions(Activity activity){
        // Both storage permissions are requested, as getExternalStorageFilesDocuments needs both
        // granted; the result arrives in the Activity's callback with PERMISSION_REQUEST_CODE.
        ActivityCompat.requestPermissions(activity,new String[]{
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
        }, PERMISSION_REQUEST_CODE);
    }

    /*INTERNAL VS EXTERNAL STORAGE

    ИТОГ:
Внутреннее(internal):
        Необходимо для работы APP, но "не надо ЮЗЕРУ"(ему не нужно вникать и знать что тут лежит).
        Например файл с настройками APP- не форматы, не цвета, значит настройки файла.

        getExternalStorageDirectory();    getExternalStoragePublicDirectory();    это External:
    */
    public static File getInnerDirApp(Context context) {
        File dir = context.getFilesDir();
        Log.v(" \ngetInnerDirApp>", dir.toString() + " \n");
        // /data/user/0/package_id/files
        return dir;
    }

    public static File getExternalStorageDirDocuments() {
        // Get the directory for the Documents folder of external storage. return "/storage/emulated/0/Documents"
        File documents = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS);

        Log.d("ExternalStorageDirDoc>", documents.toString() + "  MEDIA_MOUNTED> " + FileExtUtil.isExternalStorageWritable() + " \n");
        return documents;
    }

    public static File getExternalStorage() {
        // get path  ALL FILES USER   "/storage/emulated/0/" OR "sdcard/emulated/..."
        File documents = Environment.getExternalStorageDirectory();
        Log.v("ExternalStorageDirDoc>", documents.toString() + "  MEDIA_MOUNTED> " + FileExtUtil.isExternalStorageWritable() + " \n");
        return documents;
    }

    /* Checks if external storage is available for read and write */
    public  static boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        // It covers only the primary external storage.
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }
        return false;
    }

    /* Checks if external storage is available to at least read */
    public static boolean isExternalStorageReadable() {
        String state = Environment.getExternalStorageState();
        // MEDIA_MOUNTED_READ_ONLY allows reading but not writing.
        if (Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            return true;
        }
        return false;
    }


    /**
     * The check runs against the identity of the process that sent the current binder call;
     * outside a binder call this is the caller's own pid and uid. A Toast is shown only for
     * PERMISSION_DENIED, and the raw result is returned either way.
     */
    public static int checkPathPermission(Context context, Uri path, int mode_file_Read_Write_Url) {
        int perm = context.checkUriPermission(path, null,
                null, Binder.getCallingPid(),
                Binder.getCallingUid(),
                mode_file_Read_Write_Url);
        Log.w(TAG, "perm---->" + perm);

        if (perm == PackageManager.PERMISSION_DENIED) {
            Toast.makeText(context.getApplicationContext(),
                    "Permission denied for the file...",
                    Toast.LENGTH_LONG).show();
        }
        return perm;
    }


    static public void printDir(File direc[]) {
        Log.d(TAG, "  \n --- printDir --- ");
        // Null entries are skipped, but a null array itself is not checked.
        for (File dir : direc) {

            if(dir!=null && dir.getAbsolutePath()!=null) {
                if (dir.isDirectory()) {
                    Log.v(TAG, "    Directory> " + dir.getAbsolutePath());
                } else {
                    Log.i(TAG, "         File> " + dir.getAbsolutePath());
                }
            }
        }
    }

    static public void printDirFiles(File direc[]) {
        Log.i(TAG, "  \n --- printDirFiles --- ");
        // Each entry goes through the single-dir overload, which logs and skips null entries.
        for (File dir : direc) {
            printDirFiles(dir);
        }
    }
    static public void printDirFiles(File dir) {
        if (dir == null) {
            Log.e(TAG, "   dir == null " );
            return;
        }
        // A plain file passed in is logged as an error and not printed as a file.
        if (!dir.isDirectory()) {
            Log.e(TAG, "No Directory> " + dir.getAbsolutePath());
            return;
        }
        if (dir.listFiles() == null){
            Log.e(TAG, "No files in Directory (No permission?)> " + dir.getAbsolutePath());
            return;
        }
        StatFs statFs = new StatFs(dir.getPath());
        // Same free-space figure as getSizeStorageMbyte: available blocks times block size, in
        // decimal megabytes.
        long size = statFs.getAvailableBlocksLong() * statFs.getBlockSizeLong() / FileUtils.mByt;
        Log.d(TAG, "-Directory> " + dir.getAbsolutePath() + "  size=" + size +" Mb");

        if(dir.listFiles().length <=0){
            Log.e(TAG, "No files in Directory> " + dir.getAbsolutePath());
            return;
        }
        // Files are logged first and subdirectories afterwards, each subdirectory recursed into,
        // so output groups a directory's own files before its children.
        for (File d : dir.listFiles()) {
            if (d != null && !d.isDirectory()) {
                if (d.getAbsolutePath() != null) {
                        Log.i(TAG, "    File> " + d.getAbsolutePath());
                } else {
                    Log.w(TAG, "    File> AbsolutePath() == null !?");
                }
            }
        }
        for (File d : dir.listFiles()) {
            if (d != null && d.isDirectory()) {
                if (d.getAbsolutePath() != null) {
                    Log.v(TAG, "    Directory> " + d.getAbsolutePath());
                    printDirFiles(d);
                } else {
                    Log.e(TAG, "    Directory> AbsolutePath() == null !?");
                    
                }
            }
        }
    }

    /**
     * @param type one of Environment.DIRECTORY_XXXX, or null for the app files root
     * @return dir, etc:  /storage/emulated/0/Android/data/com.lib.alexey/files/Documents
     */
    public static File[] getAllExternalStorageAPP(Context context, String type) {
        // Returns the array as given, including null entries for unavailable volumes, so callers
        // must check each element.
        File[] types_ = context.getExternalFilesDirs(type);
        for (File d : types_) {
            // entries are null for storage that is not currently available
            if (d == null) {
                continue;
            }
            Log.d(TAG, "Directory>> " + d.getAbsolutePath() + "  MEDIA_MOUNTED> " + FileExtUtil.isExternalStorageWritable());
        }
        return types_;
    }
/*
WITHOUT SDCARD EMULATED=   /storage/sdcard0 OR  /storage/emulated/0 OR  /sdcard/emulated2/0
WITH   SDCARD EMULATED=
user 0 "/storage/emulated/0"
user 1 "/storage/9C33-6BBD"
     */
    public static File testAllExternalStorage(Context context) {
        System.out.println(TAG+"Entry---->testAllExternalStorage()");
        String strInfo="";
        File path=null;


        {
            File[] dirs = context.getExternalFilesDirs(null);

            strInfo+="\ngetExternalFilesDirs(null), size= "+ dirs.length+":\n";
            // Same walk as the Activity overload, except path starts as null, so an empty array
            // returns null.
            for (File f : dirs) {
                if(f==null || f.getAbsolutePath()== null )
                {
                    path= Environment.getExternalStorageDirectory();
                    break;
                }
                strInfo+= f.getAbsolutePath()+"\n";
                File[] f_s= f.listFiles();
                if(f_s!=null && f_s.length>0){
                    for(File f1: f_s){
                        if(f1!=null)
                            Log.e("file= ",f1.getName());
                    }
                }
                // use this file
                path=f;
            }

        }
        if(path!=null)
            strInfo+="Assigned path----->" +  path.getAbsolutePath();
        System.out.println(TAG+"strInfo---->" +  strInfo);
        System.out.println(TAG+"Exit---->testAllExternalStorage()\n");

        return path;
    }

    /*
        Storage volume roots with a non-zero size, found through StorageManager.getVolumePaths();
        falls back to getExternalStorageDirectory() on failure.
    */
    public static File[] getMutiSD_Directory(Activity activity) {

        List<File> routes = new ArrayList<>();
        File dirRes = null;

        StorageManager sm = (StorageManager) activity.getApplicationContext().getSystemService(Context.STORAGE_SERVICE);

        try {
            // getVolumePaths Получить пути доступных для записи томов в виде массива String.
            Method getVolumePathsMethod = StorageManager.class.getDeclaredMethod("getVolumePaths");
            getVolumePathsMethod.setAccessible(true);
            Object invoke = getVolumePathsMethod.invoke(sm);
            if (invoke != null) {
                if (invoke instanceof String[]) {
                    String[] routes_String = (String[]) invoke;
                    for (String str : routes_String) {
                        if (TextUtils.isEmpty(str)) {
                            continue;
                        }
                        File file = new File(str);
                        if (!file.exists()) {
                            continue;
                        }

                        StatFs sf = new StatFs(str);
                        // The total capacity (block count times block size), not free space, is
                        // tested here, so a full volume is still listed and only a volume that
                        // reports zero capacity is skipped.
                        long size =  sf.getBlockCountLong()*sf.getBlockSizeLong();
                        if (size == 0) {
                            continue;
                        }
                        routes.add(file);
                    }

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            dirRes = Environment.getExternalStorageDirectory();
            if ( dirRes != null) {
                routes.add(dirRes);
            }
        }
        return routes.toArray(new File[routes.size()]);
    }

    /**
     * Same volume scan as getMutiSD_Directory, returning path strings instead of File objects.
     */
    public static String[] getMutiSDDirectory(Activity  activity) {

        List<String> routes = new ArrayList<>();
        File dirRes = null;

            StorageManager sm = (StorageManager) activity.getApplicationContext().getSystemService(Context.STORAGE_SERVICE);

            try {
                // getVolumePaths Получить пути доступных для записи томов в виде массива String.
                Method getVolumePathsMethod = StorageManager.class.getDeclaredMethod("getVolumePaths");
                getVolumePathsMethod.setAccessible(true);
                Object invoke = getVolumePathsMethod.invoke(sm);
                if (invoke != null) {
                    if (invoke instanceof String[]) {
                        String[] routes_String = (String[]) invoke;
                        for (String str : routes_String) {
                            if (TextUtils.isEmpty(str)) {
                                continue;
                            }

                            if (!new File(str).exists()) {
                                continue;
                            }

                            StatFs sf = new StatFs(str);
                            long size = sf.getBlockCountLong() * sf.getBlockSizeLong();
                            if (size == 0) {
                                continue;
                            }
                            routes.add(str);
                        }

                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                dirRes = Environment.getExternalStorageDirectory();
                if (dirRes != null) {
                    routes.add(dirRes.getAbsolutePath());
                }
            }
        return routes.toArray(new String[routes.size()]);
    }

    private static void test(Context context){

        // Logs every environment variable of the process, then the main storage roots and
        // app-specific dirs.
        for( Map.Entry entry: System.getenv().entrySet() ) {
            Log.v("System.getenv", " key= " + entry.getKey() +" value= " + entry.getValue());
        }
        Log.e("ExterStorageDir=", Environment.getExternalStorageDirectory().getAbsolutePath());
        Log.w("ExterStoragePublicDir=", Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS).getAbsolutePath());
        printDir(context.getExternalCacheDirs());
        printDir(context.getExternalFilesDirs(Environment.DIRECTORY_DOCUMENTS));
    }
}


/*
Internal private file => data/data/your_package_name.example.com/ directory. This is what we call internal file storage.
 - Getting Filepath using Context getFilesDir() method
File file = new File(getFilesDir()+"/Folder"); - ясно что конкретно в APP файлы лежат

Internal private directory => data/data/your_package_name/cache/ directory. Internal private directory.
 - Getting Filepath using Context getCacheDir() method
File file = new File(getCacheDir() + "/Folder");

Public app specific file => sdcard/Android/data/your_package_name.example.com/ directory.
 - Getting Filepath using Context getExternalFilesDir(String type) method
File file = new File(getExternalFilesDir(null) + "/AppFiles");

Public app specific directory => sdcard/Android/data/your_package_name.example.com/cache/ directory.
 - Getting Filepath using Context getExternalCacheDir() method
File file = new File(getExternalCacheDir() + "/AppCacheDir");

Getting Filepath using Direct access public directory
This can be done using using Environment.getExternalStoragePublicDirectory(…) method
Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
 */
