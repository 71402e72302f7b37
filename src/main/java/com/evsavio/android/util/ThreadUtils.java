package com.evsavio.android.util;

import android.os.Looper;

public class ThreadUtils {

    /**
     * True on the main looper's thread, false on any other thread.
     */
    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

}
