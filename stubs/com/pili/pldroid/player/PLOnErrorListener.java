package com.pili.pldroid.player;

/** Stand-in for the video player's error callback. */
public interface PLOnErrorListener {
    boolean onError(int errorCode, Object extra);
}
