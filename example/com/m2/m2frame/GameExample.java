/*
 * Drives the whole game flow once under Robolectric and asserts nothing. setup() takes the
 * activity through create, start and resume, which also builds and registers the channel. The main
 * looper's clock is then moved on by LYPlatform.INIT_MILLIS before any game call. The calls then
 * go through ChannelUtils in the order a game makes them: init, login, pay and two extenInter
 * calls. Last, the SDK is asked what it received for the tutorial event.
 */
package com.m2.m2frame;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ly.sdk.LYSDK;
import com.ly.sdk.platform.LYPlatform;
import com.m2.sdk.ChannelUtils;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Does the game's part: starts the app as Android does (the manifest's Application, then
 * AppActivity), calls the channel as the game does and prints each answer the game gets.
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {
    @Test
    public void play() {
        Robolectric.buildActivity(AppActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(LYPlatform.INIT_MILLIS));
        ChannelUtils.init("");
        ChannelUtils.login("");
        ChannelUtils.pay("{\"iapId\":\"gold_60\",\"orderId\":\"order-1001\",\"productId\":\"gold_60\",\"serverId\":\"1\","
                + "\"userId\":\"role-7\",\"extendInfo\":\"\",\"productName\":\"60金币\",\"productDes\":\"60金币\","
                + "\"orderAmount\":\"600\",\"serverName\":\"一区\",\"roleName\":\"勇者\",\"roleLevel\":\"12\",\"vipLevel\":\"1\"}");
        ChannelUtils.extenInter("deviceName", "");
        ChannelUtils.extenInter("submitEvent", "{\"event\":\"tutorial_done\",\"parameters\":{\"step\":3}}");
        System.out.println("SDK <- tutorial_done: " + LYSDK.getInstance().received("tutorial_done"));
    }
}
