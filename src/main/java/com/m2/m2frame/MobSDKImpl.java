/*
 * Implements MobSDKUtil on top of MobPush. init requests the push registration ID, hides
 * notifications while the app is in the foreground, registers a receiver, requests the tags and
 * acknowledges a notification click from the launching intent. The registration ID arrives
 * asynchronously and is cached in mRegistrationId; getRId sends the cached value to the caller
 * through ChannelUtils.onExtenInterRespone, and the registration callback calls getRId itself, so
 * the caller also gets the ID unprompted once it is known. The other methods parse the JSON
 * strings they are given into local notifications or tag changes.
 */
package com.m2.m2frame;

import android.content.Context;
import android.util.Log;

import com.m2.sdk.ChannelUtils;
import com.mob.MobSDK;
import com.mob.pushsdk.MobPush;
import com.mob.pushsdk.MobPushCallback;
import com.mob.pushsdk.MobPushCustomMessage;
import com.mob.pushsdk.MobPushLocalNotification;
import com.mob.pushsdk.MobPushNotifyMessage;
import com.mob.pushsdk.MobPushReceiver;
import com.mob.tools.utils.DeviceHelper;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MobSDKImpl extends MobSDKUtil {

    /**
     * Empty until the MobPush callback fires, so a getRId call before then reports an empty
     * registrationId.
     */
    private String mRegistrationId = "";

    /**
     * Converts element by element in order with getString; e.g. ["a","b"] becomes a two-element
     * String array holding "a" and "b".
     */
    private String[] jsonArray2StringArray(JSONArray jsonArray) throws JSONException {
        String[] strings = new String[jsonArray.length()];

        for (int i = 0; i < jsonArray.length(); i++) {
            strings[i] = jsonArray.getString(i);
        }
        return strings;
    }


    @Override
    public void init() {
        getRegistrationId();
        setAppForegroundHiddenNotification();
        addPushReceiver();
        // getTags only starts the request; the result is logged by onTagsCallback in the receiver
        // registered just before it.
        MobPush.getTags();
        // Passes the intent that started the activity, so a notification click that opened the app
        // is acknowledged.
        MobPush.notificationClickAck(AppActivity.getActivity().getIntent());

    }

    @Override
    public void showLocalPush(String ext) {
        String notificationId = "";
        String content = "";
        String currentChooseTime = "";
        String soundName = "";
        // notificationId, content and currentChooseTime are required: without one, or on invalid
        // JSON, nothing is scheduled. A missing soundName keeps the default sound.
        try {
            JSONObject jsonObject = new JSONObject(ext);
            notificationId = jsonObject.getString("notificationId");
            content = jsonObject.getString("content");
            currentChooseTime = jsonObject.getString("currentChooseTime");
            soundName = jsonObject.optString("soundName");

        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        MobPushLocalNotification notification = new MobPushLocalNotification();
        notification.setTitle(DeviceHelper.getInstance(MobSDK.getContext()).getAppName()); //标题
        notification.setContent(content); //内容
        notification.setVoice(true);
        // notificationId must be a decimal integer; a non-numeric value throws
        // NumberFormatException, which this method does not catch. The same ID is used later by
        // clearLocalPushById.
        notification.setNotificationId(Integer.parseInt(notificationId)); //推送ID，更新或取消使用
        // currentChooseTime is a delay in seconds from now, e.g. 60 schedules the notification one
        // minute ahead; the 1000L makes the product long, so a delay of 3000000 seconds does not
        // overflow int.
        notification.setTimestamp(System.currentTimeMillis() + (Integer.parseInt(currentChooseTime) * 1000L)); //推送时间
        Log.i(TAG, "soundName:" + soundName);
        if (!soundName.equals("")) {
            notification.setNotifySound(soundName);
        }
        MobPush.addLocalNotification(notification);
    }

    @Override
    public void clearLocalPush() {
        MobPush.clearLocalNotifications();
    }

    @Override
    public void clearLocalPushById(String ext) {
        String notificationId = "";

        try {
            JSONObject jsonObject = new JSONObject(ext);
            notificationId = jsonObject.getString("notificationId");

        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        // Removes the scheduled notification added under the same ID by showLocalPush; as there, a
        // non-numeric ID throws NumberFormatException.
        MobPush.removeLocalNotification(Integer.parseInt(notificationId));
    }

    @Override
    public void getRId() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("registrationId", mRegistrationId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d(TAG, " mobsdkGetRId registrationId =" + mRegistrationId);
        try {
            // The send is wrapped so that an exception from ChannelUtils is logged instead of
            // escaping, including when getRId runs inside the registration callback.
            ChannelUtils.onExtenInterRespone("mobsdkGetRId", jsonObject.toString());
        } catch (Exception e) {
            Log.e(TAG, "catch mobsdkGetRId error");
            e.printStackTrace();
        }
    }

    @Override
    public void addTags(String ext) {
        Log.i(TAG, "addTags = " + ext);
        try {
            // ext must be a JSON array of strings; invalid JSON is printed and no tags change. The
            // outcome is reported later to onTagsCallback.
            JSONArray jsonArray = new JSONArray(ext);

            MobPush.addTags(jsonArray2StringArray(jsonArray));
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void deleteTags(String ext) {
        Log.i(TAG, "deleteTags = " + ext);
        try {
            JSONArray jsonArray = new JSONArray(ext);

            MobPush.deleteTags(jsonArray2StringArray(jsonArray));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void cleanTags() {
        MobPush.cleanTags();
    }

    @Override
    public void addPushReceiver() {
        // Tag callbacks are only logged; message, notification and alias events are received and
        // ignored.
        MobPush.addPushReceiver(new MobPushReceiver() {
            @Override
            public void onCustomMessageReceive(Context context, MobPushCustomMessage mobPushCustomMessage) {


            }

            @Override
            public void onNotifyMessageReceive(Context context, MobPushNotifyMessage mobPushNotifyMessage) {


            }

            @Override
            public void onNotifyMessageOpenedReceive(Context context, MobPushNotifyMessage mobPushNotifyMessage) {
            }

            @Override
            public void onTagsCallback(Context context, String[] tags, int operation, int errorCode) {
                Log.i(TAG, "tags:" + Arrays.toString(tags) + " operation:" + operation + " errorCode:" + errorCode);
            }

            @Override
            public void onAliasCallback(Context context, String alias, int operation, int errorCode) {
            }


        });
    }

    @Override
    public void setAppForegroundHiddenNotification() {
        MobPush.setAppForegroundHiddenNotification(true);
    }

    @Override
    public void getRegistrationId() {
        // Reports the privacy policy as accepted to MobSDK before the ID request is made. The
        // callback then stores the ID and pushes it to the caller at once through getRId.
        MobSDK.submitPolicyGrantResult(true);
        MobPush.getRegistrationId(new MobPushCallback<String>() {
            @Override
            public void onCallback(String rid) {
                mRegistrationId = rid;
                Log.d(TAG, "mRegistrationId =" + mRegistrationId);
                getRId();
            }
        });
    }

}
