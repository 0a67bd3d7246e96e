/*
 * Drives the live library the way game scripts would, after AppActivity has set it up inside its
 * frame layout, and checks the views it adds and the scripts it sends back. Each test resets the
 * library's singletons, builds a fresh activity and opens a room with open(). It then runs the
 * main looper with idle() so that posted work and script callbacks happen. scripts() reads what
 * reached the engine, in order, and cb() builds the string each callback is expected to be.
 */
package com.elvaria.game.livelibrary.littleWindow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static com.velriro.xxctex.tt.Start.idle;
import static com.velriro.xxctex.tt.Start.scripts;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvaria.game.livelibrary.R;
import com.elvaria.game.livelibrary.view.BaseReservedView;
import com.elvaria.game.livelibrary.view.CDKeyLayout;
import com.elvaria.game.livelibrary.view.CircleReservedLayout;
import com.elvaria.game.livelibrary.view.ReservedLayout;
import com.elvaria.game.medialibrary.MediaService;
import com.velriro.xxctex.tt.AppTest;

import org.cocos2dx.javascript.AppActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;
import java.util.Map;

/** The live library as the game's scripts drive it, through AppActivity's set-up. */
@RunWith(RobolectricTestRunner.class)
public class LiveLibraryJNITest {
    /**
     * Four entries: id 1 has no reservedType and can be clicked, id 2 is type 1 with a cdKey, id 3
     * is type 2, and id 4 is type 3, which the tests show gets no view.
     */
    private static final String RESERVED = "[{\"id\":1,\"canClick\":true,\"posX\":10,\"posY\":20,\"textData\":{\"textStr\":\"t1\"}},"
            + "{\"id\":2,\"reservedType\":1,\"textData\":{\"textStr\":\"desc\",\"cdKey\":\"K-1\"}},"
            + "{\"id\":3,\"reservedType\":2},{\"id\":4,\"reservedType\":3}]";
    private AppActivity app;
    private FrameLayout game;
    private View display;
    private String room;

    @Before
    public void setUp() throws Exception {
        // Static instances and the init flag would otherwise carry a previous test's window and
        // views into this one.
        for (Class<?> c : new Class<?>[]{FloatingWindowService.class, ReservedViewService.class, MarqueeViewService.class}) {
            ReflectionHelpers.setStaticField(c, "instance", null);
        }
        ReflectionHelpers.setStaticField(LiveLibraryJNI.class, "isInit", false);
        // A real temp file, so the room path points to something that exists.
        room = File.createTempFile("room", ".flv").getPath();
    }

    private void startApp() {
        // Built without an intent; idling afterwards runs what onCreate posted.
        app = Robolectric.buildActivity(AppActivity.class).setup().get();
        game = ReflectionHelpers.getField(app, "mFrameLayout");
        idle();
    }

    private static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * For example cb("liveInRoom", 0, "") gives cb({"action":"liveInRoom","param":0,"msg":""}),
     * matching evalStrData cb(javaParam) with javaParam filled in.
     */
    private static String cb(String action, int param, String msg) {
        return "cb({\"action\":\"" + action + "\",\"param\":" + param + ",\"msg\":\"" + msg + "\"})";
    }

    private void open(String path, String roomId, String extra) {
        LiveLibraryJNI.openXLLive("{\"roomData\":{\"roomId\":\"" + roomId + "\",\"anchorId\":\"a1\",\"chatId\":\"c1\",\"roomPath\":\""
                + path + "\"}," + extra + "\"evalStrData\":\"cb(javaParam)\"}");
        // The window is taken as the layout's first child; when an open is ignored, this still
        // points at the existing window.
        display = game.getChildAt(0);
    }

    private <T extends View> T find(int id) {
        return display.findViewById(id);
    }

    private Map<Integer, BaseReservedView> reservedViews() {
        return ReflectionHelpers.getField(ReservedViewService.getInstance(), "rLayoutMap");
    }

