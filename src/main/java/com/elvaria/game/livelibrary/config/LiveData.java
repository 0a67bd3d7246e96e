/*
 * Plain data holders for one live session: the room to play, overlay buttons with optional text,
 * marquee lines, a standing notice message and an evaluation string. It also holds static int and
 * string constants for button kinds, close reasons and callback action names. The floating window
 * reads roomData to open the stream and drive its jump button, passes reservedData and marquees to
 * overlay services, shows noticeMsg, and reports close reasons and action names back to the game.
 */
package com.elvaria.game.livelibrary.config;

/**
 * 直播间信息
 */
public class LiveData {

    /**
     * roomPath is the stream source handed to the player. The jump button only acts when roomId is
     * non-empty, and then passes anchorId, roomId and chatId on.
     */
    public static class LiveRoomData{
        public String roomId = "";//直播间ID
        public String roomPath = "";//直播间源路径
        public String anchorId= "";//主播ID
        public String chatId = "";//直播间AppId
        public boolean canJumpXLLive = false;//能否允许跳转直播间
    }

    public static class ReservedTextData{
        public String textStr = "";//显示文本
        public String cdKey = "";
        public String textColor = "#FFFFFF";//文本显示颜色
        public int textSize = 16;//文本大小
    }

    public static class EReservedType{
        public static int ER_Normal = 0;//正常按钮
        public static int ER_CDKey = 1;//CdKey
        public static int ER_CircleBar = 2;//圆形进度条
        public static int ER_LineBar = 3;//水平进度条
    }

    public static class ReservedData{
        public int id = 0;//按钮Id
        public String imageUrl = "";//按钮图片地址
        public boolean canClick = false;//按钮可否点击
        public float posX = 0;//按钮X坐标,屏幕3/4处，值为3
        public float posY = 0;//按钮Y坐标，屏幕3/4处，值为3
        public int reservedType = EReservedType.ER_Normal;//按钮类型，该类型允许单个按钮多用途，比如可以显示进度条
        public ReservedTextData textData;//按钮中的文本
    }

    public static class DelReservedData{
        public int id = 0;//按钮id
        public int state = 0;//按钮当前进度
    }

    public static class MarqueeData{
        public int id = 0;//跑马灯Id
        public String marqueeTxt;//跑马灯内容
        public int leftDelay = 0;//离左边延迟多少毫秒开始滚
        public int txtSpeed = 0;//跑马灯文本速度
    }

    public static class LiveUpdateData{
        public int id = 0;//按钮Id
        public String reservedText = "";//按钮文本
        public String reservedImg = "";//图片地址
        public int progress = 0;//进度条进度
    }

    public static class LiveNoticeMsgData{
        public String noticeMsg = "";
        public int textSize = 20;//文案大小
        /**
         * Passed to Color.parseColor by the notice view, so it must be a color string that method
         * accepts, such as #RRGGBB; any other text throws.
         */
        public String textColor = "#FFFFFF";//文案颜色
    }

    /**
     * The chosen value is sent as the int parameter of the close callback; the window's own close
     * icon sends PlayerClose.
     */
    public static class ELiveCloseType{
        public static int PlayerClose = 0;//玩家关闭直播
        public static int GameClose = 1;//游戏关闭直播
        public static int JumpClose = 2;//跳转关闭直播
    }

    public static class ELiveJniAction{
        public static String LiveInRoomCB = "liveInRoom";//进入直播间播放成功
        public static String LiveCloseCB = "liveClose";//直播间关闭
        public static String LiveErrorCB = "liveError";//直播间播放失败
        public static String LiveCompletionCB = "liveCompletion";//直播间直播结束
        public static String LiveReservedCB = "liveReserved";//直播间预留按钮Ui点击
    }

    public static class LiveJniCB{
        public String action = "";
        public int param = 0;
        public String msg = "";

        public LiveJniCB(String inAction, int inParam, String inMsg){
            action = inAction;
            param = inParam;
            msg = inMsg;
        }
    }

    public LiveData.LiveRoomData roomData;
    public LiveData.ReservedData[] reservedData;

    public LiveData.LiveNoticeMsgData noticeMsg;
    public LiveData.MarqueeData[] marquees;

    public String evalStrData;//评估字符串
}
