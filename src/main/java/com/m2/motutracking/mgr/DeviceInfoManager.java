/*
 * Gathers device identifiers and network facts for tracking through one lazily created shared
 * instance. The device id follows a fixed priority: IMEI when readable, then the OAID set from
 * outside, then the Android ID. getDeviceIdType and getDeviceId apply the same tests, so the id
 * matches its type. A separate BI id is generated by Utils.getUUID on first request, stored, and
 * then reused. Most getters return an empty string rather than null when a value is unavailable.
 */
package com.m2.motutracking.mgr;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.webkit.WebSettings;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The device ids and network facts that the tracking reports carry.
 */
public class DeviceInfoManager {
    private static final String KEY_BI_DEVICE_ID = "bi_device_id";
    private static DeviceInfoManager mDeviceInfoManager;
    /**
     * Set by DataManager from the init parameters.
     */
    public String _oaid = "";

    /**
     * Created on the first call and kept for the rest of the process.
     */
    public static DeviceInfoManager getInstance() {
        if (mDeviceInfoManager == null) {
            mDeviceInfoManager = new DeviceInfoManager();
        }
        return mDeviceInfoManager;
    }

    public String getOAID() {
        // _oaid is public and may be set to null, so null is read as empty.
        return _oaid == null ? "" : _oaid;
    }

    public String getAndroidID(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return androidId == null ? "" : androidId;
    }

    /**
     * "" from API 29 on, and without READ_PHONE_STATE.
     */
    public String getIMEI(Context context) {
        // The permission is checked before any telephony call because getDeviceId throws a
        // SecurityException without it; the catch still covers any other failure.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                || context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return "";
        }
        try {
            String imei = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * The first of IMEI, OAID and Android ID that the device has.
     */
    public String getDeviceId(Context context) {
        // Example: with no IMEI permission and _oaid "abc", the type is "oaid" and the id is
        // "abc". If _oaid is empty too, both fall back to the Android ID.
        switch (getDeviceIdType(context)) {
            case "imei":
                return getIMEI(context);
            case "oaid":
                return getOAID();
            default:
                return getAndroidID(context);
        }
    }

    /**
     * The type of getDeviceId's id, named as in the report's keys.
     */
    public String getDeviceIdType(Context context) {
        if (!getIMEI(context).isEmpty()) {
            return "imei";
        }
        if (!getOAID().isEmpty()) {
            return "oaid";
        }
        return "android_id";
    }

    /**
     * Made once for the install and kept.
     */
    public String getBiDeviceId(Context context) {
        String biDeviceId = Utils.getString(context, KEY_BI_DEVICE_ID, "");
        // An empty stored value counts as absent, so a new id is generated and written back; later
        // calls read that same id.
        if (biDeviceId.isEmpty()) {
            biDeviceId = Utils.getUUID();
            Utils.putString(context, KEY_BI_DEVICE_ID, biDeviceId);
        }
        return biDeviceId;
    }

    public String getUserAgent(Context context) {
        try {
            return WebSettings.getDefaultUserAgent(context);
        } catch (Exception e) {
            // getDefaultUserAgent can throw, for example when WebView cannot be loaded. In that
            // case the JVM's http.agent property, or an empty string, is used.
            return System.getProperty("http.agent", "");
        }
    }

    /**
     * The index-th IPv4 address of this device on its networks, "" when it has none.
     */
    public String getOutNetIP(Context context, int index) {
        List<String> addresses = new ArrayList<>();
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    // Loopback and IPv6 addresses are skipped. The rest keep the order in which
                    // interfaces and their addresses are enumerated, so index 0 is the first IPv4
                    // address found.
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        addresses.add(address.getHostAddress());
                    }
                }
            }
        } catch (Exception e) {
            // A failure part way keeps the addresses gathered so far.
            e.printStackTrace();
        }
        return index < addresses.size() ? addresses.get(index) : "";
    }
}
