package com.tbruyelle.rxpermissions;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import rx.Observable;
import rx.subjects.PublishSubject;

/**
 * Stand-in for RxPermissions (on RxJava 1): asks for runtime permissions and emits whether all
 * are granted.
 */
public class RxPermissions {
    private static RxPermissions instance;
    private static PublishSubject<Boolean> answer;
    private final Context context;

    private RxPermissions(Context context) {
        this.context = context.getApplicationContext();
    }

    public static RxPermissions getInstance(Context context) {
        if (instance == null) {
            instance = new RxPermissions(context);
        }
        return instance;
    }

    /**
     * Emits true when all are granted already, else asks the user and emits the answer.
     */
    public Observable<Boolean> request(String... permissions) {
        // With no permissions the loop never runs and this emits true at once, whereas
        // RxPermissions throws IllegalArgumentException for an empty request.
        for (String permission : permissions) {
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                answer = PublishSubject.create();
                context.startActivity(new Intent(context, PermissionActivity.class)
                        .putExtra(PermissionActivity.EXTRA_PERMISSIONS, permissions).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                return answer;
            }
        }
        return Observable.just(true);
    }

    static void onResult(int[] grantResults) {
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        answer.onNext(granted);
        answer.onCompleted();
    }
}
