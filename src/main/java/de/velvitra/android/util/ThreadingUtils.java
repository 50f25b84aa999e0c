package de.velvitra.android.util;

import android.os.Looper;

public class ThreadingUtils {
    /**
     * True when called on the main (UI) thread.
     */
    public static boolean isUiThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }
}
