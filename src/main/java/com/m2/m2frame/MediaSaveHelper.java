/*
 * Copies an existing media file into the device's DCIM collection and returns a Uri for the copy,
 * or null on failure. Below Android Q it needs WRITE_EXTERNAL_STORAGE: without it, saveAlbum asks
 * for the permission or opens the app's settings page and returns null, so the caller has to call
 * again after the grant. With the permission it writes into the public DCIM directory and
 * broadcasts a media-scan request. From Q on it inserts a pending MediaStore image row, streams
 * the bytes into it, then clears the pending flag.
 */
package com.m2.m2frame;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class MediaSaveHelper {
    private static final String TAG = "MediaSaveHelper";

    /**
     * Request code passed to requestPermissions; the grant result reaches the activity's
     * onRequestPermissionsResult under this code.
     */
    private static final int REQUEST_PERMISSION = 212;

    private static boolean isGranted(Context ctx) {
        // Runtime permissions start at Android M, so on earlier versions the manifest permission
        // is held from install.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        return ctx.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    private static void requestPermission(Activity ctx) {
        // When the system reports that a rationale applies, the permission dialog is requested
        // again; otherwise the user is sent to this app's details page in Settings to grant it
        // there.
        if (ctx.shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            ctx.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_PERMISSION);
        } else {
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.fromParts("package", ctx.getPackageName(), null);
            intent.setData(uri);
            ctx.startActivity(intent);
        }
    }

    public static Uri saveAlbum(Activity ctx, String path) {
        // The extension is the text after the last dot, e.g. "/a/clip.PNG" gives "PNG" and a name
        // of the current milliseconds plus ".PNG"; a path with no dot yields the whole path as the
        // extension.
        String extension = path.substring(path.lastIndexOf(".") + 1);
        String fileName = System.currentTimeMillis() + "." + extension;

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            if (!isGranted(ctx)) {
                Log.e(TAG, "save to album need storage permission");
                requestPermission(ctx);
                return null;
            }

            File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), fileName);

            InputStream is = null;
            OutputStream os = null;
            try {
                is = new FileInputStream(path);
                os = new FileOutputStream(file);
                byte[] b = new byte[1024];
                int read;
                while ((read = is.read(b)) != -1) {
                    os.write(b, 0, read);
                }
            } catch (Exception e) {
                // A partly written file is deleted, so the result below reports the failure.
                e.printStackTrace();
                file.delete();
            } finally {
                if (os != null) {
                    try {
                        os.close();
                    } catch (IOException e) {
                        // ignore
                    }
                }
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        // ignore
                    }
                }
            }

            if (file.exists()) {
                Uri uri = Uri.parse("file://" + file.getAbsolutePath());
                Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                scanIntent.setData(uri);
                ctx.sendBroadcast(scanIntent);
                return uri;
            }
            return null;
        }

        Uri baseUri;
        String state = Environment.getExternalStorageState();
        // Uses the external image collection when shared storage is mounted and the internal one
        // otherwise.
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            baseUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        } else {
            baseUri = MediaStore.Images.Media.INTERNAL_CONTENT_URI;
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
        // MediaStore takes only the MIME type that the file extension names.
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
        values.put(MediaStore.Images.Media.MIME_TYPE, mimeType);
        values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_DCIM + "/");
        // IS_PENDING set to 1 keeps the new row hidden from other apps until its bytes are
        // written; the update after the copy sets it to 0 to publish it.
        values.put(MediaStore.Images.Media.IS_PENDING, 1);

        Uri uri = ctx.getContentResolver().insert(baseUri, values);
        if (uri == null) {
            return null;
        }

        try (InputStream is = new FileInputStream(path);
             OutputStream os = ctx.getContentResolver().openOutputStream(uri)) {
            byte[] b = new byte[1024];
            int read;
            while ((read = is.read(b)) != -1) {
                os.write(b, 0, read);
            }

            // Values is cleared so that the update changes only IS_PENDING and leaves name, type
            // and path as inserted.
            values.clear();
            values.put(MediaStore.Images.Media.IS_PENDING, 0);
            ctx.getContentResolver().update(uri, values, null, null);
        } catch (Exception e) {
            e.printStackTrace();
            // On any copy or publish failure the pending row is deleted so that no empty entry
            // remains, and null is returned.
            ctx.getContentResolver().delete(uri, null, null);
            return null;
        }
        return uri;
    }
}
