/*
 * Static entry points the game calls, each forwarding to the channel that AppActivity registered.
 * Every request is wrapped in runOnUiThread on actionActivity, so it runs at once when already on
 * the UI thread and is posted otherwise. actionActivity and channel are both set in
 * AppActivity.onCreate, so no call may come before that.
 */
package com.m2.sdk;

import com.m2.m2frame.AppActivity;
import com.m2.m2frame.ChannelBase;

/**
 * The bridge to the game's native code. The game calls the static methods, which run on the UI
 * thread, and gets every answer back through the natives.
 */
public class ChannelUtils {
	/**
	 * Public and assigned by AppActivity directly, not through a setter like channel.
	 */
	public static AppActivity actionActivity;
	private static ChannelBase channel;

	public static AppActivity getActivity() {
		return actionActivity;
	}

	public static void setChannel(ChannelBase channelBase) {
		channel = channelBase;
	}

	public static void init(final String ext) {
		actionActivity.runOnUiThread(() -> channel.init(ext));
	}

	public static void login(final String ext) {
		actionActivity.runOnUiThread(() -> channel.login(ext));
	}

	public static void logout(final String ext) {
		actionActivity.runOnUiThread(() -> channel.logout(ext));
	}

	public static void pay(final String ext) {
		actionActivity.runOnUiThread(() -> channel.pay(ext));
	}

	public static void share(final String ext) {
		actionActivity.runOnUiThread(() -> channel.share(ext));
	}

	public static void extenInter(final String type, final String ext) {
		actionActivity.runOnUiThread(() -> channel.extenInter(type, ext));
	}

	public static void platformExit() {
		actionActivity.runOnUiThread(() -> channel.platformExit());
	}

	public static native void onInitedRespone(String data);

	public static native void onLoginRespone(String data);

	public static native void onLogoutRespone(String data);

	public static native void onPayRespone(String data);

	public static native void onShareRespone(String data);

	public static native void onExtenInterRespone(String type, String data);

	public static native void nativeSetExt(String ext);
}
