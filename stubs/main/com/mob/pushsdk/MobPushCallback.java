package com.mob.pushsdk;

/**
 * Stand-in for MobPush: gets an answer of MobPush.
 */
public interface MobPushCallback<T> {
    void onCallback(T result);
}
