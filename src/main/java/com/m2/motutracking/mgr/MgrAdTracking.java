/*
 * Sends the ad attribution install and start reports. start runs once the config gives a base URL
 * and requires a non-empty app key from init. It spawns one thread for the one-time install report
 * and one for the per-launch start report. Both posts carry the same device payload with a fresh
 * uuid. An empty response hands the request to the retry manager, and the install flag in
 * preferences is set either on a zero response code or on that hand-off, so install is not sent
 * again on later launches.
 */
package com.m2.motutracking.mgr;

import android.app.Application;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class MgrAdTracking {
    private static final String TAG = "MgrAdTracking";
    private static final String KEY_HAS_SEND_INSTALL = "has_send_install";
    private static MgrAdTracking mMgrAdTracking;
    private Application mApplication;
    /**
     * Static, unlike the other fields, and set by start before any send thread is spawned, so the
     * URL builders see the value.
     */
    private static String _adTrackingUrl;
    private String _appKey = "";

    private void checkSendInitData() {
        // The flag stays false until sendInstall records a delivery or a queued retry. A non-zero
        // code or an unparseable reply leaves it false, so the next start tries again.
        boolean hasSend = Utils.getBoolean(mApplication,KEY_HAS_SEND_INSTALL,false);
        if (!hasSend) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    sendInstall();
                }
            }).start();
        } else {
            Log.i(TAG,"has send");
        }
    }

    private void checkSendStart() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                sendStart();
            }
        }).start();
    }

    private String getInstallUrl() {
        return _adTrackingUrl + "/receive/activate";
    }

    public static MgrAdTracking getInstance(){
        if (mMgrAdTracking == null) {
            mMgrAdTracking = new MgrAdTracking();
        }
        return mMgrAdTracking;
    }

    /**
     * JSON errors are only printed, so a failing put leaves a partial object that is still sent.
     */
    private JSONObject getSendData(String uuid) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("app_key", _appKey);
            jsonObject.put("device_id", DataManager.getInstance().getDeviceId());
            jsonObject.put("device_type", DataManager.getInstance().getDeviceIdType());
            jsonObject.put("imei", DeviceInfoManager.getInstance().getIMEI(mApplication));
            jsonObject.put("oaid", DeviceInfoManager.getInstance().getOAID());
            jsonObject.put("android_id", DeviceInfoManager.getInstance().getAndroidID(mApplication));
            jsonObject.put("ua", DeviceInfoManager.getInstance().getUserAgent(mApplication));
            jsonObject.put("ip", DeviceInfoManager.getInstance().getOutNetIP(mApplication, 0));
            jsonObject.put("os", "android");
            jsonObject.put("uuid",uuid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    private String getStartUrl() {
        return _adTrackingUrl + "/receive/start";
    }

    private void sendInstall() {
        String uuid = Utils.getUUID();
        JSONObject jsonObject = getSendData(uuid);
        Log.i(TAG,"sendInstall:" + jsonObject);
        String result = Utils.sendPost(getInstallUrl(), jsonObject.toString());
        Log.i(TAG,"sendInstall result:" + result);
        // An empty response means no reply: the report is queued for retry with the same uuid and
        // also marked as sent, so delivery now depends on the retry queue.
        if (result.isEmpty()) {
            DataManager.getInstance().addFailedRequest(getInstallUrl(), jsonObject, uuid,System.currentTimeMillis());
            Utils.putBoolean(mApplication,KEY_HAS_SEND_INSTALL,true);
        } else {
            try {
                JSONObject jsonResult = new JSONObject(result);
                // getInt throws when code is missing or not numeric, which lands in the catch and
                // leaves the flag unset.
                int code = jsonResult.getInt("code");
                if (code == 0) {
                    Utils.putBoolean(mApplication, KEY_HAS_SEND_INSTALL, true);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void sendStart() {
        String uuid = Utils.getUUID();
        JSONObject jsonObject = getSendData(uuid);
        Log.i(TAG,"sendStart:" + jsonObject);
        String result = Utils.sendPost(getStartUrl(), jsonObject.toString());
        Log.i(TAG,"sendStart result:" + result);
        if (result.isEmpty()) {
            DataManager.getInstance().addFailedRequest(getStartUrl(), jsonObject, uuid,System.currentTimeMillis());
        }
    }

    public void init(Application application,String appKey){
        mApplication = application;
        // A null or empty key keeps the previous key, which starts empty, so start then refuses to
        // run.
        if (appKey != null && !"".equals(appKey)) {
            this._appKey = appKey;
        }
    }

    public void start(String adTrackingUrl){
        if (_appKey == null || _appKey.isEmpty()) {
            Log.e(TAG,"appKey is empty");
            return;
        }
        if (adTrackingUrl == null || adTrackingUrl.isEmpty()) {
            Log.e(TAG,"url is not set");
            return ;
        }
        _adTrackingUrl = adTrackingUrl;
        checkSendInitData();
        checkSendStart();
    }
}
