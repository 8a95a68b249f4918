// STAND-IN for Google Mobile Ads' AdListener (com.google.android.gms.ads), which is not served here.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdFailedToLoad(int errorCode) { }

    public void onAdLoaded() { }
}
