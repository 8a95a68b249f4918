// STAND-IN for Google Mobile Ads' AdView (com.google.android.gms.ads), which is not served here.
// A plain empty View: it loads nothing and never calls its listener.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {
    private AdSize adSize;
    private String adUnitId;
    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) { this.adSize = adSize; }

    public void setAdUnitId(String adUnitId) { this.adUnitId = adUnitId; }

    public void setAdListener(AdListener adListener) { this.adListener = adListener; }

    /** Loads nothing. */
    public void loadAd(AdRequest request) { }

    public void pause() { }

    public void resume() { }

    public void destroy() { }

    /** It shows no ad, so it takes no height (a plain View would fill its parent). */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), 0);
    }
}
