package com.ly.sdk;

import android.graphics.Bitmap;

/**
 * Stand-in for the LY channel SDK (com.ly.sdk): what the game shares.
 */
public class ShareParams {
    public int shareType;
    public Bitmap bmp;

    public void setShareType(int shareType) {
        this.shareType = shareType;
    }

    public void setBmp(Bitmap bmp) {
        this.bmp = bmp;
    }
}
