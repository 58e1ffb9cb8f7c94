package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stand-in for uCrop's crop screen: it crops the picture to the ratio about its centre, scales it
 * to fit the maximum size and writes a JPEG to the destination; RESULT_CANCELED when the source
 * can't be read.
 */
public class UCropActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Uri output = intent.getParcelableExtra(UCrop.EXTRA_OUTPUT);
        try (InputStream is = getContentResolver().openInputStream(intent.getParcelableExtra(UCrop.EXTRA_SOURCE))) {
            Bitmap source = BitmapFactory.decodeStream(is);
            float ratio = intent.getFloatExtra(UCrop.EXTRA_RATIO_X, 1) / intent.getFloatExtra(UCrop.EXTRA_RATIO_Y, 1);
            int width = Math.min(source.getWidth(), Math.round(source.getHeight() * ratio));
            int height = Math.min(source.getHeight(), Math.round(source.getWidth() / ratio));
            Bitmap cropped = Bitmap.createBitmap(source, (source.getWidth() - width) / 2, (source.getHeight() - height) / 2,
                    width, height);
            float scale = Math.min(1f, Math.min(intent.getIntExtra(UCrop.EXTRA_MAX_WIDTH, width) / (float) width,
                    intent.getIntExtra(UCrop.EXTRA_MAX_HEIGHT, height) / (float) height));
            cropped = Bitmap.createScaledBitmap(cropped, Math.max(1, Math.round(width * scale)),
                    Math.max(1, Math.round(height * scale)), true);
            try (OutputStream os = getContentResolver().openOutputStream(output)) {
                cropped.compress(Bitmap.CompressFormat.JPEG, 90, os);
            }
            // Only the destination is returned; uCrop also adds the result's aspect ratio, width
            // and height.
            setResult(RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT, output));
        } catch (Exception e) {
            e.printStackTrace();
            // Failure gives RESULT_CANCELED without an error; uCrop returns RESULT_ERROR carrying
            // the Throwable.
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
