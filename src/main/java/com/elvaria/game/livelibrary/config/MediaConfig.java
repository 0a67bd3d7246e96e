/*
 * Default player settings: VideoConfig holds aspect ratio, orientation and mirroring, and
 * OptionsConfig holds the integer options written into AVOptions, with a prepare timeout of 10000.
 */
package com.elvaria.game.livelibrary.config;

public class MediaConfig {

    /**
     * 视频相关选项
     */
    public static class VideoConfig{
        public int mDisplayAspectRatio = 1;
        public int mDisplayOrientation = 0;
        public boolean isMirror = false;
    }


    /**
     * 媒体option相关选项
     */
    public static class OptionsConfig{
        public int mMediaCodec = 2;
        public int mLiveStreaming = 1;
        public int mFastOpen = 1;
        public int mLogLevel = 4;
        public int mPrepareTimeout = 10 * 1000;
    }
}
