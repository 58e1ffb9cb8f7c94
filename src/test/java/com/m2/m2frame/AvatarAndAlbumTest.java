/*
 * Checks the change-avatar flow and the album saver on top of GameTest. A test opens the action
 * sheet, clicks an item and answers the activity it started as that screen would. It then runs the
 * uCrop screen with the intent the flow started, feeds its result back, and checks the Base64 JPEG
 * that arrives in photos. Separate tests cover cancelling, compressBitmap on its own and
 * MediaSaveHelper.saveAlbum.
 */
package com.m2.m2frame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;

import com.m2.m2mod.avatar.ChangeAvatarUtil;
import com.yalantis.ucrop.UCropActivity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class AvatarAndAlbumTest extends GameTest {
    /**
     * Collects every string handed to the PhotoCallBack, which is photos::add.
     */
    private final List<String> photos = new ArrayList<>();

    private static Bitmap picture(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // Seeded with 1 so every run draws the same pixels; the random red channel makes the image
        // noisy and hard to compress, which gives the size limits something to work against.
        Random random = new Random(1);
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                // Green and blue follow x and y modulo 256, so pixel (300, 10) gets green 44 and
                // blue 10.
                bitmap.setPixel(x, y, Color.rgb(random.nextInt(256), x % 256, y % 256));
            }
        }
        return bitmap;
    }

    private static byte[] png(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the quality of 100 has no effect on the bytes.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /**
     * Picks an item of the action sheet and answers the activity it starts.
     */
    private Intent pick(int item) {
        ChangeAvatarUtil.getInstance().changeAvatar(activity, photos::add);
        // Item 0 is the camera and item 1 the gallery, as the tests below expect from the intent
        // actions.
        shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(item);
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Runs the crop screen that ChangeAvatarUtil started and hands its result back.
     */
    private void crop() {
        Intent cropIntent = shadowOf(activity).getNextStartedActivity();
        // The crop activity is expected to have set RESULT_OK already during create. Its result
        // intent is then delivered to the game activity as if the crop screen had returned.
        Activity crop = Robolectric.buildActivity(UCropActivity.class, cropIntent).create().get();
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        shadowOf(activity).receiveResult(cropIntent, Activity.RESULT_OK, shadowOf(crop).getResultIntent());
    }

    private static void assertSmallJpeg(String base64, int side) {
        byte[] jpeg = Base64.decode(base64, Base64.DEFAULT);
        // The avatar must be a JPEG under 4096 bytes that decodes to a square of the given side.
        assertTrue(jpeg.length < 4096);
        Bitmap avatar = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        assertEquals(side, avatar.getWidth());
        assertEquals(side, avatar.getHeight());
    }

    @Test
    public void galleryPictureIsCroppedAndHandedBackAsBase64() throws Exception {
        start();
        Intent pickIntent = pick(1);
        assertEquals(Intent.ACTION_PICK, pickIntent.getAction());
        File file = new File(activity.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(png(picture(400, 300)));
        }
        shadowOf(activity).receiveResult(pickIntent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        crop();
        // A 400 by 300 picture is expected to come back 110 pixels square.
        assertSmallJpeg(photos.get(0), 110);
    }

    @Test
    public void cameraPhotoGoesToMediaStoreRowThenCrop() {
        start();
        Intent capture = pick(0);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The photo's destination is a MediaStore row passed as EXTRA_OUTPUT, not a file.
        Uri row = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("media", row.getAuthority());
        // No camera runs, so PNG bytes are registered as the row's content. The result carries no
        // intent because the picture is read from the row, and a 90 by 160 photo comes back 90
        // pixels square.
        shadowOf(activity.getContentResolver()).registerInputStream(row, new ByteArrayInputStream(png(picture(90, 160))));
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
        crop();
        assertSmallJpeg(photos.get(0), 90);
    }

    @Test
    public void cancelStartsNothing() {
        start();
        ChangeAvatarUtil.getInstance().changeAvatar(activity, photos::add);
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.app.AlertDialog.BUTTON_NEGATIVE).performClick();
        // Cancel must start no activity and never call back.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(photos.isEmpty());
    }

    @Test
    public void compressBitmapShrinksLargePicture() {
        assertSmallJpeg(ChangeAvatarUtil.getInstance().compressBitmap(picture(100, 100)), 100);
        byte[] jpeg = Base64.decode(ChangeAvatarUtil.getInstance().compressBitmap(picture(1200, 1200)), Base64.DEFAULT);
        assertTrue(jpeg.length < 4096);
        // A 100 pixel picture keeps its size, while a 1200 pixel one shrinks below 1200 and under
        // 4096 bytes. A null bitmap gives an empty string.
        assertTrue(BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length).getWidth() < 1200);
        assertEquals("", ChangeAvatarUtil.getInstance().compressBitmap(null));
    }

    @Test
    public void saveAlbumCopiesIntoNewRowOrRemovesIt() throws Exception {
        start();
        File shot = new File(activity.getFilesDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(shot)) {
            out.write(new byte[]{1, 2, 3});
        }
        ContentResolver resolver = activity.getContentResolver();
        Uri row = MediaSaveHelper.saveAlbum(activity, shot.getPath());
        try (InputStream in = resolver.openInputStream(row)) {
            assertEquals(3, in.readAllBytes().length);
        }
        String[] columns = {MediaStore.Images.Media.IS_PENDING, MediaStore.Images.Media.MIME_TYPE};
        try (Cursor cursor = resolver.query(row, columns, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals(0, cursor.getInt(0));
            assertEquals("image/png", cursor.getString(1));
        }
        // A missing source file returns null, and no second row stays behind: the table holds only
        // the first copy.
        assertNull(MediaSaveHelper.saveAlbum(activity, shot.getParent() + "/missing.png"));
        try (Cursor cursor = resolver.query(MediaStore.Images.Media.INTERNAL_CONTENT_URI, null, null, null, null)) {
            assertEquals(1, cursor.getCount());
        }
    }
}
