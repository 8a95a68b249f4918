/*
 * Manages one process-wide banner AdView as a singleton. showBanner decides whether to build and
 * load a fresh banner, then places it inside a tagged wrapper LinearLayout in the activity's
 * container, first or last depending on the toolbar position setting. The current view, its
 * container, the last rotation and the last load time are shared state across calls, and
 * setContext must be called before showBanner creates a view. Load callbacks call refreshAd, which
 * reattaches and resumes the banner while AppUtils.isActive() holds and otherwise tears it down.
 */
package ru.mitabex.mytreenotes.ads;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.Display;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.Calendar;

import ru.mitabex.mytreenotes.AppUtils;
import ru.mitabex.mytreenotes.MainApplication;
import ru.mitabex.mytreenotes.SecureData;
import ru.mitabex.mytreenotes.settings.AppPreferences;

public class BannerAds {

    private static BannerAds instance;

    /**
     * Set when a load starts and again when one succeeds, so the three-minute age check in
     * showBanner counts from the latest of these.
     */
    private static long lastAdLoadTime = 0;

    private final AppPreferences settings = MainApplication.getDataStore();
    private LinearLayout containerLayout = null;
    private AdView adView;
    /**
     * Starts at -1, which differs from both a real rotation and the -2 fallback in showBanner.
     */
    private int lastRotation = -1;
    private Context context;

    private BannerAds() {
    }

    private void attachAdView(LinearLayout viewContainer) {
        if (viewContainer == null) return;
        // Reuses an existing wrapper found by tag, so repeated calls do not stack wrappers in the
        // container.
        LinearLayout linearLayout = (LinearLayout)viewContainer.findViewWithTag("adViewLinearLayout");
        if (linearLayout == null) {
            linearLayout = new LinearLayout(context);
            linearLayout.setLayoutParams(new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            linearLayout.setHorizontalScrollBarEnabled(false);
            linearLayout.setVerticalScrollBarEnabled(false);
            linearLayout.setWeightSum(0);
            linearLayout.setTag("adViewLinearLayout");
            // Index 0 puts the banner above the container's other children; otherwise it goes
            // last.
            if (settings.isToolbarPosition()) viewContainer.addView(linearLayout, 0);
            else viewContainer.addView(linearLayout);
        }
        LinearLayout adOldVG = (LinearLayout) adView.getParent();
        // When the container has changed since the last attach, the banner is pulled out of its
        // old wrapper and its parent reread, so the check below sees null and moves it into the
        // new wrapper.
        if ((containerLayout != viewContainer) && (adOldVG != null)) {
            AdView adVOld = (AdView)adOldVG.findViewWithTag("adView");
            if (adVOld != null) adOldVG.removeView(adVOld);
            adOldVG = (LinearLayout) adView.getParent();
        }
        // Adding only a parentless view avoids the exception Android throws when a child that
        // already has a parent is added.
        if (adOldVG == null) {
            linearLayout.addView(adView);
        }
    }

    private void detachAdView(LinearLayout viewContainer) {
        if (viewContainer == null) return;
        LinearLayout linearLayout = (LinearLayout)viewContainer.findViewWithTag("adViewLinearLayout");
        if (linearLayout != null) viewContainer.removeView(linearLayout);
    }

    public static synchronized BannerAds getInstance() {
        if (instance == null) {
            instance = new BannerAds();
        }
        return instance;
    }

    private void createAndLoadAd() {
        // Detaches and destroys any previous banner before replacing it.
        destroyAd();
        adView = new AdView(context);
        adView.setAdSize(AdSize.SMART_BANNER);
        adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        adView.setTag("adView");
        lastAdLoadTime = System.currentTimeMillis();
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                refreshAd();
            }
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                lastAdLoadTime = System.currentTimeMillis();
                // Once the counter passes 9999 it restarts at 100, e.g. 10000 becomes 100.
                SecureData.usageLevel++;
                if (SecureData.usageLevel > 9999) SecureData.usageLevel = 100;
                SecureData.lastCheckTime = Calendar.getInstance().getTime().getTime();
                refreshAd();
            }
        });
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    private void resumeAd() {
        if (adView != null) adView.resume();
    }

    @SuppressLint("WrongConstant")
    public void showBanner(Activity activity, int viewId) {
        if (!AppUtils.isActive()) {
            if (adView != null) destroyAd();
            return;
        }

        // Used when no window manager or display is available; two such calls in a row count as no
        // rotation change.
        int rotation = -2;
        WindowManager wm = (WindowManager)activity.getSystemService(Context.WINDOW_SERVICE);
        if (wm != null) {
            Display display = wm.getDefaultDisplay();
            if (display != null) rotation = display.getRotation();
        }

        // Recreate the banner on first use, after a rotation change or when it is older than three minutes
        if ((adView == null) || rotation != lastRotation
                || (lastAdLoadTime > 0) && ((System.currentTimeMillis() - lastAdLoadTime) > (3 * 60 * 1000))) {
            createAndLoadAd();
        }

        // The banner is created before the container lookup, so a missing container still leaves a
        // loading ad.
        LinearLayout layout = (LinearLayout)activity.findViewById(viewId);
        if (layout == null) return;

        attachAdView(layout);

        // Recorded only after attaching, so the next attachAdView can tell whether the container
        // changed.
        containerLayout = layout;
        lastRotation = rotation;
    }

    public synchronized void setContext(Context context) {
        this.context = context;
    }

    public void pauseAd() {
        if (adView != null) adView.pause();
    }

    public void destroyAd() {
        pauseAd();
        detachAdView(containerLayout);
        if (adView != null) {
            adView.destroy();
            adView = null;
        }
    }

    public void refreshAd() {
        // Does nothing until showBanner has recorded a container and its wrapper still exists.
        if (containerLayout == null) return;

        LinearLayout adVCont = (LinearLayout)containerLayout.findViewWithTag("adViewLinearLayout");
        if (adVCont == null) return;

        if (AppUtils.isActive()) {
            attachAdView(containerLayout);
            resumeAd();
        } else {
            destroyAd();
            detachAdView(containerLayout);
        }
    }

}
