/*
 * Shows a live stream from the PLDroid player inside a game-supplied ViewGroup, as one shared
 * overlay that switches between filling its parent and a draggable quarter-size window.
 * playLiveFloatingWindow records the activity, container, live data and listener and measures the
 * container; showFloatingWindow then inflates the layout, configures and starts the player, adds
 * the view and hands buttons, marquees and the notice to their services. A short tap toggles the
 * size, and the click listener closes the stream, toggles the size or asks the listener to jump to
 * the room. Player events and closing report back through LiveLibraryJNI.jniCallback with
 * ELiveJniAction names. isHide gates the cycle: it is false from showFloatingWindow until
 * stopLivePlay, and a play call made while a window is showing is ignored.
 */
package com.elvaria.game.livelibrary.littleWindow;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.pili.pldroid.player.AVOptions;
import com.pili.pldroid.player.PLOnErrorListener;
import com.pili.pldroid.player.PLOnInfoListener;
import com.pili.pldroid.player.widget.PLVideoTextureView;
import com.elvaria.game.livelibrary.R;
import com.elvaria.game.livelibrary.config.LiveData;
import com.elvaria.game.livelibrary.config.MediaConfig;
import com.elvaria.game.livelibrary.listener.XLLiveListener;
import com.elvaria.game.livelibrary.utils.NetworkUtil;

/**
 * 小窗口业务类
 * 该类只用作接受外层调用，不作为具体业务实现类对外暴露
 */
public class FloatingWindowService{
    /**
     * Single shared instance, created on the first getInstance call.
     */
    private static FloatingWindowService instance=null;
    private static String TAG = "FloatingWindowService";

    /**
     * Root view, newly inflated each time a stream is shown; it is added to and removed from
     * liveView and moved by dragging.
     */
    private View display;

    private Activity _gameActivity;//游戏Activity

    /**
     * True before the first show and again after stopLivePlay. playLiveFloatingWindow only acts
     * while it is true, and updateNoticeMsg only while it is false.
     */
    private boolean isHide = true;
    private long startTime = 0, endTime = 0;//用于区分拖动的计时
    /**
     * Returned by onTouch. When it is false, the event also reaches the view's own touch handling,
     * including its click listener.
     */
    private boolean isConsumed = false;

    /**
     * True while display fills its parent; drag moves are ignored in that state.
     */
    private  boolean isBigWindow = true;
    /**
     * viewW and viewH are read from liveView when play is called, so a container that has not been
     * laid out yet gives 0.
     */
    private int viewW = 0;
    private int viewH = 0;
    /**
     * A quarter of the container size, for example 1920x1080 gives 480x270.
     */
    private int viewW_small = 0;
    private int viewH_small = 0;
    /**
     * Largest X the small window may take, for example 1920 - 480 = 1440.
     */
    private float offsetX = 0;

    private PLVideoTextureView    plVideoTextureView;
    private View mLoading;
    private ImageView ivProgress;
    private ImageView        iconChangeWindow;
    private ImageView        iconLittleClose;


    private Button jumpToXLBtn;
    private FrameLayout reservedLayout;//预留UI布局
    private TextView noticeText;

    private ViewGroup liveView;

    private final MediaConfig.VideoConfig   mVideoConfig     = new MediaConfig.VideoConfig();
    private final MediaConfig.OptionsConfig mOptionsConfig = new MediaConfig.OptionsConfig();

    private LiveData _liveData;
    private XLLiveListener _xlListener;

    /**
     * Double-checked locking, so concurrent first calls still create only one instance.
     */
    protected static FloatingWindowService getInstance(){
        if(instance==null){
            synchronized (FloatingWindowService.class) {
                if (instance==null) {
                    instance = new FloatingWindowService();
                }
            }
        }
        return instance ;
    }

    private FloatingWindowService() {

    }

    public boolean getIsHide(){
        return isHide;
    }

    /**
     * Does nothing while a window is already showing. liveData and its roomData must be non-null,
     * because showFloatingWindow reads roomData.roomPath.
     */
    protected void playLiveFloatingWindow(Activity activity,ViewGroup view, LiveData liveData, XLLiveListener xlListener){
        if(isHide){
            _liveData = liveData;
            _xlListener = xlListener;

            _gameActivity = activity;
            liveView = view;

            viewH = liveView.getHeight();
            viewW = liveView.getWidth();

            viewH_small = viewH/4;
            viewW_small = viewW/4;

            offsetX = viewW - viewW_small;
            showFloatingWindow(_gameActivity);
        }
    }

