/*
 * Adapts the game's channel interface to the LYSDKUtil singleton, forwarding login, logout, exit,
 * payment and the start, stop, pause, resume, result and other lifecycle callbacks to it.
 * String-typed extension requests from the caller are routed by type to LYSDKUtil, MobSDKUtil,
 * TDSDKUtil or local helpers. Replies go back through ChannelUtils callbacks such as
 * onInitedRespone and onExtenInterRespone, not through return values. The hasinit flag, set by
 * init, gates keybackActivity and turns repeated init calls into no-ops. One progressDialog field
 * is shared by both showLoading overloads and hideLoading.
 */
package com.m2.m2frame;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import com.m2.sdk.ChannelAndroid;
import com.m2.sdk.ChannelUtils;

import org.json.JSONException;
import org.json.JSONObject;

import td.utils.MultiLanguageUtils;

public class MainChannelBase extends ChannelBase {
	private static final String TAG = "MainChannelBase";

	private static final long ONE_WEEK_IN_MILLIS = 1000 * 60 * 60 * 24 * 7;

	/**
	 * Set by init and never cleared, so the init response and the channel sort ID are sent at most
	 * once per instance, and back-key presses are ignored until then.
	 */
	private boolean hasinit = false;
	private ProgressDialog progressDialog;

	public MainChannelBase() {
		super();
		System.out.println("MainChannelBase");

		// PLATFORM_ID replaces the default 2121 only when it is non-null and non-empty; a
		// non-numeric value makes Integer.parseInt throw NumberFormatException out of the
		// constructor, before setPlatform runs.
		String platformIdString = PlatformInfo.getInfoWithKey("PLATFORM_ID", "");
		int platformID = 2121;
		if (platformIdString != null && !"".equals(platformIdString)) {
			platformID = Integer.parseInt(platformIdString);
		}
		ChannelAndroid.setPlatform(platformID);
	}

	@Override
	public boolean useInitCallback() {
		return true;
	}

	@Override
	public void keybackActivity() {
		// Before init, back-key presses are dropped; afterwards each press is sent to the caller
		// as a keyBack extension reply with an empty JSON object, so the caller decides how to
		// react.
		if (!hasinit)
			return;
		JSONObject json = new JSONObject();
		ChannelUtils.onExtenInterRespone("keyBack", json.toString());
	}

	@Override
	public void init(String ext) {
		if (hasinit)
			return;

		// Init success is reported at once with an empty payload and without waiting on LYSDKUtil;
		// that SDK's own setup is started from activityCreate and reports through the InitCallback
		// passed there.
		ChannelUtils.onInitedRespone("");

		ChannelUtils.nativeSetExt(LYSDKUtil.getInstance().getChannelSortId());

		hasinit = true;
	}

	@Override
	public void login(String ext) {
		LYSDKUtil.getInstance().login();
	}

	@Override
	public void logout(String ext) {
		LYSDKUtil.getInstance().logout();
	}

	@Override
	public void platformExit() {
		LYSDKUtil.getInstance().exit();
	}

	@Override
	public boolean checkNetwork() {
		return false;
	}

	@Override
	public boolean activityExist() {
		return false;
	}

	@Override
	public void share(String ext) {
		PlatformInfo.systemShare(ext);
	}

	@Override
	public void activityResume() {
		LYSDKUtil.getInstance().onResume();
	}

	@Override
	public void activityPause() {
		LYSDKUtil.getInstance().onPause();
	}

	@Override
	public boolean activityResult(int requestCode, int resultCode, Intent data) {
		LYSDKUtil.getInstance().onActivityResult(requestCode, resultCode, data);
		// The result is reported as handled after LYSDKUtil has seen it, whatever the request
		// code.
		return true;
	}

	@Override
	public void activityOnStart() {
		LYSDKUtil.getInstance().onStart();
	}

	@Override
	public void activityOnReStart() {
		LYSDKUtil.getInstance().onRestart();
	}

	@Override
	public void activityStop() {
		LYSDKUtil.getInstance().onStop();
	}

	@Override
	public void userCenter() {
	}

	@Override
	public void activityConfigurationChanged(Configuration newConfiguration) {
		LYSDKUtil.getInstance().onConfigurationChanged(newConfiguration);
	}

	@Override
	public void activityCreate(Bundle savedInstanceState,
			InitCallback initCallback) {
		LYSDKUtil.getInstance().init(savedInstanceState, initCallback);
	}

