// STAND-IN for Google Drive's CustomPropertyKey (com.google.android.gms.drive.metadata), which is not
// served here. Equal keys (same name and visibility) find the same property.
package com.google.android.gms.drive.metadata;

public class CustomPropertyKey {
    public static final int PUBLIC = 0;
    public static final int PRIVATE = 1;

    private final String key;
    private final int visibility;

    public CustomPropertyKey(String key, int visibility) {
        // Only null and the visibility are checked; the real constructor also rejects keys with
        // characters outside its allowed pattern.
        if (key == null || (visibility != PUBLIC && visibility != PRIVATE))
            throw new IllegalArgumentException("bad custom property key");
        this.key = key;
        this.visibility = visibility;
    }

    public String getKey() { return key; }

    public int getVisibility() { return visibility; }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof CustomPropertyKey)) return false;
        CustomPropertyKey other = (CustomPropertyKey) o;
        return key.equals(other.key) && visibility == other.visibility;
    }

    @Override
    public int hashCode() { return key.hashCode() * 31 + visibility; }

    @Override
    public String toString() { return "CustomPropertyKey(" + key + "," + visibility + ")"; }
}
