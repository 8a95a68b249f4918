// STAND-IN for Google Drive's query Filters (com.google.android.gms.drive.query), which is not served
// here: eq, contains and and, evaluated locally.
package com.google.android.gms.drive.query;

import com.google.android.gms.drive.Metadata;
import com.google.android.gms.drive.metadata.SearchableMetadataField;

/**
 * Builds filters that test a Metadata in memory through matches, whereas the library's filters
 * only describe a query for the Drive service to run.
 */
public final class Filters {
    private Filters() { }

    public static <T> Filter eq(final SearchableMetadataField<T> field, final T value) {
        return new Filter() {
            @Override
            public boolean matches(Metadata metadata) {
                Object v = field.getValue(metadata);
                return v == null ? value == null : v.equals(value);
            }
        };
    }

    public static Filter contains(final SearchableMetadataField<String> field, final String value) {
        return new Filter() {
            @Override
            public boolean matches(Metadata metadata) {
                Object v = field.getValue(metadata);
                return v != null && value != null && ((String) v).contains(value);
            }
        };
    }

    public static Filter and(final Filter... filters) {
        return new Filter() {
            @Override
            public boolean matches(Metadata metadata) {
                for (Filter f : filters) if (!f.matches(metadata)) return false;
                return true;
            }
        };
    }
}
