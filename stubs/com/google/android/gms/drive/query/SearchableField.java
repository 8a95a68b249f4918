// STAND-IN for Google Drive's SearchableField (com.google.android.gms.drive.query), which is not
// served here.
package com.google.android.gms.drive.query;

import com.google.android.gms.drive.metadata.SearchableMetadataField;

/**
 * The real class also has fields such as STARRED.
 */
public final class SearchableField {
    public static final SearchableMetadataField<String> TITLE = new SearchableMetadataField<>("title");
    public static final SearchableMetadataField<String> MIME_TYPE = new SearchableMetadataField<>("mimeType");
    public static final SearchableMetadataField<Boolean> TRASHED = new SearchableMetadataField<>("trashed");

    private SearchableField() { }
}
