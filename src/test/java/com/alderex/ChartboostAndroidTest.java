package com.alderex;

import static org.junit.Assert.*;

import android.app.Activity;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChartboostAndroidTest {
    private ChartboostAndroid cb;

    @Before
    public void setUp() {
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
        cb = new ChartboostAndroid();
        cb.Init("app-id", "app-signature");
    }

    private static List<String> messages(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    private static ChartboostDelegate delegate() throws Exception {
        Field field = Chartboost.class.getDeclaredField("delegate");
        field.setAccessible(true);
        return (ChartboostDelegate) field.get(Chartboost.sharedChartboost());
    }

    @Test
    public void instanceIsOneAndInitStartsASession() {
        assertSame(ChartboostAndroid.instance(), ChartboostAndroid.instance());
        assertEquals(Arrays.asList("onCreate app-id", "startSession", "onStart"), messages("Chartboost"));
    }

    @Test
    public void callbacksGoToTheListenerNamedWhenEachIsSent() {
        cb.CacheInterstitial();
        cb.SetListenerName("AdsListener");
        cb.CacheMoreApps();
        assertEquals(Arrays.asList("ChartboostManager.didCacheInterstitial(Default)",
                "AdsListener.didCacheMoreApps()"), messages("Unity"));
    }

    @Test
    public void delegateAnswersTrueAndForwardsFailuresAndClicks() throws Exception {
        ChartboostDelegate delegate = delegate();
        assertTrue(delegate.shouldRequestInterstitial("Home"));
        assertTrue(delegate.shouldDisplayInterstitial("Home"));
        assertTrue(delegate.shouldRequestMoreApps());
        assertTrue(delegate.shouldDisplayMoreApps());
        assertTrue(delegate.shouldRequestInterstitialsInFirstSession());
        delegate.didFailToLoadInterstitial("Home");
        delegate.didClickInterstitial("Home");
        delegate.didFailToLoadMoreApps();
        delegate.didClickMoreApps();
        assertEquals(Arrays.asList("ChartboostManager.didFailToLoadInterstitial(Home)",
                "ChartboostManager.didClickInterstitial(Home)",
                "ChartboostManager.didFailToLoadMoreApps()",
                "ChartboostManager.didClickMoreApps()"), messages("Unity"));
    }

    @Test
    public void startAndStopReachTheSdk() {
        ShadowLog.clear();
        cb.StartCB();
        cb.StopCB();
        assertEquals(Arrays.asList("onStart", "onStop"), messages("Chartboost"));
    }

    @Test
    public void moreAppsAreCachedThenShownWithTheLoadingViewAsLastSet() throws Exception {
        cb.ShouldDisplayLoadingViewForMoreApps(true);
        cb.CacheMoreApps();
        cb.ShowMoreApps();
        assertEquals(Arrays.asList("ChartboostManager.didCacheMoreApps()",
                "ChartboostManager.didShowMoreApps()"), messages("Unity"));
        assertTrue(messages("Chartboost").contains("Loading view shows"));
        cb.ShouldDisplayLoadingViewForMoreApps(false);
        assertFalse(delegate().shouldDisplayLoadingViewForMoreApps());
    }

    @Test
    public void interstitialIsShownThenClosedByTheBackPress() {
        cb.ShowInterstitial();
        assertTrue(cb.InterstitialOpened());
        assertFalse(cb.InterstitialOpened());
        assertEquals(Arrays.asList("ChartboostManager.didShowInterstitial(Default)",
                "ChartboostManager.didDismissInterstitial(Default)",
                "ChartboostManager.didCloseInterstitial(Default)"), messages("Unity"));
    }
}
