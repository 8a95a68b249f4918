// STAND-IN for Google Drive's query Filter (com.google.android.gms.drive.query), which is not served
// here. The stand-in evaluates filters locally with matches().
package com.google.android.gms.drive.query;

import com.google.android.gms.drive.Metadata;

public interface Filter {
    boolean matches(Metadata metadata);
}