	@Override
	public void onNewIntent(Intent intent) {
		LYSDKUtil.getInstance().onNewIntent(intent);
	}

	@Override
	public void activityDestory() {
		LYSDKUtil.getInstance().onDestroy();
	}

	public static void enterUncompObb() {
	}

	public static void addObbSearchPath() {
	}

	@Override
	public void saveInstanceState(Bundle savedInstanceState) {
	}

	@Override
	public void activityWindowFocusChanged(boolean hasFocus) {
	}

	/**
	 * Reads the device name from Settings.Global, falls back to the Bluetooth name in
	 * Settings.Secure when that is null or empty, and returns "UNKNOWN" when both are empty or
	 * when reading the settings throws.
	 */
	private String getDeviceName() {
		try {
			String deviceName = Settings.Global.getString(AppActivity.getActivity()
					.getContentResolver(), "device_name");
			Log.i(TAG, "deviceName:" + deviceName);
			if (null == deviceName || "".equals(deviceName)) {
				deviceName = Settings.Secure.getString(AppActivity.getActivity()
						.getContentResolver(), "bluetooth_name");
				Log.i(TAG, "deviceName:" + deviceName);
			}
			if (null == deviceName || "".equals(deviceName)) {
				deviceName = "UNKNOWN";
			}
			return deviceName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "UNKNOWN";
	}

	@Override
	public void pay(String ext) {
		Log.e(TAG, "pay ext =" + ext);
		LYSDKUtil.getInstance().pay(ext);
	}

	@Override
	public void extenInter(String type, String ext) {
		Log.d(TAG, "extenInter type " + type);
		Log.d(TAG, "extenInter ext " + ext);

		// Types are matched exactly and case-sensitively; a type that matches no branch does
		// nothing, and a null type throws NullPointerException at this first equals.
		if (type.equals("keyBackActivity")) {
			LYSDKUtil.getInstance().keyBackActivity(ext);
		} else if (type.equals("showVideo")) {
			JSONObject jsonObject;
			// If ext is not valid JSON or lacks videoType, the error is printed and showVideo is
			// still called with this initial empty value.
			String videoType = "";
			try {
				jsonObject = new JSONObject(ext);
				videoType = jsonObject.getString("videoType");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			GlobalFuntion.showVideo(videoType);
		} else if (type.equals("setUserUniqueId")) {
			try {
				JSONObject jsonObject = new JSONObject(ext);
				String accountId = jsonObject.getString("accountId");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if (type.equals("accountDelete")) {
			LYSDKUtil.getInstance().logout();
		} else if (type.equals("share")) {
			try {
				JSONObject jsonObject = new JSONObject(ext);
				String sharePlatform = jsonObject.getString("sharePlatform");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if (type.equals("changeLanguage")) {
			// As with showVideo, a parse failure leaves the initial empty value, and
			// selectLanguage is still called with it.
			String language = "";
			try {
				JSONObject jsonObject = new JSONObject(ext);
				language = jsonObject.getString("language");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			MultiLanguageUtils.selectLanguage(language);
		} else if (type.equals("mobsdkShowLocalPush")) {
			MobSDKUtil.getInstance().showLocalPush(ext);
		} else if (type.equals("mobsdkClearLocalPushById")) {
			MobSDKUtil.getInstance().clearLocalPushById(ext);
		} else if (type.equals("mobsdkClearLocalPush")) {
			MobSDKUtil.getInstance().clearLocalPush();
		} else if (type.equals("mobsdkGetRId")) {
			MobSDKUtil.getInstance().getRId();
		} else if (type.equals("mobsdkAddTags")) {
			MobSDKUtil.getInstance().addTags(ext);
		} else if (type.equals("mobsdkDeleteTags")) {
			MobSDKUtil.getInstance().deleteTags(ext);
		} else if (type.equals("mobsdkCleanTags")) {
			MobSDKUtil.getInstance().cleanTags();
		} else if (type.equals("submitRoleInfo")) {
			LYSDKUtil.getInstance().submitExtraData(ext);
		} else if (type.equals("isCanShowAccountCenter")) {
			LYSDKUtil.getInstance().isCanShowAccountCenter();
		} else if (type.equals("accountInfo")) {
			LYSDKUtil.getInstance().showUserCenter();
		} else if (type.equals("isCanShowServicer")) {
			LYSDKUtil.getInstance().isCanShowServicer();
		} else if (type.equals("showFaqs")) {
			LYSDKUtil.getInstance().openFaqs(ext);
		} else if (type.equals("submitEvent")) {
			LYSDKUtil.getInstance().trackEvent(ext);
		} else if (type.equals("showWebProtocol")) {
			LYSDKUtil.getInstance().showWebProtocol(ext);
		} else if (type.equals("deviceName")) {
			// Answered at once through onExtenInterRespone under the same type name, with the
			// plain name string as payload rather than JSON.
			String deviceName = getDeviceName();
			ChannelUtils.onExtenInterRespone("deviceName", deviceName);
		} else if (type.equals("setAccountId")) {// ta登录
			TDSDKUtil.getInstance().login(ext);
		} else if (type.equals("onLogout")) {// ta退出登录
			TDSDKUtil.getInstance().logout();
		} else if (type.equals("tdSetSuperProperties")) {// ta设置公共属性
			TDSDKUtil.getInstance().setSuperProperties(ext);
		} else if (type.equals("tdTrackEvent")) {// ta设置事件,同时调用lysdk的事件上传
			LYSDKUtil.getInstance().trackEvent(ext);
			TDSDKUtil.getInstance().trackEvent(ext);
		} else if (type.equals("tdTimeEvent")) {// 事件的时长统计
			TDSDKUtil.getInstance().timeEvent(ext);
		} else if (type.equals("tdUserSet")) {// ta设置用户属性(重复覆盖)
			TDSDKUtil.getInstance().userSet(ext);
		} else if (type.equals("tdUserSetOnce")) {// ta设置用户属性(重复不覆盖)
			TDSDKUtil.getInstance().userSetOnce(ext);
		} else if (type.equals("tdUserAdd")) {// ta设置用户属性(累加整型)
			TDSDKUtil.getInstance().userAdd(ext);
		} else if (type.equals("tdAjRegister")) {// 不处理
		} else if (type.equals("tdGetPresetProp")) {// ta获取预置属性
			JSONObject jobjPresetProp = TDSDKUtil.getInstance()
					.getPresetProperties();
			// When TDSDKUtil returns null, no reply is sent at all, so the caller receives no
			// tdGetPresetProp callback.
			if (jobjPresetProp != null) {
				ChannelUtils.onExtenInterRespone("tdGetPresetProp",
						jobjPresetProp.toString());
			}
		} else if (type.equals("tdCalibrateTime")) {// ta校准服务器与设备时间差，矫正设备时间
			try {
				// ext must be the bare timestamp as a decimal long, not JSON; a parse failure is
				// printed and calibration is skipped.
				long timestamp = Long.parseLong(ext);
				TDSDKUtil.getInstance().calibrateTime(timestamp);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (type.equals("onStartHotfix")) {
			// Hotfix start and end are reported both to TDSDKUtil and to LYSDKUtil, as events with
			// fixed names built from literal JSON.
			TDSDKUtil.getInstance().onStartHotfix();
			LYSDKUtil.getInstance().trackEvent(
					"{\"event\":\"update_download\"}");
		} else if (type.equals("onEndHotfix")) {
			TDSDKUtil.getInstance().onEndHotfix();
			LYSDKUtil.getInstance().trackEvent(
					"{\"event\":\"finish_update\"}");
		}
	}

	@Override
	protected void showLoading() {
		// Each call builds a new non-cancelable indeterminate dialog and overwrites
		// progressDialog, so hideLoading reaches only the most recently created one.
		progressDialog = new ProgressDialog(ChannelUtils.getActivity());
		progressDialog.setMessage("正在加载...");
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(false);
		progressDialog.show();
	}

	@Override
	protected void showLoading(String tips) {
		progressDialog = new ProgressDialog(ChannelUtils.getActivity());
		progressDialog.setMessage(tips);
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(false);
		progressDialog.show();
	}

	@Override
	protected void hideLoading() {
		// With no dialog shown the call does nothing; clearing the field makes a second
		// hideLoading a no-op as well.
		if (progressDialog != null) {
			progressDialog.cancel();
			progressDialog = null;
		}
	}

	private void showTip(final String tips) {
		AppActivity.getActivity().runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(AppActivity.getActivity(), tips,
						Toast.LENGTH_SHORT).show();
			}
		});
	}

	private void showMessage(String title, String msg) {
		new AlertDialog.Builder(
				AppActivity.getActivity()).setTitle(title).setMessage(msg)
				.setPositiveButton("確定", null).show();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		// Every permission result, whatever its request code, is handed to LYSDKUtil.
		LYSDKUtil.getInstance().onRequestPermissionsResult(requestCode,
				permissions, grantResults);
	}
}
