package com.elvaria.game.livelibrary.listener;

/**
 * 直播回调接口
 */
public interface XLLiveListener {

    /**
     * 评估接口 evalString - 评估字符串
     */
    void evalStringCallback(String evalString);

    /**
     * 跳转到直播间 anchorId - 主播ID roomId - 直播ID chatId - appId
     */
    void jumpToXLLive(String anchorId,String roomId,String chatId);
}
