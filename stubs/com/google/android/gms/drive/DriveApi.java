// STAND-IN for Google Drive's DriveApi (com.google.android.gms.drive), which is not served here.
// Calls on a client that is not connected give a failed Status.
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.drive.query.Query;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

public class DriveApi {

    public static class MetadataBufferResult implements Result {
        private final Status status;
        private final MetadataBuffer buffer;

        MetadataBufferResult(Status status, List<Metadata> items) {
            this.status = status;
            this.buffer = new MetadataBuffer(items);
        }

        @Override
        public Status getStatus() { return status; }

        public MetadataBuffer getMetadataBuffer() { return buffer; }

        /**
         * Does nothing here; in the real API release frees the metadata buffer.
         */
        public void release() { }
    }

    public static class DriveContentsResult implements Result {
        private final Status status;
        private final DriveContents contents;

        DriveContentsResult(Status status, DriveContents contents) {
            this.status = status;
            this.contents = contents;
        }

        @Override
        public Status getStatus() { return status; }

        public DriveContents getDriveContents() { return contents; }
    }

    DriveApi() { }

    public DriveFolder getRootFolder(GoogleApiClient client) {
        return new DriveId(LocalDrive.ROOT_ID).asDriveFolder();
    }

    public PendingResult<DriveContentsResult> newDriveContents(final GoogleApiClient client) {
        // The temporary file is made only when await() runs, on the caller's thread, whereas the
        // real call is queued as soon as it is made.
        return new PendingResult<>(new Callable<DriveContentsResult>() {
            @Override
            public DriveContentsResult call() {
                if (!LocalDrive.ready(client)) return new DriveContentsResult(LocalDrive.NOT_CONNECTED, null);
                try {
                    File tmp = File.createTempFile("contents", ".tmp", LocalDrive.dir(client));
                    return new DriveContentsResult(Status.RESULT_SUCCESS, new DriveContents(tmp, true));
                } catch (IOException e) {
                    return new DriveContentsResult(LocalDrive.IO_ERROR, null);
                }
            }
        });
    }

    /** Searches the whole drive. */
    public PendingResult<MetadataBufferResult> query(final GoogleApiClient client, final Query query) {
        return queryIn(client, null, query);
    }

    static PendingResult<MetadataBufferResult> queryIn(final GoogleApiClient client, final String parentId, final Query query) {
        return new PendingResult<>(new Callable<MetadataBufferResult>() {
            @Override
            public MetadataBufferResult call() {
                List<Metadata> empty = Collections.emptyList();
                if (!LocalDrive.ready(client)) return new MetadataBufferResult(LocalDrive.NOT_CONNECTED, empty);
                synchronized (LocalDrive.LOCK) {
                    File dir = LocalDrive.dir(client);
                    if (parentId != null && LocalDrive.read(dir, parentId) == null)
                        return new MetadataBufferResult(LocalDrive.NOT_FOUND, empty);
                    List<Metadata> found = new ArrayList<>();
                    for (Metadata m : LocalDrive.list(dir, parentId))
                        if (query == null || query.matches(m)) found.add(m);
                    return new MetadataBufferResult(Status.RESULT_SUCCESS, found);
                }
            }
        });
    }
}
