/*
 * Runs the app's activity and its script-facing bridge under Robolectric. It checks the script
 * strings handed to the engine, the intents started for other apps, and the helpers for user data,
 * clipboard and device ids. Tests call idle() before reading scripts(). An ad result script
 * appears only after the main looper is advanced by time: after idle six callbacks are seen, and
 * the seventh needs a 500 ms advance. setUp clears the static UserData context, sets the network
 * type to 1 and empties the stub's started-network map, because all three survive between tests.
 */
package com.velriro.xxctex.tt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static com.velriro.xxctex.tt.Start.idle;
import static com.velriro.xxctex.tt.Start.scripts;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.elvaria.game.livelibrary.listener.XLLiveListener;
import com.elvaria.game.livelibrary.littleWindow.LiveLibraryJNI;
import com.velriro.xxctex.tt.jni.JNICallback;
import com.velriro.xxctex.tt.jni.JniManager;
import com.velriro.xxctex.tt.jni.ParameterEnum;
import com.velriro.xxctex.tt.utils.AppInfo;
import com.velriro.xxctex.tt.utils.Device;
import com.velriro.xxctex.tt.utils.ElvariaJump;
import com.velriro.xxctex.tt.utils.GameAdsUtil;
import com.velriro.xxctex.tt.utils.UserData;

import org.cocos2dx.javascript.AppActivity;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import adsdk.AdNetwork;
import adserver.AdConfigServer;

/** The app as the game's scripts and the launcher run it. */
@RunWith(RobolectricTestRunner.class)
public class AppTest {
    private AppActivity app;
    /**
     * Started only by the reward-ad test; stopServer frees its fixed port for the next test.
     */
    private AdConfigServer server;

