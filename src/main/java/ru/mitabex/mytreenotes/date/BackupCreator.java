/*
 * Runs scheduled backups of the internal notes file, "MyTreeNotes.mtnt", to one destination picked
 * by a stored mode: external, internal, secondary or preferred storage, or a Drive folder.
 * runScheduledBackup decides whether a backup is due, sets the shared fields fileName, timeKey,
 * timestampPrefix and backupFile, and then calls one destination method. Each local destination
 * first deletes older files ending in the same fileName, so one copy per weekday and slot
 * survives. The Drive path connects a GoogleApiClient and uploads on a background AsyncTask. Every
 * path that runs ends in onBackupFinished, which records the success time and reports to the
 * BackupListener.
 */
package ru.mitabex.mytreenotes.date;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveApi;
import com.google.android.gms.drive.DriveContents;
import com.google.android.gms.drive.DriveFolder;
import com.google.android.gms.drive.DriveId;
import com.google.android.gms.drive.Metadata;
import com.google.android.gms.drive.MetadataChangeSet;
import com.google.android.gms.drive.metadata.CustomPropertyKey;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import ru.mitabex.mytreenotes.AppUtils;
import ru.mitabex.mytreenotes.MainActivity;
import ru.mitabex.mytreenotes.MainApplication;
import ru.mitabex.mytreenotes.NoteStorage;
import ru.mitabex.mytreenotes.R;
import ru.mitabex.mytreenotes.settings.AppPreferences;

/**
 * Acts as its own Drive connection and failure callback, so a connect() started here always
 * resumes in onConnected or onConnectionFailed.
 */