    /**
     * Must run after showFloatingWindow has found the views. The iv_progress drawable must be an
     * AnimationDrawable, or the cast throws.
     */
    private void initMedia(){

        plVideoTextureView.setBufferingIndicator(mLoading);
        ((AnimationDrawable) ivProgress.getDrawable()).start();

        AVOptions options = new AVOptions();
        // 解码方式
        options.setInteger("mediacodec", mOptionsConfig.mMediaCodec);
        // 直播模式
        options.setInteger("live-streaming", mOptionsConfig.mLiveStreaming);
        // 快开模式
        options.setInteger("fast-open", mOptionsConfig.mFastOpen);
        // 日志级别
        options.setInteger("log-level", mOptionsConfig.mLogLevel);

        // 连接超时时间
        options.setInteger("timeout", mOptionsConfig.mPrepareTimeout);
        plVideoTextureView.setAVOptions(options);

        // These calls run after the setDisplayAspectRatio(2) in showFloatingWindow, so the
        // config's ratio replaces that value.
        plVideoTextureView.setDisplayAspectRatio(mVideoConfig.mDisplayAspectRatio);
        plVideoTextureView.setDisplayOrientation(mVideoConfig.mDisplayOrientation);
        plVideoTextureView.setMirror(mVideoConfig.isMirror);

        // 设置信息回调
        plVideoTextureView.setOnInfoListener(mOnInfoListener);
    }

    /**
     * A fresh view is inflated on every show with no parent, so its layout params come only from
     * the addView call below.
     */
    private void showFloatingWindow(final Activity activity) {
        isHide = false;
        isBigWindow = true;
        //获取LayoutInflater对象
        LayoutInflater inflater = LayoutInflater.from(activity);
        //由layout文件创建一个View对象，如同ListView的item
        display = inflater.inflate(R.layout.layout_little_video_window, null);
        plVideoTextureView = display.findViewById(R.id.PLVideoTextureView);
        ivProgress = display.findViewById(R.id.iv_progress);
        mLoading = display.findViewById(R.id.ll_loading);

        iconLittleClose = display.findViewById(R.id.icon_little_close);
        iconChangeWindow = display.findViewById(R.id.icon_chenge_window);

        // initMedia later sets mVideoConfig.mDisplayAspectRatio, which replaces this value.
        plVideoTextureView.setDisplayAspectRatio(2);

        // The error listener is registered before start so that failures while opening the stream
        // are reported.
        initPLVideoListener();
        // Options, the buffering indicator and the info listener are set before start so they
        // apply to the stream being opened.
        initMedia();
        plVideoTextureView.setVideoPath(_liveData.roomData.roomPath);
        plVideoTextureView.start();

        // The params are built with the measured size and then set to MATCH_PARENT, so the window
        // always opens full size.
        FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(viewW, viewH);
        param.width = FrameLayout.LayoutParams.MATCH_PARENT;
        param.height = FrameLayout.LayoutParams.MATCH_PARENT;
        param.gravity = Gravity.CENTER;
        liveView.addView(display,param);
        display.setOnTouchListener(new FloatingWindowService.FloatingOnTouchListener());

        // One listener serves display and all three controls, and it branches on the clicked
        // view's id.
        FloatingWindowService.FloatingOnClickListener listener = new FloatingWindowService.FloatingOnClickListener();
        display.setOnClickListener(listener);
        iconLittleClose.setOnClickListener(listener);
        iconChangeWindow.setOnClickListener(listener);

        // reservedLayout must be set here, because showBigLiveView toggles its visibility on every
        // size change.
        reservedLayout = display.findViewById(R.id.reserved_layout);
        noticeText = display.findViewById(R.id.game_notice_txt);
        jumpToXLBtn = display.findViewById(R.id.jump_to_xl_live_btn);
        jumpToXLBtn.setOnClickListener(listener);
        initJumpButton();

        //新增预留按钮
        ReservedViewService.getInstance().init(activity,reservedLayout,_liveData.reservedData);
        //添加跑马灯
        MarqueeViewService.getInstance().init(activity,reservedLayout,viewW, _liveData.marquees);
        //更新常驻消息
        updateNoticeMsg(_liveData.noticeMsg);
    }

