package com.mob.pushsdk;

/**
 * Stand-in for MobPush: a message from the push server; none reaches this stand-in.
 */
public class MobPushCustomMessage {
}
