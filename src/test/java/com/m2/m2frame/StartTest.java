/*
 * Checks app startup and how activity events reach the SDK. It covers the Application and channel
 * being set up and a loading dialog covering SDK init. It also covers lifecycle and result
 * callbacks being forwarded, single replies to channel init, and back-key replies only after init.
 */
package com.m2.m2frame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.view.KeyEvent;

import com.m2.sdk.ChannelUtils;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class StartTest extends GameTest {

    @Test
    public void startMakesChannelAndInitsSdkBehindLoading() {
        // Built directly instead of through start(), so the loading dialog can be seen before the
        // init delay passes.
        controller = org.robolectric.Robolectric.buildActivity(AppActivity.class).setup();
        assertSame(RuntimeEnvironment.getApplication(), MainAppBaseData.getApplication());
        assertSame(controller.get(), ChannelUtils.getActivity());
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        idle(com.ly.sdk.platform.LYPlatform.INIT_MILLIS);
        assertFalse(loading.isShowing());
        // One onCreate reaches the SDK, and one registration-id reply is sent without the game
        // asking for it.
        assertEquals(1, sdkReceived("onCreate").size());
        assertEquals(1, answers("mobsdkGetRId").size());
    }

    @Test
    public void startWithoutProcessListStillSetsUpMainProcess() {
        // An empty process list must not stop the main-process setup, which shows here as oaid
        // being filled in.
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.emptyList());
        // Cleared first, so a non-empty value proves that this onCreate set it.
        PlatformInfo.oaid = "";
        RuntimeEnvironment.getApplication().onCreate();
        idle(0);
        assertFalse(PlatformInfo.oaid.isEmpty());
    }

    @Test
    public void channelInitAnswersOnceWithSortId() {
        start();
        ChannelUtils.init("");
        // Calling init twice still answers only once, with nativeSetExt receiving "1".
        ChannelUtils.init("");
        assertEquals(Arrays.asList(""), answers("onInitedRespone"));
        assertEquals(Arrays.asList("1"), answers("nativeSetExt"));
    }

    @Test
    public void activityCallsReachSdk() {
        start();
        controller.pause().stop().restart().start().resume().newIntent(new android.content.Intent())
                .configurationChange(new android.content.res.Configuration()).pause().stop().destroy();
        for (String call : new String[]{"onStart", "onResume", "onPause", "onStop", "onRestart", "onNewIntent",
                "onConfigurationChanged", "onDestroy"}) {
            assertFalse(call, sdkReceived(call).isEmpty());
        }
        // Called directly because the controller doesn't drive these; each must reach the SDK
        // exactly once.
        activity.onActivityResult(1, 2, null);
        activity.onRequestPermissionsResult(3, new String[0], new int[0]);
        assertEquals(1, sdkReceived("onActivityResult").size());
        assertEquals(1, sdkReceived("onRequestPermissionResult").size());
    }

    @Test
    public void backKeyAnswersOnlyAfterInit() {
        start();
        // Before ChannelUtils.init the back key gets no reply; afterwards it replies "{}".
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(answers("keyBack").isEmpty());
        ChannelUtils.init("");
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(Arrays.asList("{}"), answers("keyBack"));
    }
}
