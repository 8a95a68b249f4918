// STAND-IN internals: the local folder that stands in for Google Drive.
// Each item <id> is <dir>/<id>.properties (title, mimeType, description, parent, trashed, created,
// custom.<visibility>.<key>) plus <dir>/<id>.data for a file's contents. The root folder is "root".
// <dir> is the system property "mytreenotes.drive.dir" when set, otherwise <app files dir>/drive.
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

/**
 * Keeps every drive item as plain files and reads or writes them at once on the caller's thread,
 * instead of going through the Drive service. A folder is just an item whose mime type is the
 * folder type, and each item records its parent id as a property. Because of this, listing a
 * folder reads every properties file in the directory.
 */
final class LocalDrive {
    static final String DIR_PROPERTY = "mytreenotes.drive.dir";
    static final String ROOT_ID = "root";
    static final Object LOCK = new Object();
    static final Status NOT_CONNECTED = new Status(4);
    static final Status NOT_FOUND = new Status(1502);
    static final Status IO_ERROR = new Status(8);

    private LocalDrive() { }

    static File dir(GoogleApiClient client) {
        String path = System.getProperty(DIR_PROPERTY);
        File dir = (path != null && !path.isEmpty()) ? new File(path) : new File(client.getContext().getFilesDir(), "drive");
        dir.mkdirs();
        return dir;
    }

    static boolean ready(GoogleApiClient client) {
        return client != null && client.isConnected();
    }

    static File dataFile(File dir, String id) { return new File(dir, id + ".data"); }

    private static File propsFile(File dir, String id) { return new File(dir, id + ".properties"); }

    /** Metadata of an item, or null when it does not exist. */
    static Metadata read(File dir, String id) {
        if (ROOT_ID.equals(id)) {
            Properties p = new Properties();
            p.setProperty("title", "My Drive");
            p.setProperty("mimeType", DriveFolder.MIME_TYPE);
            return new Metadata(new DriveId(id), p, 0);
        }
        File f = propsFile(dir, id);
        if (!f.isFile()) return null;
        Properties p = new Properties();
        try (InputStream in = new FileInputStream(f)) {
            p.load(in);
        } catch (IOException e) {
            return null;
        }
        File data = dataFile(dir, id);
        return new Metadata(new DriveId(id), p, data.isFile() ? data.length() : 0);
    }

    /** Every item (not the root), optionally only the children of parentId. */
    static List<Metadata> list(File dir, String parentId) {
        List<Metadata> result = new ArrayList<>();
        File[] files = dir.listFiles();
        if (files == null) return result;
        java.util.Arrays.sort(files);
        for (File f : files) {
            String name = f.getName();
            if (!name.endsWith(".properties")) continue;
            Metadata m = read(dir, name.substring(0, name.length() - ".properties".length()));
            if (m == null) continue;
            if (parentId == null || parentId.equals(m.getParentId())) result.add(m);
        }
        return result;
    }

    /** Writes a new item under parentId; returns its id or null. */
    static String create(File dir, String parentId, MetadataChangeSet changes, String mimeType, File contents) {
        Metadata parent = read(dir, parentId);
        if (parent == null || !parent.isFolder()) return null;
        String id = UUID.randomUUID().toString().replace("-", "");
        Properties p = new Properties();
        p.setProperty("title", changes.title == null ? "" : changes.title);
        p.setProperty("mimeType", mimeType);
        if (changes.description != null) p.setProperty("description", changes.description);
        p.setProperty("parent", parentId);
        p.setProperty("trashed", "false");
        p.setProperty("created", Long.toString(System.currentTimeMillis()));
        for (Map.Entry<com.google.android.gms.drive.metadata.CustomPropertyKey, String> e : changes.customProperties.entrySet())
            p.setProperty("custom." + e.getKey().getVisibility() + "." + e.getKey().getKey(), e.getValue());
        try {
            if (contents != null) {
                File data = dataFile(dir, id);
                if (!contents.renameTo(data)) copy(contents, data);
            }
            try (OutputStream out = new FileOutputStream(propsFile(dir, id))) {
                p.store(out, "stand-in drive item");
            }
        } catch (IOException e) {
            return null;
        }
        return id;
    }

    /** Deletes an item (and, for a folder, its children). */
    static boolean delete(File dir, String id) {
        if (ROOT_ID.equals(id) || read(dir, id) == null) return false;
        for (Metadata child : list(dir, id)) delete(dir, child.getDriveId().getResourceId());
        dataFile(dir, id).delete();
        return propsFile(dir, id).delete();
    }

    private static void copy(File from, File to) throws IOException {
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        }
        from.delete();
    }
}
