/*
 * Replacement for the publisher SDK's DLog: switches its debug logging on or off.
 */
package com.fineboost.utils;

public class DLog {

    static boolean debug;

    public static void setDebug(boolean on) {
        debug = on;
    }
}
