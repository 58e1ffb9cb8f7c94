/*
 * Static helpers for the tracking code: they read and write one private preferences file, format
 * local time, describe the device's network, screen, time zone and app version, and send HTTP
 * requests. The four preference accessors all open the same named file, so values stored with
 * putString or putBoolean are what getString and getBoolean later return. Every HTTP call goes
 * through sendHttp, which returns the response body on status 200 and an empty string otherwise.
 * The OnNewThread variants run that call on a fresh thread and pass the result to an M2Callback
 * there.
 */
package com.m2.motutracking.mgr;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

public class Utils {
    /**
     * Name of the preferences file shared by all the get and put helpers; changing it makes
     * earlier stored values unreachable.
     */
    private final static String PREFERENCE_NAME = "m2tracking";

    public static void debugLog(String tag, String msg) {
        // The check uses the fixed M2C_SDK tag, not the caller's tag, so enabling verbose logging
        // for M2C_SDK turns on every debugLog call, whatever tag it prints under.
        if (Log.isLoggable("M2C_SDK", Log.VERBOSE)) {
            Log.d(tag, msg);
        }
    }

    public static boolean getBoolean(Context context, String key, boolean value) {
        SharedPreferences mPref = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        // The third argument is only the fallback returned when the key was never stored.
        return mPref.getBoolean(key, value);
    }

    public static String getFormattedDay() {
        return getFormattedTime("yyyy-MM-dd");
    }

    public static String getFormattedSec() {
        return getFormattedTime("yyyy-MM-dd HH:mm:ss");
    }

