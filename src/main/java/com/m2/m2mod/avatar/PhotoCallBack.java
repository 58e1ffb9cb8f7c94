/*
 * Receives the finished avatar from the change-avatar flow.
 */
package com.m2.m2mod.avatar;

/**
 * Gets the chosen avatar as Base64 JPEG text.
 */
public interface PhotoCallBack {
    void doSuccess(String base64);
}
