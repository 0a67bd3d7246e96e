/*
 * Keeps one marquee view in the game layout and a first-in, first-out queue of marquee messages.
 * init records the parent layout and width and calls showMarquee, which appends new messages, adds
 * the view if it is absent and makes it visible only while the queue holds entries. getMarqueeData
 * hands entries out from the head of the queue. clear detaches and destroys the view and empties
 * the queue, and a later showMarquee inflates a fresh view.
 */
package com.elvaria.game.livelibrary.littleWindow;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.elvaria.game.livelibrary.R;
import com.elvaria.game.livelibrary.config.LiveData;
import com.elvaria.game.livelibrary.view.MarqueeLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 管理跑马灯的视图
 */

public class MarqueeViewService {
    private static MarqueeViewService instance;
    private Activity gameActivity;
    private FrameLayout parentLayout;
    private MarqueeLayout marqueeLayout;
    private List<LiveData.MarqueeData> marqueeList = new ArrayList<>();
    private int parentWidth;

    public static MarqueeViewService getInstance() {
        if (instance == null) {
            // Lazy creation locks on FloatingWindowService.class, the same lock
            // ReservedViewService uses for its instance.
            synchronized (FloatingWindowService.class) {
                if (instance == null) {
                    instance = new MarqueeViewService();
                }
            }
        }
        return instance;
    }

    protected void init(Activity gameActivity, FrameLayout layout, int width, LiveData.MarqueeData[] datas) {
        this.gameActivity = gameActivity;
        parentLayout = layout;
        this.parentWidth = width;
        addMarqueeView();
        showMarquee(datas);
    }

    /**
     * 添加跑马灯界面
     */
    private void addMarqueeView() {
        if (marqueeLayout == null) {
            // Inflated once and kept until clear sets it back to null; placed at x 0, y 220 pixels
            // in the parent.
            marqueeLayout = (MarqueeLayout) LayoutInflater.from(gameActivity).inflate(R.layout.layout_marquee_view, null);
            marqueeLayout.setX(0);
            marqueeLayout.setY(220);
            parentLayout.addView(marqueeLayout);
        }
    }

    /**
     * 显示跑马灯
     */
    protected void showMarquee(LiveData.MarqueeData[] datas) {
        if (datas != null) {
            for (int i = 0; i < datas.length; i++) {
                marqueeList.add(datas[i]);
            }
        }
        initMarquee();
    }

    /**
     * 管理跑马灯的显示与隐藏
     */
    private void initMarquee() {
        //添加跑马灯的视图，若已经添加，则取出来。没有则初始化，并放在想要的位置
        addMarqueeView();
        //设置跑马灯是否显示
        if (marqueeList.size() <= 0) {
            // INVISIBLE keeps the view attached and laid out while the queue is empty.
            marqueeLayout.setVisibility(View.INVISIBLE);
        } else {
            marqueeLayout.setVisibility(View.VISIBLE);
        }
        // Runs on every showMarquee, even with an empty queue, using the width given to init.
        marqueeLayout.initMarqueeUI(parentWidth);
    }

    /**
     * 获取跑马灯信息
     *
     * @return
     */
    public synchronized LiveData.MarqueeData getMarqueeData() {
        // Removes and returns the oldest entry, so each message is handed out once; returns null
        // when the queue is empty.
        if (marqueeList.size() > 0) {
            return marqueeList.remove(0);
        } else {
            return null;
        }
    }

    protected void clear() {
        if (parentLayout != null && marqueeLayout != null) {
            marqueeLayout.destroy();
            parentLayout.removeView(marqueeLayout);
            // Set to null so the next addMarqueeView inflates and attaches a new view.
            marqueeLayout = null;
        }
        marqueeList.clear();
    }
}
