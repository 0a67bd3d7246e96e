/*
 * Sets up the game screen. On creation it stores itself for the static methods and reads the user
 * data from the launch intent. It then hands its frame layout to the live library, with a listener
 * that forwards scripts to the engine and opens live rooms. The static methods are called by the
 * game scripts: the ad ones hop to the UI thread and choose a slot by GameAdsUtil.useType, which
 * loadAgain replaces.
 */
package org.cocos2dx.javascript;

import android.os.Bundle;

import com.elvaria.game.livelibrary.listener.XLLiveListener;
import com.elvaria.game.livelibrary.littleWindow.LiveLibraryJNI;
import com.velriro.xxctex.tt.jni.JNICallback;
import com.velriro.xxctex.tt.jni.ParameterEnum;
import com.velriro.xxctex.tt.utils.AppInfo;
import com.velriro.xxctex.tt.utils.ElvariaJump;
import com.velriro.xxctex.tt.utils.GameAdsUtil;
import com.velriro.xxctex.tt.utils.UserData;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

import adsdk.AdNetwork;

/**
 * 游戏主界面：读取用户信息，初始化直播库，处理脚本发起的广告与跳转
 */
public class AppActivity extends Cocos2dxActivity {
    private static AppActivity app;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before anything else, since the ad methods below reach the activity through this
        // field.
        app = this;
        UserData.OnParseUserInfo(this, getIntent());
        AppInfo.getInstance().init(this);
        LiveLibraryJNI.initWithActivity(this, mFrameLayout, new XLLiveListener() {
            @Override
            public void evalStringCallback(final String evalString) {
                // Engine scripts have to be evaluated on the GL thread, so the string is posted
                // there instead of being run on the caller's thread.
                Cocos2dxHelper.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        Cocos2dxJavascriptJavaBridge.evalString(evalString);
                    }
                });
            }

            @Override
            public void jumpToXLLive(String anchorId, String roomId, String chatId) {
                // The ids are appended as a query fragment; for example anchor a1, room r1 and
                // chat c1 give &anchorId=a1&roomId=r1&chatId=c1.
                ElvariaJump.getInstance().openXL(ParameterEnum.Action_OpenLive,
                        "&anchorId=" + anchorId + "&roomId=" + roomId + "&chatId=" + chatId);
            }
        });
    }

    private static boolean isOpenAd() {
        // Any type other than "1", null included, selects the GDT slots.
        return "1".equals(GameAdsUtil.useType);
    }

    /**
     * 激励视频：结果回调脚本，失败时向服务器要另一家广告
     */
    public static void onADEvent(final String code, final String amount, final String userID) {
        app.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String slotId = isOpenAd() ? GameAdsUtil.OpenAdVideo : GameAdsUtil.GdtAdVideo;
                AdNetwork.showRewardVideo(GameAdsUtil.useType, slotId, userID, code, amount,
                        new AdNetwork.RewardListener() {
                            @Override
                            public void onRewardResult(boolean rewarded) {
                                JNICallback.onAdResult(rewarded);
                                if (!rewarded) {
                                    // Only a missed reward asks the server again, passing the type
                                    // in use and mode 2, where the splash passes 1.
                                    GameAdsUtil.getInstance().requestServer(GameAdsUtil.appInfo_url, GameAdsUtil.useType, 2);
                                }
                            }
                        });
            }
        });
    }

    public static void onShowBanner(String code, String userID) {
        app.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AdNetwork.showBanner(GameAdsUtil.useType,
                        isOpenAd() ? GameAdsUtil.open_banner : GameAdsUtil.ylh_banner, app.mFrameLayout);
            }
        });
    }

    public static void onOpenEvent(int codeID, String appID, String appPage, String scheme) {
        AppInfo.getInstance().openGame(codeID, appID, appPage, scheme);
    }

    /**
     * 换用服务器给出的广告类型
     */
    public static void loadAgain(String type) {
        GameAdsUtil.useType = type;
    }
}
