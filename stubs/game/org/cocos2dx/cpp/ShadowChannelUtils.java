package org.cocos2dx.cpp;

import com.m2.sdk.ChannelUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the game's native side: a Robolectric shadow of ChannelUtils's natives that keeps
 * and prints each answer the game receives. An extenInter answer is kept under its type.
 */
@Implements(ChannelUtils.class)
public class ShadowChannelUtils {
    private static final List<String[]> answers = Collections.synchronizedList(new ArrayList<>());

    private static void receive(String name, String data) {
        answers.add(new String[]{name, data});
        System.out.println("game <- " + name + ": " + data);
    }

    /**
     * Every answer received under name, oldest first.
     */
    public static List<String> received(String name) {
        List<String> result = new ArrayList<>();
        synchronized (answers) {
            for (String[] answer : answers) {
                if (answer[0].equals(name)) {
                    result.add(answer[1]);
                }
            }
        }
        return result;
    }

    public static void reset() {
        answers.clear();
    }

    @Implementation
    protected static void onInitedRespone(String data) {
        receive("onInitedRespone", data);
    }

    @Implementation
    protected static void onLoginRespone(String data) {
        receive("onLoginRespone", data);
    }

    @Implementation
    protected static void onLogoutRespone(String data) {
        receive("onLogoutRespone", data);
    }

    @Implementation
    protected static void onPayRespone(String data) {
        receive("onPayRespone", data);
    }

    @Implementation
    protected static void onShareRespone(String data) {
        receive("onShareRespone", data);
    }

    @Implementation
    protected static void onExtenInterRespone(String type, String data) {
        receive(type, data);
    }

    @Implementation
    protected static void nativeSetExt(String ext) {
        receive("nativeSetExt", ext);
    }
}
