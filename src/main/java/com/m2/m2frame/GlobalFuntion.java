/*
 * Shows a bundled video over the running game. The asset is first copied in 8 KB chunks into a
 * cache file of the same name, and the VideoView is given that file's path. The view is then added
 * full screen on top of the current AppActivity content. It removes itself from its parent when
 * playback completes or fails.
 */
package com.m2.m2frame;

import android.app.Activity;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.VideoView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class GlobalFuntion {
	private static final String TAG = "GlobalFuntion";

	/**
	 * Plays the asset "<videoType>.mp4" full screen over the game and closes the player when the
	 * video ends or can't be played. The player reads a copy in the cache dir.
	 */
	public static void showVideo(String videoType) {
		final Activity activity = AppActivity.getActivity();
		File file = new File(activity.getCacheDir(), videoType + ".mp4");
		try (InputStream is = activity.getAssets().open(file.getName());
			 OutputStream os = new FileOutputStream(file)) {
			byte[] b = new byte[8192];
			int read;
			while ((read = is.read(b)) != -1) {
				os.write(b, 0, read);
			}
		} catch (IOException e) {
			Log.e(TAG, "no video " + file.getName());
			// A missing asset or a failed copy only logs and returns, so no empty player is added.
			return;
		}
		final VideoView videoView = new VideoView(activity);
		final Runnable close = () -> ((ViewGroup) videoView.getParent()).removeView(videoView);
		videoView.setOnCompletionListener(mp -> close.run());
		// Returning true marks the error as handled, which keeps MediaPlayer from also calling the
		// completion listener, so close runs once.
		videoView.setOnErrorListener((mp, what, extra) -> {
			close.run();
			return true;
		});
		activity.addContentView(videoView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
		videoView.setVideoPath(file.getPath());
		videoView.start();
	}
}
