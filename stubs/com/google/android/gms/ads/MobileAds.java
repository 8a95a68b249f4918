// STAND-IN for Google Mobile Ads' MobileAds (com.google.android.gms.ads), which is not served here.
// initialize does nothing: no ads are served.
package com.google.android.gms.ads;

import android.content.Context;

public final class MobileAds {
    private MobileAds() { }

    public static void initialize(Context context, String applicationCode) { }
}
