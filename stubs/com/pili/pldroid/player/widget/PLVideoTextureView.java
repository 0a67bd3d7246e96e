package com.pili.pldroid.player.widget;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.pili.pldroid.player.AVOptions;
import com.pili.pldroid.player.PLOnErrorListener;
import com.pili.pldroid.player.PLOnInfoListener;

import java.io.File;

/**
 * Stand-in for the live video player view. It decodes nothing. After start() it reports on the
 * main looper: an existing local file gives info 10002 (first audio frame); a missing local file
 * gives ERROR_FILE_MISSING; a stream address, which cannot be reached from here, gives error -3.
 * The buffering indicator shows from start to the first frame.
 */
public class PLVideoTextureView extends FrameLayout {
    public static final int ERROR_FILE_MISSING = -2;
    public static final int ERROR_UNREACHABLE = -3;
    public static final int INFO_AUDIO_RENDERING_START = 10002;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private String path;
    private boolean buffering;
    private View bufferingIndicator;
    private PLOnInfoListener infoListener;
    private PLOnErrorListener errorListener;

    public PLVideoTextureView(Context context) {
        super(context);
    }

    public PLVideoTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The options are ignored in this stub, unlike the player library, which applies them to its
     * decoder.
     */
    public void setAVOptions(AVOptions options) {
    }

    public void setDisplayAspectRatio(int ratio) {
    }

    public void setDisplayOrientation(int degree) {
    }

    /**
     * Aspect ratio, orientation and mirroring are all ignored here, unlike the library's view,
     * which changes how its picture is drawn.
     */
    public void setMirror(boolean mirror) {
    }

    public void setBufferingIndicator(View view) {
        bufferingIndicator = view;
        showBuffering(buffering);
    }

    public void setOnInfoListener(PLOnInfoListener listener) {
        infoListener = listener;
    }

    public void setOnErrorListener(PLOnErrorListener listener) {
        errorListener = listener;
    }

    public void setVideoPath(String path) {
        this.path = path;
    }

    public void start() {
        showBuffering(true);
        final String playing = path;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (playing == null || !playing.equals(path)) {
                    return;
                }
                Uri uri = Uri.parse(playing);
                if (uri.getScheme() != null && !"file".equals(uri.getScheme())) {
                    report(ERROR_UNREACHABLE);
                } else if (new File(uri.getScheme() == null ? playing : uri.getPath()).isFile()) {
                    showBuffering(false);
                    if (infoListener != null) {
                        infoListener.onInfo(INFO_AUDIO_RENDERING_START, 0, null);
                    }
                } else {
                    report(ERROR_FILE_MISSING);
                }
            }
        });
    }

    public void stopPlayback() {
        path = null;
        showBuffering(false);
    }

    public void delCache(String url) {
    }

    private void report(int code) {
        showBuffering(false);
        if (errorListener != null) {
            errorListener.onError(code, null);
        }
    }

    private void showBuffering(boolean show) {
        buffering = show;
        if (bufferingIndicator != null) {
            bufferingIndicator.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }
}
