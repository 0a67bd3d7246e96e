/*
 * Tracks reserved overlay views on the game layout in two maps keyed by entry id: one holds the
 * entry data and the other the inflated view. init resets both maps and builds a view for each
 * entry. updateUI, updateReservedInfo and removeUI then add, change or drop entries by id, and
 * each of them works only between init and clear, as marked by isShow. clear detaches every view
 * and empties both maps.
 */
package com.elvaria.game.livelibrary.littleWindow;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.elvaria.game.livelibrary.R;
import com.elvaria.game.livelibrary.config.LiveData;
import com.elvaria.game.livelibrary.view.BaseReservedView;
import com.elvaria.game.livelibrary.view.CircleReservedLayout;

import java.util.HashMap;
import java.util.Map;

/**
 * 管理预留的视图
 */

public class ReservedViewService {
    private static final String TAG = ReservedViewService.class.getSimpleName();
    private static ReservedViewService instance;
    private Activity gameActivity;
    private FrameLayout parentLayout;
    /**
     * Can hold ids that have no view, because entries whose type has no layout are stored but
     * never inflated.
     */
    private Map<Integer, LiveData.ReservedData> rDataMap = new HashMap<>();
    private Map<Integer, BaseReservedView> rLayoutMap = new HashMap<>();
    /**
     * True from init until clear; update and remove calls log and return while it is false.
     */
    private boolean isShow = false;

    protected static ReservedViewService getInstance() {
        if (instance == null) {
            synchronized (FloatingWindowService.class) {
                if (instance == null) {
                    instance = new ReservedViewService();
                }
            }
        }
        return instance;
    }

    protected void init(Activity gameActivity, FrameLayout layout, LiveData.ReservedData[] datas) {
        isShow = true;
        this.gameActivity = gameActivity;
        parentLayout = layout;
        rDataMap.clear();
        rLayoutMap.clear();
        if (datas != null && datas.length > 0) {
            for (int i = 0; i < datas.length; i++) {
                // A repeated id replaces the earlier data, while addOneReservedUI reuses the view
                // already made for that id and re-initialises it with the later entry.
                rDataMap.put(datas[i].id, datas[i]);
                addOneReservedUI(datas[i]);
            }
        }
    }

    /**
     * 添加预留界面
     *
     * @param rData
     */
    private void addOneReservedUI(LiveData.ReservedData rData) {
        if (rData == null) {
            Log.e(TAG, "数据异常，预留数据为null");
            return;
        }
        // An existing view for the id is reused, so updates never inflate a second view for the
        // same id.
        BaseReservedView reservedView = rLayoutMap.get(rData.id);
        if (reservedView == null) {
            Log.i(TAG, "首次添加这个UI");
            LayoutInflater inflater = LayoutInflater.from(gameActivity);
            if (rData.reservedType == LiveData.EReservedType.ER_CDKey) {
                reservedView = (BaseReservedView) inflater.inflate(R.layout.layout_cdkey_view, null);
            } else if (rData.reservedType == LiveData.EReservedType.ER_CircleBar) {
                reservedView = (CircleReservedLayout) inflater.inflate(R.layout.layout_circle_reserved_view, null);
            } else if (rData.reservedType == LiveData.EReservedType.ER_LineBar) {
                //线形进度条暂无对应视图
            } else {
                reservedView = (BaseReservedView) inflater.inflate(R.layout.layout_reserved_view, null);
            }
            // Reached for ER_LineBar, which leaves reservedView null: the entry gets no view, and
            // nothing is added to the layout or to rLayoutMap.
            if (reservedView == null) {
                return;
            }
            parentLayout.addView(reservedView);
            rLayoutMap.put(rData.id, reservedView);
        }
        // Runs for new and reused views alike, so every add or update re-initialises the view from
        // the given data.
        reservedView.initUI(gameActivity, rData);
    }

    /**
     * 更新预留界面
     *
     * @param datas
     */
    protected void updateUI(LiveData.ReservedData[] datas) {
        if (!isShow) {
            Log.e(TAG, "直播暂未打开");
            return;
        }
        for (int i = 0; i < datas.length; i++) {
            LiveData.ReservedData incoming = datas[i];
            LiveData.ReservedData rData = rDataMap.get(incoming.id);
            if (rData == null) {
                Log.i(TAG, "新增一个");
                //若没有，则新增预留数据
                rDataMap.put(incoming.id, incoming);
            } else {
                // For a known id only textData, imageUrl, canClick, posX and posY are copied into
                // the stored entry; its other fields keep their old values.
                Log.i(TAG, "修改一个");
                //有，则更新数据
                rData.textData = incoming.textData;
                rData.imageUrl = incoming.imageUrl;
                rData.canClick = incoming.canClick;
                rData.posX = incoming.posX;
                rData.posY = incoming.posY;
            }
            // The view is initialised with the incoming object, not the merged entry in rDataMap,
            // so it receives every incoming field.
            addOneReservedUI(incoming);
        }
    }

    /**
     * 更新某个预留情况
     *
     * @param updateData
     */
    protected void updateReservedInfo(LiveData.LiveUpdateData updateData) {
        if (!isShow) {
            Log.e(TAG, "直播暂未打开");
            return;
        }
        // Changes only the view; the stored entry in rDataMap is left as it was.
        BaseReservedView reservedView = rLayoutMap.get(updateData.id);
        if (reservedView != null) {
            reservedView.updateProgress(updateData.reservedImg, updateData.reservedText, updateData.progress);
        }
    }

    /**
     * 移除UI
     *
     * @param datas
     */
    protected void removeUI(LiveData.DelReservedData[] datas) {
        if (!isShow) {
            Log.e(TAG, "直播暂未打开");
            return;
        }
        for (int i = 0; i < datas.length; i++) {
            rDataMap.remove(datas[i].id);
            // Both maps use the same id, so one element drops the entry's data and its view
            // together.
            BaseReservedView view = rLayoutMap.remove(datas[i].id);
            parentLayout.removeView(view);
        }
    }

    protected void clear() {
        isShow = false;
        // Each view's own clear runs before it is detached from the parent.
        for (BaseReservedView view : rLayoutMap.values()) {
            view.clear();
            parentLayout.removeView(view);
        }
        rLayoutMap.clear();
        rDataMap.clear();
    }
}
