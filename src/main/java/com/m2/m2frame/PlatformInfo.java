/*
 * Holds app-wide values in static fields and reads settings from the manifest. Settings are looked
 * up in the application's meta-data on every call, and the default comes back when the key is
 * absent. The device-id fields start empty and are filled from outside this class. systemShare
 * builds a send intent from the game's JSON and always opens the chooser.
 */
package com.m2.m2frame;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

import androidx.core.content.FileProvider;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's settings, read from the manifest's meta-data, and the device ids that tracking finds.
 */
public class PlatformInfo {
	/** Set when a device's OAID service reports one. */
	public static String oaid = "";
	public static String mtDeviceId = "";
	public static String mtDeviceIdType = "";
	public static String mtBiDeviceId = "";

	public static String getInfoWithKey(String key, String defaultValue) {
		return getInfoWithKey(MainAppBaseData.getApplication(), key, defaultValue);
	}

	/**
	 * A number or boolean in the meta-data comes back as text; a missing key gives defaultValue.
	 */
	public static String getInfoWithKey(Context context, String key, String defaultValue) {
		try {
			Bundle metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA).metaData;
			// metaData is null when the manifest declares none, which also yields defaultValue.
			if (metaData != null && metaData.get(key) != null) {
				return String.valueOf(metaData.get(key));
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return defaultValue;
	}

	/**
	 * Opens the system share sheet with the game's share JSON: the text in "webpage" and, for
	 * shareType "image", the picture file in "imageName".
	 */
	public static void systemShare(String ext) {
		Activity activity = AppActivity.getActivity();
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		// Invalid JSON leaves a plain-text intent with no text, and the chooser still opens. A
		// missing imageName throws only after the text is set, so the share goes out as text only.
		try {
			JSONObject jsonObject = new JSONObject(ext);
			intent.putExtra(Intent.EXTRA_TEXT, jsonObject.optString("webpage"));
			if (jsonObject.optString("shareType").equals("image")) {
				// The file must lie under a path that the provider registered for this authority,
				// or getUriForFile throws.
				Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".changeavatar.fileProvider",
						new File(jsonObject.getString("imageName")));
				intent.putExtra(Intent.EXTRA_STREAM, uri);
				intent.setType("image/*");
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		activity.startActivity(Intent.createChooser(intent, null));
	}
}
