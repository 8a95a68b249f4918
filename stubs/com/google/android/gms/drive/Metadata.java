// STAND-IN for Google Drive's Metadata (com.google.android.gms.drive), which is not served here.
// A snapshot of one stand-in drive item.
package com.google.android.gms.drive;

import com.google.android.gms.drive.metadata.CustomPropertyKey;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Unlike the library's Metadata, which is filled from the Drive service, each getter reads the
 * Properties loaded from the item's file, and custom properties are rebuilt from the custom names
 * on each call.
 */
public class Metadata {
    private final DriveId driveId;
    private final Properties props;
    private final long fileSize;

    Metadata(DriveId driveId, Properties props, long fileSize) {
        this.driveId = driveId;
        this.props = props;
        this.fileSize = fileSize;
    }

    String getParentId() { return props.getProperty("parent"); }

    public DriveId getDriveId() { return driveId; }

    public String getTitle() { return props.getProperty("title", ""); }

    public String getMimeType() { return props.getProperty("mimeType", ""); }

    public String getDescription() { return props.getProperty("description"); }

    public boolean isFolder() { return DriveFolder.MIME_TYPE.equals(getMimeType()); }

    public boolean isTrashed() { return Boolean.parseBoolean(props.getProperty("trashed", "false")); }

    public Date getCreatedDate() { return new Date(Long.parseLong(props.getProperty("created", "0"))); }

    public long getFileSize() { return fileSize; }

    public Map<CustomPropertyKey, String> getCustomProperties() {
        Map<CustomPropertyKey, String> map = new HashMap<>();
        for (String name : props.stringPropertyNames()) {
            if (!name.startsWith("custom.")) continue;
            int dot = name.indexOf('.', "custom.".length());
            int visibility = Integer.parseInt(name.substring("custom.".length(), dot));
            map.put(new CustomPropertyKey(name.substring(dot + 1), visibility), props.getProperty(name));
        }
        return Collections.unmodifiableMap(map);
    }
}
