package com.tbruyelle.rxpermissions;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand-in for RxPermissions: a see-through screen that asks for the permissions and hands the
 * answer to RxPermissions.
 */
public class PermissionActivity extends Activity {
    static final String EXTRA_PERMISSIONS = "permissions";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestPermissions(getIntent().getStringArrayExtra(EXTRA_PERMISSIONS), 1);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        RxPermissions.onResult(grantResults);
        finish();
    }
}
