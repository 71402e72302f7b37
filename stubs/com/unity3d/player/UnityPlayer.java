// Stand-in of Unity's player class, which no registry serves. It is not the Unity host: it holds
// the activity that the game sets and logs each message instead of calling a C# script.
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
    public static Activity currentActivity;

    /**
     * Logged under the tag "Unity" as gameObject.methodName(message).
     */
    public static void UnitySendMessage(String gameObject, String methodName, String message) {
        Log.i("Unity", gameObject + "." + methodName + "(" + message + ")");
    }
}
