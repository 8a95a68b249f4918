/*
 * Resolves directory paths for app data: the internal files directory, the primary external
 * storage root and a secondary external location. Each is cached in pathCache for 60 seconds under
 * its own timestamp. Helper getters append MyTreeNotes, Backup or Exchange subfolders and create
 * them when they are missing. An empty string signals failure throughout, whether from a missing
 * permission, unavailable storage or a directory that could not be created, so callers check
 * isEmpty.
 */
package ru.mitabex.mytreenotes.date;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;

import androidx.core.content.ContextCompat;

import java.io.File;

import ru.mitabex.mytreenotes.AppUtils;
import ru.mitabex.mytreenotes.MainApplication;

public class StoragePaths {
    /**
     * Timestamps of the last successful lookup for each slot; they start at 0, so the first call
     * always refreshes.
     */
    private static long internalPathTime;
    /**
     * Slot 0 holds the internal path, slot 1 the external path and slot 2 the secondary path.
     */
    private static final String[] pathCache;
    private static long externalPathTime;
    private static long secondaryPathTime;

    public static String getInternalPath() {
        String path;
        long time = System.currentTimeMillis();
        // A value stored at t = 1,000,000 ms is reused until t passes 1,060,000; a call at
        // 1,060,001 refreshes it.
        if(internalPathTime < time - 60000) {
            path = MainApplication.getAppContext().getFilesDir().getPath();
            pathCache[0] = path;
            internalPathTime = time;
        } else path = pathCache[0];
        return path;
    }

