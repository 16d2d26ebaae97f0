/*
 * Stand-in for the Baidu map, location and search SDK, which no package registry here serves.
 * Written for this app's calls only: it holds just the types and members the app uses.
 */
package com.baidu.mapapi;

import android.content.Context;

/**
 * Records the application context that the map and search classes use for resources and the
 * platform geocoder.
 */
public class SDKInitializer {
    private static Context sContext;

    public static void initialize(Context context) {
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /** The context given to initialize, or null before it. Not in the real SDK; the stand-in's own. */
    public static Context getContext() {
        return sContext;
    }
}
