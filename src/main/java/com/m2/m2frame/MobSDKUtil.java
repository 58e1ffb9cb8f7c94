/*
 * Exposes one shared push-service object whose methods here do nothing. On first use the holder
 * tries to build com.m2.m2frame.MobSDKImpl by reflection and falls back to a plain MobSDKUtil when
 * that class is absent or cannot be instantiated. getRId answers through ChannelUtils with an
 * empty registration id.
 */
package com.m2.m2frame;

import com.m2.sdk.ChannelUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class MobSDKUtil {
    static final String TAG = "MobSDKUtil";

    private static class SingletonHolder{
        private static final MobSDKUtil INSTANCE = getInstance();

        /**
         * Runs once, when getInstance first loads the holder class, and the JVM's class
         * initialization makes that step lazy and single. A reflective failure is printed and
         * replaced by the no-op base object.
         */
        private static MobSDKUtil getInstance() {
            try {
                return (MobSDKUtil) Class.forName("com.m2.m2frame.MobSDKImpl").newInstance();
            } catch (ClassNotFoundException | IllegalAccessException | InstantiationException e) {
                e.printStackTrace();
                return new MobSDKUtil();
            }
        }
    }

    public static MobSDKUtil getInstance() {

        return SingletonHolder.INSTANCE;
    }

    public void init() {}
    public void addPushReceiver(){}
    public void setAppForegroundHiddenNotification(){}
    public void showLocalPush(String params){}
    public void clearLocalPush(){}
    public void clearLocalPushById(String campaignID){}
    public void addTags(String tags){}
    public void deleteTags(String tags){}
    public void cleanTags(){}
    public void getRegistrationId(){}
    /**
     * Builds {"registrationId":""} and sends it under the key "mobsdkGetRId", so a caller waiting
     * on that key still gets a reply from this base implementation.
     */
    public void getRId() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("registrationId", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ChannelUtils.onExtenInterRespone("mobsdkGetRId", obj.toString());
    }
}