public class BackupCreator implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    private final BackupListener listener;
    /**
     * Enables the first-of-day backup, whose timestamp is stored under
     * "pref_key_archives_time_begin_day".
     */
    private final boolean weeklyEnabled;
    /**
     * Enables the interval backup, whose timestamp is stored under "pref_key_archives_time_daily".
     */
    private final boolean dailyEnabled;
    /**
     * Selects the destination in runScheduledBackup: 0 external, 1 Drive, 2 internal, 3 secondary,
     * 4 preferred; any other value starts no backup and never calls the listener.
     */
    private final int backupMode;
    private final AppPreferences settings;
    private final Context context;

    /**
     * Built lazily on the first Drive backup and disconnected in onBackupFinished.
     */
    private GoogleApiClient driveClient = null;

    /**
     * These four fields are set by runScheduledBackup before any destination runs, and both the
     * destination methods and DriveUploadTask read them, so they must not be called first.
     */
    private String fileName;
    private String timeKey;
    private String timestampPrefix;
    private File backupFile;

    /**
     * Three hours, 10,800,000 ms: the minimum gap since the newer of the two stored backup times
     * before an interval backup is due.
     */
    private final long intervalMillis = 3 * 60 * 60 * 1000;

    public BackupCreator(Context context, BackupListener listener) {
        this.settings = MainApplication.getDataStore();
        this.context = context;
        this.listener = listener;

        weeklyEnabled = settings.isArchivesBeginDay();
        dailyEnabled = settings.isArchivesDaily();
        backupMode = settings.getArchivesLocation();
    }

    private void backupToExternalStorage() {
        boolean result = false;

        // Without the storage permission nothing is written, and the backup is reported as failed.
        if (androidx.core.content.ContextCompat.checkSelfPermission(context,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            String backupFolder = StoragePaths.getDefaultPath();
            deleteOldBackups(backupFolder, fileName);
            result = writeBackupFile(new File(backupFolder + File.separator + timestampPrefix + fileName));
        }
        onBackupFinished(result);
    }

    private void backupToInternalStorage() {
        String backupFolder = StoragePaths.getBackupPath();
        deleteOldBackups(backupFolder, fileName);
        onBackupFinished(writeBackupFile(new File(backupFolder + File.separator + timestampPrefix + fileName)));
    }

    private void backupToSecondaryStorage() {
        String secondaryFolder = StoragePaths.getSecondaryBackupFilePath();
        // An empty path means no such storage is available, so the backup fails without touching
        // any files.
        boolean result = !secondaryFolder.isEmpty();
        if (result) {
            deleteOldBackups(secondaryFolder, fileName);
            result = writeBackupFile(new File(secondaryFolder + File.separator + timestampPrefix + fileName));
        }
        onBackupFinished(result);
    }

    private void backupToTertiaryStorage() {
        String tertiaryFolder = StoragePaths.getPreferredBackupFilePath();
        boolean result = !tertiaryFolder.isEmpty();

        if (result) {
            deleteOldBackups(tertiaryFolder, fileName);
            result = writeBackupFile(new File(tertiaryFolder + File.separator + timestampPrefix + fileName));
        }
        onBackupFinished(result);
    }

    private void backupToGoogleDrive() {
        // If cloud backup is switched off in settings, the result is a plain failure and no client
        // is built.
        if (settings.isCloudGoogleDisk()) {
            if (driveClient == null) {
                driveClient = new GoogleApiClient.Builder(context)
                        .addApi(Drive.API)
                        .addScope(Drive.SCOPE_FILE)
                        .addConnectionCallbacks(this)
                        .addOnConnectionFailedListener(this)
                        .build();
            }

            // The result arrives asynchronously, through onConnected, which starts the upload, or
            // through onConnectionFailed.
            driveClient.connect();
        } else {
            onBackupFinished(false);
        }
    }

    public static void cancelErrorNotification() {
        final Context context = MainApplication.getAppContext();
        NotificationManager mNotificationManager =
                (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

        if (mNotificationManager != null) {
            // Uses the same id that showErrorNotification posts under, so only that notification
            // is removed.
            mNotificationManager.cancel(90001);
        }
    }

    public static void showErrorNotification() {
        int NOTIFY_ID = 90001;

        final Context context = MainApplication.getAppContext();

        DateFormat df = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault());
        java.text.DateFormat tf = android.text.format.DateFormat.getTimeFormat(context);
        // The notification text is the current date and time, such as a medium date followed by
        // the device's time format.
        String nameArchive = df.format(Calendar.getInstance().getTime()) + " " +
                tf.format(Calendar.getInstance().getTime());
        String nameNotifyArchive = context.getResources().getString(R.string.backupcreator_error_create_backup);

        androidx.core.app.NotificationCompat.Builder b = new androidx.core.app.NotificationCompat.Builder(context, "ru.mitabex.mytreenotes.CHANEL_ARCHIVES")
                .setSmallIcon(R.drawable.ic_notification_launcher)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_warning))
                .setContentTitle(nameNotifyArchive)
                .setContentText(nameArchive)
                .setAutoCancel(true);

        // Creates an Intent for the Activity
        Intent notifyIntent = new Intent(context, MainActivity.class);
        // MainActivity gets the notification id as an extra, so it can tell that it was opened
        // from this notification.
        notifyIntent.putExtra("NOTIFICATION_ERRORS", NOTIFY_ID);
        // Creates the PendingIntent
        PendingIntent notifyPendingIntent =
                PendingIntent.getActivity(
                        context,
                        NOTIFY_ID,
                        notifyIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT
                );

        // Using NOTIFY_ID as the request code together with FLAG_UPDATE_CURRENT means repeated
        // calls update one PendingIntent instead of making new ones.
        b.setContentIntent(notifyPendingIntent);

        NotificationManager mNotificationManager =
                (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

        if (mNotificationManager != null) {
            mNotificationManager.notify(NOTIFY_ID, b.build());
        }
    }

    private void deleteOldBackups(String path, String fileName) {
        File dir = new File(path);
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                // Matches on the end of the full path, so any timestamp prefix is ignored:
                // "backup3.mtnt" removes every "<timestamp>_backup3.mtnt" but not "backup3b.mtnt",
                // because dayOfWeek is only ever one digit.
                if (file.isFile() && file.toString().endsWith(fileName)) {
                    //noinspection ResultOfMethodCallIgnored
                    file.delete();
                }
            }
        }
    }

    /**
     * Copies backupFile into outputStream and closes both streams. Any IOException
     * gives false. The caller's stream, including the Drive contents stream, is closed here.
     */
    private boolean copyBackupTo(OutputStream outputStream) {
        boolean result = false;
        FileInputStream inputStream = null;

        try {
            inputStream = new FileInputStream(backupFile);
            byte[] buffer = new byte[1024];
            int read;
            // read returns -1 at end of file, which ends the loop.
            while ((read = inputStream.read(buffer)) > 0) {
                outputStream.write(buffer, 0, read);
            }
            inputStream.close();
            outputStream.close();

            result = true;
        } catch (IOException ignored) {
            try {
                if (inputStream != null) inputStream.close();
            } catch (IOException closeIgnored) {
            }
            try {
                outputStream.close();
            } catch (IOException closeIgnored) {
            }
        }

        return result;
    }

    private void onBackupFinished(boolean result) {
        // Runs on every outcome, including local-storage backups, where driveClient may still be
        // null.
        if (driveClient != null) {
            driveClient.disconnect();
        }

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        if (result) {
            // Only a success moves the stored time forward, so a failed backup is tried again on
            // the next scheduled run.
            settings.edit().putLong(timeKey, Calendar.getInstance().getTimeInMillis()).apply();
        }
        listener.onBackupComplete(result);

        if (!result) {
            // A missing key reads as 0, so a device that never backed up counts as more than a day
            // overdue.
            long timeBeginDay = settings.getLong("pref_key_archives_time_begin_day", 0);
            long timeDaily = settings.getLong("pref_key_archives_time_daily", 0);

            long maxTime = (timeBeginDay > timeDaily) ? timeBeginDay : timeDaily;

            // A single failure is only reported through the listener; onBackupFailed fires only
            // when the newer successful backup is more than 24 hours old. For example, a failure
            // at 10:00 after a success at 08:00 the day before, 26 hours earlier, triggers it.
            if ((Calendar.getInstance().getTimeInMillis() - maxTime) > 24 * 60 * 60 * 1000)
                listener.onBackupFailed();
        }
    }

    private boolean writeBackupFile(File file) {
        boolean result = false;

        try {
            // append=false truncates any file that already has this name before copyBackupTo fills
            // it; a FileNotFoundException leaves the result false.
            FileOutputStream outputStream = new FileOutputStream(file, false);
            result = copyBackupTo(outputStream);
        } catch (IOException ignored) {
        }

        return result;
    }

    public void runScheduledBackup() {
        // Early exits: neither schedule enabled, nothing saved yet, default data still being
        // created, or no internal file to copy. None of them calls the listener.
        if (!weeklyEnabled && !dailyEnabled)
            return;

        if (NoteStorage.lastSaveTime == 0)
            return;

        if (NoteStorage.isCreatingDefault)
            return;

        backupFile = new File(StoragePaths
                .getInternalPath() + File.separator + "MyTreeNotes.mtnt");
        if (!backupFile.exists()) return;

        Calendar cal = Calendar.getInstance();
        java.util.Date now = cal.getTime();

        // DAY_OF_WEEK runs from Sunday=1 to Saturday=7, so after subtracting 1 Sunday becomes 0
        // and is mapped to 7, which gives Monday=1 through Sunday=7.
        int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK) - 1;
        if (dayOfWeek == 0) {
            dayOfWeek = 7;
        }

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);

        boolean needsBackupBeginDay = false;

        if (weeklyEnabled) {
            // A missing timestamp of 0 gives a date at the epoch, so the day difference or the
            // 24-hour test below makes the first-of-day backup due.
            cal.setTime(DateUtils.toDate(settings.getLong("pref_key_archives_time_begin_day", 0)));

            int dayOfWeekLast = cal.get(Calendar.DAY_OF_WEEK) - 1;
            if (dayOfWeekLast == 0) {
                dayOfWeekLast = 7;
            }

            // Due when the weekday differs from the weekday of the last first-of-day backup, or
            // when that backup is more than 24 hours old. The second test covers a backup made
            // exactly a week earlier, which falls on the same weekday.
            needsBackupBeginDay = dayOfWeek != dayOfWeekLast;

            long millisTo = now.getTime() - cal.getTime().getTime();
            needsBackupBeginDay |= (millisTo > 24 * 60 * 60 * 1000);
        }

        boolean needsBackupDaily = false;

        // The interval backup is considered only when no first-of-day backup is due, so at most
        // one backup runs per call.
        if (dailyEnabled && !needsBackupBeginDay) {
            long time1 = settings.getLong("pref_key_archives_time_daily", 0);
            long time2 = settings.getLong("pref_key_archives_time_begin_day", 0);

            long timeMax = (time2 > time1) ? time2 : time1;

            // Measured from the newer of the two stored times: with a first-of-day backup at 09:00
            // and an interval backup at 10:00, a call at 13:30 is 3.5 h later and runs another
            // interval backup.
            needsBackupDaily = (now.getTime() - timeMax) > intervalMillis;
        }

        if (!needsBackupBeginDay && !needsBackupDaily)
            return;

        NoteStorage tds = NoteStorage.getInstance();
        tds.createFolders();

        final DateFormat dateFormat = new SimpleDateFormat(AppUtils.storedToken, Locale.getDefault());
        // The prefix makes each file name unique, while deleteOldBackups and the Drive cleanup
        // match only on the fixed fileName part that follows it.
        timestampPrefix = dateFormat.format(now) + "_";

        // On a Wednesday, dayOfWeek 3, the interval backup writes "backup3.mtnt" and the
        // first-of-day backup writes "backup3b.mtnt"; timeKey selects which stored time is updated
        // on success.
        if (needsBackupDaily) {
            fileName = "backup" + dayOfWeek + ".mtnt";
            timeKey = "pref_key_archives_time_daily";
        } else {
            fileName = "backup" + dayOfWeek + "b.mtnt";
            timeKey = "pref_key_archives_time_begin_day";
        }

        switch (backupMode) {
            case 0:  backupToExternalStorage(); break;

            case 2:  backupToInternalStorage(); break;

            case 3:  backupToSecondaryStorage(); break;

            // каталог созданный приложением на DISK Google
            case 1:  backupToGoogleDrive(); break;

            case 4:  backupToTertiaryStorage(); break;
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // A failed Drive connection is reported like any other failed backup.
        onBackupFinished(false);
    }

    @Override
    public void onConnectionSuspended(int i) {}

    @Override
    public void onConnected(Bundle bundle) {
        // Passes the name and prefix as task parameters; the task reads backupFile and driveClient
        // directly from the enclosing instance.
        new DriveUploadTask().execute(fileName, timestampPrefix);
    }

    /**
     * onBackupComplete is called once for every backup that reaches a destination method;
     * onBackupFailed is also called after a failure when the last success is more than a day old.
     */
    public interface BackupListener {
        void onBackupComplete(boolean result);

        void onBackupFailed();
    }

    /**
     * Moves the blocking await() calls off the main thread; onPostExecute then returns the result
     * to the main thread.
     */
    private class DriveUploadTask extends AsyncTask<String, Boolean, Boolean>
    {
        @Override
        protected Boolean doInBackground(String... strings) {
            return uploadBackup(strings);
        }

        /**
         * Finds or creates the folder path root/"MyTreeNotes"/<device signature>, removes earlier
         * uploads for the same slot, then uploads a new file. It returns true only when the final
         * createFile succeeds, and any failed step leaves the result false.
         */
        protected Boolean uploadBackup(String... params) {
            String fileName = params[0];
            String timestamp = params[1];
            boolean result = false;

            DriveFolder rootDriveFolder = Drive.DriveApi.getRootFolder(driveClient);
            if (rootDriveFolder == null) return result;

            DriveId folderMain = null;
            DriveId targetFolder = null;

            DriveApi.MetadataBufferResult resultRoot = rootDriveFolder.listChildren(driveClient).await();
            if (resultRoot.getStatus().isSuccess()) {
                for (Metadata metadata : resultRoot.getMetadataBuffer()) {
                    // The first folder with a matching title that is not in the trash is reused,
                    // so trashed folders never receive backups.
                    if (metadata.isTrashed() || !metadata.isFolder()) continue;
                    if (metadata.getTitle().equals("MyTreeNotes")) {
                        folderMain = metadata.getDriveId();
                        break;
                    }
                }

                if (folderMain == null) {
                    MetadataChangeSet mtChangeSet = new MetadataChangeSet.Builder().setTitle("MyTreeNotes").build();
                    DriveFolder.DriveFolderResult createFolderResult = rootDriveFolder.createFolder(driveClient, mtChangeSet).await();

                    if (createFolderResult.getStatus().isSuccess()) {
                        folderMain = createFolderResult.getDriveFolder().getDriveId();
                    }
                }
            }

            if (folderMain != null) {
                // The brand, model and serial together name the per-device subfolder and are also
                // stored as the "deviceId" property on the upload.
                String deviceSignature = Build.BRAND + "_" + Build.MODEL + "_" + Build.SERIAL;

                resultRoot = folderMain.asDriveFolder().listChildren(driveClient).await();
                if (resultRoot.getStatus().isSuccess()) {
                    for (Metadata metadata : resultRoot.getMetadataBuffer()) {
                        if (metadata.isTrashed() || !metadata.isFolder()) continue;
                        if (metadata.getTitle().equals(deviceSignature)) {
                            targetFolder = metadata.getDriveId();
                            break;
                        }
                    }

                    if (targetFolder == null) {
                        MetadataChangeSet mtChangeSet = new MetadataChangeSet.Builder().setTitle(deviceSignature).build();
                        DriveFolder.DriveFolderResult createFolderResult = folderMain.asDriveFolder().createFolder(driveClient, mtChangeSet).await();

                        if (createFolderResult.getStatus().isSuccess()) {
                            targetFolder = createFolderResult.getDriveFolder().getDriveId();
                        }
                    }
                }

                if (targetFolder != null) {
                    DriveFolder folder = targetFolder.asDriveFolder();
                    resultRoot = folder.listChildren(driveClient).await();
                    if (resultRoot.getStatus().isSuccess()) {
                        for (Metadata metadata : resultRoot.getMetadataBuffer()) {
                            if (metadata.isTrashed()) continue;
                            // Only plain-text files whose title contains fileName are deleted,
                            // which matches files uploaded earlier by this task under the same
                            // weekday and slot.
                            if (!metadata.getMimeType().equals("text/plain")) continue;

                            if (metadata.getTitle().contains(fileName)) {
                                metadata.getDriveId().asDriveFile().delete(driveClient).await();
                            }
                        }
                    }

                    // Создание нового файла с данными
                    DriveApi.DriveContentsResult driveContentsResult = Drive.DriveApi.newDriveContents(driveClient).await();
                    if (driveContentsResult.getStatus().isSuccess()) {
                        final DriveContents driveContents = driveContentsResult.getDriveContents();
                        OutputStream outputStream = driveContents.getOutputStream();
                        // copyBackupTo closes the Drive contents stream after copying and returns
                        // false on any IOException, in which case no file is created.
                        if (copyBackupTo(outputStream)) {
                            CustomPropertyKey propertyKey1 = new CustomPropertyKey("secure", CustomPropertyKey.PUBLIC);
                            CustomPropertyKey propertyKey2 = new CustomPropertyKey("deviceId", CustomPropertyKey.PUBLIC);

                            MetadataChangeSet mViewChangeSet = new MetadataChangeSet.Builder()
                                    .setTitle(timestamp + fileName)
                                    .setMimeType("text/plain")
                                    .setDescription("This is a text file uploaded from MyTreeNotes")
                                    .setCustomProperty(propertyKey1, NoteStorage.getInstance().hasDatabaseFile() ? "yes" : "no")
                                    .setCustomProperty(propertyKey2, deviceSignature)
                                    .build();

                            DriveFolder.DriveFileResult createFileResult = targetFolder.asDriveFolder()
                                    .createFile(driveClient, mViewChangeSet, driveContents).await();
                            result = createFileResult.getStatus().isSuccess();
                        }
                    }
                }
            }

            return result;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            finishUpload(result);
        }

        protected void finishUpload(Boolean result) {
            super.onPostExecute(result);
            // Running onBackupFinished here, on the main thread, keeps the listener callbacks and
            // the Drive disconnect on the same thread as for local backups.
            onBackupFinished(result);
        }
    }
}
