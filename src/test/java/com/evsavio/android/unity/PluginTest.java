/*
 * Exercises Plugin, the bridge Unity calls, against the stub EvsaVio SDK under Robolectric. Each
 * test gets a new resumed activity as UnityPlayer.currentActivity and reads results from
 * activities started on it, the "EvsaVio" log, saved files and the stub's static state.
 * addPaidTransaction fills the stub's private ledger by reflection, and initializeOnWorker calls
 * initialize off the test thread, as Unity does.
 */
package com.evsavio.android.unity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.evsavio.android.EvsaVio;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PluginTest {
    private Activity activity;
    private Plugin plugin;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = activity;
        plugin = Plugin.getInstance();
    }

    private Intent nextStarted() {
        return shadowOf(activity).getNextStartedActivity();
    }

    private Thread initializeOnWorker() {
        Thread worker = new Thread(() -> plugin.initialize("app-id", true));
        worker.start();
        return worker;
    }

    private static int initializations() {
        return ShadowLog.getLogsForTag("EvsaVio").size();
    }

    // Only a test puts a paid transaction into the stand-in's ledger.
    @SuppressWarnings("unchecked")
    private static void addPaidTransaction(String transactionId, String productId, int quantity)
            throws Exception {
        // Each row is {transaction id, product id, quantity as text}, the layout the stub's ledger
        // reads.
        Field field = EvsaVio.class.getDeclaredField("transactions");
        field.setAccessible(true);
        ((List<String[]>) field.get(null)).add(
                new String[] {transactionId, productId, String.valueOf(quantity)});
    }

    @Test
    public void instanceIsBoundToTheActivityUnityHoldsNow() {
        assertSame(plugin, Plugin.getInstance());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = activity;
        // The shop starts on the activity set after getInstance, so the plugin reads
        // UnityPlayer.currentActivity at each call rather than keeping the first activity.
        plugin.openShop(null);
        assertNotNull(nextStarted());
    }

    @Test
    public void initializeWaitsForTheMainThreadOnlyTheFirstTime() throws Exception {
        Thread first = initializeOnWorker();
        first.join(200);
        // The first call from a worker is still blocked after 200 ms, and the SDK stays
        // uninitialized until the main looper is pumped.
        assertTrue(first.isAlive());
        assertFalse(EvsaVio.isInitialized());
        while (first.isAlive()) {
            shadowOf(Looper.getMainLooper()).idle();
            first.join(10);
        }
        assertTrue(EvsaVio.isInitialized());

        // Called on the main thread, initialize runs at once and logs a second line.
        plugin.initialize("app-id", false);
        assertEquals(2, initializations());

        Thread later = initializeOnWorker();
        // A later call from a worker returns without waiting, but it only posts its
        // initialization: the count stays at 2 until the main looper runs.
        later.join(5000);
        assertFalse(later.isAlive());
        assertEquals(2, initializations());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, initializations());
    }

    @Test
    public void saveFileWritesAPrefixedPrivateFileAndReplacesIt() throws Exception {
        plugin.saveFile("bg.png", new byte[] {1, 2, 3});
        // Saving the same name twice makes the second write replace the file, which is named by
        // the class's full name, a dot and the given name.
        String path = plugin.saveFile("bg.png", new byte[] {4});
        File file = activity.getFileStreamPath("com.evsavio.android.unity.Plugin.bg.png");
        assertEquals(file.getAbsolutePath(), path);
        assertArrayEquals(new byte[] {4}, Files.readAllBytes(file.toPath()));
        // Empty and null names give null, not a path.
        assertNull(plugin.saveFile("", new byte[] {1}));
        assertNull(plugin.saveFile(null, new byte[] {1}));
    }

    @Test
    public void shopGetsTheBackgroundPathOnlyWhenOneIsGiven() {
        plugin.openShop("/bg.png");
        Intent shop = nextStarted();
        assertEquals("com.evsavio.android.SHOP", shop.getAction());
        assertEquals("/bg.png", shop.getStringExtra("bgPath"));
        // An empty path counts as none, so the shop starts with no bgPath extra.
        plugin.openShop("");
        assertFalse(nextStarted().hasExtra("bgPath"));
    }

    @Test
    public void pendingNotificationIsStartedWithTheBackgroundPathThenNothing() {
        plugin.grantReward("coins", 2);
        plugin.displayNotification("/bg.png");
        assertEquals("/bg.png", nextStarted().getStringExtra("bgPath"));
        // The one queued notification was started with bgPath added; the queue is now empty, so
        // nothing starts.
        plugin.displayNotification("/bg.png");
        assertNull(nextStarted());
    }

    @Test
    public void grantedRewardIsNotifiedWithItsIdAndQuantity() {
        plugin.grantReward("gems", 5);
        plugin.displayNotification(null);
        Intent notification = nextStarted();
        assertEquals("gems", notification.getStringExtra("rewardId"));
        assertEquals(5, notification.getIntExtra("quantity", 0));
    }

    @Test
    public void appEventReachesTheSdk() {
        plugin.onAppEventTriggered("level_complete");
        assertEquals("App event level_complete", ShadowLog.getLogsForTag("EvsaVio").get(0).msg);
    }

    @Test
    public void productsAnswerUnpaidUntilPaidAndAgainOnceAcknowledged() throws Exception {
        assertFalse(plugin.hasPurchasedProduct("sword"));
        assertEquals(0, plugin.getQuantityPurchasedForProduct("sword"));
        addPaidTransaction("t1", "sword", 2);
        addPaidTransaction("t2", "sword", 3);
        addPaidTransaction("t3", "shield", 1);
        assertTrue(plugin.hasPurchasedProduct("sword"));
        // 2 + 3 come from t1 and t2; t3 is for another product.
        assertEquals(5, plugin.getQuantityPurchasedForProduct("sword"));
        plugin.acknowledgeProductTransactions(new String[] {"t1", "t2"});
        // Acknowledged rows leave the ledger, so sword reads unpaid again while shield's t3 stays.
        assertFalse(plugin.hasPurchasedProduct("sword"));
        assertEquals(1, plugin.getQuantityPurchasedForProduct("shield"));
    }
}
