/*
 * Reads the app's display label through the package manager.
 */
package com.mob.tools.utils;

import android.content.Context;

/**
 * Stand-in for MobPush's DeviceHelper: facts about the app.
 */
public class DeviceHelper {
    private final Context context;

    private DeviceHelper(Context context) {
        this.context = context;
    }

    public static DeviceHelper getInstance(Context context) {
        return new DeviceHelper(context);
    }

    public String getAppName() {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }
}
