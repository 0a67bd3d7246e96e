/*
 * Keeps the application context in a static field for callers without a Context. It also starts
 * the ad network for a type code and flags in GameAdsUtil which network was started.
 */
package com.velriro.xxctex.tt;

import android.app.Application;
import android.content.Context;

import com.velriro.xxctex.tt.utils.GameAdsUtil;

import adsdk.AdNetwork;

public class GameApplication extends Application {
    private static Context appContext;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
    }

    public static Context getAppContext() {
        return appContext;
    }

    /**
     * 启动 OpenAd 广告 (type "1")
     */
    public static void initOpenAdSDK(String appId) {
        // Type "1" is the code that AppActivity checks to pick the OpenAd slots.
        AdNetwork.start("1", appId);
        GameAdsUtil.init_open = true;
    }

    /**
     * 启动广点通广告 (type "2")
     */
    public static void initGDTSdk(String appId) {
        AdNetwork.start("2", appId);
        GameAdsUtil.init_ylh = true;
    }
}
