/*
 * Makes one pass over the Chartboost bridge, the EvsaVio bridge and the resource resolver in a
 * Robolectric activity, printing results and log lines as they come. Init comes first because the
 * Chartboost stub calls the delegate it receives in onCreate. EvsaVio's first initialize runs on a
 * worker while the main looper is pumped, since that call waits on the main thread. printStarted
 * follows each call that is meant to start a screen.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.alderex.ChartboostAndroid;
import com.evsavio.android.content.ResourceIdentifierResolver;
import com.evsavio.android.content.ResourceIdentifierResolverFactory;
import com.evsavio.android.content.ResourceIdentifierResolverFactoryInitializer;
import com.evsavio.android.unity.Plugin;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Plays Unity's part: calls both plugins as a game's C# scripts would and prints what comes back.
 * Messages that reach UnitySendMessage are printed as "I/Unity: gameObject.method(message)".
 * Not a test: run it with mvn -q test -Dtest=UnityHostExample.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {
    private Activity activity;

    @Test
    public void run() throws Exception {
        // Sends every log line from either stub to standard output as it is logged.
        ShadowLog.stream = System.out;
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = activity;

        System.out.println("== Chartboost");
        ChartboostAndroid cb = ChartboostAndroid.instance();
        cb.Init("app-id", "app-signature");
        cb.CacheInterstitial();
        cb.ShowInterstitial();
        // With the interstitial shown, the first query closes it and prints true; the second
        // prints false.
        System.out.println("InterstitialOpened: " + cb.InterstitialOpened());
        System.out.println("InterstitialOpened: " + cb.InterstitialOpened());
        cb.SetListenerName("AdsListener");
        cb.ShouldDisplayLoadingViewForMoreApps(true);
        cb.CacheMoreApps();
        cb.ShowMoreApps();
        System.out.println("InterstitialOpened: " + cb.InterstitialOpened());
        cb.StartCB();
        cb.StopCB();

        System.out.println("== EvsaVio");
        final Plugin plugin = Plugin.getInstance();
        Thread worker = new Thread(new Runnable() {
            public void run() {
                plugin.initialize("app-id", true);
            }
        });
        worker.start();
        while (worker.isAlive()) {
            shadowOf(Looper.getMainLooper()).idle();
            worker.join(10);
        }
        // A second call, made from the main thread, initializes again at once.
        plugin.initialize("app-id", true);
        String path = plugin.saveFile("bg.png", new byte[] {1, 2, 3});
        System.out.println("saveFile(bg.png): " + path);
        System.out.println("saveFile(\"\"): " + plugin.saveFile("", new byte[] {1}));
        plugin.openShop(path);
        printStarted();
        // With an empty path the shop starts without bgPath.
        plugin.openShop("");
        printStarted();
        plugin.grantReward("gems", 5);
        plugin.grantReward("coins", 2);
        // Two rewards are queued, gems first, so the three displays start two notifications and
        // then print nothing.
        for (int i = 0; i < 3; i++) {
            plugin.displayNotification(path);
            printStarted();
        }
        plugin.onAppEventTriggered("level_complete");
        // The stub's ledger is empty here, so this prints false and 0, and acknowledging t1
        // removes nothing.
        System.out.println("hasPurchasedProduct(sword): " + plugin.hasPurchasedProduct("sword"));
        System.out.println("getQuantityPurchasedForProduct(sword): "
                + plugin.getQuantityPurchasedForProduct("sword"));
        plugin.acknowledgeProductTransactions(new String[] {"t1"});

        System.out.println("== Resource resolver");
        ResourceIdentifierResolverFactory factory = new ResourceIdentifierResolverFactory();
        ResourceIdentifierResolverFactoryInitializer.initialize(factory);
        ResourceIdentifierResolver resolver = factory.create(activity);
        // Prints the class the initializer chose, the id of the framework string and 0 for the
        // unknown name.
        System.out.println(resolver.getClass().getSimpleName() + " android:string/ok: "
                + resolver.getIdentifier("string", "android:string/ok")
                + ", no_such_name: " + resolver.getIdentifier("string", "no_such_name"));
    }

    private void printStarted() {
        // Takes the next started Intent, so each one is printed only once; it is null when nothing
        // has been started since the last call.
        Intent started = shadowOf(activity).getNextStartedActivity();
        System.out.println("started: " + (started == null ? "nothing"
                : started.getAction() + " " + started.getExtras()));
    }
}
