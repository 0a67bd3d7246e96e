/*
 * Records microphone audio to a file and plays a file back, keeping at most one recorder and one
 * player in a shared instance. Each start call first stops and releases the previous one. The stop
 * calls free the object and clear the field, so a repeated stop does nothing.
 */
package com.elvaria.game.medialibrary;

import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.util.Log;

/**
 * 语音录制与播放
 */
public class MediaService {
    private static String TAG = "MediaService";
    private static MediaService instance = null;
    private MediaRecorder recorder;
    private MediaPlayer player;

    public static MediaService getInstance() {
        if (instance == null) {
            instance = new MediaService();
        }
        return instance;
    }

    /**
     * Records the microphone to filePath; a recording still running is stopped first.
     */
    public void startRecordingMedia(String filePath) {
        stopRecordingMedia();
        recorder = new MediaRecorder();
        try {
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setOutputFile(filePath);
            recorder.prepare();
            recorder.start();
        } catch (Exception e) {
            Log.e(TAG, "录音失败", e);
            recorder.release();
            recorder = null;
        }
    }

    public void stopRecordingMedia() {
        if (recorder != null) {
            try {
                // stop can throw when nothing was captured, and because the exception is caught,
                // the release below still runs.
                recorder.stop();
            } catch (Exception e) {
                Log.e(TAG, "停止录音失败", e);
            }
            recorder.release();
            recorder = null;
        }
    }

    /**
     * Plays filePath; a playback still running is stopped first.
     */
    public void startPlayMedia(String filePath) {
        stopPlayMedia();
        player = new MediaPlayer();
        try {
            player.setDataSource(filePath);
            player.prepare();
            player.start();
        } catch (Exception e) {
            Log.e(TAG, "播放失败", e);
            player.release();
            player = null;
        }
    }

    public void stopPlayMedia() {
        if (player != null) {
            if (player.isPlaying()) {
                player.stop();
            }
            player.release();
            player = null;
        }
    }
}
