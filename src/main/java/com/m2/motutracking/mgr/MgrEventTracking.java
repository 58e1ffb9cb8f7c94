/*
 * Sends the one-time BI activate event. init stores the Application and game id. start saves the
 * base URL and, unless the has-sent flag is already stored, posts the event on a new thread. The
 * event carries platform and channel from DataManager as properties, with game id, os and the BI
 * device id added to its JSON. Failed posts go to the retry manager with the event's own uuid and
 * timestamp.
 */
package com.m2.motutracking.mgr;

import android.app.Application;
import android.util.Log;

import com.m2.motutracking.model.Event;

import org.json.JSONException;
import org.json.JSONObject;

public class MgrEventTracking {
    private static final String TAG = "MgrEventTracking";
    private static final String KEY_HAS_EVENT_ACTIVATE = "has_send_event_activate";
    private static MgrEventTracking mMgrEventTracking;
    private static String _eventTrackingUrl;
    private Application mApplication;
    private int _gameId;

    public static MgrEventTracking getInstance(){
        if (mMgrEventTracking == null) {
            mMgrEventTracking = new MgrEventTracking();
        }
        return mMgrEventTracking;
    }

    private JSONObject getSendEventData(Event event) {
        // The same object is posted and, on failure, handed to the retry queue, so a retry also
        // resends game id, os and device id.
        JSONObject jsonObject = event.getJsonObject();
        try {
            jsonObject.put("game_id",_gameId);
            jsonObject.put("os","android");
            jsonObject.put("device_id",DataManager.getInstance().getBiDeviceId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }
    private String getUrl() {
        return _eventTrackingUrl + "/bi/event/receive";
    }

    public void checkSendActivate(){
        boolean hasSend = Utils.getBoolean(mApplication,KEY_HAS_EVENT_ACTIVATE,false);
        if (hasSend) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                sendActivate();
            }
        }).start();
    }

    public void init(Application application,int gameId) {
        this.mApplication = application;
        this._gameId = gameId;
    }

    public void sendActivate() {
        JSONObject properties = new JSONObject();
        try {
            properties.put("platform",DataManager.getInstance().getPlatformId());
            properties.put("channel",DataManager.getInstance().getChannelId());
        } catch (JSONException e) {
            // Unlike the other JSON errors in these trackers, this one is rethrown unchecked,
            // which ends the sending thread instead of posting.
            throw new RuntimeException(e);
        }
        Event activateSdkEvent = new Event.Builder("activate")
                .setProperties(properties)
                .build();

        JSONObject jsonObject = getSendEventData(activateSdkEvent);
        String data = jsonObject.toString();
        Log.i(TAG, "sendActivate data:" + data);
        String result = Utils.sendPost(getUrl(),data);
        Log.i(TAG, "sendActivate result:" + result);
        // Same rule as the ad install: an empty reply queues the event for retry and sets the
        // flag. A reply with code 0 also sets it, and any other reply leaves it unset for the next
        // start.
        if (result.isEmpty()) {
            DataManager.getInstance().addFailedRequest(getUrl(), jsonObject,activateSdkEvent.getUuid(),activateSdkEvent.getTimestamp());
            Utils.putBoolean(mApplication, KEY_HAS_EVENT_ACTIVATE,true);
        } else {
            try {
                JSONObject jsonResult = new JSONObject(result);
                int code = jsonResult.getInt("code");
                if (code == 0) {
                    Utils.putBoolean(mApplication, KEY_HAS_EVENT_ACTIVATE, true);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public void start(String url){
        if (url == null || url.isEmpty()) {
            Log.e(TAG,"url is not set");
            return ;
        }
        _eventTrackingUrl = url;
        checkSendActivate();
    }
}
