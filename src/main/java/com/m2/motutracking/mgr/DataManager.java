/*
 * Process-wide holder of the startup settings that drives the tracking boot sequence. init stores
 * the Application and ids, hands the OAID to DeviceInfoManager and configures both trackers. It
 * then fetches the main JSON config, which supplies the ad and BI base URLs passed to each
 * tracker's start. The retry manager is created only when at least one of those URLs is non-empty,
 * and failed-request reports are dropped until it exists. The device id getters return empty
 * strings before init.
 */
package com.m2.motutracking.mgr;

import android.app.Application;
import android.util.Log;

import com.m2.motutracking.M2InitParams;

import org.json.JSONException;
import org.json.JSONObject;

public class DataManager {
    private static final String TAG = "DataManager";
    private static DataManager mDataManager;
    private Application mApplication;
    private String _mainJsonUrl;
    private String _mainJsonBackUrl;
    private int _platformId;
    private int _channelId;
    private MgrRequestRetry _mgrRequestRetry;

    /**
     * Created lazily on the first call, and every later call returns that same instance, which
     * holds all the settings.
     */
    public static DataManager getInstance(){
        if (mDataManager == null) {
            mDataManager = new DataManager();
        }
        return mDataManager;
    }

    private void readUrl(){
        if (_mainJsonUrl == null || _mainJsonUrl.isEmpty()) {
            Log.e(TAG,"_mainJsonUrl is not set");
            return ;
        }
        Utils.sendGetOnNewThread(_mainJsonUrl, new Utils.M2Callback() {
            @Override
            public void onResult(String result) {
                // An empty primary response counts as failure, and the backup URL is tried once.
                // If the backup is also empty or unset, the empty text still reaches
                // readUrlFromResult, where new JSONObject("") throws and the error is logged.
                if (result.isEmpty() && _mainJsonBackUrl != null && !_mainJsonBackUrl.isEmpty()) {
                    Log.i(TAG,"use back json url:" + _mainJsonBackUrl);
                    result = Utils.sendGet(_mainJsonBackUrl);
                }
                readUrlFromResult(result);
            }
        });
    }

    private void readUrlFromResult(String result) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            String m2_ad_url = jsonObject.optString("m2_ad_url");
            String m2_bi_url = jsonObject.optString("m2_bi_url");
            // Both trackers are started even when their URL is absent, since optString gives ""
            // and each start method logs and returns on an empty URL.
            if (!m2_ad_url.isEmpty() || !m2_bi_url.isEmpty()) {
                _mgrRequestRetry = new MgrRequestRetry(mApplication);
            }

            MgrAdTracking.getInstance().start(m2_ad_url);
            MgrEventTracking.getInstance().start(m2_bi_url);
        } catch (JSONException e) {
            Log.e(TAG,"load main json error");
            e.printStackTrace();
        }
    }

    /**
     * Trackers call this after a post returns an empty result. The report is dropped without
     * notice when no retry manager exists, for example when the config named no URLs.
     */
    public void addFailedRequest(String requestUrl, JSONObject requestBody,String uuid,long timestamp) {
        if (_mgrRequestRetry == null) {
            return;
        }
        _mgrRequestRetry.addFailedRequest(requestUrl, requestBody,uuid,timestamp);
    }

    public String getBiDeviceId() {
        if (mApplication == null) {
            return "";
        }
        return DeviceInfoManager.getInstance().getBiDeviceId(mApplication);
    }

    public int getChannelId() {
        return _channelId;
    }

    public String getDeviceId() {
        if (mApplication == null) {
            return "";
        }
        return DeviceInfoManager.getInstance().getDeviceId(mApplication);
    }

    public String getDeviceIdType() {
        if (mApplication == null) {
            return "";
        }
        return DeviceInfoManager.getInstance().getDeviceIdType(mApplication);
    }

    public int getPlatformId() {
        return _platformId;
    }

    /**
     * Order matters: the tracker state and the OAID must be set before readUrl, because its result
     * calls the trackers' start, which reads device data.
     */
    public void init(Application application,M2InitParams m2InitParams) {
        mApplication = application;
        _platformId = m2InitParams.getPlatformId();
        _channelId = m2InitParams.getChannelId();
        _mainJsonUrl = m2InitParams.getMainJsonUrl();
        _mainJsonBackUrl = m2InitParams.getMainJsonBackUrl();
        DeviceInfoManager.getInstance()._oaid = m2InitParams.getOaid();
        MgrAdTracking.getInstance().init(application,m2InitParams.getAdTrackingAppKey());
        MgrEventTracking.getInstance().init(application,m2InitParams.getGameId());
        readUrl();
    }
}
