package com.ly.sdk;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.util.Log;

import com.ly.sdk.platform.LYPlatform;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the LY channel SDK (com.ly.sdk). It holds the SDK's state for one run of the app
 * and keeps, in memory, all that the game hands the SDK, each under a name, and logs it.
 */
public class LYSDK {
    private static final String TAG = "LYSDK";
    private static LYSDK instance;
    private final Application application;
    private final List<Object[]> received = Collections.synchronizedList(new ArrayList<>());
    public final LYPlatform platform = new LYPlatform();

    private LYSDK(Application application) {
        this.application = application;
    }

    static void start(Application application) {
        instance = new LYSDK(application);
    }

    public static LYSDK getInstance() {
        return instance;
    }

    public Application getApplication() {
        return application;
    }

    /**
     * A setting from the manifest's meta-data, as text ("" when absent).
     */
    public String getSetting(String key) {
        try {
            Object value = application.getPackageManager().getApplicationInfo(application.getPackageName(),
                    PackageManager.GET_META_DATA).metaData.get(key);
            return value == null ? "" : String.valueOf(value);
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public int getCurrChannel() {
        return Integer.parseInt(getSetting("CHANNEL_ID"));
    }

    public void receive(String name, Object data) {
        received.add(new Object[]{name, data});
        Log.d(TAG, name + " " + (data instanceof Object[] ? Arrays.toString((Object[]) data) : data));
    }

    /**
     * All that was received under name, oldest first.
     */
    public List<Object> received(String name) {
        List<Object> result = new ArrayList<>();
        synchronized (received) {
            for (Object[] entry : received) {
                if (entry[0].equals(name)) {
                    result.add(entry[1]);
                }
            }
        }
        return result;
    }

    public void onCreate() {
        receive("onCreate", null);
    }

    public void onStart() {
        receive("onStart", null);
    }

    public void onRestart() {
        receive("onRestart", null);
    }

    public void onResume() {
        receive("onResume", null);
    }

    public void onPause() {
        receive("onPause", null);
    }

    public void onStop() {
        receive("onStop", null);
    }

    public void onDestroy() {
        receive("onDestroy", null);
    }

    public void onNewIntent(Intent intent) {
        receive("onNewIntent", intent);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        receive("onActivityResult", new Object[]{requestCode, resultCode, data});
    }

    public void onConfigurationChanged(Configuration newConfig) {
        receive("onConfigurationChanged", newConfig);
    }

    public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        receive("onRequestPermissionResult", new Object[]{requestCode, permissions, grantResults});
    }
}
