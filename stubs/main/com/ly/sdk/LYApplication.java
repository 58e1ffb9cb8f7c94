package com.ly.sdk;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;

/**
 * Stand-in for the LY channel SDK (com.ly.sdk): its Application. It creates the
 * IApplicationListener that the meta-data LY_APPLICATION_PROXY_NAME names and calls it at the
 * Application's moments.
 */
public class LYApplication extends Application {
    private IApplicationListener listener;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        LYSDK.start(this);
        try {
            String name = base.getPackageManager().getApplicationInfo(base.getPackageName(), PackageManager.GET_META_DATA)
                    .metaData.getString("LY_APPLICATION_PROXY_NAME");
            listener = (IApplicationListener) Class.forName(name).getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            throw new IllegalStateException("LY_APPLICATION_PROXY_NAME", e);
        }
        listener.onProxyAttachBaseContext(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        listener.onProxyCreate();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        listener.onProxyConfigurationChanged(newConfig);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        listener.onProxyTerminate();
    }
}
