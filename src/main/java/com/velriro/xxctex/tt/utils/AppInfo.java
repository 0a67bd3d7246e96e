/*
 * Checks installed packages, reads a marked token from the clipboard, launches another game and
 * stores login fields. The singleton keeps an AppActivity set by init, which openGame and its
 * helpers use, so init must run before them, while the static helpers take a Context instead.
 * openGame first tries a direct start: the package must exist, have a launcher activity and yield
 * a package context, and then the user fields from UserData.mIntent are copied in as extras.
 * Otherwise it falls back to a view URI handed to a fixed launcher package. setUserData fills that
 * same UserData.mIntent from a query-style string.
 */
package com.velriro.xxctex.tt.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.cocos2dx.javascript.AppActivity;

public class AppInfo {

    /**
     * Created on the first getInstance call; its gameActivity stays null until init is called.
     */
    private static AppInfo instance = null;
    private AppActivity gameActivity = null;

    public static AppInfo getInstance()
    {
        if(instance == null)
        {
            instance = new AppInfo();
        }
        return instance;
    }

    public void init(AppActivity a)
    {
        gameActivity = a;
    }

    public static boolean isWeChatInstall(Context context) {
        return isAppInstalled(context, "com.tencent.mm");
    }

    /**
     * Scans the full installed-package list linearly for an exact name match; returns false when
     * the list is null or nothing matches.
     */
    private static boolean isAppInstalled(Context context, String packageName) {
        boolean installed = false;
        final PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                if (pn.equals(packageName)) {
                    installed = true;
                    break;
                }
            }
        }
        return installed;
    }

    /**
     * Returns the text between the first pair of ♡ marks in the clipboard's first item, so "see
     * ♡AB12♡ now" gives "AB12". Returns an empty string when there is no clipboard, no text or no
     * marked section. Reading also clears the clipboard text through setText(null), so a second
     * call finds nothing.
     */
    public static String getClipbordText(Context context)
    {
        String clipbordText = "";
        ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (cmb != null) {
            ClipData clipData = cmb.getPrimaryClip();
            if (clipData != null) {
                if (clipData.getItemCount() > 0) {
                    ClipData.Item item = clipData.getItemAt(0);
                    if (item != null) {
                        if (item.getText() != null) {
                            clipbordText = item.getText().toString();
                            cmb.setPrimaryClip(cmb.getPrimaryClip());
                            cmb.setText(null);
                        }
                    }
                }
            }
        }

        if(!TextUtils.isEmpty(clipbordText)) {
            // The non-greedy group stops at the next ♡, so "♡a♡b♡" yields "a".
            Pattern pattern = Pattern.compile("♡(.*?)♡");
            Matcher matcher = pattern.matcher(clipbordText);
            if (matcher.find()) {
                return matcher.group(1);
            }
        }

        return "";
    }

    /**
     * Launches the target directly when installed and it has a launcher activity, else asks the
     * launcher app to open it by name and id.
     */
    public void openGame(final int game_id, final String gameName,final String packageName, final String classname)
    {
        //已安装则直接启动，否则通过玄乐启动
        if(!checkPackInfo(packageName) || !openPackage(game_id, packageName, classname))
        {
            openGameByElvaria(gameName,game_id+"");
        }
    }

    /**
     * The work runs on the UI thread. The launcher package must be installed and must also resolve
     * the gameAction view URI; otherwise openGameFail is called.
     */
    private void openGameByElvaria(final String gameName, final String gameID){
        // Both values go into the URI encoded; empty ones are rejected before any launch attempt.
        if(TextUtils.isEmpty(gameName) || TextUtils.isEmpty(gameID)){
            openGameFail(false);
            return;
        }

        gameActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    PackageManager packageManager = gameActivity.getPackageManager();
                    // A null launch intent means the launcher package is absent or has no launch
                    // activity; this intent serves only as that check and is never started.
                    Intent launchIntent = packageManager.getLaunchIntentForPackage("com.zhongwei.jxm");
                    if (launchIntent == null) {
                        openGameFail(false);
                        return;
                    }else {
                        //拉起玄乐
                        String dataUri = "jxm://com.zhongwei.jxm?action=gameAction&gameName=" + Uri.encode(gameName)
                                + "&gameId=" + Uri.encode(gameID);
                        Intent jumpIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(dataUri));

                        //判断玄乐是否支持该协议。
                        List<ResolveInfo> resolveInfos = packageManager.queryIntentActivities(jumpIntent, 0);
                        if (resolveInfos.isEmpty()) {
                            openGameFail(false);
                        }else {
                            jumpIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            gameActivity.startActivity(jumpIntent);
                        }
                    }
                }catch (Exception ex){
                    openGameFail(false);
                    ex.printStackTrace();
                }
            }
        });

    }

    private void openGameFail(final boolean succ){
        gameActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(!succ){

                }
            }
        });

    }


    /**
     * Only checks existence: NameNotFoundException leaves packageInfo null, so the result is
     * false.
     */
    private boolean checkPackInfo(String packname)
    {
        PackageInfo packageInfo = null;
        try {
            packageInfo = gameActivity.getPackageManager().getPackageInfo(
                    packname, 0);
        }catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }
        return packageInfo != null;
    }

    /**
     * Needs both a package context and a launcher intent. The component is then replaced with the
     * caller's classname, so the activity started is that class and not the launcher entry found
     * by getAppOpenIntentByPackageName, though the launch flags set there stay in place.
     */
    private boolean openPackage(int game_id, String packageName,String classname)
    {
        boolean isOpenSucess = false;
        Context context = getPackageContext(gameActivity,packageName);
        Intent intent = getAppOpenIntentByPackageName(gameActivity,packageName);

        if(context != null && intent != null)
        {
            isOpenSucess = true;
            intent.setComponent(new ComponentName(
                    packageName,classname));

            // Copies the fixed user fields from UserData.mIntent, then adds both game ids as
            // strings, so a game_id of 7 becomes "7".
            putIntent(intent, UserData.mIntent);
            intent.putExtra("game_id", game_id + "");
            intent.putExtra("from_game_id",UserData.game_id + "");
            context.startActivity(intent);

        }

        return isOpenSucess;
    }

    /**
     * Copies thirteen fixed keys as string extras; a key missing from src is still put into des,
     * with a null value.
     */
    private void putIntent(Intent des, Intent src){
        des.putExtra("user_id", src.getStringExtra("user_id"));
        des.putExtra("user_name", src.getStringExtra("user_name"));
        des.putExtra("user_grade", src.getStringExtra("user_grade"));
        des.putExtra("score", src.getStringExtra("score"));
        des.putExtra("vip_grade", src.getStringExtra("vip_grade"));
        des.putExtra("user_icon", src.getStringExtra("user_icon"));
        des.putExtra("loacl", src.getStringExtra("loacl"));
        des.putExtra("local_id", src.getStringExtra("local_id"));
        des.putExtra("user_sex", src.getStringExtra("user_sex"));
        des.putExtra("loginname", src.getStringExtra("loginname"));
        des.putExtra("bind_phone", src.getStringExtra("bind_phone"));
        des.putExtra("timeStamp", src.getStringExtra("timeStamp"));
        des.putExtra("sign", src.getStringExtra("sign"));
    }

    /**
     * Queries every launcher activity on the device and takes the first whose package matches,
     * returning null when none does. The returned intent names that activity explicitly and
     * carries the NEW_TASK and RESET_TASK_IF_NEEDED flags.
     */
    private Intent getAppOpenIntentByPackageName(Context context,String packageName)
    {
        PackageManager  pm= context.getPackageManager();
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

        List<ResolveInfo> mApps = pm.queryIntentActivities(mainIntent, PackageManager.GET_ACTIVITIES);

        //在所有可启动的应用中查找目标包名的入口Activity

        String className = null;

        for(int i = 0, len = mApps.size(); i < len; i++){
            ResolveInfo temp = mApps.get(i);
            if(temp.activityInfo.packageName.equals(packageName)) {
                className = temp.activityInfo.name;
                break;
            }
        }

        if(TextUtils.isEmpty(className)){
            return null;
        }

        mainIntent.setComponent(new ComponentName(packageName, className));
        return mainIntent;
    }

    /**
     * Returns the given context itself when it belongs to packName. Otherwise it creates a context
     * for that package with its code included, or returns null if the package is not found.
     */
    private Context getPackageContext(Context context, String packName) {
        Context pkgContext = null;

        if (context.getPackageName().equals(packName)) {
            pkgContext = context;
        } else {
            try {
                pkgContext = context.createPackageContext(packName, Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return pkgContext;
    }

    /**
     * Parses "k1=v1&k2=v2" into extras on UserData.mIntent. A pair with no value stores an empty
     * string, an empty key is skipped, and anything after a second '=' is dropped, so "a=b=c"
     * stores a as "b". A repeated key keeps its last value, and values are not URL-decoded.
     */
    public void setUserData(String userDatas) {
        if (TextUtils.isEmpty(userDatas)) {
            Log.e("AppInfo", "用户数据为空！");
            return;
        }
        String[] tmpStrList = userDatas.split("&");
        for (int i = 0; i < tmpStrList.length; ++i) {
            String tmp = tmpStrList[i];
            String[] tmpStrs = tmp.split("=");
            String key = tmpStrs[0];
            String value = tmpStrs.length > 1 ? tmpStrs[1] : "";
            if (key.length() > 0) {
                UserData.mIntent.putExtra(key, value);
            }
        }
    }
}
