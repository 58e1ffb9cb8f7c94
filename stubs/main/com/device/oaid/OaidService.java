package com.device.oaid;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

/**
 * Stand-in for the device's OAID service: the system service from which an app gets the device's
 * OAID. The id is made once for the device and kept; the answer comes later on the main thread.
 */
public class OaidService {
    public interface Callback {
        void onOaid(String oaid);
    }

    public static void getOaid(Context context, final Callback callback) {
        SharedPreferences prefs = context.getSharedPreferences("device_oaid", Context.MODE_PRIVATE);
        String oaid = prefs.getString("oaid", "");
        if (oaid.isEmpty()) {
            oaid = UUID.randomUUID().toString();
            prefs.edit().putString("oaid", oaid).apply();
        }
        final String answer = oaid;
        new Handler(Looper.getMainLooper()).post(() -> callback.onOaid(answer));
    }
}