    /**
     * On error code -3, if the network is reported available, the stream is treated as finished
     * and a completion callback is sent. Every other case sends an error callback that carries the
     * code.
     */
    private void initPLVideoListener(){
        plVideoTextureView.setOnErrorListener(new PLOnErrorListener() {
            @Override
            public boolean onError(int errorCode, Object extra) {
                Log.e("onError","errorCode is "+errorCode);
                if(errorCode == -3 && NetworkUtil.getInstance().isNetworkAvailable(_gameActivity)){
                    Log.e("直播","网络连接成功，且返回-3时，判断直播结束，理论应该向服务器确认是否直播结束");
                    LiveLibraryJNI.jniCallback(LiveData.ELiveJniAction.LiveCompletionCB);
                }
                else{
                    LiveLibraryJNI.jniCallback(LiveData.ELiveJniAction.LiveErrorCB,errorCode);
                }
                return false;
            }
        });
    }

    /**
     * Shows the jump button only when the room allows jumping; INVISIBLE keeps its space in the
     * layout.
     */
    private void initJumpButton(){
        if(_liveData.roomData.canJumpXLLive){
            jumpToXLBtn.setVisibility(View.VISIBLE);
        }
        else{
            jumpToXLBtn.setVisibility(View.INVISIBLE);
        }
    }





    /**
     * Shows the loading indicator between buffering start and end. When the first audio frame
     * plays, it hides the indicator and reports entering the room. Other codes change nothing.
     */
    private final PLOnInfoListener mOnInfoListener = new PLOnInfoListener() {

        @Override
        public void onInfo(int what, int extra, Object data) {

            switch (what) {
                case 701:// 开始缓冲
                    mLoading.setVisibility(View.VISIBLE);
                    break;
                case 702:// 结束缓冲
                    mLoading.setVisibility(View.GONE);
                    break;
                case 10002:// 首帧音频播放
                    Log.i(TAG, "第一针音频播放成功，可以通知游戏，已经成功打开了直播");
                    LiveLibraryJNI.jniCallback(LiveData.ELiveJniAction.LiveInRoomCB);
                    mLoading.setVisibility(View.GONE);
                default:
                    break;
            }
        }
    };

    /**
     * 更新常驻消息
     */
    protected void updateNoticeMsg(LiveData.LiveNoticeMsgData msgData){
        // Skipped with a log line before the first show or after a stop, because noticeText is
        // unset or the window is hidden.
        if(noticeText != null && !isHide){
            if(msgData != null && !TextUtils.isEmpty(msgData.noticeMsg)){
                noticeText.setVisibility(View.VISIBLE);
                noticeText.setTextColor(Color.parseColor(msgData.textColor));
                noticeText.setTextSize(msgData.textSize);
                noticeText.setText(msgData.noticeMsg);
                // An alpha of 127 out of 255 leaves the notice background about half transparent.
                noticeText.getBackground().setAlpha(127);//0~255
            }
            else{
                // A null message or an empty notice hides the text but keeps its space.
                noticeText.setVisibility(View.INVISIBLE);
            }
        }
        else{
            Log.e(TAG,"常驻消息UI未初始化，或者直播没打开");
        }
    }

    /**
     * x and y hold the last raw touch position, so each move adds only the step since the previous
     * event.
     */
    private class FloatingOnTouchListener implements View.OnTouchListener {
        private int x;
        private int y;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                // Starts the timer that ACTION_UP uses to tell a tap from a press or drag.
                case MotionEvent.ACTION_DOWN:
                    x = (int) event.getRawX();
                    y = (int) event.getRawY();
                    isConsumed = false;
                    startTime = System.currentTimeMillis();
                    break;

