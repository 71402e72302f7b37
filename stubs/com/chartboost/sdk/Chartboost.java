// Stand-in of the Chartboost ad SDK, which no registry serves. There is no ad network: every ad
// loads at once, an interstitial's location is "Default", and an open ad is blank. It asks the
// delegate and reports to it as an ad's life goes on, so that the bridge's callbacks run.
package com.chartboost.sdk;

import android.app.Activity;
import android.util.Log;

public class Chartboost {
    private static final String TAG = "Chartboost";
    private static final String LOCATION = "Default";
    private static Chartboost shared;

    private ChartboostDelegate delegate;
    /** The kind of the open ad, "Interstitial" or "MoreApps"; null when none is open. */
    private String openAd;

    public static synchronized Chartboost sharedChartboost() {
        if (shared == null) {
            shared = new Chartboost();
        }
        return shared;
    }

    public void onCreate(Activity activity, String appId, String appSignature,
            ChartboostDelegate delegate) {
        this.delegate = delegate;
        Log.i(TAG, "onCreate " + appId);
    }

    public void startSession() {
        Log.i(TAG, "startSession");
    }

    public void onStart(Activity activity) {
        Log.i(TAG, "onStart");
    }

    public void onStop(Activity activity) {
        Log.i(TAG, "onStop");
    }

    public void cacheInterstitial() {
        if (delegate.shouldRequestInterstitial(LOCATION)) {
            delegate.didCacheInterstitial(LOCATION);
        }
    }

    public void showInterstitial() {
        if (delegate.shouldDisplayInterstitial(LOCATION)) {
            openAd = "Interstitial";
            delegate.didShowInterstitial(LOCATION);
        }
    }

    public void cacheMoreApps() {
        if (delegate.shouldRequestMoreApps()) {
            delegate.didCacheMoreApps();
        }
    }

    public void showMoreApps() {
        if (delegate.shouldDisplayLoadingViewForMoreApps()) {
            Log.i(TAG, "Loading view shows");
        }
        if (delegate.shouldDisplayMoreApps()) {
            openAd = "MoreApps";
            delegate.didShowMoreApps();
        }
    }

    /**
     * Closes the open ad and returns true; false when no ad is open.
     */
    public boolean onBackPressed() {
        if (openAd == null) {
            return false;
        }
        if (openAd.equals("Interstitial")) {
            delegate.didDismissInterstitial(LOCATION);
            delegate.didCloseInterstitial(LOCATION);
        } else {
            delegate.didDismissMoreApps();
            delegate.didCloseMoreApps();
        }
        openAd = null;
        return true;
    }
}
