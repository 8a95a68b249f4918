// STAND-IN for Google Drive's DriveFile (com.google.android.gms.drive), which is not served here.
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.io.File;
import java.util.concurrent.Callable;

public class DriveFile {
    public static final int MODE_READ_ONLY = 268435456;
    public static final int MODE_WRITE_ONLY = 536870912;
    public static final int MODE_READ_WRITE = 805306368;

    public interface DownloadProgressListener {
        void onProgress(long bytesDownloaded, long bytesExpected);
    }

    private final DriveId driveId;

    DriveFile(DriveId driveId) { this.driveId = driveId; }

    public DriveId getDriveId() { return driveId; }

    /** Only reading is served. */
    public PendingResult<DriveApi.DriveContentsResult> open(final GoogleApiClient client, final int mode,
                                                            DownloadProgressListener listener) {
        return new PendingResult<>(new Callable<DriveApi.DriveContentsResult>() {
            @Override
            public DriveApi.DriveContentsResult call() {
                if (!LocalDrive.ready(client)) return new DriveApi.DriveContentsResult(LocalDrive.NOT_CONNECTED, null);
                // Only MODE_READ_ONLY is served here: write modes, which the real API supports,
                // give a failed status, and the progress listener is never called.
                if (mode != MODE_READ_ONLY) return new DriveApi.DriveContentsResult(LocalDrive.IO_ERROR, null);
                synchronized (LocalDrive.LOCK) {
                    File dir = LocalDrive.dir(client);
                    Metadata m = LocalDrive.read(dir, driveId.getResourceId());
                    File data = LocalDrive.dataFile(dir, driveId.getResourceId());
                    if (m == null || m.isFolder() || !data.isFile())
                        return new DriveApi.DriveContentsResult(LocalDrive.NOT_FOUND, null);
                    return new DriveApi.DriveContentsResult(Status.RESULT_SUCCESS, new DriveContents(data, false));
                }
            }
        });
    }

    public PendingResult<Status> delete(final GoogleApiClient client) {
        return new PendingResult<>(new Callable<Status>() {
            @Override
            public Status call() {
                if (!LocalDrive.ready(client)) return LocalDrive.NOT_CONNECTED;
                synchronized (LocalDrive.LOCK) {
                    return LocalDrive.delete(LocalDrive.dir(client), driveId.getResourceId())
                            ? Status.RESULT_SUCCESS : LocalDrive.NOT_FOUND;
                }
            }
        });
    }
}
