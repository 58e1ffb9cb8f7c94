package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

/**
 * Stand-in for uCrop: asks UCropActivity, the crop screen, to crop a picture for a result.
 */
public class UCrop {
    static final String EXTRA_SOURCE = "ucrop.source", EXTRA_OUTPUT = "ucrop.output";
    static final String EXTRA_RATIO_X = "ucrop.ratio_x", EXTRA_RATIO_Y = "ucrop.ratio_y";
    static final String EXTRA_MAX_WIDTH = "ucrop.max_width", EXTRA_MAX_HEIGHT = "ucrop.max_height";
    private final Intent intent = new Intent();

    private UCrop(Uri source, Uri destination) {
        intent.putExtra(EXTRA_SOURCE, source).putExtra(EXTRA_OUTPUT, destination);
    }

    public static UCrop of(Uri source, Uri destination) {
        return new UCrop(source, destination);
    }

    public UCrop withAspectRatio(float x, float y) {
        intent.putExtra(EXTRA_RATIO_X, x).putExtra(EXTRA_RATIO_Y, y);
        return this;
    }

    public UCrop withMaxResultSize(int width, int height) {
        intent.putExtra(EXTRA_MAX_WIDTH, width).putExtra(EXTRA_MAX_HEIGHT, height);
        return this;
    }

    public UCrop withOptions(Options options) {
        intent.putExtras(options.bundle);
        return this;
    }

    public void start(Activity activity, int requestCode) {
        activity.startActivityForResult(intent.setClass(activity, UCropActivity.class), requestCode);
    }

    public static class Options {
        final Bundle bundle = new Bundle();

        /**
         * The stub crop screen never reads this flag, so it changes nothing; in uCrop it dims the
         * area outside a circle on the crop screen.
         */
        public void setCircleDimmedLayer(boolean circle) {
            bundle.putBoolean("ucrop.circle", circle);
        }
    }
}
