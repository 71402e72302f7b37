/*
 * Exposes an SDK to a Unity game through a lazily created singleton that reaches Unity's player
 * class by reflection and reads the current activity anew on each use. initialize runs the SDK
 * setup on the main thread. It runs it directly when already there, posts it without waiting when
 * the SDK reports it was set up before, and otherwise posts it and waits. saveFile writes bytes to
 * a prefixed private app file and returns its path, which openShop and displayNotification can
 * attach as the "bgPath" extra on the intents they start. The remaining methods pass rewards,
 * events and purchase queries straight to the SDK.
 */
package com.evsavio.android.unity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.evsavio.android.EvsaVio;
import com.evsavio.android.util.ThreadUtils;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;

/**
 * Acts as the bridge between the Pocket Change Unity SDK and the Java-based SDK.
 * @see EvsaVio
 */
public class Plugin {
    private static final String LOG_TAG = "EvsaVioPlugin";

    /**
     * Set true after the first construction attempt, whether it succeeded or not. Because it is
     * volatile and written after INSTANCE, threads that see it true in the unlocked check also see
     * INSTANCE.
     */
    private static volatile boolean INITIALIZED;
    /**
     * Stays null when the constructor threw; getInstance then returns null on every later call
     * without trying again.
     */
    private static Plugin INSTANCE;

    private Handler handler;
    private Field currentActivityField;
    private Method unitySendMessageMethod;
    
    public static Plugin getInstance() {
        if (!INITIALIZED) {
            synchronized (Plugin.class) {
                if (!INITIALIZED) {
                    try {
                        INSTANCE = new Plugin();
                    }
                    catch (Exception e) {
                        Log.e(LOG_TAG, "Error initializing plugin", e);
                    }
                    finally {
                        INITIALIZED = true;
                    }
                }
            }
        }
        
        return INSTANCE;
    }
    
    /**
     * Throws if Unity's player class, its currentActivity field or its three-String
     * UnitySendMessage method cannot be found. Resolving them by name lets this class compile
     * without Unity classes.
     */
    private Plugin() throws ClassNotFoundException, NoSuchFieldException, NoSuchMethodException,
            SecurityException {
        Class<?> unityPlayerClass = Class.forName("com.unity3d.player.UnityPlayer");
        this.currentActivityField = unityPlayerClass.getField("currentActivity");
        this.unitySendMessageMethod = unityPlayerClass.getMethod("UnitySendMessage", 
                String.class, String.class, String.class);
        
        // Bound to the main looper, so runnables posted from Unity's thread run on the UI thread.
        this.handler = new Handler(Looper.getMainLooper());        
    }
    
    private Activity getActivity() {
        try {
            // currentActivity is a static field, so the receiver argument is null; any reflection
            // failure is rethrown unchecked.
            return (Activity)this.currentActivityField.get(null);
        }
        catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Sends an empty string as the message argument.
     */
    private void sendUnityMessage(String targetObject, String messageName) {
        sendUnityMessage(targetObject, messageName, "");
    }
    
    private void sendUnityMessage(String targetObject, String messageName, String message) {
        try {
            // The receiver is null because UnitySendMessage is static; invocation failures become
            // unchecked exceptions.
            unitySendMessageMethod.invoke(null, targetObject, messageName, message);
        }
        catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
    
    public void initialize(final String appId, final boolean testMode) {
        if (ThreadUtils.isMainThread()) {
            // Already on the main thread, so initialize directly.
            initializeSDK(appId, testMode);
        }
        else if (EvsaVio.isInitialized()) {
            // The SDK has been initialized previously: post to the main thread without waiting.
            handler.post(new Runnable() {
                public void run() {
                    initializeSDK(appId, testMode);
                }
            });
        }
        else {
            // We're not on the main thread AND the SDK has not been initialized previously.
            // Post to the main thread and wait for the SDK to be initialized.
            final CountDownLatch sdkInitialized = new CountDownLatch(1);
            
            handler.post(new Runnable() {
                public void run() {
                    try {
                        initializeSDK(appId, testMode);
                    }
                    finally {
                        // Counting down in finally releases the waiting caller even when
                        // initializeSDK throws; without it that caller would wait forever.
                        sdkInitialized.countDown();
                    }
                }
            });
            
            // Wait until the SDK has been initialized
            try {
                sdkInitialized.await();
            }
            catch (InterruptedException e) {
                // After an interruption the method returns even though the setup may not have run
                // yet.
                Log.w(LOG_TAG, "Thread interrupted while awaiting SDK initialization", e);
            }
        }
    }
    
    private void initializeSDK(String appId, boolean testMode) {
        EvsaVio.initialize(getActivity(), appId, testMode);
    }

    /**
     * Saves the specified data to a private app file and returns its absolute file path.
     */
    public String saveFile(String name, byte[] data) {
        String absolutePath = null;
        
        // A null or empty name skips writing and returns null, as does any IOException below.
        if (name != null && name.length() != 0) {
            String qualifiedName = getQualifiedName(name);
            Context context = getActivity();
            
            OutputStream out;        
            try {
                // MODE_PRIVATE replaces any existing file of that name, and the file can be
                // accessed only by this app.
                out = context.openFileOutput(qualifiedName, Context.MODE_PRIVATE);
                try {
                    out.write(data);
                }
                finally {
                    // Closing in finally releases the stream even when write fails; that
                    // IOException still reaches the outer catch, so the method returns null.
                    out.close();
                }
                
                // The path is looked up from the same qualified name after closing, so it names
                // the file just written.
                File fileStreamPath = context.getFileStreamPath(qualifiedName);
                if (fileStreamPath != null) {
                    absolutePath = fileStreamPath.getAbsolutePath();
                }
            }
            catch (IOException e) {
                Log.w(LOG_TAG, "Error saving file with name [" + name + "]", e);
            }
        }
        
        return absolutePath;
    }
    
    private static final String getQualifiedName(String name) {
        // For example, "bg.png" becomes "com.evsavio.android.unity.Plugin.bg.png". The prefix
        // keeps these files apart from the app's other private files.
        return "com.evsavio.android.unity.Plugin." + name;
    }
    
    public void openShop(String backgroundPath) { 
        Intent intent = EvsaVio.getShopIntent();
        // A null or empty path leaves the extra off, so the shop starts without a background path.
        if (backgroundPath != null && !backgroundPath.equals("")) {
            intent.putExtra("bgPath", backgroundPath);
        }
        
        getActivity().startActivity(intent);
    }
    
    public void displayNotification(String backgroundPath) {
        Intent intent = EvsaVio.getPendingNotificationIntent();
        
        // When the SDK returns no intent, nothing is started and the path is ignored.
        if (intent != null) {
            if (backgroundPath != null && !backgroundPath.equals("")) {
                intent.putExtra("bgPath", backgroundPath);
            }

            getActivity().startActivity(intent);
        }
    }
    
    public void grantReward(String rewardId, int quantity) {
        EvsaVio.grantReward(rewardId, quantity);
    }
    
    public void onAppEventTriggered(String trigger) {
        EvsaVio.onAppEventTriggered(trigger);    
    }
    
    public boolean hasPurchasedProduct(String productId) {
        return EvsaVio.hasPurchasedProduct(productId);
    }
    
    public int getQuantityPurchasedForProduct(String productId) {
        return EvsaVio.getQuantityPurchasedForProduct(productId);
    }
    
    public void acknowledgeProductTransactions(String[] transactionIds) {
        // Arrays.asList hands over a fixed-size list view backed by the array, not a copy.
        EvsaVio.acknowledgeProductTransactions(Arrays.asList(transactionIds));
    }
    
}
