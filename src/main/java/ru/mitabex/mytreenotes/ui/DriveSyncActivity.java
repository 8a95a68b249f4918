/*
 * Base activity that connects to Google Drive while visible and loads the note files kept under a
 * "MyTreeNotes" folder, letting subclasses pick the title filter, the search style and what
 * happens after a delete. onResume builds the GoogleApiClient and connects only when the cloud
 * setting is on; onConnected then starts one background loader, which reports through
 * onFilesLoaded on the main thread. onPause cancels any loader, disconnects and drops the client,
 * so each resume starts with a new one. loadInProgress stops a second load while one runs, and
 * driveSyncComplete, kept across instance state, stops reloading once a list has been delivered.
 */
package ru.mitabex.mytreenotes.ui;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentSender;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveApi;
import com.google.android.gms.drive.DriveContents;
import com.google.android.gms.drive.DriveFile;
import com.google.android.gms.drive.DriveFolder;
import com.google.android.gms.drive.DriveId;
import com.google.android.gms.drive.Metadata;
import com.google.android.gms.drive.metadata.CustomPropertyKey;
import com.google.android.gms.drive.query.Filters;
import com.google.android.gms.drive.query.Query;
import com.google.android.gms.drive.query.SearchableField;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import ru.mitabex.mytreenotes.AppUtils;
import ru.mitabex.mytreenotes.MainApplication;
import ru.mitabex.mytreenotes.NoteItem;
import ru.mitabex.mytreenotes.NoteStorage;
import ru.mitabex.mytreenotes.R;
import ru.mitabex.mytreenotes.settings.AppPreferences;

