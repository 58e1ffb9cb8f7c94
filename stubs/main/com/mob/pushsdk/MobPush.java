package com.mob.pushsdk;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import com.mob.MobSDK;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for MobPush: the local work of the push service (registration id, local
 * notifications, tags, notification clicks). No push server is reached.
 */
public class MobPush {
    private static final String TAG = "MobPush";
    private static final String CHANNEL_ID = "mobpush";
    private static final String EXTRA_ID = "mobpush_notification_id";
    /** Tag operations as onTagsCallback reports them. */
    public static final int TAGS_GET = 0, TAGS_ADD = 1, TAGS_DELETE = 2, TAGS_CLEAN = 3;
    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static final List<MobPushReceiver> receivers = new CopyOnWriteArrayList<>();
    private static final Map<Integer, Runnable> scheduled = new HashMap<>();
    private static boolean foregroundHidden;

    private static SharedPreferences prefs() {
        return MobSDK.getContext().getSharedPreferences("mobpush", Context.MODE_PRIVATE);
    }

    /**
     * Hands the callback this install's registration id, made once and kept; nothing without the
     * user's consent.
     */
    public static void getRegistrationId(final MobPushCallback<String> callback) {
        if (!MobSDK.isPolicyGranted()) {
            Log.w(TAG, "no policy grant");
            return;
        }
        String rid = prefs().getString("rid", "");
        if (rid.isEmpty()) {
            rid = UUID.randomUUID().toString().replace("-", "");
            prefs().edit().putString("rid", rid).apply();
        }
        final String registrationId = rid;
        handler.post(() -> callback.onCallback(registrationId));
    }

    public static void addPushReceiver(MobPushReceiver receiver) {
        receivers.add(receiver);
    }

    public static void setAppForegroundHiddenNotification(boolean hidden) {
        foregroundHidden = hidden;
    }

    /**
     * Shows the notification at its timestamp; a later one with the same id replaces it.
     */
    public static void addLocalNotification(final MobPushLocalNotification notification) {
        removeLocalNotification(notification.notificationId);
        Runnable show = () -> show(notification);
        scheduled.put(notification.notificationId, show);
        handler.postAtTime(show, SystemClock.uptimeMillis() + Math.max(0, notification.timestamp - System.currentTimeMillis()));
    }

    private static void show(MobPushLocalNotification notification) {
        scheduled.remove(notification.notificationId);
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        ActivityManager.getMyMemoryState(process);
        if (foregroundHidden && process.importance <= ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
            Log.i(TAG, "hidden in foreground: " + notification.notificationId);
            return;
        }
        Context context = MobSDK.getContext();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder = new Notification.Builder(context);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "推送", NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL_ID);
        }
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName())
                .putExtra(EXTRA_ID, notification.notificationId)
                .putExtra("title", notification.title).putExtra("content", notification.content);
        builder.setSmallIcon(android.R.drawable.ic_popup_reminder).setContentTitle(notification.title)
                .setContentText(notification.content).setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(context, notification.notificationId, intent,
                        PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
        if (notification.notifySound != null) {
            builder.setSound(Uri.parse("android.resource://" + context.getPackageName() + "/raw/" + notification.notifySound));
        } else if (notification.voice) {
            builder.setDefaults(Notification.DEFAULT_SOUND);
        }
        manager.notify(notification.notificationId, builder.build());
    }

    public static void removeLocalNotification(int notificationId) {
        Runnable show = scheduled.remove(notificationId);
        if (show != null) {
            handler.removeCallbacks(show);
        }
        ((NotificationManager) MobSDK.getContext().getSystemService(Context.NOTIFICATION_SERVICE)).cancel(notificationId);
    }

    public static void clearLocalNotifications() {
        for (Runnable show : scheduled.values()) {
            handler.removeCallbacks(show);
        }
        scheduled.clear();
        ((NotificationManager) MobSDK.getContext().getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
    }

    /**
     * Tells the receivers when the intent comes from one of MobPush's notifications.
     */
    public static void notificationClickAck(Intent intent) {
        if (intent == null || !intent.hasExtra(EXTRA_ID)) {
            return;
        }
        MobPushNotifyMessage message = new MobPushNotifyMessage(intent.getIntExtra(EXTRA_ID, 0),
                intent.getStringExtra("title"), intent.getStringExtra("content"));
        for (MobPushReceiver receiver : receivers) {
            receiver.onNotifyMessageOpenedReceive(MobSDK.getContext(), message);
        }
    }

    /**
     * Changes the install's tag set and tells each receiver the set that results.
     */
    private static void changeTags(int operation, String[] tags) {
        Set<String> tagSet = new TreeSet<>(prefs().getStringSet("tags", Collections.emptySet()));
        if (operation == TAGS_ADD) {
            tagSet.addAll(Arrays.asList(tags));
        } else if (operation == TAGS_DELETE) {
            tagSet.removeAll(Arrays.asList(tags));
        } else if (operation == TAGS_CLEAN) {
            tagSet.clear();
        }
        prefs().edit().putStringSet("tags", tagSet).apply();
        for (MobPushReceiver receiver : receivers) {
            receiver.onTagsCallback(MobSDK.getContext(), tagSet.toArray(new String[0]), operation, 0);
        }
    }

    public static void getTags() {
        changeTags(TAGS_GET, null);
    }

    public static void addTags(String[] tags) {
        changeTags(TAGS_ADD, tags);
    }

    public static void deleteTags(String[] tags) {
        changeTags(TAGS_DELETE, tags);
    }

    public static void cleanTags() {
        changeTags(TAGS_CLEAN, null);
    }
}
