/*
 * Starts M2AdTracking once per process, and only after its inputs are ready: an ad key from
 * PlatformInfo, the READ_PHONE_STATE permission on API 23 to 28, and an OAID callback. onCreate,
 * onOAIDGet and onRequestPermissionsResult may each try init. The flags below record which
 * callbacks have arrived, and hasInit turns every later attempt into a no-op. A successful init
 * copies device ids back into PlatformInfo.
 */
package com.m2.m2frame;

import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.m2.motutracking.M2AdTracking;
import com.m2.motutracking.M2InitParams;
import com.m2.sdk.ChannelAndroid;

public class MotuTrackingUtils {
    private static final String TAG = "MotuTrackingUtils";

    /**
     * Set only after M2AdTracking.init returns; a return at any earlier check leaves it false so a
     * later callback can retry.
     */
    private boolean hasInit = false;
    private boolean hasRequestPermissionsResult = false;
    /**
     * Set by onOAIDGet even while it is still waiting for a permission result, so the next
     * init(Application) passes canInit.
     */
    private boolean onOAIDGetCall = false;
    
    private String mAdAppKey = null;

    private static MotuTrackingUtils mInstance;

    public static MotuTrackingUtils getInstance() {
    	if (mInstance == null) {
    		mInstance = new MotuTrackingUtils();
    	}
    	return mInstance;
    }

    /**
     * True once onOAIDGet has run or when no ad key is configured; onCreate and
     * onRequestPermissionsResult go through this gate.
     */
    private boolean canInit() {
        return onOAIDGetCall || doNotNeedAdTracking();
    }

    private boolean doNotNeedAdTracking() {
        //没有接入广告追踪，不需要考虑 READ_PHONE_STATE 权限
        return getAdAppKey().isEmpty();
    }

    /**
     * Read from PlatformInfo on the first call and cached afterwards; an empty key means ad
     * tracking is not used.
     */
    private String getAdAppKey() {
        if (mAdAppKey == null) {
            mAdAppKey = PlatformInfo.getInfoWithKey("M2_TRACKING_AD_APP_KEY","");
        }
        return mAdAppKey;
    }

    private void init(Application application) {
        init(application, canInit());
    }

    /**
     * A false oaid returns without setting hasInit. Example: ad key "" with game id "" returns; ad
     * key "k" with game id "" initializes with game id 0; ad key "" with game id "7" initializes
     * with game id 7.
     */
    public void init(Application application, boolean oaid) {
        Log.i(TAG, "check init");
        if (hasInit) {
            return;
        }
        if (!oaid) {
            return;
        }
        
        String adAppKey = getAdAppKey();
        String gameId = PlatformInfo.getInfoWithKey("M2SDK_GAME_ID", "");
        // An ad key alone is enough: ad tracking needs no game id, which then stays 0.
        // PLATFORM_ID, CHANNEL_ID and a given M2SDK_GAME_ID must all hold integers.
        if (adAppKey.isEmpty() && gameId.isEmpty()) {
            return;
        }
        Log.i(TAG, "init");
        int platformId = Integer.parseInt(PlatformInfo.getInfoWithKey(application,
                "PLATFORM_ID", ""));
        int channelId = Integer.parseInt(PlatformInfo.getInfoWithKey(application,
                "CHANNEL_ID", ""));

        String mainJsonUrl = PlatformInfo.getInfoWithKey("SERVER_LIST_URL", "");
        String mainJsonBackUrl = PlatformInfo.getInfoWithKey("SERVER_LIST_BACK_URL", "");

        M2AdTracking.init(application, new M2InitParams.Builder()
                .setAdTrackingAppKey(adAppKey)
                .setGameId(gameId.isEmpty() ? 0 : Integer.parseInt(gameId))
                .setMainJsonUrl(mainJsonUrl)
                .setMainJsonBackUrl(mainJsonBackUrl)
                .setPlatformId(platformId)
                .setChannelId(channelId)
                .setOaid(PlatformInfo.oaid)
                .build());
        // Read back only after init, so PlatformInfo holds these ids from the first successful
        // call on.
        PlatformInfo.mtDeviceId = M2AdTracking.getDeviceId();
        PlatformInfo.mtDeviceIdType = M2AdTracking.getDeviceIdType();
        PlatformInfo.mtBiDeviceId = M2AdTracking.getBiDeviceId();
        hasInit = true;
    }

    public void onCreate(Application application) {
        if (doNotNeedAdTracking()) {
            //没有接入广告追踪，不需要考虑 READ_PHONE_STATE 权限
            init(application);
            return;
        }
    	// With an ad key on API 23 to 28, init runs here only if the permission is granted and
    	// onOAIDGet has already arrived; otherwise onOAIDGet or onRequestPermissionsResult
    	// completes it later. Other API levels skip the permission check but still need canInit.
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            int checkPermission = application.checkSelfPermission(android.Manifest.permission.READ_PHONE_STATE);
            if (checkPermission == PackageManager.PERMISSION_GRANTED) {
                //已经获得READ_PHONE_STATE权限
                init(application);
                return;
            }
        } else {
            // 29 及其以上扩展或者 22 及以下疑似不需要权限也可以获取ANDRIOD ID
            init(application);
        }
    }
    
    public void onOAIDGet(Application application) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            // 29 及其以上扩展或者 22 及以下疑似不需要权限也可以获取ANDRIOD ID
            int currPlatform = ChannelAndroid.currPlatform;
            // Only these two channels wait. When the permission is missing and no permission
            // result has come, the method records the OAID call and returns, leaving
            // onRequestPermissionsResult to init. Every other case inits at once with oaid true.
            if (currPlatform == ChannelAndroid.CHANNEL_ANDROID_GFMOTU
                    || currPlatform == ChannelAndroid.CHANNEL_ANDROID_TAPTAP) {
                int checkPermission = application.checkSelfPermission(android.Manifest.permission.READ_PHONE_STATE);
                if (checkPermission != PackageManager.PERMISSION_GRANTED) {
                    if (!hasRequestPermissionsResult) {
                        //谷峰系列和taptap才需要处理return逻辑
                        Log.i(TAG, "wait permission result");
                        onOAIDGetCall = true;
                        return;
                    }
                }
            }
        }
        init(application,true);
        onOAIDGetCall = true;
    }

    public void onRequestPermissionsResult(Application application, int requestCode, String[] permissions, int[] grantResults) {
        // Ignores the request code and grant results: init proceeds whenever canInit holds, and
        // the flag set after it stops a later onOAIDGet from waiting again.
        init(application);
        hasRequestPermissionsResult = true;
    }
}
