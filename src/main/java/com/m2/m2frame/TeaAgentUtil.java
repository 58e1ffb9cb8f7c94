/*
 * Event-reporting facade whose methods are all empty, with getChannel returning "", so lifecycle
 * and permission callbacks can be forwarded to it without effect.
 */
package com.m2.m2frame;

import android.app.Application;
import android.content.Context;

public class TeaAgentUtil {
    static final String TAG = "TeaAgentUtil";

    private static class SingletonHolder{
        /**
         * Created when getInstance first loads the holder class, giving one lazily made shared
         * instance.
         */
        private static final TeaAgentUtil INSTANCE = getInstance();

        private static TeaAgentUtil getInstance() {
            return new TeaAgentUtil();
        }
    }

    public static TeaAgentUtil getInstance() {

        return TeaAgentUtil.SingletonHolder.INSTANCE;
    }

    TeaAgentUtil() {}

    private void init() {}
    public void onCreate(){}
    public void onResume(Context context){}
    public void onPause(Context context){}
    public void setUserUniqueId(String uniqueId){}
    public void onEvent(String params){}
    public String getChannel(Context context){
        return "";
    }
    public void onRequestPermissionsResult(Application application, int requestCode, String[] permissions, int[] grantResults){}
}
