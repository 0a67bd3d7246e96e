/*
 * Describes and implements the native methods the script side may call. getJniInterface publishes
 * a JSON catalogue of four entries, each giving this class's slash-separated path, a method name,
 * parameter type codes from ParamType and a return type code. The static methods below are the
 * targets those entries name, and each forwards to UserData or AppActivity.
 */
package com.velriro.xxctex.tt.jni;

import android.util.Log;

import com.velriro.xxctex.tt.utils.UserData;

import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.javascript.AppActivity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JniManager {
    /**
     * Slash-separated class name, the form JNI class lookup uses; it must match this class's
     * package and name for the listed calls to resolve.
     */
    private static final String mPath = "com/velriro/xxctex/tt/jni/JniManager";

    static private String TAG = "JniManager";

    public static String getJniInterface() {
        List<JniData> jniList = new ArrayList<>();

        // Each entry's name and type codes must agree with the real signature below; for example
        // openApp is listed as Integer, String, String, String to match (int, String, String,
        // String).
        jniList.add(new JniData(mPath, "getUserData", new int[]{}, ParamType.StringType));
        jniList.add(new JniData(mPath, "playRewardAd", new int[]{ParamType.StringType, ParamType.StringType, ParamType.StringType}, ParamType.VoidType));
        jniList.add(new JniData(mPath, "showBanner", new int[]{ParamType.StringType, ParamType.StringType}, ParamType.VoidType));
        jniList.add(new JniData(mPath, "openApp", new int[]{ParamType.IntegerType, ParamType.StringType, ParamType.StringType, ParamType.StringType}, ParamType.VoidType));

        JSONArray jniInterfaceArray = new JSONArray();
        JSONObject root = new JSONObject();
        int size = jniList.size();
        try{
            for (int i = 0; i < size; i++) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("path", jniList.get(i).getPath());
                jsonObject.put("methodName", jniList.get(i).getMethodName());
                jsonObject.put("params", jniList.get(i).getParams());
                jsonObject.put("returnType", jniList.get(i).getReturnType());
                jniInterfaceArray.put(jsonObject);
            }

            // The array is stored as a string, not a nested array, so the reader must parse the
            // jniInterface value a second time.
            root.put("jniInterface", jniInterfaceArray.toString());
            String result = root.toString();
            Log.e(TAG,result);

            return result;
        }catch (JSONException e){
            e.printStackTrace();
        }

        // Reached only if building the JSON throws, in which case callers get an empty string
        // instead of a catalogue.
        return "";
    }

    public static String getUserData(){
        return UserData.onGetLoginData();
    }

    public static void playRewardAd(String code, String amount, String userID){
        AppActivity.onADEvent(code, amount, userID);
    }

    public static void showBanner(String code, String userID){
        AppActivity.onShowBanner(code, userID);
    }

    public static void openApp(int codeID, String appID, String appPage, String scheme) {
        AppActivity.onOpenEvent(codeID, appID, appPage, scheme);
    }
}
