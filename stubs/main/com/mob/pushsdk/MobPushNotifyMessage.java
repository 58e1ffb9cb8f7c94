package com.mob.pushsdk;

/**
 * Stand-in for MobPush: a notification shown by MobPush.
 */
public class MobPushNotifyMessage {
    public final int notificationId;
    public final String title;
    public final String content;

    public MobPushNotifyMessage(int notificationId, String title, String content) {
        this.notificationId = notificationId;
        this.title = title;
        this.content = content;
    }
}
