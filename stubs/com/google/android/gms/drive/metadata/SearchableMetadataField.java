// STAND-IN for Google Drive's SearchableMetadataField (com.google.android.gms.drive.metadata), which
// is not served here. getValue reads the field from a Metadata so the stand-in can evaluate filters.
package com.google.android.gms.drive.metadata;

import com.google.android.gms.drive.Metadata;

public final class SearchableMetadataField<T> {
    private final String name;

    public SearchableMetadataField(String name) { this.name = name; }

    public String getName() { return name; }

    public Object getValue(Metadata metadata) {
        switch (name) {
            case "title": return metadata.getTitle();
            case "mimeType": return metadata.getMimeType();
            case "trashed": return metadata.isTrashed();
            default: throw new IllegalArgumentException(name);
        }
    }
}
