/*
 * Holds process-wide state for the payment SDK: server addresses, the mock switch, a token, the
 * device MAC address and cached analytics trackers. init must run first with the Application: it
 * initializes the base RunningEnvironment, reads the MAC address once, and creates the tracker map
 * that tracker, trackScreen and trackScreenWithDimension depend on. getMacAddress tries the Wi-Fi
 * service, then interfaces wlan0 to wlan2, then eth0 to eth2, then the first interface of any
 * name, and finally turns colons into dashes.
 */
package com.talrinor.wepay.app;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Logger;
import com.google.android.gms.analytics.Tracker;
import com.talrinor.maframe.are.RunningEnvironment;
import com.talrinor.wepay.app.net.SdkHelper;

import java.net.NetworkInterface;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * 付款中的项目参数
 */
@SuppressWarnings("HardCodedStringLiteral")
public final class AppEnvironment extends RunningEnvironment {
    /**
     * 服务器地址
     */
     public static String BASE_URL = "https://m.paysdk.example";
    /**
     * 服务器付款的接口基地址
     */
    public static String BASIC_URL = "https://m.paysdk.example/basic";
    /**
     * 付款协议链接地址
     */
    public static String AGREEMENT_URL = "https://m.paysdk.example/basic/sdk/agreement.html";

    /**
     * Boolean.getBoolean reads the system property "wepay.mock" once, at class load, and is true
     * only if the property equals "true" (case ignored); setting the property later has no effect
     * unless this field is assigned.
     */
    public static boolean mockEnabled = Boolean.getBoolean("wepay.mock");

    public static String sdkToken;

    /**
     * 手机的mac地址：
     */
    public static String macAddress = null;

    public static int environmentFlag = 0;

    public enum TrackerId {
        APP_TRACKER, // Tracker used only in this app.
    }

    /**
     * Null until init creates it; each tracker is added on its first request.
     */
    private static HashMap<TrackerId, Tracker> trackers;

    public static SdkHelper helper = new SdkHelper();

    /** @return request tracker */
    private static synchronized Tracker tracker(TrackerId trackerId) {
        // The first request builds the tracker with verbose logging, advertising-id collection and
        // an app version; later calls return the cached one.
        if (!trackers.containsKey(trackerId)) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(sAppContext);
            analytics.getLogger().setLogLevel(Logger.LogLevel.VERBOSE);
            Tracker tracker = null;

            if (trackerId == TrackerId.APP_TRACKER) {
                tracker = analytics.newTracker("UA-00000000-0");
            }
            tracker.enableAdvertisingIdCollection(true);
            tracker.setAppVersion("1.0");
            trackers.put(trackerId, tracker);
        }
        return trackers.get(trackerId);
    }


    public static void init(Application context) {
        // Called before getMacAddress, which reads sAppContext.
        RunningEnvironment.init(context);

        macAddress = getMacAddress();

        // The map must exist before any tracking call, since tracker reads it without a null
        // check.
        trackers = new HashMap<TrackerId, Tracker>();

    }

    /**
     * 获取手机的macAddress 地址
     *
     * @return mac地址，以"-"分隔
     */
    private static String getMacAddress() {
        String macAddress = null;
        WifiManager wifiMgr = null;
        WifiInfo wifiInfo = null;

        // Any exception from the Wi-Fi service clears the value, so the interface fallbacks below
        // still run.
        try {
            wifiMgr = (WifiManager) sAppContext.getSystemService(Context.WIFI_SERVICE);
            if (null != wifiMgr) {
                wifiInfo = wifiMgr.getConnectionInfo();
                if (null != wifiInfo)
                    macAddress = wifiInfo.getMacAddress();
                else
                    macAddress = null;
            }
        } catch (Exception e) {
            macAddress = null;
        }

        // r counts interface suffixes 0 to 2; readHardwareAddress returns "" when no interface has
        // that name, and isEmpty treats "" and null alike, so the loop moves on.
        int r = 0;
        if (TextUtils.isEmpty(macAddress)) {
            while (r < 3) {
                macAddress = readHardwareAddress("wlan" + r);
                ++r;
                if (!TextUtils.isEmpty(macAddress))
                    break;
            }
        }

        if (TextUtils.isEmpty(macAddress)) {
            r = 0;
            while (r < 3) {
                macAddress = readHardwareAddress("eth" + r);
                ++r;
                if (!TextUtils.isEmpty(macAddress))
                    break;
            }
        }

        // A null filter makes readHardwareAddress use the first interface enumerated, whatever its
        // name.
        if (TextUtils.isEmpty(macAddress))
            macAddress = readHardwareAddress(null);
        // For example "0A:FF:12" becomes "0A-FF-12"; when nothing was found the result is "", or
        // null below API 9.
        if (null != macAddress) {
            macAddress = macAddress.replace(":", "-");
        }
        return macAddress;
    }


    /**
     * 发送屏幕浏览统计，并开始新的会话
     */
    public static void trackScreen(String name) {
        // Unlike trackScreenWithDimension, this hit also starts a new analytics session.
        Tracker tracker = tracker(TrackerId.APP_TRACKER);
        tracker.setScreenName(name);
        HitBuilders.AppViewBuilder app = new HitBuilders.AppViewBuilder();
        app.setNewSession();
        tracker.send(app.build());
    }

    /**
     * 发送屏幕浏览统计,带自定义维度
     */
    public static void trackScreenWithDimension(String name, String dimension) {
        Tracker tracker = tracker(TrackerId.APP_TRACKER);
        tracker.setScreenName(name);
        HitBuilders.AppViewBuilder app = new HitBuilders.AppViewBuilder();
        // The value goes to custom dimension index 1; a null dimension sends the screen hit
        // without it.
        if (null != dimension) {
            app.setCustomDimension(1, dimension);
        }
        tracker.send(app.build());
    }

    /**
     * Read MAC address
     * @return MAC address as a string, empty if interface not found, or null below API 9.
     */
    @SuppressLint("NewApi")
    private static String readHardwareAddress(String filterName) {
        try {
            // NetworkInterface.getHardwareAddress exists from API 9, so older devices get null
            // instead of "".
            if (Build.VERSION.SDK_INT < 9)
                return null;
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                // Names are compared without regard to case; with a null filter the first
                // interface is taken.
                if (null != filterName && !intf.getName().equalsIgnoreCase(filterName))
                    continue;
                byte[] mac = intf.getHardwareAddress();
                // A matching interface without a hardware address ends the search with "", and no
                // later interface is tried.
                if (mac == null) {
                    return "";
                }

                StringBuilder buf = new StringBuilder();
                for (int i = 0; i < mac.length; i++) {
                    // Each byte becomes two uppercase hex digits followed by a colon, so bytes
                    // 0x0A and 0xFF give "0A:FF:", and the trailing colon is removed below.
                    buf.append(String.format("%02X:", mac[i]));
                }
                if (buf.length() > 0) {
                    buf.deleteCharAt(buf.length() - 1);
                }
                return buf.toString();
            }
        } catch (Exception e) {
        }
        // Reached when no interface matches or when any exception occurs.
        return "";
    }


}
