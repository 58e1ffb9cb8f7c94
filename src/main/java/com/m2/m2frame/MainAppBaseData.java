/*
 * Hooks into application startup through IApplicationListener: onProxyCreate takes the Application
 * from LYSDK, keeps it in a static field for getApplication, registers the language lifecycle
 * callbacks and then runs per-process setup. Tracking services and the OAID lookup start only in
 * the main process, found by comparing the process name with the package name; other processes
 * only get their own WebView data directory on Android P and later. The remaining proxy callbacks
 * do nothing.
 */
package com.m2.m2frame;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.util.Log;
import android.webkit.WebView;

import com.device.oaid.OaidService;
import com.ly.sdk.IApplicationListener;
import com.ly.sdk.LYSDK;

import java.util.List;

import td.utils.MultiLanguageUtils;

public class MainAppBaseData implements IApplicationListener {

    /**
     * Null until onProxyCreate runs.
     */
    private static Application application;

    public static Application getApplication() {
        return application;
    }
    @Override
    public void onProxyAttachBaseContext(Context base) {

    }

    @Override
    public void onProxyConfigurationChanged(Configuration newConfig) {

    }

    @Override
    public void onProxyCreate() {
        Log.d("LYSDKUtil", "On Application Create");
        application = LYSDK.getInstance().getApplication();

        //注册Activity生命周期回调
        application.registerActivityLifecycleCallbacks(MultiLanguageUtils.callbacks);
        // Must follow the assignment above, because checkMainProcess reads the static application
        // field.
        checkMainProcess(application);
        LYSDKUtil.getInstance().onCreate(application);
    }

    @Override
    public void onProxyTerminate() {

    }

    public void checkMainProcess(Context context) {
        String packageName = application.getPackageName();
        String processName = getProcessName(context);
        if (processName == null) {
            // The process list can miss this process: from Android P on the system names it
            // directly, before that it is taken as the main process.
            processName = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? Application.getProcessName() : packageName;
        }
        Log.d("Appbase", "MainProcessName "+packageName + " processName "+processName);
        if (packageName.equals(processName)) {
            TDSDKUtil.getInstance().onCreate(application);
            MotuTrackingUtils.getInstance().onCreate(application);
            // The OAID arrives through a callback; it is stored in PlatformInfo before
            // MotuTrackingUtils is told it is available.
            OaidService.getOaid(application, oaid -> {
                PlatformInfo.oaid = oaid;
                MotuTrackingUtils.getInstance().onOAIDGet(application);
            });
        } else {
            //非主进程为WebView设置独立的数据目录后缀
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                // On Android P and later, processes of one app may not share a WebView data
                // directory, so each non-main process gets a suffix from its own name.
                WebView.setDataDirectorySuffix(processName);
            }
        }
    }

    public String getProcessName(Context context) {
        if (context == null) return null;
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager == null) return null;
        List<ActivityManager.RunningAppProcessInfo> processInfoList = manager.getRunningAppProcesses();
        if (processInfoList == null) return null;
        for (ActivityManager.RunningAppProcessInfo processInfo : processInfoList) {
            // Matches this process by pid; returns null if the list does not contain it.
            if (processInfo.pid == android.os.Process.myPid()) {
                return processInfo.processName;
            }
        }
        return null;
    }

}