    /** Installs an app with a launcher activity Main; with handlesLinks, Main also takes jxm:// links. */
    public static void installApp(Activity activity, String packageName, boolean handlesLinks) throws Exception {
        ShadowPackageManager pm = shadowOf(activity.getPackageManager());
        ComponentName main = new ComponentName(packageName, packageName + ".Main");
        // An existing Main is left in place, so installing the same package twice keeps one
        // activity, while its intent filters accumulate.
        pm.addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, launcher);
        if (handlesLinks) {
            IntentFilter links = new IntentFilter(Intent.ACTION_VIEW);
            // Implicit VIEW starts carry CATEGORY_DEFAULT, so Main must declare it to take jxm
            // links; the openXL test adds a filter without it to reach the failing-handler case.
            links.addCategory(Intent.CATEGORY_DEFAULT);
            links.addDataScheme("jxm");
            pm.addIntentFilterForActivity(main, links);
        }
    }

    public static void installLauncherApp(Activity activity, boolean handlesLinks) throws Exception {
        installApp(activity, "com.zhongwei.jxm", handlesLinks);
    }

    @Before
    public void setUp() {
        // A context left by an earlier test's activity would carry over; the user-data test relies
        // on getUserData being empty before startApp.
        ReflectionHelpers.setStaticField(UserData.class, "mContext", null);
        GameAdsUtil.useType = "1";
        // The stub keeps started networks in a static map, so after clearing, a network counts as
        // started only if this test starts it, which the banner test needs.
        ReflectionHelpers.<java.util.Map<?, ?>>getStaticField(AdNetwork.class, "started").clear();
    }

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    private void startApp() {
        // setup() drives the activity through create to resumed and visible with Start's launch
        // intent, whose extras supply the user id 10086 and game id 7 that later asserts expect.
        app = Robolectric.buildActivity(AppActivity.class, Start.launchIntent()).setup().get();
        idle();
        // Drops the intents started during launch, so nextStarted() returns only what the test
        // itself triggers.
        shadowOf(app).clearNextStartedActivities();
    }

    private static Intent nextStarted() {
        // Each call pops one recorded intent and gives null when none is left, which the openApp
        // test uses to prove nothing was started.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void appActivityReadsUserAndJoinsLiveLibraryToEngineAndJump() {
        startApp();
        assertEquals("10086", UserData.user_id);
        assertSame(app, ReflectionHelpers.getField(AppInfo.getInstance(), "gameActivity"));
        XLLiveListener listener = ReflectionHelpers.getStaticField(LiveLibraryJNI.class, "liveListener");
        // The activity set this listener: evalStringCallback passes its script on unchanged, while
        // jumpToXLLive ends in the open-failure callback with code 1 because no launcher app is
        // installed here.
        listener.evalStringCallback("cb(1)");
        listener.jumpToXLLive("a1", "r1", "c1");
        idle();
        assertEquals("cb(1)", scripts().get(0));
        assertEquals("cc.sys.jnicbOpenElvariaFail(1)", scripts().get(1));
    }

    @Test
    public void jniInterfaceListsScriptCallableMethods() throws Exception {
        // The jniInterface field holds the array as a string, so it is parsed a second time.
        JSONArray methods = new JSONArray(new JSONObject(JniManager.getJniInterface()).getString("jniInterface"));
        assertEquals(4, methods.length());
        JSONObject openApp = methods.getJSONObject(3);
        assertEquals("com/velriro/xxctex/tt/jni/JniManager", openApp.getString("path"));
        assertEquals("openApp", openApp.getString("methodName"));
        assertEquals("[2,1,1,1]", openApp.getJSONArray("params").toString());
        assertEquals(0, openApp.getInt("returnType"));
        assertEquals(1, methods.getJSONObject(0).getInt("returnType"));
    }

    @Test
    public void userDataIsEmptyBeforeUserAndCarriesWifiOnlyWhenKnown() {
        assertEquals("", JniManager.getUserData());
        startApp();
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // A fake connection with SSID, BSSID and link speed, which getUserData appends after
        // game_id and sign.
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("home");
        shadowOf(info).setBSSID("aa:bb");
        shadowOf(info).setLinkSpeed(72);
        shadowOf(wifi).setConnectionInfo(info);
        String data = JniManager.getUserData();
        // The user name is form-encoded, so its space arrives as +.
        assertTrue(data, data.startsWith("?login_name=player1&user_id=10086&user_name=%E7%8E%A9%E5%AE%B6+%E4%B8%80%E5%8F%B7&"));
        assertTrue(data, data.contains("&game_id=7&sign=ab12&SSID=home&BSSID=aa:bb&wifiSpeed=72&"));
        assertTrue(data, data.endsWith("&apk_user=1&ad_with_id=1&version_name=0"));
        ((ShadowContextImpl) Shadow.extract(app.getBaseContext())).removeSystemService(Context.WIFI_SERVICE);
        // With the wifi service removed from the base context, the SSID, BSSID and speed pairs are
        // left out instead of the call failing.
        assertFalse(JniManager.getUserData().contains("SSID"));
    }

    /**
     * Polls up to 500 times 10 ms, about five seconds. The loop sleeps the test thread, so it only
     * helps if useType is changed from another thread. When useType already equals the value, as
     * "1" does right after setUp, it waits not at all and only advances the looper 600 ms so the
     * delayed result reaches scripts().
     */
    private void awaitUseType(String type) throws InterruptedException {
        for (int i = 0; i < 500 && !type.equals(GameAdsUtil.useType); i++) {
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    @Test
    public void rewardAdReachesScriptAndFailureSwitchesToTheOtherNetwork() throws Exception {
        startApp();
        server = AdConfigServer.start(Start.ADS);
        // Both networks get app ids and both slots are set, so the stub can serve whichever
        // network useType selects.
        GameApplication.initOpenAdSDK("a1");
        GameApplication.initGDTSdk("a2");
        GameAdsUtil.OpenAdVideo = "v1";
        GameAdsUtil.GdtAdVideo = "v2";
        JniManager.playRewardAd("coin", "10", "10086");
        idle();
        // Still empty after idle: the reward result is delivered later, and awaitUseType advances
        // the looper far enough for it.
        assertTrue(scripts().isEmpty());
        awaitUseType("1");
        assertEquals("cc.sys.onAdResult(true)", scripts().get(0));

        // An empty type 1 slot makes the stub fail the video, so the script gets false and useType
        // moves to 2, the other network.
        GameAdsUtil.OpenAdVideo = "";
        JniManager.playRewardAd("coin", "10", "10086");
        idle();
        awaitUseType("2");
        assertEquals("cc.sys.onAdResult(false)", scripts().get(1));
        assertEquals("2", GameAdsUtil.useType);
        // On type 2 with slot v2 set and the network started, the same call now gives true.
        JniManager.playRewardAd("coin", "10", "10086");
        awaitUseType("2");
        assertEquals("cc.sys.onAdResult(true)", scripts().get(2));
    }

    @Test
    public void bannerShowsOnlyForAStartedNetwork() {
        startApp();
        // The banner is added as a child of the FrameLayout that Cocos2dxActivity makes its
        // content.
        android.widget.FrameLayout game = ReflectionHelpers.getField(app, "mFrameLayout");
        GameAdsUtil.useType = "2";
        JniManager.showBanner("b", "10086");
        idle();
        // Type 2 was not started (setUp cleared the stub's map), so the stub refuses and no view
        // is added.
        assertEquals(0, game.getChildCount());
        GameApplication.initGDTSdk("a2");
        JniManager.showBanner("b", "10086");
        idle();
        assertEquals("AD", ((TextView) game.getChildAt(0)).getText().toString());
    }

    @Test
    public void openAppLaunchesInstalledGameWithUserElseAsksLauncherApp() throws Exception {
        startApp();
        // Set first so the started game gets user_name=Bob among the forwarded user extras.
        AppInfo.getInstance().setUserData("user_name=Bob");
        installApp(app, "com.example.other", false);
        // The target package is installed, so the game is started directly by class name, with the
        // user extras, the target game id as a string and the current game id 7 as from_game_id.
        JniManager.openApp(9, "Other", "com.example.other", "com.example.other.Game");
        Intent direct = nextStarted();
        assertEquals("com.example.other.Game", direct.getComponent().getClassName());
        assertEquals("Bob", direct.getStringExtra("user_name"));
        assertEquals("10086", direct.getStringExtra("user_id"));
        assertEquals("9", direct.getStringExtra("game_id"));
        assertEquals("7", direct.getStringExtra("from_game_id"));

        // The package is not installed and no launcher app is present, so nothing is started.
        JniManager.openApp(9, "Far", "com.example.far", "com.example.far.Game");
        idle();
        assertNull(nextStarted());
        installLauncherApp(app, true);
        // An empty game name also starts nothing, even with the launcher app taking links.
        JniManager.openApp(9, "", "com.example.far", "com.example.far.Game");
        idle();
        assertNull(nextStarted());
        JniManager.openApp(9, "Far", "com.example.far", "com.example.far.Game");
        idle();
        // With a name and a link-taking launcher app, the link carries gameAction, the name and
        // the id.
        assertEquals("jxm://com.zhongwei.jxm?action=gameAction&gameName=Far&gameId=9", nextStarted().getDataString());
    }

    @Test
    public void openXLReportsMissingAppMissingOrFailingHandlerElseOpensLink() throws Exception {
        startApp();
        // No launcher app installed, which gives fail code 1.
        ElvariaJump.getInstance().openXL(ParameterEnum.Action_Coupon, "&id=5");
        installLauncherApp(app, false);
        // Installed, but its Main takes no jxm links, which gives code 2.
        ElvariaJump.getInstance().openXL(ParameterEnum.Action_Coupon, "&id=5");
        idle();
        assertEquals("cc.sys.jnicbOpenElvariaFail(1)", scripts().get(0));
        assertEquals("cc.sys.jnicbOpenElvariaFail(2)", scripts().get(1));
        IntentFilter linksNoDefault = new IntentFilter(Intent.ACTION_VIEW);
        linksNoDefault.addDataScheme("jxm");
        // This VIEW filter lacks CATEGORY_DEFAULT, so it still matches a plain query for the link.
        // checkActivities(true) makes the start itself throw, and openXL reports that failure as
        // code 3.
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(new ComponentName("com.zhongwei.jxm", "com.zhongwei.jxm.Main"), linksNoDefault);
        shadowOf(app.getApplication()).checkActivities(true);
        ElvariaJump.getInstance().openXL(ParameterEnum.Action_Coupon, "&id=5");
        idle();
        assertEquals("cc.sys.jnicbOpenElvariaFail(3)", scripts().get(2));
        // Turned off again so the final start is recorded rather than checked.
        shadowOf(app.getApplication()).checkActivities(false);
        installLauncherApp(app, true);
        ElvariaJump.getInstance().openXL(ParameterEnum.Action_Coupon, "&id=5");
        idle();
        assertEquals("jxm://com.zhongwei.jxm?action=coupon&id=5", nextStarted().getDataString());
        // A successful open adds no script, so the count stays at the three failures.
        assertEquals(3, scripts().size());
    }

    @Test
    public void callbacksReachTheEngine() {
        JNICallback.videoCallback(true);
        JNICallback.bluetoothCallback("{\"a\":1}");
        JNICallback.bluetoothCallback("abc \"x\"");
        JNICallback.openElvariaErrorCallback(3);
        JNICallback.test("t");
        UserData.onTestEvalString();
        JNICallback.onAdResult(false);
        idle();
        assertEquals("cc.sys.jnicbVideo(true)", scripts().get(0));
        assertEquals("cc.sys.jnicbBluetooth({\"a\":1})", scripts().get(1));
        // A non-JSON argument is sent as a quoted string with its inner quotes escaped, while
        // valid JSON is passed in raw.
        assertEquals("cc.sys.jnicbBluetooth(\"abc \\\"x\\\"\")", scripts().get(2));
        assertEquals("cc.sys.jnicbOpenElvariaFail(3)", scripts().get(3));
        assertEquals("window.jniCB.test(\"t\")", scripts().get(4));
        assertEquals("myLib.onTestFunction();", scripts().get(5));
        // Six after idle: onAdResult is still pending, and only the 500 ms advance delivers it.
        assertEquals(6, scripts().size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals("cc.sys.onAdResult(false)", scripts().get(6));
    }

    @Test
    public void setUserDataStoresPairs() {
        startApp();
        AppInfo.getInstance().setUserData("");
        // An empty string is ignored. Pairs split on & and =: a key without = gets an empty value,
        // an empty key is skipped, and a=b=c keeps only b.
        AppInfo.getInstance().setUserData("score=5&flag&=skip&a=b=c");
        assertEquals("5", UserData.mIntent.getStringExtra("score"));
        assertEquals("", UserData.mIntent.getStringExtra("flag"));
        assertEquals("b", UserData.mIntent.getStringExtra("a"));
        assertFalse(UserData.mIntent.hasExtra(""));
    }

    @Test
    public void clipboardTextBetweenHeartsIsReadOnce() {
        Context context = RuntimeEnvironment.getApplication();
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The text between the first two ♡ marks is returned. The second read gives empty even
        // though "y♡c♡" remains, so one read uses up the clip; text without marks also gives
        // empty.
        clipboard.setPrimaryClip(ClipData.newPlainText("", "x♡ab♡y♡c♡"));
        assertEquals("ab", AppInfo.getClipbordText(context));
        assertEquals("", AppInfo.getClipbordText(context));
        clipboard.setPrimaryClip(ClipData.newPlainText("", "no marks"));
        assertEquals("", AppInfo.getClipbordText(context));
    }

    @Test
    public void weChatInstalledOnlyWhenItsPackageIs() {
        Context context = RuntimeEnvironment.getApplication();
        assertFalse(AppInfo.isWeChatInstall(context));
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        // Only the package name is checked, so a bare PackageInfo with that name is enough.
        shadowOf(context.getPackageManager()).installPackage(weChat);
        assertTrue(AppInfo.isWeChatInstall(context));
    }

    @Test
    public void deviceIdsPreferImeiAndGuidIsCached() {
        Context context = RuntimeEnvironment.getApplication();
        // Clears the cached guid, which would otherwise keep a value from an earlier test.
        ReflectionHelpers.setStaticField(Device.class, "mDeviceGuid", "");
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "and1");
        // With no device id from the telephony service, getIMEI falls back to ANDROID_ID.
        assertEquals("and1", Device.getIMEI(context));
        shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("imei1");
        assertEquals("imei1", Device.getIMEI(context));
        // The guid joins IMEI and ANDROID_ID: imei1 plus and1 gives imei1and1.
        assertEquals("imei1and1", Device.GetDeviceGuid(context));
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "and2");
        // The guid is cached, so changing ANDROID_ID to and2 leaves it unchanged.
        assertEquals("imei1and1", Device.GetDeviceGuid(context));
        assertEquals(Device.getUniquePsuedoID(), Device.getUniquePsuedoID());
        // A null context gives empty rather than throwing.
        assertEquals("", Device.GetDeviceGuid(null));
        assertEquals("", Device.getMac(context));
    }
}
