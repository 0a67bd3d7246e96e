package com.velriro.xxctex.tt.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.velriro.xxctex.tt.utils.GameAdsUtil;

/**
 * 启动页：向服务器获取广告配置，启动广告SDK后进入游戏
 */
public class SplashActivity extends Activity {
    private static SplashActivity splash;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept statically so gotoActivity, which gets no activity reference, can reach the splash.
        splash = this;
        GameAdsUtil.getInstance().requestServer(GameAdsUtil.appInfo_url, GameAdsUtil.serverId, 1);
    }

    /**
     * May be called from any thread: opens cls with the splash's launch extras, then closes the
     * splash. Does nothing once the splash has moved on.
     */
    public static void gotoActivity(final Class<?> cls) {
        // Take the splash and clear the field before posting, so a second call returns early while
        // the posted Runnable keeps its activity.
        final SplashActivity activity = splash;
        if (activity == null) {
            return;
        }
        splash = null;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(activity, cls);
                // Passes on the launch extras, such as the user fields, so the next activity
                // receives them.
                intent.putExtras(activity.getIntent());
                activity.startActivity(intent);
                activity.finish();
            }
        });
    }
}
