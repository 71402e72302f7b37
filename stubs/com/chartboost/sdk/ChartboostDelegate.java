// Stand-in of the Chartboost ad SDK's delegate, which no registry serves: the methods that
// com.alderex.ChartboostAndroid overrides.
package com.chartboost.sdk;

public interface ChartboostDelegate {
    boolean shouldRequestInterstitial(String location);

    void didFailToLoadInterstitial(String location);

    void didDismissInterstitial(String location);

    void didCloseInterstitial(String location);

    void didClickInterstitial(String location);

    boolean shouldDisplayInterstitial(String location);

    void didCacheInterstitial(String location);

    boolean shouldDisplayLoadingViewForMoreApps();

    boolean shouldRequestMoreApps();

    boolean shouldDisplayMoreApps();

    void didFailToLoadMoreApps();

    void didDismissMoreApps();

    void didCloseMoreApps();

    void didClickMoreApps();

    void didCacheMoreApps();

    boolean shouldRequestInterstitialsInFirstSession();

    void didShowInterstitial(String location);

    void didShowMoreApps();
}
