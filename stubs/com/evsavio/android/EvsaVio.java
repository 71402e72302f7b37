// Stand-in of the EvsaVio Java SDK, which no registry serves. The rewards service behind it, its
// shop and notification screens and the delivery of bought products are not rebuilt: rewards
// queue notification Intents, the shop Intent has no screen behind it, and the ledger of product
// transactions is never filled here, as this shop sells nothing.
package com.evsavio.android;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class EvsaVio {
    private static final String TAG = "EvsaVio";

    private static volatile boolean initialized;
    private static final LinkedList<Intent> pendingNotifications = new LinkedList<Intent>();
    /** Product transactions, each {transaction id, product id, quantity}. */
    private static final List<String[]> transactions = new ArrayList<String[]>();

    public static void initialize(Activity activity, String appId, boolean testMode) {
        initialized = true;
        Log.i(TAG, "Initialized " + appId + (testMode ? " in test mode" : ""));
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static synchronized void grantReward(String rewardId, int quantity) {
        Intent intent = new Intent("com.evsavio.android.NOTIFICATION");
        intent.putExtra("rewardId", rewardId);
        intent.putExtra("quantity", quantity);
        pendingNotifications.add(intent);
    }

    /**
     * Hands out the oldest queued notification and drops it; null when none is queued.
     */
    public static synchronized Intent getPendingNotificationIntent() {
        return pendingNotifications.poll();
    }

    public static Intent getShopIntent() {
        return new Intent("com.evsavio.android.SHOP");
    }

    public static void onAppEventTriggered(String trigger) {
        Log.i(TAG, "App event " + trigger);
    }

    public static boolean hasPurchasedProduct(String productId) {
        return getQuantityPurchasedForProduct(productId) > 0;
    }

    /**
     * The sum over the product's unacknowledged transactions.
     */
    public static synchronized int getQuantityPurchasedForProduct(String productId) {
        int quantity = 0;
        for (String[] transaction : transactions) {
            if (transaction[1].equals(productId)) {
                quantity += Integer.parseInt(transaction[2]);
            }
        }
        return quantity;
    }

    public static synchronized void acknowledgeProductTransactions(List<String> transactionIds) {
        for (Iterator<String[]> it = transactions.iterator(); it.hasNext(); ) {
            if (transactionIds.contains(it.next()[0])) {
                it.remove();
            }
        }
    }
}
