/*
 * Base for the app tests: it runs AppActivity through Robolectric's full lifecycle and advances
 * the main looper so SDK init can finish. It then exposes what the game side recorded (through
 * ShadowChannelUtils) and what the SDK recorded (through LYSDK). clearAnswers runs before every
 * test, so replies from an earlier test never leak in.
 */
package com.m2.m2frame;

import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;

import com.ly.sdk.LYSDK;
import com.ly.sdk.platform.LYPlatform;

import java.time.Duration;
import java.util.List;

import org.cocos2dx.cpp.ShadowChannelUtils;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the app as Android does (the manifest's Application, then AppActivity) and reads what
 * the game and the SDK received.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTest {
    protected ActivityController<AppActivity> controller;
    protected AppActivity activity;

    @Before
    public void clearAnswers() {
        ShadowChannelUtils.reset();
    }

    protected AppActivity start() {
        controller = Robolectric.buildActivity(AppActivity.class).setup();
        activity = controller.get();
        // Unless the clock moves on by LYPlatform.INIT_MILLIS, delayed init work posted to the
        // main looper would not run, and tests would see no SDK replies.
        idle(LYPlatform.INIT_MILLIS);
        return activity;
    }

    protected static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    protected static List<String> answers(String name) {
        return ShadowChannelUtils.received(name);
    }

    protected static String last(String name) {
        List<String> answers = answers(name);
        // Gives null rather than throwing when nothing was received, so callers can assert that no
        // reply came.
        return answers.isEmpty() ? null : answers.get(answers.size() - 1);
    }

    protected static List<Object> sdkReceived(String name) {
        return LYSDK.getInstance().received(name);
    }

    /**
     * Changes a setting as the package manager holds it.
     */
    protected static void setting(String key, String value) {
        // Writes into the package manager's own mutable PackageInfo, so later metadata reads by
        // the app see the new value; call it before the app reads that key.
        Bundle metaData = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).applicationInfo.metaData;
        metaData.putString(key, value);
    }
}
