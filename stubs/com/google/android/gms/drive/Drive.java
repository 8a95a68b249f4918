// STAND-IN for Google Drive for Android (com.google.android.gms.drive.Drive), which is not served
// here. The stand-in drive is a local folder: the system property "mytreenotes.drive.dir" when set,
// otherwise <app files dir>/drive (see LocalDrive).
package com.google.android.gms.drive;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.Scope;

public final class Drive {
    public static final Api API = new Api("Drive.API");
    public static final Scope SCOPE_FILE = new Scope("https://www.googleapis.com/auth/drive.file");
    public static final DriveApi DriveApi = new DriveApi();

    private Drive() { }
}
