/*
 * Fetches ad-network settings from a server before the game starts and reacts to ad failures.
 * requestServer posts a URL-encoded JSON body on a background thread. A type 1 request sends a
 * server id and hands the first line of the reply to parseAppInfo, which stores each network's
 * video id, starts that network's SDK and then opens the game activity. A type 2 request reports a
 * failed ad type and hands the reply to parseAdError, which asks AppActivity to load each listed
 * type again. A non-200 reply or an exception during the request, for either type, opens the game
 * activity and shows a toast.
 */
package com.velriro.xxctex.tt.utils;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.velriro.xxctex.tt.GameApplication;
import com.velriro.xxctex.tt.activity.SplashActivity;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.cocos2dx.javascript.AppActivity;
import org.json.JSONArray;
import org.json.JSONObject;

public class GameAdsUtil {

    private static String TAG = "GameAdsUtil";

    public static String GdtAdVideo; //广点通视频广告id
    public static String GdtAdOpenScreen; //广点通开屏广告id
    public static String OpenAdVideo; //OpenAd视频广告id
    public static String OpenAdOpenScreen; //OpenAd开屏广告id

    public static final String open_appId = "YOUR_OPEN_APP_ID";
    public static final String open_splash = "YOUR_OPEN_SPLASH_ID";
    public static final String open_video = "YOUR_OPEN_VIDEO_ID";
    public static final String open_banner = "YOUR_OPEN_BANNER_ID";

    public static final String ylh_appId = "YOUR_YLH_APP_ID";
    public static final String ylh_splash = "YOUR_YLH_SPLASH_ID";
    public static final String ylh_video = "YOUR_YLH_VIDEO_ID";
    public static final String ylh_banner = "YOUR_YLH_BANNER_ID";

    public static final String appInfo_url = "http://api.example:8872/login/ad/start_ad_new_app";

    public static final int max_jump_time = 6000;

    public static final String serverId = "2";

    public static String useType =  "1";

    public static boolean showScene = false;

    public static boolean init_open = false;

    public static boolean init_ylh = false;

    private static GameAdsUtil _instance = null;
    /**
     * Created on the first call and reused afterwards.
     */
    public static GameAdsUtil getInstance()
    {
        if(_instance == null)
        {
            _instance = new GameAdsUtil();
        }
        return _instance;
    }

    /**
     * Expects {"data":{"ads":[{"type","appId","video"},...]}}. Type "1" fills OpenAdVideo and
     * starts the OpenAd SDK, and type "2" fills GdtAdVideo and starts the GDT SDK. Other types and
     * non-object entries are skipped, and a later entry of the same type overwrites the earlier
     * video id.
     */
    private void parseAppInfo(final String jsonString)
    {
        try
        {
            JSONObject jo =new JSONObject(jsonString);
            JSONObject obj = jo.optJSONObject("data");
            JSONArray array = obj.optJSONArray("ads");
            obj.optJSONObject("openScreenInfo");
            for(int i = 0; i<array.length();i++)
            {
               JSONObject object =  array.optJSONObject(i);
               if( object != null  )
               {
                  String type =  object.optString("type");
                  String appId =  object.optString("appId");
                  String video = object.optString("video");
                   if( type.equals("1"))
                   {
                       OpenAdVideo = video;
                       GameApplication.initOpenAdSDK(appId);
                   }
                   else if( type.equals("2"))
                   {
                       GdtAdVideo = video;
                       GameApplication.initGDTSdk(appId);
                   }
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        // The game activity opens only after every listed SDK has been started, so ads are set
        // up before play begins; a reply without the data object or the ads array still moves
        // the splash on.
        SplashActivity.gotoActivity( AppActivity.class);
    }

    /**
     * Reads the same data.ads shape as parseAppInfo but uses only each entry's type, calling
     * AppActivity.loadAgain once per object entry, duplicates included. Parse errors are printed
     * and dropped without opening any activity.
     */
    private void parseAdError(String jsonString)
    {
        try
        {
            JSONObject jo =new JSONObject(jsonString);
            JSONObject obj = jo.optJSONObject("data");
            JSONArray array = obj.optJSONArray("ads");
            for( int i = 0; i < array.length(); i++)
            {
                JSONObject object = array.optJSONObject(i);
                if( object != null )
                {
                    String type =  object.optString("type");
                    AppActivity.loadAgain(type);
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public void requestServer(String url, final String data, final int requestType)
    {
        final  String urlStr = url;
        new Thread(new Runnable() {
            // These are fields of the worker rather than locals so that the finally block and the
            // posted toast can both read the outcome. getData stays true unless a non-200 reply or
            // an exception clears it.
            boolean getData = true;
            String errorMsg;
            @Override
            public void run() {
                 HttpURLConnection connection = null;
                try {
                    URL url = new URL( urlStr );
                    connection = (HttpURLConnection) url.openConnection();
                    connection.setRequestProperty("Charset", "UTF-8");
                    connection.setRequestProperty("Content-Type","application/x-www-form-urlencoded");
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(10000);
                    OutputStream outputStream = connection.getOutputStream();
                    JSONObject json = new JSONObject();
                    // The body depends on the type: 1 sends {"serverId": data}, and 2 sends the
                    // other ad type, so data "1" becomes "type":"2" and any other value becomes
                    // "type":"1". Other types send {}.
                    if (requestType == 1) {
                        json.put("serverId", data);

                    } else if (requestType == 2) {
                        json.put("type", data.equals("1") ? "2" : "1");

                    }
                    // The whole JSON text is URL-encoded and sent as the body with no field name;
                    // {"serverId":"2"} goes out as %7B%22serverId%22%3A%222%22%7D.
                    outputStream.write(URLEncoder.encode(json.toString(),"UTF-8").getBytes());
                    outputStream.close();
                    if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                        // Only the first line of the reply is read, so the server's JSON must
                        // arrive on a single line.
                        String reply = reader.readLine();
                        Log.e(TAG, reply);
                        if (requestType == 1) {
                            parseAppInfo(reply);
                        } else if (requestType == 2) {
                            parseAdError(reply);
                        }
                        reader.close();
                    } else {
                        getData = false;
                        errorMsg = "服务器错误:" + connection.getResponseCode();
                        Log.e(TAG, "服务器错误:" + connection.getResponseCode());
                    }
                }
                catch (Exception e)
                {
                    getData = false;
                    errorMsg = "网络连接失败";
                     e.printStackTrace();
                    Log.e(TAG, "网络连接失败！");
                }
                finally {
                    connection.disconnect();
                    // A bad status and an exception both end here, so the game activity is opened
                    // whatever the request type. A successful type 1 request opens it from
                    // parseAppInfo instead.
                    if(!getData)
                    {
                        Log.e(TAG, "未获取到sdk数据！");
                        SplashActivity.gotoActivity(AppActivity.class);
                        // This request's error is shown once it has failed, on the main thread.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(GameApplication.getAppContext(),errorMsg,Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                }
            }
        }).start();
    }

}
