/*
 * Keeps two process-wide values in static fields: the current platform code, which stays 0 until
 * setPlatform is called, and the pay-data address, which starts empty.
 */
package com.m2.sdk;

/**
 * The platform this build runs as, and the pay-data address that the game sets.
 */
public class ChannelAndroid {
	public static final int CHANNEL_ANDROID_GFMOTU = 2101;
	public static final int CHANNEL_ANDROID_TAPTAP = 2102;

	public static int currPlatform = 0;
	public static String getPaydataUrl = "";

	public static void setPlatform(int platform) {
		currPlatform = platform;
	}

	public static int getCurrentPlatform() {
		return currPlatform;
	}
}
