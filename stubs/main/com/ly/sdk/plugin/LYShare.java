package com.ly.sdk.plugin;

import com.ly.sdk.LYSDK;
import com.ly.sdk.ShareParams;

/**
 * Stand-in for the LY channel SDK (com.ly.sdk): sharing. The share is kept and logged.
 */
public class LYShare {
    private static final LYShare instance = new LYShare();

    public static LYShare getInstance() {
        return instance;
    }

    public void share(ShareParams shareParams) {
        LYSDK.getInstance().receive("share", shareParams);
    }
}
