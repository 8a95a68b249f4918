// STAND-IN for Google Drive's MetadataChangeSet (com.google.android.gms.drive), which is not served here.
package com.google.android.gms.drive;

import com.google.android.gms.drive.metadata.CustomPropertyKey;

import java.util.LinkedHashMap;
import java.util.Map;

public class MetadataChangeSet {
    final String title;
    final String mimeType;
    final String description;
    final Map<CustomPropertyKey, String> customProperties;

    private MetadataChangeSet(Builder b) {
        title = b.title;
        mimeType = b.mimeType;
        description = b.description;
        customProperties = new LinkedHashMap<>(b.customProperties);
    }

    public static class Builder {
        private String title;
        private String mimeType;
        private String description;
        private final Map<CustomPropertyKey, String> customProperties = new LinkedHashMap<>();

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMimeType(String mimeType) {
            this.mimeType = mimeType;
            return this;
        }

        public Builder setDescription(String description) {
            this.description = description;
            return this;
        }

        /**
         * No size limit is checked here; the real builder throws IllegalArgumentException when a
         * property's key and value together exceed 124 bytes.
         */
        public Builder setCustomProperty(CustomPropertyKey key, String value) {
            customProperties.put(key, value);
            return this;
        }

        public MetadataChangeSet build() { return new MetadataChangeSet(this); }
    }
}
