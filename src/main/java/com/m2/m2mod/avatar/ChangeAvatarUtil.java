/*
 * Lets the user replace an avatar by taking a photo or picking one from the gallery, then returns
 * it as a small Base64 JPEG. The shared instance keeps state between launching an activity and
 * getting its result, so the host activity must pass its onActivityResult calls to this object.
 * changeAvatar stores the callback and shows an action sheet. The chosen branch checks storage
 * permission by API level, then starts the camera or the picker. Either result goes to a square
 * uCrop crop in the cache directory, and the crop result is decoded, compressed under a size cap,
 * Base64-encoded and passed to callBack.
 */
package com.m2.m2mod.avatar;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.tbruyelle.rxpermissions.RxPermissions;
import com.yalantis.ucrop.UCrop;

import java.io.ByteArrayOutputStream;
import java.io.File;

import rx.functions.Action1;

public class ChangeAvatarUtil {

    /**
     * Request codes for the camera, picker and crop activities; onActivityResult uses them to tell
     * the three results apart.
     */
    private static final int TAKE_PICTURE = 2020040200;
    private static final int RESULT_LOAD_IMAGE = 2020040201;
    private static final int CUT_PHOTO_REQUEST_CODE = 2020040202;
    // 压缩后图片大小上限 (KB)
    private static final int DEFINE_IMAGE_SIZE = 3;
    /**
     * Absolute path of the crop output file, set by startPhotoZoom and read when the crop result
     * arrives.
     */
    public String path = "";
    /**
     * Where the camera writes its photo: a MediaStore Uri on API 29+, otherwise a FileProvider or
     * file Uri; read again in the TAKE_PICTURE result.
     */
    public Uri photoUri;
    /**
     * Camera target file below API 29, kept so the result handler can check that a photo was
     * written.
     */
    private File file;
    private static ChangeAvatarUtil mChangeAvatarUtil;
    private String TAG = "ChangeAvatarUtil";

    /**
     * 读写权限
     */
    private static final String WRITE_EXTERNAL_STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    private static final String READ_EXTERNAL_STORAGE = Manifest.permission.READ_EXTERNAL_STORAGE;


    private ChangeAvatarUtil() {
    }

    /**
     * Creates the instance on the first call and returns that same object afterwards, so its
     * fields persist across activity round trips.
     */
    public static ChangeAvatarUtil getInstance() {
        if (mChangeAvatarUtil == null) {
            mChangeAvatarUtil = new ChangeAvatarUtil();
        }
        return mChangeAvatarUtil;
    }


    public void onResume() {
    }


