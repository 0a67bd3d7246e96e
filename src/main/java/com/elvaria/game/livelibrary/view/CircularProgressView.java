/*
 * Draws a ring with an arc over it whose sweep shows a progress value from 0 to 100. setProgress
 * animates the stored value, and each animation step redraws the view through onDraw.
 */
package com.elvaria.game.livelibrary.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆形进度条：一个圆环和一段进度弧，进度 0~100
 */
public class CircularProgressView extends View {
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF ovalRect = new RectF();
    private int progress = 0;
    private ValueAnimator animator;

    public CircularProgressView(Context context) {
        this(context, null);
    }

    /**
     * Both paints use an 8 px stroke so the arc lies exactly over the ring, and the arc's round
     * caps soften its ends.
     */
    public CircularProgressView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(8);
        ringPaint.setColor(0x66FFFFFF);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(8);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setColor(0xFFFFC107);
    }

    /**
     * Moves from the shown value to the given one (0~100) over duration ms.
     */
    public void setProgress(int target, long duration) {
        if (animator != null) {
            animator.cancel();
        }
        // Any running animation is cancelled first, and the new one starts from the value now
        // shown, so a new target interrupts an old one without jumping back.
        animator = ValueAnimator.ofInt(progress, target);
        animator.setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progress = (int) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Pulling the oval in by half the stroke, 4 px here, keeps the stroke inside the view's
        // bounds.
        float inset = ringPaint.getStrokeWidth() / 2;
        ovalRect.set(inset, inset, getWidth() - inset, getHeight() - inset);
        canvas.drawOval(ovalRect, ringPaint);
        // Starts at -90 degrees, the top, and sweeps clockwise: progress 50 gives 360 * 50 / 100 =
        // 180 degrees, half the ring.
        canvas.drawArc(ovalRect, -90, 360f * progress / 100, false, progressPaint);
    }
}
