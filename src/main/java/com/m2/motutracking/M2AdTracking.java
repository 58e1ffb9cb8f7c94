/*
 * Static entry point that forwards setup and device-id lookups to the shared DataManager; call
 * init first, because the id getters return empty strings until an Application has been supplied.
 */
package com.m2.motutracking;

import android.app.Application;

import com.m2.motutracking.mgr.DataManager;

public class M2AdTracking {

    public static String getBiDeviceId() {
        return DataManager.getInstance().getBiDeviceId();
    }

    public static String getDeviceId() {
        return DataManager.getInstance().getDeviceId();
    }

    public static String getDeviceIdType() {
        return DataManager.getInstance().getDeviceIdType();
    }

    public static void init(Application application,M2InitParams m2InitParams) {
        DataManager.getInstance().init(application,m2InitParams);
    }
}
