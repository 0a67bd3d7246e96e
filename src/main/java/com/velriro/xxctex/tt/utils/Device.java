/*
 * Collects device identifiers and Wi-Fi details. GetDeviceGuid builds an id from getIMEI plus
 * ANDROID_ID and caches it in a static field. getIMEI itself falls back to ANDROID_ID and then to
 * getUniquePsuedoID, which hashes build properties and the serial into a UUID. getMac picks one of
 * three MAC-reading ways by API level, and getWifiInfo returns connection details in a map keyed
 * by the public key strings.
 */
package com.velriro.xxctex.tt.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class Device {
    /**
     * These public strings are the map keys used by getWifiInfo, not the values themselves.
     */
    public static String ssId = "SSID";
    public static String bssId = "BSSID";
    public static String wifiSpeed = "wifiSpeed";
    private static final String TAG = "Device";
    public static String ipAddress = "ipAddress";
    /**
     * Cache shared by all callers; once it is non-empty it is returned for the rest of the process
     * without being computed again.
     */
    private static String mDeviceGuid = "";



    public static String GetDeviceGuid(Context context) {


        if(context == null)
            return "";

        try {

            // The cache is filled only on this path; if an exception escapes, the pseudo id is
            // returned but not cached, so the next call tries again.
            if (mDeviceGuid.isEmpty()) {

                String szImei = getIMEI(context);
                if(TextUtils.isEmpty(szImei)){
                    szImei = "";
                }
                Log.d(TAG, "device_id : " + szImei);

                // Settings.Secure提供了ANDROID_ID常量用于返回唯一参数
                String m_szAndroidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                if (m_szAndroidId == null)
                    m_szAndroidId = "";
                Log.d(TAG, "device_id : " + m_szAndroidId);


                // When getIMEI itself fell back to ANDROID_ID, that id appears twice, so an
                // ANDROID_ID of "abc" gives "abcabc".
                mDeviceGuid = szImei + m_szAndroidId;
                Log.d(TAG, "mDeviceGuid : " + mDeviceGuid);
            }

        }catch (Exception e){
            e.printStackTrace();
            return getUniquePsuedoID();
        }

        return mDeviceGuid;
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getIMEI(Context context) {
        try {
            StringBuilder stringBuilder = new StringBuilder();
            //实例化TelephonyManager对象
            TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
            //获取IMEI号
            stringBuilder.append(telephonyManager.getDeviceId());

            // StringBuilder.append(null) writes the four characters "null", so that text is
            // treated as having no id.
            if (stringBuilder != null && stringBuilder.length() > 0 && !TextUtils.equals(stringBuilder.toString(), "null")){
                return stringBuilder.toString().trim();
            }

            String androidID = Settings.Secure.getString(context.getContentResolver(),Settings.Secure.ANDROID_ID);

            if(androidID != null && !TextUtils.isEmpty(androidID)){
                return androidID.trim();
            }
        }catch (Exception ex){
            return getUniquePsuedoID();
        }

        return getUniquePsuedoID();
    }

    /**
     * Gives the same result on each call for a device. The fixed prefix is followed by each build
     * field's length mod 10, so a BRAND of length 12 adds "2", and the hash of that digit string
     * becomes the UUID's most significant half. The serial's hash forms the other half, or the
     * hash of the constant "serial" when reading the field fails.
     */
    public static String getUniquePsuedoID()
    {
        String m_szDevIDShort = "35" +
                (Build.BOARD.length() % 10) + (Build.BRAND.length() % 10) +
                (Build.CPU_ABI.length() % 10) + (Build.DEVICE.length() % 10) +
                (Build.MANUFACTURER.length() % 10) + (Build.MODEL.length() % 10) +
                (Build.PRODUCT.length() % 10);

        // 需要获得一个设备硬件序列号：
        String serial = null;
        try {
            serial = android.os.Build.class.getField("SERIAL").get(null).toString();

            // 返回一个ID
            return new UUID(m_szDevIDShort.hashCode(), serial.hashCode()).toString();
        } catch (Exception exception) {
            // 获取序列号失败时使用固定值
            serial = "serial";

            // 同样的，返回一个ID
            return new UUID(m_szDevIDShort.hashCode(), serial.hashCode()).toString();

        }
    }

    /**
     * Below API 23 it reads through WifiManager, on API 23 it reads the wlan0 sysfs file, and from
     * API 24 it walks the network interfaces. The first two ways can return null on failure, while
     * the interface walk returns an empty string.
     */
    public static String getMac(Context pContext){
        String macAddress = "";
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {//6.0以前
            macAddress = getMacDefault(pContext);
        } else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M && android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.N) {//6.0
            macAddress = getMacAddress();
        } else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {//7.0及以上
            macAddress = getMacFromHardware();
        }

        return macAddress;
    }

    /**
     * 6.0手机以前 根据wifi获得mac地址
     */
    private static String getMacDefault(Context context) {
        if(context == null){
            return "";
        }

        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = null;
        try {
            wifiInfo = wifi.getConnectionInfo();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Missing connection info gives null here, unlike the empty string returned for a null
        // context above.
        if (wifiInfo == null) {
            return null;
        }

        String mac = wifiInfo.getMacAddress();
        if (!TextUtils.isEmpty(mac)) {
            // Locale.ENGLISH keeps the uppercase hex the same whatever the device locale is.
            mac = mac.toUpperCase(Locale.ENGLISH);
        }

        return mac;
    }

    /**
     * 6.0 通过读取系统文件获取本机wlan的mac地址
     */
    private static String getMacAddress() {
        String macAddrss = null;
        String mMac = "";
        Process pp = null;

        try {
            pp = Runtime.getRuntime().exec("cat /sys/class/net/wlan0/address");
            InputStreamReader ir = new InputStreamReader(pp.getInputStream());
            LineNumberReader input = new LineNumberReader(ir);
            // Takes the first line read and trims it; an empty file leaves macAddrss null, and an
            // IOException also leaves it null.
            for (; null != mMac; ) {
                mMac = input.readLine();
                if (null != mMac) {
                    macAddrss = mMac.trim();// 去空格
                    break;
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Ends the process and closes its streams.
            if (pp != null) {
                pp.destroy();
            }
        }

        return macAddrss;
    }

    /**
     * 7.0以后 通过直接访问本机所有网络设备的方式获取本机的Wlan的mac地址
     */
    private static String getMacFromHardware() {
        try {
            // Only the interface named wlan0 is checked; if no such interface exists, the result
            // is an empty string.
            List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface nif : all) {
                if (nif.getName().equals("wlan0")) {
                    byte[] macBytes = nif.getHardwareAddress();
                    if (macBytes == null) {
                        return "";
                    }

                    StringBuilder res1 = new StringBuilder();
                    for (byte b : macBytes) {
                        // Each byte prints as two uppercase hex digits plus a colon, and negative
                        // bytes print unsigned, so {0x0A, (byte)0xFF} gives "0A:FF:" before the
                        // trailing colon is removed.
                        res1.append(String.format("%02X:", b));
                    }

                    // Guards against an empty address, where there is no trailing colon to delete.
                    if (!TextUtils.isEmpty(res1)) {
                        res1.deleteCharAt(res1.length() - 1);
                    }

                    return res1.toString();
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
        return "";
    }


    /**
     * Every value is a string, and a missing Wi-Fi service or connection info gives an empty map.
     * Unlike getMacDefault, this uses the passed context directly rather than its application
     * context.
     */
    public  static Map<String,String> getWifiInfo(Context context) {
        Map<String,String>  map  = new HashMap<String,String>();
        //获取wifi服务
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (wifiManager != null) {
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            if (wifiInfo != null) {
                String ssid = wifiInfo.getSSID();
                map.put(ssId,ssid);
                map.put(bssId,wifiInfo.getBSSID());
                map.put(wifiSpeed, wifiInfo.getLinkSpeed() + "");

                // getIpAddress returns an int, which is stored as its decimal text rather than as
                // a dotted address.
                map.put(ipAddress,wifiInfo.getIpAddress() + "");
                // Connected SSIDs come wrapped in quotes; this overwrites the quoted value with the
                // bare name.
                if (ssid.length() > 2 && ssid.charAt(0) == '"' && ssid.charAt(ssid.length() - 1) == '"') {
                    map.put(ssId,ssid.substring(1, ssid.length() - 1));
                }
            }
        }
        return map;
    }
}
