/*
 * Analytics facade in which every method has an empty body, so calls from the game succeed and
 * record nothing. One shared instance comes from a holder class loaded on the first getInstance.
 * getPresetPropertiesString returns "" and getPresetProperties returns null, which callers must
 * handle.
 */
package com.m2.m2frame;

import android.app.Application;

import org.json.JSONObject;

public class TDSDKUtil {
    static final String TAG = "TDSDKUtil";

    private static class SingletonHolder{
        private static final TDSDKUtil INSTANCE = getInstance();

        private static TDSDKUtil getInstance() {
            return new TDSDKUtil();
        }
    }

    public static TDSDKUtil getInstance() {

        return TDSDKUtil.SingletonHolder.INSTANCE;
    }

    /**
     * Package-private, so only code in this package can create further instances beyond the shared
     * one.
     */
    TDSDKUtil() {}

    public void onCreate(Application application){}
    public void login(String params){}
    public void logout(){}
    public void setSuperProperties(String params){}
    public void setDynamicSuperPropertiesTracker(){}
    public void userSet(String params){}
    public void userSetOnce(String params){}
    public void userAdd(String params){}
    public void timeEvent(String params){}
    public void trackEvent(String params){}
    public void trackFirstDeviceAdd(){}
    public void onStartHotfix(){}
    public void onEndHotfix(){}
    public void calibrateTime(Long timestamp){}
    public String getPresetPropertiesString(){
        return "";
    }

    public JSONObject getPresetProperties(){
        return null;
    }
}
