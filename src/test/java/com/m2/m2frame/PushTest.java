/*
 * Tests the push features driven by mobsdk* calls: the registration id reply, local notifications
 * and tags. Local pushes are timed on the main looper, so tests move time with idle and read
 * posted notifications from the shadow NotificationManager. setImportance fakes the app process's
 * importance, which decides whether the game counts as in front. Tag calls are checked through the
 * latest MobSDKUtil log line.
 */
package com.m2.m2frame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Process;

import com.m2.sdk.ChannelUtils;

import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class PushTest extends GameTest {

    private void setImportance(int importance) {
        // A single process entry with this package's name and the current pid, so a lookup of the
        // app's own process finds it.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
                activity.getPackageName(), Process.myPid(), null);
        process.importance = importance;
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(process));
    }

    private List<Notification> shown() {
        return shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private static String push(int id, int seconds) {
        // Builds a local push's JSON, with id and delay in seconds both sent as strings.
        return "{\"notificationId\":\"" + id + "\",\"content\":\"energy full\",\"currentChooseTime\":\"" + seconds + "\"}";
    }

    @Test
    public void registrationIdIsMadeOnceAndReplied() throws Exception {
        start();
        String rid = new JSONObject(last("mobsdkGetRId")).getString("registrationId");
        // The id has 32 characters and must come back unchanged on a second request.
        assertEquals(32, rid.length());
        ChannelUtils.extenInter("mobsdkGetRId", "");
        assertEquals(rid, new JSONObject(last("mobsdkGetRId")).getString("registrationId"));
    }

    @Test
    public void localPushShowsAtItsTimeOutsideTheGame() {
        start();
        setImportance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
        ChannelUtils.extenInter("mobsdkShowLocalPush", push(7, 60));
        // While the process is in the foreground, nothing is shown even after the delay has
        // passed.
        idle(61_000);
        assertTrue(shown().isEmpty());

        setImportance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED);
        ChannelUtils.extenInter("mobsdkShowLocalPush", push(7, 60));
        // At 59 s of a 60 s delay nothing is shown yet; the next 2 s carry it past its due time.
        idle(59_000);
        assertTrue(shown().isEmpty());
        idle(2_000);
        Notification notification = shown().get(0);
        assertEquals("游戏", shadowOf(notification).getContentTitle().toString());
        assertEquals("energy full", shadowOf(notification).getContentText().toString());
        assertEquals(Notification.DEFAULT_SOUND, notification.defaults & Notification.DEFAULT_SOUND);
    }

    @Test
    public void localPushesAreClearedByIdOrAll() {
        start();
        setImportance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED);
        ChannelUtils.extenInter("mobsdkShowLocalPush", push(1, 0));
        ChannelUtils.extenInter("mobsdkShowLocalPush", push(2, 0));
        ChannelUtils.extenInter("mobsdkShowLocalPush", push(3, 30));
        // Zero-delay pushes appear once the looper runs, while id 3 at 30 s is still pending, so
        // two are shown.
        idle(0);
        assertEquals(2, shown().size());
        // Neither a push without notificationId nor a clear without one changes what is shown.
        ChannelUtils.extenInter("mobsdkShowLocalPush", "{\"content\":\"energy full\"}");
        ChannelUtils.extenInter("mobsdkClearLocalPushById", "{}");
        idle(0);
        assertEquals(2, shown().size());
        ChannelUtils.extenInter("mobsdkClearLocalPushById", "{\"notificationId\":\"1\"}");
        assertEquals(1, shown().size());
        // Clearing everything also cancels the pending id-3 push: after 31 s nothing is shown.
        ChannelUtils.extenInter("mobsdkClearLocalPush", "");
        idle(31_000);
        assertTrue(shown().isEmpty());
    }

    private static String lastTags() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("MobSDKUtil");
        String message = logs.get(logs.size() - 1).msg;
        // Keeps the log text before " errorCode", e.g. "tags:[guild, pvp, vip] operation:1".
        return message.substring(0, message.indexOf(" errorCode"));
    }

    @Test
    public void tagsAreAddedDeletedAndCleaned() {
        start();
        ChannelUtils.extenInter("mobsdkAddTags", "[\"vip\",\"guild\",\"pvp\"]");
        // Tags come back sorted, whatever order they were given in.
        assertEquals("tags:[guild, pvp, vip] operation:1", lastTags());
        ChannelUtils.extenInter("mobsdkDeleteTags", "[\"pvp\"]");
        assertEquals("tags:[guild, vip] operation:2", lastTags());
        // For input that isn't a JSON array only the delete is checked: its latest log line starts
        // with deleteTags instead of tags.
        ChannelUtils.extenInter("mobsdkAddTags", "vip");
        ChannelUtils.extenInter("mobsdkDeleteTags", "{}");
        assertTrue(ShadowLog.getLogsForTag("MobSDKUtil").get(ShadowLog.getLogsForTag("MobSDKUtil").size() - 1).msg
                .startsWith("deleteTags"));
        ChannelUtils.extenInter("mobsdkCleanTags", "");
        assertEquals("tags:[] operation:3", lastTags());
    }
}
