/*
 * Exposes static entry points that native game code calls to drive a live-video floating window
 * and voice recording and playback. initWithActivity must run first: it stores the Activity,
 * container layout and listener in static fields that the other methods read, and asks for audio
 * and storage permissions. The live-window methods parse any JSON argument on the calling thread
 * and then post a Runnable to the UI thread. All of them except openXLLive first skip the work
 * when FloatingWindowService reports the window hidden; otherwise they hand the data to
 * FloatingWindowService, ReservedViewService or MarqueeViewService. openXLLive also stores a
 * script template, which the jniCallback overloads fill with a JSON status object and return
 * through the listener.
 */
package com.elvaria.game.livelibrary.littleWindow;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.widget.FrameLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.elvaria.game.livelibrary.config.LiveData;
import com.elvaria.game.livelibrary.listener.XLLiveListener;
import com.elvaria.game.medialibrary.MediaService;

/**
 * JNI暴露给各游戏组的接口
 */
public class LiveLibraryJNI {

    private static Activity gameActivity;
    private static FrameLayout gameLayout;
    /**
     * Set only by initWithActivity and never reset; checkInit reads it to reject live-window calls
     * made before initialisation.
     */
    private static boolean isInit = false;
    private static String notInitErr = "请先在Activity中调用initWithActivity进行初始化";
    private static String TAG = LiveLibraryJNI.class.getSimpleName();
    /**
     * Script template taken from evalStrData of the last config passed to openXLLive; it stays
     * empty until then, and jniCallback drops every status while it is empty.
     */
    private static String jniCBStr = "";
    /**
     * Handed to the floating window on open and used by jniCallback to deliver filled templates;
     * jniCallback drops statuses while it is null.
     */
    private static XLLiveListener liveListener;

    /**
     * 初始化
     *
     * @param gameActivity 游戏的activity
     * @param gameLayout   游戏内容存放的框
     * @param listener     直播回调
     */
    public static void initWithActivity(Activity gameActivity, FrameLayout gameLayout, XLLiveListener listener) {
        // A second call replaces the stored Activity, layout and listener; the permission check
        // runs last because it needs gameActivity to be set.
        isInit = true;
        LiveLibraryJNI.gameActivity = gameActivity;
        LiveLibraryJNI.gameLayout = gameLayout;
        liveListener = listener;
        checkPermission();
    }

