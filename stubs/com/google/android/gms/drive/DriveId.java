// STAND-IN for Google Drive's DriveId (com.google.android.gms.drive), which is not served here.
// encodeToString gives "DriveId:<id>"; decodeFromString reverses it.
package com.google.android.gms.drive;

/**
 * Wraps a plain resource id; unlike the library, whose encoded string holds a serialized id,
 * encoding here only adds the prefix to that id.
 */
public class DriveId {
    private static final String PREFIX = "DriveId:";

    private final String resourceId;

    DriveId(String resourceId) { this.resourceId = resourceId; }

    public String getResourceId() { return resourceId; }

    public String encodeToString() { return PREFIX + resourceId; }

    public static DriveId decodeFromString(String s) {
        if (s == null || !s.startsWith(PREFIX) || s.length() == PREFIX.length())
            throw new IllegalArgumentException("Invalid DriveId: " + s);
        return new DriveId(s.substring(PREFIX.length()));
    }

    public DriveFolder asDriveFolder() { return new DriveFolder(this); }

    public DriveFile asDriveFile() { return new DriveFile(this); }

    @Override
    public boolean equals(Object o) {
        return o instanceof DriveId && resourceId.equals(((DriveId) o).resourceId);
    }

    @Override
    public int hashCode() { return resourceId.hashCode(); }

    @Override
    public String toString() { return encodeToString(); }
}
