package com.ly.sdk.eventlog;

/**
 * Stand-in for the LY channel SDK (com.ly.sdk): how a properties event treats the user's
 * properties.
 */
public enum LYProPertiesType {
    user_set
}
