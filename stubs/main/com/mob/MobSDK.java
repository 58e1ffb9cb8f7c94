package com.mob;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for MobPush's MobSDK: the application's context, found through Android's own
 * ActivityThread, and the user's consent.
 */
public class MobSDK {
    private static boolean policyGranted;

    public static Context getContext() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            Log.e("MobSDK", "no application", e);
            return null;
        }
    }

    public static void submitPolicyGrantResult(boolean granted) {
        policyGranted = granted;
    }

    public static boolean isPolicyGranted() {
        return policyGranted;
    }
}