    /**
     * 动态获取权限
     */
    private static void checkPermission() {
        // Runtime permissions exist only from API 23 (M); on older versions nothing is requested
        // here.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] permissions = {
                    Manifest.permission.RECORD_AUDIO,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,};
            for (String str : permissions) {
                // At the first permission not yet granted, the whole array is requested at once
                // with request code 200, which reaches the Activity's onRequestPermissionsResult;
                // the break prevents a second request for a later missing one.
                if (ContextCompat.checkSelfPermission(gameActivity, str) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(gameActivity, permissions, 200);
                    break;
                }
            }
        }
    }

    /**
     * 防止因为开发人员没有初始化，导致直播启动失败
     */
    private static void checkInit() {
        // The SecurityException is caught by the try block in each public caller, so a call made
        // before initialisation only prints a stack trace and changes nothing.
        if (!isInit) {
            throw new SecurityException(notInitErr);
        }
    }

    /**
     * 打开直播视频
     *
     * @param json 直播配置文件
     */
    public static void openXLLive(String json) {
        try {
            checkInit();
            Log.e(TAG, json);
            Gson gson = new Gson();
            // Malformed JSON throws here on the calling thread; the catch below prints it and
            // nothing is posted to the UI thread.
            final LiveData liveData = gson.fromJson(json, LiveData.class);
            // Saved before the window opens so jniCallback can format statuses raised while it
            // starts; each later openXLLive overwrites it.
            jniCBStr = liveData.evalStrData;
            // The floating window works on views, so the work is posted to the UI thread and this
            // method returns before the window is shown.
            gameActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    FloatingWindowService.getInstance().playLiveFloatingWindow(gameActivity, gameLayout, liveData, liveListener);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 关闭直播视频
     */
    public static void closeLiveVideo() {
        try {
            checkInit();
            gameActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The hidden state is read when the Runnable runs on the UI thread, not at
                    // call time; a hidden window only logs and skips the close.
                    if (FloatingWindowService.getInstance().getIsHide()) {
                        Log.e(TAG, "未打开直播窗口");
                        return;
                    }
                    FloatingWindowService.getInstance().stopLivePlay(LiveData.ELiveCloseType.GameClose);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 隐藏直播跳转按钮
     *
     * @param show
     */
    public static void hideJumpXLButton(final boolean show) {
        try {
            checkInit();
            gameActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (FloatingWindowService.getInstance().getIsHide()) {
                        Log.e(TAG, "未打开直播窗口");
                        return;
                    }
                    // show is forwarded unchanged; whether true shows or hides the button is
                    // decided by hideOrShowJumpButton.
                    FloatingWindowService.getInstance().hideOrShowJumpButton(show);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 改变直播视窗大小
     *
     * @param isBig 视窗大小
     */
    public static void changeLiveViewSize(final boolean isBig) {
        try {
            checkInit();
            gameActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (FloatingWindowService.getInstance().getIsHide()) {
                        Log.e(TAG, "未打开直播窗口");
                        return;
                    }
                    FloatingWindowService.getInstance().showBigLiveView(isBig);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 更新直播公告消息
     *
     * @param json 直播配置文件
     */
    public static void updateNoticeMassage(String json) {
        try {
            checkInit();
            // Parsed on the calling thread; a parse failure is caught below and the current notice
            // stays as it was.
            final LiveData.LiveNoticeMsgData noticeMsg = new Gson().fromJson(json, LiveData.LiveNoticeMsgData.class);
            gameActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (FloatingWindowService.getInstance().getIsHide()) {
                        Log.e(TAG, "未打开直播窗口");
                        return;
                    }
                    FloatingWindowService.getInstance().updateNoticeMsg(noticeMsg);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 动态添加预留
     *
     * @param json 直播配置文件
     */
    public static void updateReserved(final String json) {
        try {
            checkInit();
            // The TypeToken gives Gson the array type, so the JSON must be an array of entries;
            // ReservedViewService.updateUI matches each element to existing entries by its id.
            final LiveData.ReservedData[] rDatas = new Gson()
                    .fromJson(json, new TypeToken<LiveData.ReservedData[]>(){}.getType());
            gameActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (FloatingWindowService.getInstance().getIsHide()) {
                        Log.e(TAG, "未打开直播窗口");
                        return;
                    }
                    ReservedViewService.getInstance().updateUI(rDatas);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 更新预留内容
     *
     * @param json 直播配置文件
     */
    public static void updateReservedInfo(String json) {
        try {
            checkInit();
            final LiveData.LiveUpdateData updateData = new Gson().fromJson(json, LiveData.LiveUpdateData.class);
            gameActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (FloatingWindowService.getInstance().getIsHide()) {
                        Log.e(TAG, "未打开直播窗口");
                        return;
                    }
                    // Only an existing reserved view's image, text and progress change; an id with
                    // no view is ignored.
                    ReservedViewService.getInstance().updateReservedInfo(updateData);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 动态关闭预留
     *
     * @param json 直播配置文件
     */
    public static void removeReserved(final String json) {
        try {
            checkInit();
            // Same array form as updateReserved; each element's id selects the reserved entry and
            // view to remove.
            final LiveData.DelReservedData[] dels = new Gson().fromJson(json, new TypeToken<LiveData.DelReservedData[]>(){}.getType());
            gameActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (FloatingWindowService.getInstance().getIsHide()) {
                        Log.e(TAG, "未打开直播窗口");
                        return;
                    }
                    ReservedViewService.getInstance().removeUI(dels);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 更新跑马灯消息
     *
     * @param json
     */
    public static void showMarquee(final String json) {
        try {
            checkInit();
            final LiveData.MarqueeData[] marquees = new Gson().fromJson(json, new TypeToken<LiveData.MarqueeData[]>(){}.getType());
            gameActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (FloatingWindowService.getInstance().getIsHide()) {
                        Log.e(TAG, "未打开直播窗口");
                        return;
                    }
                    // The parsed messages are appended to MarqueeViewService's queue rather than
                    // replacing earlier entries.
                    MarqueeViewService.getInstance().showMarquee(marquees);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 通知游戏组状态参数，默认错误码为 0
     *
     * @param param
     */
    public static void jniCallback(String param) {
        jniCallback(param, 0);
    }

    /**
     * 通知游戏组状态参数，添加错误码回调
     *
     * @param param
     * @param code
     */
    public static void jniCallback(String param, int code) {
        jniCallback(param, code, "");
    }

    /**
     * 通知游戏组状态参数
     *
     * @param param 参数
     * @param code  错误码
     * @param extra 附加参数
     */
    public static void jniCallback(String param, int code, String extra) {
        // Statuses are dropped with a log until a listener is set and openXLLive has supplied a
        // template; an empty param is dropped too.
        if (liveListener == null || TextUtils.isEmpty(jniCBStr) || TextUtils.isEmpty(param)) {
            Log.e(TAG, "参数错误，请检查");
            return;
        }
        try {
            LiveData.LiveJniCB liveJniCB = new LiveData.LiveJniCB(param, code, extra);
            String json = new Gson().toJson(liveJniCB);
            // Every occurrence of javaParam in the template is replaced by the status JSON, e.g.
            // the template onLive(javaParam) becomes onLive followed by the LiveJniCB JSON in
            // parentheses; a template without the placeholder is passed on unchanged.
            String realMethod = jniCBStr.replace("javaParam", json);
            liveListener.evalStringCallback(realMethod);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 开启语音录制功能
     *
     * @param filePath
     */
    public static void startRecordingMedia(final String filePath) {
        // Unlike the live-window methods, the media methods skip checkInit; before initialisation
        // gameActivity is null, and the exception from runOnUiThread is caught below and printed.
        if (TextUtils.isEmpty(filePath)) {
            Log.e(TAG, "录音文件路径为空");
            return;
        }
        try {
            // MediaService is started on the UI thread, so this method returns before recording
            // begins.
            gameActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    MediaService.getInstance().startRecordingMedia(filePath);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 停止语音录制功能
     */
    public static void stopRecordingMedia() {
        try {
            gameActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    MediaService.getInstance().stopRecordingMedia();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 开启语音播放功能
     *
     * @param filePath
     */
    public static void startPlayMedia(final String filePath) {
        // An empty or null path is rejected before anything is posted to the UI thread.
        if (TextUtils.isEmpty(filePath)) {
            Log.e(TAG, "播放文件路径为空");
            return;
        }
        try {
            gameActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    MediaService.getInstance().startPlayMedia(filePath);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 停止语音播放功能
     */
    public static void stopPlayMedia() {
        try {
            gameActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    MediaService.getInstance().stopPlayMedia();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
