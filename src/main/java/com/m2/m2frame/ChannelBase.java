/*
 * Declares everything a channel must answer: the game's requests, such as init, login, pay, share
 * and extenInter, and the activity's lifecycle, result, permission and key calls. AppActivity
 * creates exactly one implementation, and both AppActivity and ChannelUtils call into it.
 * activityCreate comes first in AppActivity's order, and its InitCallback is how the
 * implementation tells the activity that the loading view may go.
 */
package com.m2.m2frame;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

/**
 * A game channel: AppActivity hands it the activity's calls, ChannelUtils the game's.
 */
public abstract class ChannelBase {

	public interface InitCallback {
		void onFinish();
	}

	/**
	 * When true, AppActivity shows the loading view before activityCreate and relies on
	 * InitCallback.onFinish to hide it.
	 */
	public abstract boolean useInitCallback();

	public abstract void keybackActivity();

	public abstract void init(String ext);

	public abstract void login(String ext);

	public abstract void logout(String ext);

	public abstract void platformExit();

	public abstract boolean checkNetwork();

	public abstract boolean activityExist();

	public abstract void share(String ext);

	public abstract void activityResume();

	public abstract void activityPause();

	/**
	 * AppActivity ignores the returned value.
	 */
	public abstract boolean activityResult(int requestCode, int resultCode, Intent data);

	public abstract void activityOnStart();

	public abstract void activityOnReStart();

	public abstract void activityStop();

	public abstract void userCenter();

	public abstract void activityConfigurationChanged(Configuration newConfiguration);

	public abstract void activityCreate(Bundle savedInstanceState, InitCallback initCallback);

	public abstract void onNewIntent(Intent intent);

	public abstract void activityDestory();

	public abstract void saveInstanceState(Bundle savedInstanceState);

	public abstract void activityWindowFocusChanged(boolean hasFocus);

	public abstract void pay(String ext);

	public abstract void extenInter(String type, String ext);

	protected abstract void showLoading();

	protected abstract void showLoading(String tips);

	protected abstract void hideLoading();

	public abstract void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}
