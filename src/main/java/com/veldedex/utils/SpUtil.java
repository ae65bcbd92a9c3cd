/*
 * Keeps one eagerly built instance whose preferences field stays null until init runs, then points
 * at a private preferences file named after the package.
 */
package com.veldedex.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Holds the app's SharedPreferences, opened once by MyApplication.onCreate.
 */
public class SpUtil {

    private static final SpUtil INSTANCE = new SpUtil();
    private SharedPreferences preferences;

    private SpUtil() {}

    public static SpUtil getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }
}
