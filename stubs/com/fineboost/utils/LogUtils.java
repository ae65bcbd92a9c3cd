/*
 * Replacement for the publisher SDK's LogUtils: debug lines, written while DLog's debug is on.
 */
package com.fineboost.utils;

import android.util.Log;

public class LogUtils {

    public static void d(String message) {
        if (DLog.debug) {
            Log.d("LogUtils", message);
        }
    }
}
