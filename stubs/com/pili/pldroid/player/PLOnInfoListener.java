package com.pili.pldroid.player;

/** Stand-in for the video player's info callback (701/702 buffering, 10002 first audio frame). */
public interface PLOnInfoListener {
    void onInfo(int what, int extra, Object data);
}
