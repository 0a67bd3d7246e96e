/*
 * Scrolls one line of text from the right edge of the layout to the left, pausing once near the
 * left side. When the text has fully left, it fetches the next item from MarqueeViewService.
 * initMarqueeUI records the available width and starts a pass unless one is running. showMarquee
 * loads and measures the text and resets its position, and a Handler runnable moves it every 10
 * ms. destroy stops the runnable, so a later initMarqueeUI starts fresh.
 */
package com.elvaria.game.livelibrary.view;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elvaria.game.livelibrary.R;
import com.elvaria.game.livelibrary.config.LiveData;
import com.elvaria.game.livelibrary.littleWindow.MarqueeViewService;

public class MarqueeLayout extends ConstraintLayout {
    private static String TAG = "MarqueeLayout";
    private TextView marqueeView;
    /**
     * posX is the text view's current x. toLeftTime stays 0 until the text first reaches x 100 or
     * less, and then holds the time in milliseconds when that pause began.
     */
    private float posX = 0;
    private int viewWidth = 0;
    private float textWidth = 0;
    private long toLeftTime = 0;
    private int leftDelay = 0;
    /**
     * txtSpeed is pixels moved per tick and leftDelay is the pause in milliseconds; each fetched
     * item replaces both.
     */
    private int txtSpeed = 2;

    private boolean isMoving = false;

    public MarqueeLayout(@NonNull Context context) {
        super(context);
    }

    public MarqueeLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public MarqueeLayout(@NonNull Context context, @Nullable AttributeSet attrs,
                         int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public MarqueeLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr,
                         int defStyleRes) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Calling this again while text is moving only updates viewWidth, which takes effect at the
     * next reset to the right edge.
     */
    public void initMarqueeUI(int width) {
        viewWidth = width;
        if (marqueeView == null) {
            marqueeView = findViewById(R.id.marquee_text);
        }

        if (!isMoving) {
            showMarquee();
        }

    }

    private void showMarquee() {
        String mText = "";
        LiveData.MarqueeData data = MarqueeViewService.getInstance().getMarqueeData();
        toLeftTime = 0;

        if (data != null) {
            mText = data.marqueeTxt;
            leftDelay = data.leftDelay;
            txtSpeed = data.txtSpeed;

            marqueeView.setText(mText);

            textWidth = marqueeView.getPaint().measureText(mText);

            ViewGroup.LayoutParams params = marqueeView.getLayoutParams();
            // The view is widened to the measured text plus 5 pixels so the text is not cut off by
            // its own bounds.
            params.width = (int) textWidth + 5;
            marqueeView.setLayoutParams(params);

            posX = viewWidth;
            marqueeView.setX(posX);

            // An item with empty text is not shown, so it does not count as moving.
            isMoving = mText.length() > 0;
        }else{
            isMoving = false;
        }

        Log.e(TAG, mText);
        if (mText.length() > 0) {
            // createHandler posts only when no runnable exists, so a call from inside the running
            // runnable does not start a second loop.
            createHandler();
            setVisibility(View.VISIBLE);
        } else {
            // An empty or missing item hides the layout, but a started runnable keeps ticking and
            // calls showMarquee again once posX has passed -textWidth.
            setVisibility(View.INVISIBLE);
        }
    }


    private Handler handler;
    private Runnable runnable;

    private void createHandler() {
        if (handler == null) {
            // new Handler() binds to the calling thread's Looper, so this must run on a thread
            // that has one, such as the UI thread.
            handler = new Handler();
        }

        if (runnable == null) {
            runnable = new Runnable() {
                @Override
                public void run() {

                    if (posX < -textWidth) {
                        toLeftTime = 0;
                        posX = viewWidth;

                        // 最后一条跑完
                        showMarquee();
                    } else {
                        // With viewWidth 720 and txtSpeed 2, the text moves 2 pixels per tick for
                        // 310 ticks to x 100. It stays there for leftDelay milliseconds, then
                        // moves on until x is below -textWidth. Before the pause toLeftTime is 0,
                        // so the elapsed-time test passes and the text keeps moving.
                        if (posX <= 100 && toLeftTime == 0) {
                            toLeftTime = System.currentTimeMillis();
                        } else {
                            if ((System.currentTimeMillis() - toLeftTime) > leftDelay) {
                                posX -= txtSpeed;
                                marqueeView.setX(posX);
                            }
                        }
                    }

                    // The runnable reposts itself every 10 ms until destroy removes it.
                    handler.postDelayed(this, 10);
                }
            };
            handler.postDelayed(runnable, 0);
        }
    }

    /**
     * This stops the ticker. A later initMarqueeUI call shows the next item with a fresh handler
     * and runnable.
     */
    public void destroy() {
        if (handler != null && runnable != null) {
            handler.removeCallbacks(runnable);
        }

        handler = null;
        runnable = null;
        isMoving = false;
    }
}
