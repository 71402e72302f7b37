/*
 * Drives ChartboostAndroid under Robolectric against the stub Chartboost SDK and UnityPlayer,
 * which only log. Tests compare, in order, the messages logged under "Chartboost" for SDK calls
 * and under "Unity" for messages sent to Unity. Each test starts with a new activity in
 * UnityPlayer.currentActivity and an initialized bridge. delegate() fetches the bridge's delegate
 * by reflection, so tests can fire callbacks the stub never sends.
 */
package com.alderex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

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
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

@RunWith(RobolectricTestRunner.class)
public class ChartboostAndroidTest {
    private ChartboostAndroid cb;

    @Before
    public void setUp() {
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
        cb = new ChartboostAndroid();
        // Init logs onCreate app-id, startSession and onStart under "Chartboost", in the order the
        // first test asserts.
        cb.Init("app-id", "app-signature");
    }

    /**
     * Under "Unity" each entry reads gameObject.method(message), as UnityPlayer.UnitySendMessage
     * logs it.
     */
    private static List<String> messages(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    /** Calls from Unity's thread; the UI thread runs posted work while that one waits or ends. */
    private static <T> T fromUnityThread(Callable<T> call) throws Exception {
        FutureTask<T> task = new FutureTask<>(call);
        Thread unity = new Thread(task);
        unity.start();
        while (!task.isDone()) {
            // Robolectric runs work posted to the main looper only when the test thread calls
            // idle(), so the looper is drained whenever the worker blocks; otherwise a call that
            // waits on the UI thread never ends.
            if (unity.getState() == Thread.State.WAITING) {
                shadowOf(Looper.getMainLooper()).idle();
            }
            // The 10 ms timeout lets the loop recheck the worker's state and the task's completion
            // rather than block on a waiting worker.
            unity.join(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return task.get();
    }

    private static ChartboostDelegate delegate() throws Exception {
        // Relies on the stub's private field, which onCreate fills with the delegate it is given.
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
        // The first callback, sent before any name was set, goes to ChartboostManager; the later
        // one goes to AdsListener, so the name is read when each message is sent.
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
        // The stub never reports failures or clicks, so they are fired on the delegate directly;
        // MoreApps callbacks take no location, hence the empty parentheses.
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
        // Drops the three entries that Init logged in setUp.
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
        // The flag set through the bridge is what the delegate answers, and the stub reads that
        // answer before it shows more apps.
        assertFalse(delegate().shouldDisplayLoadingViewForMoreApps());
        final ChartboostAndroid fromUnity = new ChartboostAndroid();
        fromUnityThread(() -> {
            fromUnity.Init("app-id", "app-signature");
            fromUnity.CacheMoreApps();
            return null;
        });
        // The second bridge, built and used on another thread, adds its cache callback as the
        // third Unity entry, after the two from cb.
        assertEquals("ChartboostManager.didCacheMoreApps()", messages("Unity").get(2));
    }

    @Test
    public void interstitialIsShownThenClosedByTheBackPress() throws Exception {
        cb.ShowInterstitial();
        // The first call closes the open interstitial, which logs dismiss and then close; the
        // second call finds no ad open.
        assertTrue(cb.InterstitialOpened());
        assertFalse(cb.InterstitialOpened());
        assertEquals(Arrays.asList("ChartboostManager.didShowInterstitial(Default)",
                "ChartboostManager.didDismissInterstitial(Default)",
                "ChartboostManager.didCloseInterstitial(Default)"), messages("Unity"));
        cb.ShowInterstitial();
        assertTrue(fromUnityThread(cb::InterstitialOpened));
    }
}
