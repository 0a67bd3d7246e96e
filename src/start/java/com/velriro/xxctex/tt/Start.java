package com.velriro.xxctex.tt;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.elvaria.game.livelibrary.littleWindow.LiveLibraryJNI;
import com.velriro.xxctex.tt.activity.SplashActivity;
import com.velriro.xxctex.tt.jni.JniManager;
import com.velriro.xxctex.tt.utils.GameAdsUtil;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import adserver.AdConfigServer;

/**
 * The start: the app as Android starts it, under Robolectric. The ad-config stand-in serves
 * stubs/adserver/ads.json, the launcher SplashActivity opens with user extras, and AppActivity
 * follows; then the game scripts' part is played by calling what they call.
 * Run: mvn -B test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    public static final String ADS = "stubs/adserver/ads.json";

    /** The launcher intent with the launching app's user extras. */
    public static Intent launchIntent() {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Needs a launcher activity in the manifest; otherwise the launch intent is null and
        // putExtra throws.
        return intent.putExtra("user_id", "10086").putExtra("user_name", "玩家 一号")
                .putExtra("loginname", "player1").putExtra("game_id", "7").putExtra("sign", "ab12");
    }

    public static void idle() {
        // Runs the tasks queued on the main looper, such as the Runnable posted by
        // SplashActivity.gotoActivity.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The scripts that the engine stand-in was handed, in order. */
    public static List<String> scripts() {
        List<String> list = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(Cocos2dxJavascriptJavaBridge.TAG)) {
            list.add(item.msg);
        }
        return list;
    }

    /** Runs the main looper until the activity has asked to open another one, or 10 s pass. */
    public static Intent awaitStarted(Activity activity) throws InterruptedException {
        // 1000 rounds of 10 ms make about 10 s; the sleep gives a config reply on another thread
        // time to arrive, and idling alone would not wait for it.
        for (int i = 0; i < 1000; i++) {
            idle();
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(10);
        }
        // Null when nothing was started in time.
        return null;
    }

    /** Launches the splash and the AppActivity it opens. */
    public static AppActivity launch(Intent intent) throws InterruptedException {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
        Intent next = awaitStarted(splash);
        // Robolectric does not open the next activity itself; it is built from the recorded intent
        // so that it carries the forwarded extras.
        return Robolectric.buildActivity(AppActivity.class, next).setup().get();
    }

    @Test
    public void start() throws Exception {
        // Stopped in finally so that a failure does not leave the server running.
        AdConfigServer server = AdConfigServer.start(ADS);
        try {
            AppActivity app = launch(launchIntent());
            System.out.println("AppActivity opened with user " + app.getIntent().getStringExtra("user_name")
                    + "; networks started: OpenAd=" + GameAdsUtil.init_open + " (video " + GameAdsUtil.OpenAdVideo
                    + "), GDT=" + GameAdsUtil.init_ylh + " (video " + GameAdsUtil.GdtAdVideo + ")");

            System.out.println("getJniInterface: " + JniManager.getJniInterface());
            System.out.println("getUserData: " + JniManager.getUserData());
            File room = File.createTempFile("room", ".flv");
            // The room path is a real temp file, so the local file can be played.
            LiveLibraryJNI.openXLLive("{\"roomData\":{\"roomId\":\"r1\",\"roomPath\":\"" + room.getPath()
                    + "\",\"canJumpXLLive\":true},\"noticeMsg\":{\"noticeMsg\":\"欢迎\"},"
                    + "\"evalStrData\":\"cc.sys.liveCallback(javaParam)\"}");
            idle();
            // Idled twice because the first round may queue more work.
            idle();
            for (String script : scripts()) {
                System.out.println("engine was handed: " + script);
            }
        } finally {
            server.stop();
        }
    }
}
