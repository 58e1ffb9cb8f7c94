/*
 * Exercises device features the game reaches through ChannelUtils: switching the app language,
 * playing a bundled video over the content view, opening a share chooser, and replying with the
 * device name. Each test boots the app with start() from GameTest. It then checks the activity's
 * configuration, its view tree, the intents it started or the replies recorded for the game.
 */
package com.m2.m2frame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.provider.Settings;
import android.view.ViewGroup;
import android.widget.VideoView;

import com.m2.sdk.ChannelUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import org.junit.Test;

public class DeviceFeaturesTest extends GameTest {

    @Test
    public void changeLanguageAppliesNowAndToNextActivity() {
        start();
        ChannelUtils.extenInter("changeLanguage", "{\"language\":\"ja\"}");
        assertEquals("ja", activity.getResources().getConfiguration().getLocales().get(0).getLanguage());
        // Destroying this activity and starting a new one checks that the chosen language outlives
        // the activity, not just the current resources.
        controller.pause().stop().destroy();
        start();
        assertEquals("ja", activity.getResources().getConfiguration().getLocales().get(0).getLanguage());
        // Input that isn't JSON falls back to the system locale rather than keeping "ja".
        ChannelUtils.extenInter("changeLanguage", "not json");
        assertEquals(Resources.getSystem().getConfiguration().getLocales().get(0),
                activity.getResources().getConfiguration().getLocales().get(0));
    }

    @Test
    public void showVideoPlaysAssetAndClosesAtEnd() {
        start();
        ViewGroup content = activity.findViewById(android.R.id.content);
        // An unknown videoType adds nothing, so the content view still holds only its single game
        // child.
        ChannelUtils.extenInter("showVideo", "{\"videoType\":\"missing\"}");
        assertEquals(1, content.getChildCount());
        ChannelUtils.extenInter("showVideo", "{\"videoType\":\"intro\"}");
        // The video is expected as the second child, laid over the game view at index 0.
        VideoView video = (VideoView) content.getChildAt(1);
        assertTrue(shadowOf(video).getVideoPath().endsWith("/intro.mp4"));
        // Firing the completion listener by hand acts as the video reaching its end, after which
        // the view must be gone again.
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        assertEquals(1, content.getChildCount());
    }

    @Test
    public void shareOpensChooserWithTextAndPicture() throws Exception {
        start();
        ChannelUtils.share("{\"shareType\":\"text\",\"imageName\":\"\",\"webpage\":\"come play\"}");
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("come play", send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("text/plain", send.getType());
        File picture = new File(activity.getFilesDir(), "shot.png");
        // An empty file is enough, since the share only needs an existing file to build a content
        // URI for.
        new FileOutputStream(picture).close();
        ChannelUtils.share("{\"shareType\":\"image\",\"imageName\":\"" + picture + "\",\"webpage\":\"look\"}");
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://com.m2.m2frame.changeavatar.fileProvider/files/shot.png", uri.toString());
        assertEquals("image/*", send.getType());
    }

    @Test
    public void deviceNameRepliesNameOrUnknown() {
        start();
        // The first call comes before any device_name setting exists and so replies "UNKNOWN"; the
        // second, after putString, replies the set name, hence the ordered pair.
        ChannelUtils.extenInter("deviceName", "");
        Settings.Global.putString(activity.getContentResolver(), "device_name", "Tablet");
        ChannelUtils.extenInter("deviceName", "");
        assertEquals(Arrays.asList("UNKNOWN", "Tablet"), answers("deviceName"));
    }
}