    private static void touch(View v, int action, float x, float y) {
        // Each event uses down time 0, the current uptime and no meta state.
        v.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0));
    }

    @Test
    public void callsBeforeInitAreRefusedAndPermissionsAskedOnceWhenMissing() {
        // Sent before any activity exists, so nothing may appear once the app starts.
        LiveLibraryJNI.openXLLive("{\"roomData\":{\"roomPath\":\"" + room + "\"},\"evalStrData\":\"cb(javaParam)\"}");
        startApp();
        assertEquals(0, game.getChildCount());
        // Missing permissions are requested with code 200, audio recording first.
        assertEquals(200, shadowOf(app).getLastRequestedPermission().requestCode);
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(app).getLastRequestedPermission().requestedPermissions[0]);

        shadowOf(app.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        startApp();
        // With both permissions granted, the second start asks for nothing.
        assertNull(shadowOf(app).getLastRequestedPermission());
    }

    @Test
    public void openPlaysRoomWithOverlaysAndIgnoresSecondOpen() {
        startApp();
        // Appended to RESERVED in place of its closing bracket, so id 2 appears twice and the
        // later cdKey, K-2, must win.
        String sameIdLater = ",{\"id\":2,\"reservedType\":1,\"textData\":{\"textStr\":\"desc\",\"cdKey\":\"K-2\"}}]";
        open(room, "r1", "\"reservedData\":" + RESERVED.replaceAll("]$", sameIdLater) + ",\"noticeMsg\":{\"noticeMsg\":\"hello\"},"
                + "\"marquees\":[{\"marqueeTxt\":\"m1\",\"txtSpeed\":5}],");
        // The loading view shows until the looper runs.
        assertEquals(View.VISIBLE, find(R.id.ll_loading).getVisibility());
        idle();
        assertEquals(cb("liveInRoom", 0, ""), scripts().get(0));
        assertEquals(View.GONE, find(R.id.ll_loading).getVisibility());
        // Four entries minus id 4, with the duplicate id 2 sharing one view, leave 3.
        assertEquals(3, reservedViews().size());
        assertEquals("hello", ((TextView) find(R.id.game_notice_txt)).getText().toString());
        assertEquals("m1", ((TextView) find(R.id.marquee_text)).getText().toString());
        // Invisible because this room data has no canJumpXLLive.
        assertEquals(View.INVISIBLE, find(R.id.jump_to_xl_live_btn).getVisibility());

        View first = display;
        // A second open while a window is shown changes nothing and sends no script.
        open("rtmp://other", "r2", "");
        idle();
        assertEquals(1, game.getChildCount());
        assertSame(first, game.getChildAt(0));
        assertEquals(1, scripts().size());
        reservedViews().get(2).findViewById(R.id.copy_btn).performClick();
        idle();
        assertEquals(cb("liveReserved", 2, "K-2"), scripts().get(1));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void windowBorderTakesTheLayoutsStrokeColour() {
        startApp();
        open(room, "r1", "");
        idle();
        Bitmap bitmap = Bitmap.createBitmap(display.getWidth(), display.getHeight(), Bitmap.Config.ARGB_8888);
        display.draw(new Canvas(bitmap));
        assertEquals(Color.WHITE, bitmap.getPixel(1, display.getHeight() / 2));
        assertEquals(Color.BLACK, bitmap.getPixel(display.getWidth() / 2, display.getHeight() / 2));
    }

    @Test
    public void playerErrorsAndBufferingReachTheScript() {
        startApp();
        open("rtmp://live.example/room", "r1", "");
        idle();
        // Each open and close pair adds two scripts, so the outcomes of the three opens land at
        // indices 0, 2 and 4.
        LiveLibraryJNI.closeLiveVideo();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the next open reports -3.
        shadowOf(cm).setActiveNetworkInfo(null);
        open("rtmp://live.example/room", "r1", "");
        idle();
        LiveLibraryJNI.closeLiveVideo();
        // A local path that does not exist reports -2, even though the network is still off.
        open(room + ".missing", "r1", "");
        idle();
        // The first open, made with a network, reaches the script as completion.
        assertEquals(cb("liveCompletion", 0, ""), scripts().get(0));
        assertEquals(cb("liveError", -3, ""), scripts().get(2));
        assertEquals(cb("liveError", -2, ""), scripts().get(4));

        com.pili.pldroid.player.PLOnInfoListener info = ReflectionHelpers.getField(FloatingWindowService.getInstance(), "mOnInfoListener");
        // Info 701 shows the loading view and 702 hides it again.
        info.onInfo(701, 0, null);
        assertEquals(View.VISIBLE, find(R.id.ll_loading).getVisibility());
        info.onInfo(702, 0, null);
        assertEquals(View.GONE, find(R.id.ll_loading).getVisibility());
    }

    @Test
    public void closeByGameAndByIconTearsDownAndIsIgnoredWhenHidden() {
        startApp();
        open(room, "r1", "\"reservedData\":" + RESERVED + ",");
        idle();
        // Closing from the game removes the window and every reserved view, and sends liveClose
        // with param 1.
        LiveLibraryJNI.closeLiveVideo();
        idle();
        assertEquals(0, game.getChildCount());
        assertTrue(reservedViews().isEmpty());
        open(room, "r1", "");
        idle();
        // Closing from the icon sends param 0; the game's close that follows finds nothing shown
        // and sends nothing, leaving four scripts.
        find(R.id.icon_little_close).performClick();
        LiveLibraryJNI.closeLiveVideo();
        idle();
        assertEquals(0, game.getChildCount());
        List<String> s = scripts();
        assertEquals(cb("liveClose", 1, ""), s.get(1));
        assertEquals(cb("liveClose", 0, ""), s.get(3));
        assertEquals(4, s.size());
    }

    @Test
    public void sizeChangesByCallShortTapAndIconButNotLongPress() throws Exception {
        startApp();
        open(room, "r1", "");
        idle();
        // false shrinks the window to 80 by 117 and hides the reserved layout.
        LiveLibraryJNI.changeLiveViewSize(false);
        ViewGroup.LayoutParams lp = display.getLayoutParams();
        assertEquals(80, lp.width);
        assertEquals(117, lp.height);
        assertEquals(View.INVISIBLE, find(R.id.reserved_layout).getVisibility());

        // A quick tap on the small window restores full size.
        touch(display, MotionEvent.ACTION_DOWN, 5, 5);
        touch(display, MotionEvent.ACTION_UP, 5, 5);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, display.getLayoutParams().width);
        find(R.id.icon_chenge_window).performClick();
        assertEquals(80, display.getLayoutParams().width);
        // A press held for 250 ms of real time counts as long and leaves the size as it is.
        touch(display, MotionEvent.ACTION_DOWN, 5, 5);
        Thread.sleep(250);
        touch(display, MotionEvent.ACTION_UP, 5, 5);
        assertEquals(80, display.getLayoutParams().width);
    }

    @Test
    public void smallWindowDragsInsideLayoutOnly() {
        startApp();
        open(room, "r1", "");
        idle();
        // At full size a drag does not move the window.
        touch(display, MotionEvent.ACTION_DOWN, 100, 100);
        touch(display, MotionEvent.ACTION_MOVE, 130, 140);
        assertEquals(0f, display.getX(), 0);
        LiveLibraryJNI.changeLiveViewSize(false);
        // When small, the window follows the finger: a drag of 30, 40 from 100, 100 puts it at 30,
        // 40.
        touch(display, MotionEvent.ACTION_DOWN, 100, 100);
        touch(display, MotionEvent.ACTION_MOVE, 130, 140);
        assertEquals(30f, display.getX(), 0);
        assertEquals(40f, display.getY(), 0);
        // A move that would carry the window out of the layout is refused, not clamped, so it
        // stays at 30, 40.
        touch(display, MotionEvent.ACTION_MOVE, 400, 150);
        assertEquals(30f, display.getX(), 0);
        assertEquals(40f, display.getY(), 0);
    }

    @Test
    public void jumpButtonFollowsCanJumpAndJumpsOnlyWithRoomId() throws Exception {
        startApp();
        AppTest.installLauncherApp(app, true);
        // Clearing the started activities leaves only what the jump button starts.
        shadowOf(app).clearNextStartedActivities();
        // With an empty room id, a click on the jump button starts nothing.
        open(room, "", "");
        idle();
        find(R.id.jump_to_xl_live_btn).performClick();
        idle();
        assertNull(shadowOf(app).getNextStartedActivity());
        LiveLibraryJNI.closeLiveVideo();

        LiveLibraryJNI.openXLLive("{\"roomData\":{\"roomId\":\"r1\",\"anchorId\":\"a1\",\"chatId\":\"c1\",\"roomPath\":\""
                + room + "\",\"canJumpXLLive\":true},\"evalStrData\":\"cb(javaParam)\"}");
        display = game.getChildAt(0);
        idle();
        assertEquals(View.VISIBLE, find(R.id.jump_to_xl_live_btn).getVisibility());
        // hideJumpXLButton(false) makes the button invisible, yet a click still performs the jump.
        LiveLibraryJNI.hideJumpXLButton(false);
        assertEquals(View.INVISIBLE, find(R.id.jump_to_xl_live_btn).getVisibility());
        find(R.id.jump_to_xl_live_btn).performClick();
        idle();
        // The jump URI carries openLive and the anchor, room and chat ids in that order.
        assertEquals("jxm://com.zhongwei.jxm?action=openLive&anchorId=a1&roomId=r1&chatId=c1",
                shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void noticeShowsTextColourAndSizeAndHidesWhenEmpty() {
        startApp();
        open(room, "r1", "");
        idle();
        // Colour and size come from the message; size 12 reads back as 12.
        LiveLibraryJNI.updateNoticeMassage("{\"noticeMsg\":\"n1\",\"textColor\":\"#FF0000\",\"textSize\":12}");
        TextView notice = find(R.id.game_notice_txt);
        assertEquals(View.VISIBLE, notice.getVisibility());
        assertEquals("n1", notice.getText().toString());
        assertEquals(Color.RED, notice.getCurrentTextColor());
        assertEquals(12f, notice.getTextSize(), 0.01);
        // An empty message hides the notice.
        LiveLibraryJNI.updateNoticeMassage("{\"noticeMsg\":\"\"}");
        assertEquals(View.INVISIBLE, notice.getVisibility());
    }

    @Test
    public void reservedTypesClicksAndUpdates() {
        startApp();
        open(room, "r1", "");
        idle();
        // Types map to views: none to ReservedLayout, 1 to CDKeyLayout, 2 to CircleReservedLayout
        // and 3 to no view; the circle sits in the reserved layout.
        LiveLibraryJNI.updateReserved(RESERVED);
        Map<Integer, BaseReservedView> views = reservedViews();
        assertTrue(views.get(1) instanceof ReservedLayout);
        assertTrue(views.get(2) instanceof CDKeyLayout);
        assertTrue(views.get(3) instanceof CircleReservedLayout);
        assertFalse(views.containsKey(4));
        assertSame(find(R.id.reserved_layout), views.get(3).getParent());
        assertEquals("K-1", ((TextView) views.get(2).findViewById(R.id.cdkey_text)).getText().toString());

        // Only id 1 and the copy button send scripts; the circle's click sends nothing, so there
        // are three scripts with liveInRoom first.
        views.get(1).performClick();
        views.get(3).performClick();
        views.get(2).findViewById(R.id.copy_btn).performClick();
        idle();
        assertEquals(cb("liveReserved", 1, ""), scripts().get(1));
        assertEquals(cb("liveReserved", 2, "K-1"), scripts().get(2));
        assertEquals(3, scripts().size());

        BaseReservedView first = views.get(1);
        // An update for a known id changes the existing view in place, and an unknown id, 5 here,
        // adds a new default view.
        LiveLibraryJNI.updateReserved("[{\"id\":1,\"textData\":{\"textStr\":\"t2\"}},{\"id\":5}]");
        assertSame(first, views.get(1));
        assertEquals("t2", ((TextView) first.findViewById(R.id.reserved_desc)).getText().toString());
        assertTrue(views.get(5) instanceof ReservedLayout);
    }

    @Test
    public void reservedInfoUpdatesImageTextAndProgress() throws Exception {
        startApp();
        open(room, "r1", "\"reservedData\":" + RESERVED + ",");
        idle();
        File png = File.createTempFile("icon", ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The text is set at once, while the progress animates and the image loads in the
        // background.
        LiveLibraryJNI.updateReservedInfo("{\"id\":3,\"reservedText\":\"50%\",\"reservedImg\":\"" + png.getPath() + "\",\"progress\":50}");
        CircleReservedLayout circle = (CircleReservedLayout) reservedViews().get(3);
        assertEquals("50%", ((TextView) circle.findViewById(R.id.circle_text)).getText().toString());
        idleFor(900);
        // After 900 ms of looper time the animated progress has reached its target of 50.
        assertEquals(50, (int) ReflectionHelpers.getField(circle.findViewById(R.id.circle_progress), "progress"));
        ImageView icon = circle.findViewById(R.id.circle_icon);
        // Polls up to 300 times, about 3 s, for the decoded image.
        for (int i = 0; i < 300 && !(icon.getDrawable() instanceof BitmapDrawable); i++) {
            idle();
            Thread.sleep(10);
        }
        // The icon takes the bitmap's width of 20.
        assertEquals(20, icon.getLayoutParams().width);
    }

    @Test
    public void removeReservedDropsViewsById() {
        startApp();
        open(room, "r1", "\"reservedData\":" + RESERVED + ",");
        idle();
        BaseReservedView one = reservedViews().get(1);
        // Removes ids 1 and 3 of the three views, leaving id 2; a removed view is also taken out
        // of its parent.
        LiveLibraryJNI.removeReserved("[{\"id\":1},{\"id\":3}]");
        assertEquals(1, reservedViews().size());
        assertNull(one.getParent());
    }

    @Test
    public void marqueesScrollInOrderPauseNearLeftAndHideWhenDone() throws Exception {
        startApp();
        open(room, "r1", "");
        idle();
        // The list holding only an empty text is followed at once by a new list, whose first
        // entry, m1, starts at x 320.
        LiveLibraryJNI.showMarquee("[{\"marqueeTxt\":\"\"}]");
        LiveLibraryJNI.showMarquee("[{\"marqueeTxt\":\"m1\",\"leftDelay\":800,\"txtSpeed\":40},{\"marqueeTxt\":\"m2\",\"txtSpeed\":40}]");
        TextView text = find(R.id.marquee_text);
        assertEquals("m1", text.getText().toString());
        assertEquals(320f, text.getX(), 0);
        idleFor(500);
        // Half a second in, m1 has stopped between 0 and 100, and it stays there for the next 500
        // ms.
        float paused = text.getX();
        assertTrue(paused <= 100 && paused > 0);
        idleFor(500);
        assertEquals(paused, text.getX(), 0);
        // 850 ms of real time passes m1's leftDelay of 800 before the looper runs again and m2
        // follows.
        Thread.sleep(850);
        idleFor(2000);
        assertEquals("m2", text.getText().toString());
        idleFor(2000);
        // After the last marquee the whole strip is hidden.
        assertEquals(View.INVISIBLE, ((View) text.getParent()).getVisibility());
    }

    @Test
    public void voiceIsRecordedAndPlayedOnTheGivenFile() {
        startApp();
        MediaService media = MediaService.getInstance();
        // An empty path fails setup, so no recorder is kept.
        LiveLibraryJNI.startRecordingMedia("");
        assertNull(ReflectionHelpers.getField(media, "recorder"));
        LiveLibraryJNI.startRecordingMedia("/sdcard/voice.amr");
        MediaRecorder recorder = ReflectionHelpers.getField(media, "recorder");
        // The recorder writes to the given path and keeps recording until stop releases it.
        assertEquals("/sdcard/voice.amr", shadowOf(recorder).getOutputPath());
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadowOf(recorder).getState());
        LiveLibraryJNI.stopRecordingMedia();
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(recorder).getState());

        // Registering a 1000 ms duration for the path lets the player prepare it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/sdcard/voice.amr"), new ShadowMediaPlayer.MediaInfo(1000, 0));
        LiveLibraryJNI.startPlayMedia("");
        assertNull(ReflectionHelpers.getField(media, "player"));
        LiveLibraryJNI.startPlayMedia("/sdcard/voice.amr");
        MediaPlayer player = ReflectionHelpers.getField(media, "player");
        assertTrue(player.isPlaying());
        LiveLibraryJNI.stopPlayMedia();
        // Stop releases the player, which ends in the END state.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }
}
