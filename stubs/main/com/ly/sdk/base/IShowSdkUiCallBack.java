package com.ly.sdk.base;

/**
 * Stand-in for the LY channel SDK (com.ly.sdk): told when an SDK screen opens (true) and closes
 * (false).
 */
public interface IShowSdkUiCallBack {
    void onShowingSdkUi(boolean showing);
}