    public static String getExternalPath() {
        String path;
        long time = System.currentTimeMillis();
        if(externalPathTime < time - 60000) {
            path = "";
            // Only a mounted volume is cached and timestamped; otherwise "" is returned, the time
            // is left unchanged and the next call retries.
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                path = Environment.getExternalStorageDirectory().getAbsolutePath();
                pathCache[1] = path;
                externalPathTime = time;
            }
        } else path = pathCache[1];
        return path;
    }

    public static String getSecondaryStoragePath() {
        String path = ""; long time = System.currentTimeMillis();
        if(secondaryPathTime < time - 60000) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                try {
                    File[] externalFilesDirs = MainApplication.getAppContext().getExternalFilesDirs(null);
                    // Проверка, сменный или встроенный внешний накопитель:
                    if(!Environment.isExternalStorageRemovable() && externalFilesDirs != null && externalFilesDirs.length > 1 && externalFilesDirs[1] != null) {
                        path = externalFilesDirs[1].getAbsolutePath();
                    }
                } catch(Exception e) {
                }

            } else {
                // deprecated way before Android 4.4 KitKat
                String externalStorage = System.getenv("SECONDARY_STORAGE");
                if (externalStorage != null && externalStorage.length() > 0){
                    String[] storages = externalStorage.split(File.pathSeparator);
                    for(String storage : storages) {
                        try {
                            if (storage.length() == 0) continue;
                            String filename = storage + "/Android/data/";
                            File fd = new File(filename);
                            // Существует?
                            if(!fd.exists()) continue;
                            // Доступен для записи?
                            if(!fd.canWrite()) continue;
                            // Является папкой?
                            if(!fd.isDirectory()) continue;
                            // Наша папка с файлами существует?
                            filename += MainApplication.getAppContext().getPackageName() + "/files";
                            fd = new File(filename);
                            // The second branch runs only when the folder is not already usable,
                            // and it checks again after mkdirs.
                            if(fd.exists() && fd.canWrite() && fd.isDirectory() || fd.mkdirs() && fd.exists() && fd.canWrite() && fd.isDirectory()) {
                                path = fd.getAbsolutePath();
                                break;
                            }
                        } catch(Exception e) {
                        }
                    }
                }
            }
            // Only a non-empty result is cached, so a failed lookup is retried on the next call
            // instead of being held for 60 seconds.
            if(path.length() > 0) {
                pathCache[2] = path;
                secondaryPathTime = time;
            }
        } else path = pathCache[2];
        return path != null ? path : "";
    }

    @SuppressWarnings("unused")
    public static String getDefaultPath() {
        return getInternalPath();
    }

    public static String getExchangePath() {
        // Without the write permission, "" is returned even when storage is mounted.
        if (ContextCompat.checkSelfPermission(MainApplication.getAppContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            String path = getExternalPath();
            // When external storage is not mounted, "" is passed through unchanged.
            if (path.isEmpty()) return path;
            path += File.separator + "MyTreeNotes" + File.separator + "Exchange";
            File fd = new File(path);
            // The path is returned if the folder already exists or mkdirs creates it; otherwise
            // execution falls through to "".
            if (fd.exists() || fd.mkdirs()) return path;
        }
        return "";
    }

    public static String getBackupPath() {
        if (ContextCompat.checkSelfPermission(MainApplication.getAppContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            String path = getExternalPath();
            if (path.isEmpty()) return path;
            // This and the following two getters follow the same pattern as getExchangePath,
            // differing only in the subfolder name.
            path += File.separator + "MyTreeNotes" + File.separator + "Backup";
            File fd = new File(path);
            if (fd.exists() || fd.mkdirs()) return path;
        }
        return "";
    }

    public static String getPicturesPath() {
        if (ContextCompat.checkSelfPermission(MainApplication.getAppContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            String path = getExternalPath();
            if (path.isEmpty()) return path;
            path += File.separator + "MyTreeNotes" + File.separator + "Pictures";
            File fd = new File(path);
            if (fd.exists() || fd.mkdirs()) return path;
        }
        return "";
    }

    public static String getTxtPath() {
        if (ContextCompat.checkSelfPermission(MainApplication.getAppContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            String path = getExternalPath();
            if (path.isEmpty()) return path;
            path += File.separator + "MyTreeNotes" + File.separator + "TXT";
            File fd = new File(path);
            if (fd.exists() || fd.mkdirs()) return path;
        }
        return "";
    }

    public static String getSecondaryBackupPath() {
        String path = StoragePaths.getSecondaryStoragePath();
        if(!path.isEmpty()) {
            path += File.separator + "Backup";
            File fd = new File(path);
            // The path is kept only if the folder exists or can be created; otherwise "" marks the
            // failure.
            if(!fd.exists() && !fd.mkdirs()) path = "";
        }
        return path;
    }

    public static String getSecondaryBackupFilePath() {
        String path = StoragePaths.getSecondaryBackupPath();
        if(!path.isEmpty()) {
            // The result is concatenated directly with no separator added here, so any separator
            // must come from the returned value.
            path += AppUtils.deviceFolderName(true);
            File fd = new File(path);
            if(!fd.exists() && !fd.mkdirs()) path = "";
        }
        return path;
    }

    public static String getSecondaryExchangePath() {
        String path = StoragePaths.getSecondaryStoragePath();
        if(!path.isEmpty()) {
            path += File.separator + "Exchange";
            File fd = new File(path);
            if(!fd.exists() && !fd.mkdirs()) path = "";
        }
        return path;
    }

    public static String getPreferredBackupPath() {
        // A path configured in the data store takes precedence; an empty setting falls back to the
        // Backup folder on external storage.
        String path = MainApplication.getDataStore().getArchivesPath();
        if(path.isEmpty()) path = StoragePaths.getBackupPath();
        if(!path.isEmpty()) {
            File fd = new File(path);
            // This applies to the configured path as well, so a path that cannot be created also
            // yields "".
            if (!fd.exists() && !fd.mkdirs()) path = "";
        }
        return path;
    }

    public static String getPreferredBackupFilePath() {
        String path = StoragePaths.getPreferredBackupPath();
        if(!path.isEmpty()) {
            path += AppUtils.deviceFolderName(true);
            File fd = new File(path);
            if(!fd.exists() && !fd.mkdirs()) path = "";
        }
        return path;
    }

    static {
        // Slots start as empty strings so a cached read never returns null.
        pathCache = new String[] {"", "", ""};
    }
}
