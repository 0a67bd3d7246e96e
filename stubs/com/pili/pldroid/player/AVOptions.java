package com.pili.pldroid.player;

/** Stand-in for the video player's options; the stand-in player decodes nothing, so it keeps none. */
public class AVOptions {
    /**
     * Ignored in this stub; the real options are kept for the player.
     */
    public void setInteger(String key, int value) {
    }
}