    /**
     * The callback is stored before the sheet is shown, because it is only used later, when the
     * crop result comes back.
     */
    public void changeAvatar(final Activity activity, PhotoCallBack photoCallBack) {
        callBack = photoCallBack;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ChangeAvatarUtil.getInstance().comfireImgSelection(activity);
            }
        });
    }

    /**
     * Item positions follow the string array order: 0 is the camera and 1 is the gallery; the
     * cancel text is passed separately.
     */
    public void comfireImgSelection(final Activity activity) {
        AlertView alertView = new AlertView(null, null, activity.getResources().getString(R.string.ldt_cancel), null,
                new String[]{
                        activity.getResources().getString(R.string.ldt_useCamera), activity.getResources().getString(R.string.ldt_selectImage)},
                activity, AlertView.Style.ActionSheet, new OnItemClickListener() {

            @Override
            public void onItemClick(Object item, int position) {
                if (position == 1) {
                    // Read permission is only requested below API 24; from API 24 on, the picker
                    // is opened directly.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N && !checkPermission(activity, READ_EXTERNAL_STORAGE)) {
                        startRequestReadPermission(activity);
                    } else {
                        pickImage(activity);
                    }
                } else if (position == 0) {
                    // Camera capture asks for write permission only below API 29, where the app
                    // makes a folder on external storage for the image.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && !checkPermission(activity, WRITE_EXTERNAL_STORAGE)) {
                        startRequestPhotoPermission(activity);
                    } else {
                        photo(activity);
                    }
                }
            }
        });
        alertView.show();
    }

    /**
     * Below API 23, permissions are granted at install time, so the method returns true without
     * asking; the log lines include the raw check result.
     */
    private boolean checkPermission(Activity activity, String permission) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
                Log.e("checkPermission", "PERMISSION_GRANTED" + ContextCompat.checkSelfPermission(activity, permission));
                return true;
            } else {
                Log.e("checkPermission", "PERMISSION_DENIED" + ContextCompat.checkSelfPermission(activity, permission));
                return false;
            }
        } else {
            Log.e("checkPermission", "M以下" + ContextCompat.checkSelfPermission(activity, permission));
            return true;
        }
    }

    /**
     * RxPermissions emits whether the permission was granted. On denial, a toast is shown if the
     * system would still show a rationale; otherwise a dialog points the user to the app settings.
     */
    private void startRequestReadPermission(final Activity activity) {
        RxPermissions.getInstance(activity).request(READ_EXTERNAL_STORAGE).subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean granted) {
                if (granted) {
                    pickImage(activity);
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (activity.shouldShowRequestPermissionRationale(READ_EXTERNAL_STORAGE)) {
                            showToastShort(activity, activity.getResources().getString(R.string.ldt_permissionWarn));
                        } else {
                            checkShowWarnDialog(activity, getPermissionTips(activity, activity.getResources().getString(R.string.ldt_storage_permission)));
                        }
                    }
                }
            }
        });
    }

    /**
     * If no activity can handle the pick intent, the exception is only printed and the callback is
     * never called.
     */
    private void pickImage(Activity activity) {
        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        try {
            activity.startActivityForResult(photoPickerIntent, RESULT_LOAD_IMAGE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Binary-searches JPEG quality for at most six steps, from the range 0 to 100, starting at 50.
     * If the best result is still too big, it shrinks the dimensions until the output fits.
     * Returns Base64 with line breaks, or "" if anything throws; a null bitmap ends there too.
     */
    public String compressBitmap(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int quality = 100, prev = 0, start = 0, end = quality;
        try {
            for (int count = 0; count < 6; count++) {
                // Midpoint of the current range; for example, start 0 and end 50 give 25. If every
                // step is too big, the sequence is 50, 25, 12, 6, 3, 1.
                quality = (int) ((end - start) / 2.0f + start);// 利用二分法计算得到的质量值
                out.reset();
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out); // 初始
                // The first encode, at quality 50, is returned as is if it is already under 3 KB.
                if (count == 0) {
                    Log.d(TAG, "before compress image length is " + (out.toByteArray().length) / 1024);
                    if (out.toByteArray().length / 1024 < DEFINE_IMAGE_SIZE) {
                        out.flush();
                        out.close();
                        return Base64.encodeToString(out.toByteArray(), Base64.DEFAULT);
                    }
                }
                // An output under 9 bytes counts as too small, so the lower bound moves up to this
                // quality.
                if (out.toByteArray().length < 9) {
                    start = quality;
                    continue;
                }
                // Too big, so the upper bound moves down. A size within the cap ends the search
                // with the current quality kept.
                if (out.toByteArray().length / 1024 > DEFINE_IMAGE_SIZE) {
                    end = quality;
                    continue;
                }
                break;
            }
            Log.d(TAG, "After first compressing size loop, image size = " + (out.toByteArray().length) / 1024);
            if ((out.toByteArray().length) / 1024 < DEFINE_IMAGE_SIZE) {
                out.flush();
                out.close();
                return Base64.encodeToString(out.toByteArray(), Base64.DEFAULT);
            }

            // JPEG size roughly follows pixel area, so each side is scaled by the square root of
            // target size over current size. For example, 12288 bytes gives factor 0.25 and sides
            // halved, so 110x110 becomes 55x55.
            float factor = (DEFINE_IMAGE_SIZE * 1024.0F) / out.toByteArray().length;
            int width = (int) (bitmap.getWidth() * Math.sqrt(factor));
            int height = (int) (bitmap.getHeight() * Math.sqrt(factor));

            // 按大小比例缩小尺寸，直到不超过上限或大小不再变化
            while ((out.toByteArray().length / 1024 > DEFINE_IMAGE_SIZE) && (prev != out.toByteArray().length)) {

                prev = out.toByteArray().length;
                factor = (DEFINE_IMAGE_SIZE * 1024.0F) / out.toByteArray().length;
                width = (int) (bitmap.getWidth() * Math.sqrt(factor));
                height = (int) (bitmap.getHeight() * Math.sqrt(factor));
                // Reassigns bitmap, so each pass scales the already reduced image by a ratio taken
                // from its own last encode.
                bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
                out.reset();
                // Keeps the quality found by the search; only the dimensions change here.
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
            }
            Log.d(TAG, "After compressing size loop, image size = " + (out.toByteArray().length) / 1024);
            Log.d(TAG, "size.width = " + width + " size.height = " + height);
            // Closing a ByteArrayOutputStream has no effect, so toByteArray still returns the data
            // afterwards.
            out.flush();
            out.close();
            return Base64.encodeToString(out.toByteArray(), Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 获取拍照获得图片的Uri
     */
    private Uri createImageUri(Activity activity) {
        // Inserts an empty MediaStore image row and returns its content Uri for the camera to
        // write into. It uses external storage if it is mounted and internal otherwise; a null
        // result leaves nothing to crop later.
        String status = Environment.getExternalStorageState();
        if (status.equals(Environment.MEDIA_MOUNTED)) {
            return activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
        } else {
            return activity.getContentResolver().insert(MediaStore.Images.Media.INTERNAL_CONTENT_URI, new ContentValues());
        }
    }

    public void photo(Activity activity) { // 拍照
        try {
            Intent intentPhoto = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // From API 29 on, the MediaStore Uri needs no storage permission, which matches the
            // permission check in comfireImgSelection.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                photoUri = createImageUri(activity);
            } else {
                String state = Environment.getExternalStorageState();
                File file = null;
                String imageDirectoryPath = Environment.getExternalStorageDirectory().getPath() + "/tempImage/";
                if (state.equals(Environment.MEDIA_MOUNTED)) {
                    File imgDirectory = new File(imageDirectoryPath);
                    if (!imgDirectory.exists()) {
                        imgDirectory.mkdirs();
                    }
                    // The current time in milliseconds names the file, so each capture gets a new
                    // file in the tempImage folder.
                    String stamp = String.valueOf(System.currentTimeMillis());
                    file = new File(imageDirectoryPath + stamp + ".JPEG");
                }
                this.file = file;
                if (file != null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        photoUri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".changeavatar.fileProvider", file);
                    } else {
                        photoUri = Uri.fromFile(file);
                    }
                }
            }

            intentPhoto.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);

            // Lets the camera app write to the Uri it was given.
            intentPhoto.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            activity.startActivityForResult(intentPhoto, TAKE_PICTURE);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the header tip followed by one line per permission, each prefixed with "·"; one
     * storage name gives header + "\n·" + name.
     */
    private String getPermissionTips(Activity activity, String... permissions) {
        StringBuilder sb = new StringBuilder(activity.getResources().getString(R.string.ldt_open_permissions_tip));
        for (String permission : permissions) {
            sb.append("\n·" + permission);
        }
        return sb.toString();
    }

    /**
     * The confirm button opens this app's details page in the system settings. It is added only if
     * some activity resolves that intent, so the dialog may show only cancel. The dialog cannot be
     * dismissed by back or an outside tap.
     */
    private void checkShowWarnDialog(final Activity activity, String permissionError) {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                .setMessage(permissionError).setNegativeButton(activity.getResources().getString(R.string.ldt_cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int which) {
                        showToastShort(activity, activity.getResources().getString(R.string.ldt_permissionWarn));
                    }
                });
        if (intent.resolveActivity(activity.getPackageManager()) != null)
            builder.setPositiveButton(activity.getResources().getString(R.string.ldt_confirm), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialogInterface, int which) {
                    activity.startActivity(intent);
                }
            });
        AlertDialog dialog = builder.create();
        dialog.setCancelable(false);
        dialog.show();
    }

    private void showToastShort(Context context, String content) {
        Toast.makeText(context, content, Toast.LENGTH_SHORT).show();
    }

    /**
     * 判断是否权限不在提示
     *
     * @return Boolean
     */
    private boolean isPermissionDoNotAsk(Activity activity, String permission) {
        boolean result = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!checkPermission(activity, permission)) {
                if (!activity.shouldShowRequestPermissionRationale(permission)) {
                    result = true;
                }
            }
        }
        return result;
    }

    /**
     * Set by changeAvatar and called only after a successful crop.
     */
    public PhotoCallBack callBack;

    /**
     * TAKE_PICTURE and CUT_PHOTO_REQUEST_CODE need RESULT_OK. RESULT_LOAD_IMAGE checks only that
     * data carries a Uri.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case TAKE_PICTURE: {
                if (resultCode == Activity.RESULT_OK) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        if (photoUri != null) {
                            startPhotoZoom(activity, photoUri);
                        }
                    } else {
                        // Below API 29, the crop starts only if the camera actually wrote the file
                        // made in photo().
                        if (file != null && file.exists()) {
                            startPhotoZoom(activity, photoUri);
                        }
                    }
                }
            }
            break;
            case RESULT_LOAD_IMAGE:
                if (data != null) {
                    Uri selectedImage = data.getData();
                    if (selectedImage != null) {
                        startPhotoZoom(activity, selectedImage);
                    } else {
                        Log.e(TAG, "uri is null");
                    }
                }
                break;
            case CUT_PHOTO_REQUEST_CODE: {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    if (path != null && path.length() != 0) {
                        Bitmap selectedImage = BitmapFactory.decodeFile(path);
                        // Base64.DEFAULT breaks lines every 76 characters; removing "\n" gives the
                        // callback one continuous string. If decoding failed, compressBitmap
                        // yields "" and that empty string is still passed on.
                        String encodedBitmap = compressBitmap(selectedImage).replace("\n", "");
                        Log.d(TAG, "base64String: " + encodedBitmap);
                        if (callBack != null) {
                            callBack.doSuccess(encodedBitmap);
                        }
                    }

                }
            }
            break;
        }
    }

    private void startPhotoZoom(Activity activity, Uri uri) {
        try {
            // A fixed file name in the cache directory, so each crop overwrites the last one. path
            // is set before launching so the CUT_PHOTO result can find the output.
            File file = new File(activity.getCacheDir(), "m2_crop_avatar.JPEG");
            path = file.getAbsolutePath();
            Uri destinationUri = Uri.fromFile(file);

            UCrop.Options options = new UCrop.Options();
            //设置圆形
            options.setCircleDimmedLayer(true);
            //compressBitmap 会压缩图片size, 所以此处宽高比只要保证1:1即可；
            UCrop.of(uri, destinationUri)
                    .withAspectRatio(1, 1)
                    .withMaxResultSize(110, 110)
                    .withOptions(options)
                    .start(activity, CUT_PHOTO_REQUEST_CODE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the same denial handling as the read request, except that isPermissionDoNotAsk chooses
     * between the settings dialog and the toast.
     */
    private void startRequestPhotoPermission(final Activity activity) {
        RxPermissions.getInstance(activity).request(WRITE_EXTERNAL_STORAGE)
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean granted) {
                        if (granted) {
                            photo(activity);
                        } else {
                            if (isPermissionDoNotAsk(activity, WRITE_EXTERNAL_STORAGE)) {
                                checkShowWarnDialog(activity, getPermissionTips(activity, activity.getResources().getString(R.string.ldt_storage_permission)));
                            } else {
                                showToastShort(activity, activity.getResources().getString(R.string.ldt_permissionWarn));
                            }
                        }
                    }
                });
    }


}
