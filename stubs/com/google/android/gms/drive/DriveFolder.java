// STAND-IN for Google Drive's DriveFolder (com.google.android.gms.drive), which is not served here.
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.drive.query.Query;

import java.io.File;
import java.util.concurrent.Callable;

/**
 * Keeps items as local files through LocalDrive instead of calling the Drive service, and is a
 * class here where the real DriveFolder is an interface; each create call checks the client's
 * connection first and then writes under LocalDrive.LOCK.
 */
public class DriveFolder {
    public static final String MIME_TYPE = "application/vnd.google-apps.folder";

    public static class DriveFolderResult implements Result {
        private final Status status;
        private final DriveFolder folder;

        DriveFolderResult(Status status, DriveFolder folder) {
            this.status = status;
            this.folder = folder;
        }

        @Override
        public Status getStatus() { return status; }

        public DriveFolder getDriveFolder() { return folder; }
    }

    public static class DriveFileResult implements Result {
        private final Status status;
        private final DriveFile file;

        DriveFileResult(Status status, DriveFile file) {
            this.status = status;
            this.file = file;
        }

        @Override
        public Status getStatus() { return status; }

        public DriveFile getDriveFile() { return file; }
    }

    private final DriveId driveId;

    DriveFolder(DriveId driveId) { this.driveId = driveId; }

    public DriveId getDriveId() { return driveId; }

    public PendingResult<DriveApi.MetadataBufferResult> listChildren(GoogleApiClient client) {
        return DriveApi.queryIn(client, driveId.getResourceId(), null);
    }

    public PendingResult<DriveApi.MetadataBufferResult> queryChildren(GoogleApiClient client, Query query) {
        return DriveApi.queryIn(client, driveId.getResourceId(), query);
    }

    public PendingResult<DriveFolderResult> createFolder(final GoogleApiClient client, final MetadataChangeSet changeSet) {
        return new PendingResult<>(new Callable<DriveFolderResult>() {
            @Override
            public DriveFolderResult call() {
                if (!LocalDrive.ready(client)) return new DriveFolderResult(LocalDrive.NOT_CONNECTED, null);
                synchronized (LocalDrive.LOCK) {
                    String id = LocalDrive.create(LocalDrive.dir(client), driveId.getResourceId(), changeSet, MIME_TYPE, null);
                    if (id == null) return new DriveFolderResult(LocalDrive.NOT_FOUND, null);
                    return new DriveFolderResult(Status.RESULT_SUCCESS, new DriveId(id).asDriveFolder());
                }
            }
        });
    }

    public PendingResult<DriveFileResult> createFile(final GoogleApiClient client, final MetadataChangeSet changeSet,
                                                     final DriveContents contents) {
        return new PendingResult<>(new Callable<DriveFileResult>() {
            @Override
            public DriveFileResult call() {
                if (!LocalDrive.ready(client)) return new DriveFileResult(LocalDrive.NOT_CONNECTED, null);
                String mimeType = changeSet.mimeType == null ? "application/octet-stream" : changeSet.mimeType;
                // A folder MIME type gives an IO_ERROR status here, where the real createFile
                // throws IllegalArgumentException.
                if (MIME_TYPE.equals(mimeType)) return new DriveFileResult(LocalDrive.IO_ERROR, null);
                synchronized (LocalDrive.LOCK) {
                    File data = contents == null ? null : contents.commit();
                    String id = LocalDrive.create(LocalDrive.dir(client), driveId.getResourceId(), changeSet, mimeType, data);
                    if (id == null) return new DriveFileResult(LocalDrive.NOT_FOUND, null);
                    return new DriveFileResult(Status.RESULT_SUCCESS, new DriveId(id).asDriveFile());
                }
            }
        });
    }
}
