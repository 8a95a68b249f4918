// STAND-IN for Google Drive's DriveContents (com.google.android.gms.drive), which is not served here.
// New contents are written to a temporary file that createFile moves into the drive; opened
// contents read the item's data file.
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DriveContents {
    private final File file;
    private final boolean writable;
    private InputStream in;
    private OutputStream out;

    DriveContents(File file, boolean writable) {
        this.file = file;
        this.writable = writable;
    }

    File commit() {
        closeStreams();
        return file;
    }

    public OutputStream getOutputStream() {
        if (!writable) throw new IllegalStateException("contents opened read-only");
        if (out == null) {
            try {
                out = new FileOutputStream(file);
            } catch (FileNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        return out;
    }

    public InputStream getInputStream() {
        // This opens the file for new, writable contents too, whereas the real class gives an
        // input stream only for contents opened for reading.
        if (in == null) {
            try {
                in = new FileInputStream(file);
            } catch (FileNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        return in;
    }

    public void discard(GoogleApiClient client) {
        closeStreams();
        if (writable) file.delete();
    }

    private void closeStreams() {
        try {
            if (in != null) in.close();
        } catch (IOException ignored) { }
        try {
            if (out != null) out.close();
        } catch (IOException ignored) { }
        in = null;
        out = null;
    }
}