public abstract class DriveSyncActivity extends AppCompatActivity
        implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    /**
     * Holds the cloud-sync switch that gates connecting; connection failures that cannot be
     * resolved, and a declined resolution, turn it off.
     */
    private final AppPreferences driveSettings = MainApplication.getDataStore();

    private GoogleApiClient driveClient;

    /**
     * Request code that ties the resolution flow started in onConnectionFailed to
     * onActivityResult.
     */
    private final int resolveRequestCode = 101;

    /**
     * Kept so onPause can cancel whichever loader is running.
     */
    private FolderScanTask folderScanTask;
    private QueryLoadTask queryLoadTask;
    private ProgressDialog progressDialog;
    private boolean loadInProgress = false;
    private boolean driveSyncComplete = false;

    /**
     * The filter is matched with String.contains against file titles, so an empty filter matches
     * every file.
     */
    public abstract String getFileNameFilter();
    /**
     * true selects FolderScanTask, which walks one level of subfolders; false selects
     * QueryLoadTask, which queries only direct children of the folder.
     */
    public abstract boolean useFolderTree();
    /**
     * Called on the main thread with the id passed to deleteDriveFile and true on success, or with
     * null and false on failure.
     */
    public abstract void onFileDeleted(String fileGoogleDriveId, boolean success);

    private String fileNameFilter;

    private void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    public boolean isDriveSyncComplete() {
        return driveSyncComplete;
    }

    public void setDriveSyncComplete(boolean driveSyncComplete) {
        this.driveSyncComplete = driveSyncComplete;
    }

    /**
     * The id is the encoded DriveId string that the loaders store as a NoteItem tag; the task uses
     * the client the activity holds at this moment.
     */
    public void deleteDriveFile(String fileId) {
        // execute runs on AsyncTask's serial executor, unlike the loaders, which use the thread
        // pool.
        new DeleteFileTask().execute(new String[]{fileId});
    }

    /**
     * Closes the progress dialog and reports a failed listing; the list itself is not used here.
     */
    public void onFilesLoaded(List<NoteItem> fileList, boolean success) {
        dismissProgress();
        if (!success) Toast.makeText(this, R.string.text_google_drive_error_get_list_files, Toast.LENGTH_LONG).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // After the user resolves the error, connecting again leads back to onConnected;
        // cancelling the resolution switches cloud sync off.
        if (requestCode == resolveRequestCode) {
            if (resultCode == RESULT_OK) {
                if (driveClient != null) driveClient.connect();
            } else {
                driveSettings.setCloudGoogleDisk(false);
            }
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        // Every reconnect after a resume lands here; the two flags keep a running or finished load
        // from being started twice.
        if (!loadInProgress && !driveSyncComplete) {
            loadInProgress = true;
            fileNameFilter = getFileNameFilter();
            if (useFolderTree()) {
                folderScanTask = new FolderScanTask();
                folderScanTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
            } else {
                queryLoadTask = new QueryLoadTask();
                queryLoadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
            }
            // The dialog is shown after the task starts, but the result is posted to the main
            // thread, so onPostExecute cannot run before this method returns and the dialog
            // exists.
            progressDialog = ProgressDialog.show(this, "", getResources().getString(R.string.text_google_drive_getting_list_files), true);
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {
        // nothing to do
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        if (result.hasResolution()) {
            try {
                result.startResolutionForResult(this, resolveRequestCode);
            } catch (IntentSender.SendIntentException e) {
                driveSettings.setCloudGoogleDisk(false);
            }
        } else {
            driveSettings.setCloudGoogleDisk(false);
            // Request code 0 keeps this dialog's result out of the resolveRequestCode branch.
            Dialog errorDialog = GoogleApiAvailability.getInstance().getErrorDialog(this, result.getErrorCode(), 0);
            errorDialog.show();
        }
    }

    @Override
    protected void onPause() {
        if (driveClient != null) {
            // A cancelled AsyncTask does not call onPostExecute, so the flag is reset here;
            // otherwise the next onConnected would never start a load.
            if (loadInProgress) {
                if (folderScanTask != null) {
                    folderScanTask.cancel(true);
                    loadInProgress = false;
                }
                if (queryLoadTask != null) {
                    queryLoadTask.cancel(true);
                    loadInProgress = false;
                }
                dismissProgress();
            }
            // The tasks keep their own client reference, so nulling the field does not affect one
            // already running; onResume builds a new client.
            driveClient.disconnect();
            driveClient = null;
            dismissProgress();
        }
        super.onPause();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restores the flag written in onSaveInstanceState so a recreated activity does not reload
        // a list it already received.
        driveSyncComplete = savedInstanceState.getBoolean("GoogleDriveComplete", false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (driveClient == null) {
            // Create a GoogleApiClient instance
            driveClient = new GoogleApiClient.Builder(this)
                    .addApi(Drive.API)
                    .addScope(Drive.SCOPE_FILE)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .build();
        }
        // With cloud sync off the client is built but never connected, so no load starts.
        if (driveSettings.isCloudGoogleDisk()) driveClient.connect();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("GoogleDriveComplete", driveSyncComplete);
    }

    /**
     * Walks from the root to the first non-trashed folder titled MyTreeNotes, then into each
     * non-trashed subfolder, collecting its plain-text files whose title contains the filter.
     */
    private class FolderScanTask extends AsyncTask<Object, Void, List<NoteItem>> {
        /**
         * Captured when the task is created, so onPause clearing the activity field leaves this
         * reference intact.
         */
        private final GoogleApiClient driveClient = DriveSyncActivity.this.driveClient;

        private boolean success = false;

        protected List<NoteItem> scanFolderTree(Void... v) {
            List<NoteItem> fileList = new ArrayList<>();
            DriveFolder rootFolder = Drive.DriveApi.getRootFolder(driveClient);
            // Any failure before the MyTreeNotes listing succeeds returns an empty list with
            // success still false, which onFilesLoaded reports as an error.
            if (rootFolder == null) return fileList;
            DriveApi.MetadataBufferResult rootQueryResult = rootFolder.listChildren(driveClient).await();
            if (!rootQueryResult.getStatus().isSuccess()) return fileList;

            DriveId folderId = null;
            for (Metadata metadata : rootQueryResult.getMetadataBuffer()) {
                if (!metadata.isTrashed() && metadata.isFolder() && metadata.getTitle().equals("MyTreeNotes")) {
                    folderId = metadata.getDriveId();
                    break;
                }
            }
            rootQueryResult.getMetadataBuffer().release();
            // No matching folder gives an empty list with success false.
            if (folderId == null)  return  fileList;

            DriveApi.MetadataBufferResult folderQueryResult = folderId.asDriveFolder().listChildren(driveClient).await();
            if (!folderQueryResult.getStatus().isSuccess()) return fileList;
            // Success is set once the folder listing works, even if no files are found; failed
            // subfolder listings and failed file opens are skipped silently.
            success = true;
            for (Metadata metadata : folderQueryResult.getMetadataBuffer()) {
                if (!metadata.isTrashed() && metadata.isFolder()) {
                    DriveApi.MetadataBufferResult folderQueryResult2 = metadata.getDriveId().asDriveFolder().listChildren(driveClient).await();
                    if (!folderQueryResult2.getStatus().isSuccess()) continue;
                    for (Metadata file : folderQueryResult2.getMetadataBuffer()) {
                        if (file.isTrashed() || !file.getMimeType().equals("text/plain")) continue;
                        if (!file.getTitle().contains(fileNameFilter)) continue;
                        // Every matching file is opened, even when its metadata already answers
                        // the encryption question.
                        DriveApi.DriveContentsResult fileContentsResult = file.getDriveId().asDriveFile().open(driveClient, DriveFile.MODE_READ_ONLY, null).await();
                        if (!fileContentsResult.getStatus().isSuccess()) continue;
                        NoteItem noteItem = new NoteItem(file.getTitle(), file.getCreatedDate());
                        noteItem.setType(AppUtils.storedIntB);
                        // The tag holds the encoded DriveId, the form deleteDriveFile later
                        // decodes.
                        noteItem.setTag(file.getDriveId().encodeToString());
                        noteItem.setSize(file.getFileSize());
                        // The path takes the form /subfolder/file.
                        noteItem.setPath(File.separator + metadata.getTitle() + File.separator + file.getTitle());
                        // A "secure" property sets the encrypted flag directly ("yes" is true, any
                        // other value false); without it the contents are read and tested by
                        // NoteStorage.
                        String secureStr = file.getCustomProperties().get(new CustomPropertyKey("secure", CustomPropertyKey.PUBLIC));
                        if (secureStr != null) {
                            noteItem.setSelected(secureStr.equals("yes"));
                            fileContentsResult.getDriveContents().discard(driveClient);
                        } else {
                            DriveContents driveContents = fileContentsResult.getDriveContents();
                            InputStream inputStream = driveContents.getInputStream();
                            noteItem.setSelected(NoteStorage.getInstance().isEncryptedStream(inputStream));
                            driveContents.discard(driveClient);
                        }
                        fileList.add(noteItem);
                    }
                    // Each metadata buffer is released once its entries have been read.
                    folderQueryResult2.getMetadataBuffer().release();
                }
            }
            folderQueryResult.getMetadataBuffer().release();

            return fileList;
        }

        @Override
        protected List<NoteItem> doInBackground(Object[] params) {
            return scanFolderTree((Void[]) params);
        }

        protected void finishLoad(List<NoteItem> result) {
            super.onPostExecute(result);
            loadInProgress = false;
            // driveSyncComplete is set even when the load failed, so later connections do not
            // retry until setDriveSyncComplete(false) is called.
            driveSyncComplete = true;
            onFilesLoaded(result, success);
        }

        @Override
        protected void onPostExecute(List<NoteItem> result) {
            finishLoad(result);
         }
    }

    private class QueryLoadTask extends AsyncTask<Object, Void, List<NoteItem>> {
        private final GoogleApiClient driveClient = DriveSyncActivity.this.driveClient;

        private boolean success = false;

        protected  List<NoteItem> queryFiles(Void... v) {
            List<NoteItem> fileList = new ArrayList<>();
            // Server-side query for a non-trashed Drive folder titled MyTreeNotes.
            Query query = new Query.Builder()
                    .addFilter(Filters.and(
                            Filters.eq(SearchableField.TITLE, "MyTreeNotes"),
                            Filters.eq(SearchableField.TRASHED, false),
                            Filters.eq(SearchableField.MIME_TYPE, "application/vnd.google-apps.folder")
                            ))
                    .build();
            DriveApi.MetadataBufferResult folder = Drive.DriveApi.query(driveClient, query).await();
            if (!folder.getStatus().isSuccess()) return  fileList;
            // only the first folder with the matching title is scanned
            for (Metadata metadata : folder.getMetadataBuffer()) {
                if (!metadata.getTitle().equals("MyTreeNotes")) continue;
                DriveFolder directory = metadata.getDriveId().asDriveFolder();
                // Drive applies the filter itself, so only text files directly inside the folder
                // come back, each with the path /MyTreeNotes/file.
                query = new Query.Builder()
                        .addFilter(Filters.and(
                                Filters.eq(SearchableField.MIME_TYPE, "text/plain"),
                                Filters.eq(SearchableField.TRASHED, false),
                                Filters.contains(SearchableField.TITLE, fileNameFilter )
                        ))
                        .build();
                DriveApi.MetadataBufferResult folderQueryResult = directory.queryChildren(driveClient, query).await();
                // A failed child query returns at once with success still false.
                if (!folderQueryResult.getStatus().isSuccess()) return fileList;
                success = true;
                for (Metadata file : folderQueryResult.getMetadataBuffer()) {
                    DriveApi.DriveContentsResult fileContentsResult = file.getDriveId().asDriveFile().open(driveClient, DriveFile.MODE_READ_ONLY, null).await();
                    if (!fileContentsResult.getStatus().isSuccess()) continue;
                    NoteItem noteItem = new NoteItem(file.getTitle(), file.getCreatedDate());
                    noteItem.setType(AppUtils.storedIntB);
                    noteItem.setTag(file.getDriveId().encodeToString());
                    noteItem.setSize(file.getFileSize());
                    noteItem.setPath(File.separator + metadata.getTitle() + File.separator + file.getTitle());
                    String secureStr = file.getCustomProperties().get(new CustomPropertyKey("secure", CustomPropertyKey.PUBLIC));
                    if (secureStr != null) {
                        noteItem.setSelected(secureStr.equals("yes"));
                        fileContentsResult.getDriveContents().discard(driveClient);
                    } else {
                        DriveContents driveContents = fileContentsResult.getDriveContents();
                        InputStream inputStream = driveContents.getInputStream();
                        noteItem.setSelected(NoteStorage.getInstance().isEncryptedStream(inputStream));
                        driveContents.discard(driveClient);
                    }
                    fileList.add(noteItem);
                }
                folderQueryResult.getMetadataBuffer().release();
                break;
            }
            folder.getMetadataBuffer().release();

            return fileList;
        }

        @Override
        protected List<NoteItem> doInBackground(Object[] params) {
            return queryFiles((Void[]) params);
        }

        protected void finishLoad(List<NoteItem> result) {
            super.onPostExecute(result);
            loadInProgress = false;
            // Same completion rules as FolderScanTask: the flags are cleared or set whatever the
            // outcome.
            driveSyncComplete = true;
            onFilesLoaded(result, success);
        }

        @Override
        protected void onPostExecute(List<NoteItem> result) {
            finishLoad(result);
         }
    }

    /**
     * Deletes one Drive file by its encoded id and hands the outcome to onFileDeleted on the main
     * thread.
     */
    private class DeleteFileTask extends AsyncTask<Object, Void, String> {
        private final GoogleApiClient driveClient = DriveSyncActivity.this.driveClient;

        private boolean success = true;

        protected String deleteDriveFile(String... params) {
            boolean deleted = false;
            DriveId driveId = DriveId.decodeFromString(params[0]);
            com.google.android.gms.common.api.Status status =  driveId.asDriveFile().delete(driveClient).await();
            if (status.isSuccess()) deleted = true;
            if (!deleted) {
                success = false;
                return null;
            }
            // Returns the input id unchanged on success; on failure null is returned and success
            // is false.
            return params[0];
        }


        @Override
        protected String doInBackground(Object[] params) {
            return deleteDriveFile((String[]) params);
        }

        protected void finishDelete(String result) {
            super.onPostExecute(result);
            // result and success always agree: the id with true, or null with false.
            onFileDeleted(result, success);
        }

        @Override
        protected void onPostExecute(String result) {
            finishDelete(result);
        }
    }
}
