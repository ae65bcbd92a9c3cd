/*
 * Replacement for the publisher SDK's BaseApplication: keeps the application it is started with,
 * for the SDK's other parts.
 */
package com.fineboost.core.plugin;

import android.app.Application;

public class BaseApplication {

    private static Application application;

    public static void init(Application app) {
        application = app;
    }

    public static Application getApplication() {
        return application;
    }
}
