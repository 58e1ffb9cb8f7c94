package com.ly.sdk;

import android.content.Context;
import android.content.res.Configuration;

/**
 * Stand-in for the LY channel SDK (com.ly.sdk): the game's application hook, created and called
 * by LYApplication.
 */
public interface IApplicationListener {
    void onProxyAttachBaseContext(Context base);

    void onProxyConfigurationChanged(Configuration newConfig);

    void onProxyCreate();

    void onProxyTerminate();
}
