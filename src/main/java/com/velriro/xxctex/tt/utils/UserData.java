/*
 * Holds the signed-in user's details passed in by the launching intent and turns them into a login
 * query string. OnParseUserInfo must run first with a non-null intent and context: it copies the
 * extras into static fields and keeps the context. onGetLoginData returns an empty string until
 * that context is set. After that it appends each user field, device and Wi-Fi data and fixed
 * flags, passing the user fields through nullToEmptyString or urlEncode.
 */
package com.velriro.xxctex.tt.utils;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

public class UserData {
    public static Intent mIntent;
    protected static Context mContext;

    public static String user_id;
    private static String user_name;
    private static String user_grade;
    private static String score;
    private static String vip_grade;
    private static String user_icon;
    private static String local;
    private static String local_id;
    private static String user_sex;
    private static String login_name;
    private static String phone;

    public static String versionName = "0";
    public static String game_id;
    private static String sign;

    public static boolean isLogin = false;

    public static void OnParseUserInfo(Context context, Intent intent)
    {
        // The intent is stored before the null checks, so a call with a null context still
        // replaces mIntent while leaving mContext and the user fields as they were.
        mIntent = intent;
        if (mIntent == null) {
            Log.e("UserData", "intent");
            return;
        }
        if (context == null) {
            Log.e("UserData", "context");
            return;
        }
        mContext = context;

        user_id = mIntent.getStringExtra("user_id");
        user_name = mIntent.getStringExtra("user_name");
        user_grade = mIntent.getStringExtra("user_grade");
        score = mIntent.getStringExtra("score");
        vip_grade = mIntent.getStringExtra("vip_grade");
        user_icon = mIntent.getStringExtra("user_icon");
        // Extra keys differ from field names here: local comes from "loacl", login_name from
        // "loginname" and phone from "bind_phone".
        local = mIntent.getStringExtra("loacl");
        local_id = mIntent.getStringExtra("local_id");
        user_sex = mIntent.getStringExtra("user_sex");
        login_name = mIntent.getStringExtra("loginname");
        phone = mIntent.getStringExtra("bind_phone");
        game_id = mIntent.getStringExtra("game_id");
        sign = mIntent.getStringExtra("sign");


    }

    /**
     * Both null and "" give "", so a missing extra appends an empty value rather than the text
     * "null".
     */
    public static String nullToEmptyString(String str) {
        if (TextUtils.isEmpty(str)) {
            return "";
        }
        return str;
    }

    /**
     * Encodes as form data in UTF-8, so "a b&c" becomes "a+b%26c". Null, empty input and an
     * encoding failure all give "".
     */
    public static String urlEncode(String str) {
        if (TextUtils.isEmpty(str)) {
            return "";
        }
        String encodStr = "";
        try {
            encodStr = URLEncoder.encode(str, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return encodStr;
    }


    public static String onGetLoginData() {
        String data_str = "";
        // Without a context nothing is built and "" is returned.
        if(mContext == null)
        {

        }
        else
        {
            // The result starts with "?" so it can be appended directly to a URL.
            data_str+="?login_name=" + nullToEmptyString(login_name);
            data_str +="&user_id="+nullToEmptyString(user_id);
            // user_name, user_icon, local and SSID are URL-encoded. The other values are appended
            // as they are, and null becomes "".
            data_str +="&user_name=" + UserData.urlEncode(user_name);
            data_str +="&user_grade="+ nullToEmptyString(user_grade);
            data_str +="&user_sex="+ nullToEmptyString(user_sex);
            data_str +="&user_icon="+UserData.urlEncode(user_icon);
            data_str +="&score="+nullToEmptyString(score);
            data_str +="&vip_grade="+ nullToEmptyString(vip_grade);
            data_str +="&loacl="+ UserData.urlEncode(local);
            data_str +="&local_id="+ nullToEmptyString(local_id);
            data_str +="&device="+ Device.GetDeviceGuid(mContext);
            data_str +="&phone="+ nullToEmptyString(phone);
            data_str +="&game_id="+ nullToEmptyString(game_id);
            data_str +="&sign="+ nullToEmptyString(sign);

            Map<String, String> wifiData = Device.getWifiInfo(mContext);
            // The four Wi-Fi parameters are added only when the map has entries, and only SSID is
            // encoded.
            if (wifiData.size() > 0) {
                data_str += "&SSID=" + UserData.urlEncode(wifiData.get(Device.ssId));
                data_str += "&BSSID=" + wifiData.get(Device.bssId);
                data_str += "&wifiSpeed=" + wifiData.get(Device.wifiSpeed);
                data_str += "&ipAddress=" + wifiData.get(Device.ipAddress);
            }

            data_str += "&apk_user=1";
            data_str += "&ad_with_id=1";
            data_str += "&version_name=" + versionName;
        }
        return data_str;
    }

    public static void onTestEvalString()
    {
        Log.d("TEST","onTestEvalString1111111111");
        // evalString is queued onto the GL thread, where the cocos JavaScript engine runs.
        Cocos2dxHelper.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString("myLib.onTestFunction();");
            }
        });
    }
}
