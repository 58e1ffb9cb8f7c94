/*
 * Owns the game's single channel for the life of the activity. onCreate records this activity in
 * two static slots, builds MainChannelBase, registers it with ChannelUtils and starts its
 * creation. Every later lifecycle, result, permission, key and configuration call then goes to the
 * channel after the framework's own handling. mChannel is only assigned in onCreate, so every
 * forwarder relies on onCreate having run first.
 */
package com.m2.m2frame;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;

import com.m2.m2mod.avatar.ChangeAvatarUtil;
import com.m2.sdk.ChannelUtils;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The game's activity: it makes the channel, hands it to ChannelUtils and passes it every
 * activity call.
 */
public class AppActivity extends Cocos2dxActivity {
	private static AppActivity sActivity;
	private ChannelBase mChannel;

	public static AppActivity getActivity() {
		return sActivity;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both statics are set before the channel is built, so getActivity and
		// ChannelUtils.getActivity already return this activity while the channel's constructor
		// and activityCreate run.
		sActivity = this;
		ChannelUtils.actionActivity = this;
		mChannel = new MainChannelBase();
		ChannelUtils.setChannel(mChannel);
		// The loading view is shown only for channels that report init through the callback;
		// onFinish hides it once the channel calls it.
		if (mChannel.useInitCallback()) {
			mChannel.showLoading();
		}
		mChannel.activityCreate(savedInstanceState, new ChannelBase.InitCallback() {
			@Override
			public void onFinish() {
				mChannel.hideLoading();
			}
		});
	}

	/**
	 * The game's own exit prompt: cancel stays in the game, confirm closes it.
	 */
	public void showTips() {
		new AlertDialog.Builder(this).setMessage("确定要退出游戏吗？")
				.setNegativeButton("取消", null)
				.setPositiveButton("确定", (dialog, which) -> {
					// finishAffinity closes this task's activities before System.exit(0) ends the
					// process; ChannelSdkTest catches exactly that status 0.
					finishAffinity();
					System.exit(0);
				}).show();
	}

	@Override
	protected void onStart() {
		super.onStart();
		mChannel.activityOnStart();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		mChannel.activityOnReStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mChannel.activityResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mChannel.activityPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		mChannel.activityStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mChannel.activityDestory();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		mChannel.onNewIntent(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result goes to both the channel and the avatar picker; the channel's boolean
		// answer is not used, so the picker always sees the result too.
		mChannel.activityResult(requestCode, resultCode, data);
		ChangeAvatarUtil.getInstance().onActivityResult(this, requestCode, resultCode, data);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		mChannel.activityConfigurationChanged(newConfig);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		mChannel.onRequestPermissionsResult(requestCode, permissions, grantResults);
		MotuTrackingUtils.getInstance().onRequestPermissionsResult(getApplication(), requestCode, permissions, grantResults);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mChannel.saveInstanceState(outState);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		mChannel.activityWindowFocusChanged(hasFocus);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always consumed and handed to the channel, so the framework never finishes the
		// activity on its own; what happens next is up to the channel.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			mChannel.keybackActivity();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
