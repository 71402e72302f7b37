/*
 * Bridges a Unity game to the Chartboost SDK through one lazily created instance that holds the
 * Unity activity and the Chartboost object. Init must run first: it posts to the UI thread, where
 * it gets the shared Chartboost, registers a delegate and starts a session. Every other SDK call
 * also posts to the UI thread and uses the cb field set there. The delegate forwards interstitial
 * and more-apps events to Unity with UnitySendMessage, addressed to the object named by goName. It
 * answers its yes/no questions with true, except the loading-view question, which returns the flag
 * set by ShouldDisplayLoadingViewForMoreApps. InterstitialOpened is the one call that blocks: it
 * waits for the UI thread to report Chartboost's answer to a back press.
 */
package com.alderex;

import android.app.Activity;
import android.util.Log;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.unity3d.player.UnityPlayer;

import java.util.concurrent.CountDownLatch;

public class ChartboostAndroid {
    private Activity activity;
    private Chartboost cb;
    /**
     * Receiver object name for every UnitySendMessage; the delegate reads it when each event
     * fires, so a name set after Init still takes effect.
     */
    private String goName = "ChartboostManager";
    private boolean dispLoadingView;
    private static ChartboostAndroid _instance;
    /**
     * Written on the UI thread and read by the caller of InterstitialOpened; the latch's countDown
     * before await returns makes that write visible to the waiting thread.
     */
    boolean backPressHandled;

    /**
     * Creates the object on the first call and returns the same one on every later call.
     */
    public static ChartboostAndroid instance() {
        if (_instance == null) {
            _instance = new ChartboostAndroid();
        }
        return _instance;
    }

    public void SetListenerName(String _goName) {
        goName = _goName;
    }

    public void ShouldDisplayLoadingViewForMoreApps(boolean disp) {
        dispLoadingView = disp;
    }

    /**
     * Captures UnityPlayer.currentActivity once, and all UI posts and SDK calls of this object use
     * that activity afterwards.
     */
    public ChartboostAndroid() {
        activity = UnityPlayer.currentActivity;
    }

    /**
     * Returns before the setup runs. When it is called from a non-UI thread, calls made afterwards
     * post to the same UI queue in order, so their runnables run after cb has been set here.
     */
    public void Init(final String appId, final String appSignature) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                // Instantiate Chartboost with the current activity, the app id, and the app signature.
                cb = Chartboost.sharedChartboost();

                cb.onCreate(activity, appId, appSignature, new ChartboostDelegate() {

                    @Override
                    public boolean shouldRequestInterstitial(String location) {
                        return true;
                    }

                    @Override
                    public void didFailToLoadInterstitial(String location) {
                        // The location is passed through as the message argument, so Unity can
                        // tell which placement the event concerns.
                        UnityPlayer.UnitySendMessage(goName, "didFailToLoadInterstitial", location);
                    }

                    @Override
                    public void didDismissInterstitial(String location) {
                        UnityPlayer.UnitySendMessage(goName, "didDismissInterstitial", location);
                    }

                    @Override
                    public void didCloseInterstitial(String location) {
                        UnityPlayer.UnitySendMessage(goName, "didCloseInterstitial", location);
                    }

                    @Override
                    public void didClickInterstitial(String location) {
                        UnityPlayer.UnitySendMessage(goName, "didClickInterstitial", location);
                    }

                    @Override
                    public boolean shouldDisplayInterstitial(String location) {
                        return true;
                    }

                    @Override
                    public void didCacheInterstitial(String location) {
                        UnityPlayer.UnitySendMessage(goName, "didCacheInterstitial", location);
                    }

                    @Override
                    public boolean shouldDisplayLoadingViewForMoreApps() {
                        // Read at the moment the SDK asks, so a later call to
                        // ShouldDisplayLoadingViewForMoreApps changes the answer.
                        return dispLoadingView;
                    }

                    @Override
                    public boolean shouldRequestMoreApps() {
                        return true;
                    }

                    @Override
                    public boolean shouldDisplayMoreApps() {
                        return true;
                    }

                    @Override
                    public void didFailToLoadMoreApps() {
                        // More-apps callbacks carry no location, so an empty string goes as the
                        // message argument.
                        UnityPlayer.UnitySendMessage(goName, "didFailToLoadMoreApps", "");
                    }

                    @Override
                    public void didDismissMoreApps() {
                        UnityPlayer.UnitySendMessage(goName, "didDismissMoreApps", "");
                    }

                    @Override
                    public void didCloseMoreApps() {
                        UnityPlayer.UnitySendMessage(goName, "didCloseMoreApps", "");
                    }

                    @Override
                    public void didClickMoreApps() {
                        UnityPlayer.UnitySendMessage(goName, "didClickMoreApps", "");
                    }

                    @Override
                    public void didCacheMoreApps() {
                        UnityPlayer.UnitySendMessage(goName, "didCacheMoreApps", "");
                    }

                    @Override
                    public boolean shouldRequestInterstitialsInFirstSession() {
                        return true;
                    }

                    @Override
                    public void didShowInterstitial(String location) {
                        UnityPlayer.UnitySendMessage(goName, "didShowInterstitial", location);
                    }

                    @Override
                    public void didShowMoreApps() {
                        UnityPlayer.UnitySendMessage(goName, "didShowMoreApps", "");
                    }
                });

                // Begin a user session.
                cb.startSession();
                cb.onStart(activity);
            }
        });
    }

    public void StartCB() {
        // Logs on the calling thread at once, while onStart itself runs later on the UI thread; cb
        // must already have been set by Init.
        Log.i("Chartboost >>", "OnStart");
        activity.runOnUiThread(new Runnable() {
            public void run() {
                cb.onStart(activity);
            }
        });

    }

    public void StopCB() {
        Log.i("Chartboost >>", "OnStop");
        activity.runOnUiThread(new Runnable() {
            public void run() {
                cb.onStop(activity);
            }
        });
    }

    public void CacheInterstitial() {
        Log.i("CHART BOOST ===>>", "Cache Interstitial");
        activity.runOnUiThread(new Runnable() {
            public void run() {
                cb.cacheInterstitial();
            }
        });
    }

    public void ShowInterstitial() {
        Log.i("CHART BOOST ===>>", "Interstitial");
        activity.runOnUiThread(new Runnable() {
            public void run() {
                cb.showInterstitial();
            }
        });
    }

    public void CacheMoreApps() {
        Log.i("CHART BOOST ===>>", "CacheMoreApps");
        activity.runOnUiThread(new Runnable() {
            public void run() {
                cb.cacheMoreApps();
            }
        });
    }

    public void ShowMoreApps() {
        Log.i("CHART BOOST ===>>", "ShowMoreApps");
        activity.runOnUiThread(new Runnable() {
            public void run() {
                cb.showMoreApps();
            }
        });
    }

    /**
     * Waits for the UI thread's answer, so that a call from Unity's thread returns this back press.
     */
    public boolean InterstitialOpened() {
        final CountDownLatch answered = new CountDownLatch(1);
        // If this is called on the UI thread itself, runOnUiThread runs the block at once, so the
        // latch is already at zero and await does not block.
        activity.runOnUiThread(new Runnable() {
            public void run() {
                // The answer is stored in a field rather than a local so the waiting thread can
                // read it after the latch releases.
                backPressHandled = cb.onBackPressed();
                answered.countDown();
            }
        });
        try {
            answered.await();
        } catch (InterruptedException e) {
            // On interruption the interrupt flag is set again, and the method returns whatever
            // backPressHandled last held, which may be from an earlier back press.
            Thread.currentThread().interrupt();
        }
        return backPressHandled;
    }

}