    public static String getFormattedTime(String pattern) {
        //获取当前时间
        Date date = Calendar.getInstance().getTime();
        // A new formatter per call avoids sharing SimpleDateFormat, which is not thread-safe; the
        // English locale keeps output stable across device languages, while the device's default
        // time zone still applies.
        SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.ENGLISH);
        return sdf.format(date);
    }

    public static String getNetWorkType(Context context) {
        //获取手机的连接服务管理器，这里是连接管理器类
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Starting value only; every branch below overwrites it before it is returned.
        String netType = "3G";
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        // No active network, or one that exists but is not connected, reports NONE.
        if (networkInfo == null || !networkInfo.isConnected()) {
            return "NONE";
        } else {
            int nType = networkInfo.getType();
            if (nType == ConnectivityManager.TYPE_WIFI) {
                netType = "WIFI";
            } else if (nType == ConnectivityManager.TYPE_MOBILE) {
                String networkClass = networkInfo.getSubtypeName();
                int nSubType = networkInfo.getSubtype();
                // Mobile subtypes are grouped into generations, e.g. LTE gives 4G and HSPA gives
                // 3G.
                switch (nSubType) {
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                    case TelephonyManager.NETWORK_TYPE_IDEN:
                        netType = "2G";
                        break;
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                    case TelephonyManager.NETWORK_TYPE_EHRPD:
                    case TelephonyManager.NETWORK_TYPE_HSPAP:
                        netType = "3G";
                        break;
                    case TelephonyManager.NETWORK_TYPE_LTE:
                        netType = "4G";
                        break;
                    case TelephonyManager.NETWORK_TYPE_NR:
                        netType = "5G";
                        break;
                    // Subtypes not listed fall back to the subtype name: the three names below
                    // count as 3G and any other name is returned as is, so the result can be a
                    // string outside the 2G to 5G set.
                    default:
                        // similar with 3G
                        if (networkClass.equalsIgnoreCase("TD-SCDMA")
                                || networkClass.equalsIgnoreCase("WCDMA")
                                || networkClass.equalsIgnoreCase("CDMA2000")) {
                            netType = "3G";
                        } else {
                            netType = networkClass;
                        }
                        break;
                }
            } else {
                // Connected networks that are neither Wi-Fi nor mobile are also reported as NONE.
                netType = "NONE";
            }
        }
        return netType;
    }

    public static String getResolution(Context context) {
        // Width comes first, e.g. 1080 by 2340 pixels gives "1080x2340".
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        //宽度：dm.widthPixels，高度：dm.heightPixels
        return dm.widthPixels + "x" + dm.heightPixels;
    }

    public static String getString(Context context, String key, String value) {
        SharedPreferences mPref = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        return mPref.getString(key, value);
    }

    public static long getTimeStamp() {
        // Seconds, truncated by integer division, whereas Event timestamps are in milliseconds.
        return System.currentTimeMillis() / 1000;
    }

    /**
     * The offset is added back and then subtracted, so diffTime comes out as ZONE_OFFSET.
     * ZONE_OFFSET leaves out daylight saving. For example, 28800000 ms gives "+8". Half-hour zones
     * are cut short, so +5:30 gives "+5". Zero gives "0", and a negative offset keeps its own "-"
     * sign.
     */
    public static String getTimeZone() {
        Calendar cal = Calendar.getInstance();
        Date date = cal.getTime();
        int offset = cal.get(Calendar.ZONE_OFFSET);
        System.out.println(offset);
        cal.add(Calendar.MILLISECOND, -offset);
        long timeZoneTime = cal.getTimeInMillis();
        long diffTime = date.getTime() - timeZoneTime;

        // Integer division truncates toward zero, so an offset of -9000000 ms (-2.5 h) gives -2.
        int hour = (int) (diffTime / 1000 / 60 / 60);

        if (hour > 0) {
            return "+" + hour;
        } else {
            return String.valueOf(hour);
        }
    }

    public static String getUUID() {
        // Removing the four hyphens leaves 32 hexadecimal characters.
        return UUID.randomUUID().toString().replace("-", "");
    }

    public static String getVersionName(Context context) {
        PackageManager manager = context.getPackageManager();
        PackageInfo info = null;
        try {
            // Any lookup failure is printed and leaves info null, so the method returns an empty
            // string instead of throwing.
            info = manager.getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (info == null) {
            return "";
        }
        return info.versionName;
    }

    public static boolean putBoolean(Context context, String key, boolean value) {
        SharedPreferences mPref = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mPref.edit();
        editor.putBoolean(key, value);
        // commit writes synchronously and returns whether the write succeeded, so the calling
        // thread waits for the disk write.
        return editor.commit();
    }

    public static boolean putString(Context context, String key, String value) {
        SharedPreferences mPref = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mPref.edit();
        editor.putString(key, value);
        // Same synchronous commit as putBoolean, returning its success flag.
        return editor.commit();
    }

    public static String sendGet(String mURL) {
        // GET sends no body; the empty data string is only logged.
        return sendHttp(mURL, "", "GET");
    }

    public static void sendGetOnNewThread(final String mURL, final M2Callback m2HttpCallback) {
        // Each call starts its own thread; the callback runs on that thread, not the caller's, so
        // a callback that touches views must switch to the main thread itself.
        new Thread() {
            @Override
            public void run() {
                String resp = sendGet(mURL);
                // A null callback is allowed; the request still runs and its result is dropped.
                if (m2HttpCallback != null) {
                    m2HttpCallback.onResult(resp);
                }
            }
        }.start();
    }

    private static String sendHttp(String mURL, String data, String postOrGet) {
        String errorMsg = "";
        // Stays 0 when an exception occurs before a status code is read, e.g. a malformed URL or a
        // connect timeout.
        int errorCode = 0;
        try {
            debugLog("m2http", "url:" + mURL);
            debugLog("m2http", "data:" + data);

            URL url = new URL(mURL);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod(postOrGet);//设置请求的方式
            // Both timeouts are 5000 ms, so a stalled connect or read gives up after about five
            // seconds.
            conn.setReadTimeout(5000);//设置请求的超时时间
            conn.setConnectTimeout(5000);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            if (postOrGet.equals("POST")) {
                conn.setDoOutput(true);
                conn.setDoInput(true);
                OutputStream out = conn.getOutputStream();
                // getBytes uses the platform default charset, and the body is sent as given, so
                // callers must already form-encode it to match the Content-Type set above.
                out.write(data.getBytes());
                out.flush();
            }

            int code = conn.getResponseCode();
            errorCode = code;
            // Only exactly 200 counts as success; any other status, including other 2xx codes,
            // ends as an empty string.
            if (code == 200) {
                InputStream is = conn.getInputStream();
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int length = 0;
                // Reads in 1024-byte chunks until read returns -1 at end of stream.
                while ((length = is.read(buffer)) != -1) {
                    baos.write(buffer, 0, length);
                }
                is.close();
                baos.close();
                // Decoded with the platform default charset.
                String result = new String(baos.toByteArray());
                debugLog("m2http", "result:" + result);
                return result;
            } else {
                errorMsg = "code=" + code;
                System.out.println("链接失败.........");
            }
        } catch (Exception e) {
            e.printStackTrace();
            errorMsg = e.getLocalizedMessage();
        }
        Log.e("track", "errorMsg:" + errorMsg + " code:" + errorCode);
        // A failure and an empty 200 body both give an empty string, so callers cannot tell them
        // apart from the return value alone.
        return "";
    }

    public static String sendPost(String mURL, String data) {
        return sendHttp(mURL, data, "POST");
    }

    /**
     * POST counterpart of sendGetOnNewThread, with the same threading and null-callback rules.
     */
    public static void sendPostOnNewThread(final String mURL, final String data, final M2Callback m2HttpCallback) {
        new Thread() {
            @Override
            public void run() {
                String resp = sendPost(mURL, data);
                if (m2HttpCallback != null) {
                    m2HttpCallback.onResult(resp);
                }
            }
        }.start();
    }

    /**
     * Receives the response body, or an empty string when the request failed, on the background
     * request thread.
     */
    public interface M2Callback {
        void onResult(String response);
    }
}