                case MotionEvent.ACTION_MOVE:
                    // The full-size window cannot be dragged; returning false leaves the move to
                    // the view's own handling.
                    if(isBigWindow){
                        return false;
                    }
                    isConsumed = true;
                    int nowX = (int) event.getRawX();
                    int nowY = (int) event.getRawY();
                    // For example, a finger moving from raw X 100 to 130 gives movedX 30; a window
                    // at X 200 would then go to 230.
                    int movedX = nowX - x;
                    int movedY = nowY - y;
                    x = nowX;
                    y = nowY;
                    float newX = display.getX() + movedX;
                    float newY = display.getY() + movedY;
                    // A move is applied only while the whole small window stays inside the parent,
                    // edges included, checked on both axes. A move that would cross an edge is
                    // dropped as a whole, not clamped.
                    if(newX >= 0 && newX <= offsetX && newY >= 0 && newY <= (viewH-viewH_small)) {
                        display.setX(newX);
                        display.setY(newY);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    // 主要是判断move还是Up
                    endTime = System.currentTimeMillis();
                    // Anything held longer than 200 ms counts as a drag or long press and is
                    // consumed. A quicker release, even after small moves, counts as a tap and
                    // toggles the size.
                    if ((endTime - startTime) > 200) {
                        isConsumed = true;
                    } else {
                        isConsumed = false;
                        resetLiveWindow();
                    }
                    break;
                default:
                    break;
            }
            return isConsumed;
        }
    }

    /**
     * Flips between the full-size and small window; it does nothing before the first show.
     */
    private void resetLiveWindow(){
        if(display != null) {
            if(isBigWindow){
                showBigLiveView(false);
            }
            else{
                showBigLiveView(true);
            }
        }
    }

    /**
     * Going full size resets X and Y to 0, which clears any drag offset. The small size keeps the
     * current position, so after a toggle from full size it starts at the top left.
     */
    protected void showBigLiveView(boolean isBig){
        if(display != null) {
            isBigWindow = isBig;
            FrameLayout.LayoutParams layoutParam = (FrameLayout.LayoutParams) display.getLayoutParams();
            if(isBig) {
                layoutParam.width = FrameLayout.LayoutParams.MATCH_PARENT;
                layoutParam.height = FrameLayout.LayoutParams.MATCH_PARENT;
                layoutParam.gravity = Gravity.BOTTOM|Gravity.RIGHT;
                display.setX(0);
                display.setY(0);
                // Reserved buttons and marquees live in reservedLayout, so they show only in the
                // full-size window.
                reservedLayout.setVisibility(View.VISIBLE);
            }else{
                layoutParam.width = viewW_small;
                layoutParam.height = viewH_small;
                layoutParam.gravity = Gravity.TOP|Gravity.LEFT;
                reservedLayout.setVisibility(View.INVISIBLE);
            }
            // The layout params were changed in place, so a new layout pass is needed for them to
            // take effect.
            display.requestLayout();
        }
    }

    /**
     * Stops playback, clears the overlay services and removes the view, then marks the window
     * hidden so it can be shown again. This runs even when nothing is showing, and the close
     * callback with inCloseType is still sent.
     */
    protected void stopLivePlay(int inCloseType){
        if(plVideoTextureView!=null){
            plVideoTextureView.stopPlayback();
            plVideoTextureView.delCache(null);
        }
        ReservedViewService.getInstance().clear();
        MarqueeViewService.getInstance().clear();
        //把自身移除
        if (liveView != null && display != null) {
            Log.e(TAG,"移除111111");
            liveView.removeView(display);
        }
        Log.e(TAG,"移除222222");

        isHide = true;
        LiveLibraryJNI.jniCallback(LiveData.ELiveJniAction.LiveCloseCB,inCloseType);
    }

    /**
     * Has no effect before the first show, because the button is unset until then.
     */
    protected void hideOrShowJumpButton(boolean isVisible){
        if(jumpToXLBtn != null){
            if(isVisible){
                jumpToXLBtn.setVisibility(View.VISIBLE);
            }
            else{
                jumpToXLBtn.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Does nothing when roomId is empty or no listener was given.
     */
    private void onClickJumpToXLBtn(){
        if(!TextUtils.isEmpty(_liveData.roomData.roomId)){
            if(_xlListener != null) {
                _xlListener.jumpToXLLive(_liveData.roomData.anchorId, _liveData.roomData.roomId, _liveData.roomData.chatId);
            }
        }
    }

    private class FloatingOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.icon_little_close) {
                stopLivePlay(LiveData.ELiveCloseType.PlayerClose);
            } else if (v.getId() == R.id.icon_chenge_window) {
                resetLiveWindow();
            }
            else if(v.getId() == R.id.jump_to_xl_live_btn){
                onClickJumpToXLBtn();
            }
        }
    }

}
