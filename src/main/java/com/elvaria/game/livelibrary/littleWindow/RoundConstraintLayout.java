/*
 * Draws a ConstraintLayout clipped to a rounded rectangle, with an optional border drawn inside
 * the edge. The radius, stroke width and colour come from the RoundLayoutAttr attributes in XML or
 * from the setters, and onLayout keeps roundRect equal to the view's bounds. draw uses two
 * offscreen layers: a white rounded-rectangle zone and, above it, a SRC_IN layer that keeps the
 * children's pixels only inside that zone. With a radius of 0 the layout draws as a plain
 * ConstraintLayout with no border.
 */
package com.elvaria.game.livelibrary.littleWindow;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.elvaria.game.livelibrary.R;

public class RoundConstraintLayout extends ConstraintLayout {

    private final RectF roundRect = new RectF();
    private float roundCorner = 0;
    /**
     * When the layer saved with this paint is restored, SRC_IN keeps its pixels only where the
     * zone layer below already has the rounded rectangle.
     */
    private final Paint maskPaint = new Paint();
    /**
     * Only the coverage of this fill matters: SRC_IN keeps the upper layer's colours, so the white
     * itself does not show inside the rectangle.
     */
    private final Paint zonePaint = new Paint();

    private final Paint strokePaint = new Paint();
    public float mStrokeWidth = 0;
    public int mStrokeColor = Color.WHITE;

    public RoundConstraintLayout(Context context) {
        this(context, null);
    }

    public RoundConstraintLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundConstraintLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RoundLayoutAttr);
            this.mStrokeColor = typedArray.getColor(R.styleable.RoundLayoutAttr_stroke_color, this.mStrokeColor);
            // Dimensions are read as whole pixels; missing attributes leave the width and radius
            // at 0, and a radius of 0 turns off both clipping and border.
            this.mStrokeWidth = typedArray.getDimensionPixelSize(R.styleable.RoundLayoutAttr_stroke_width, 0);
            this.roundCorner = typedArray.getDimensionPixelSize(R.styleable.RoundLayoutAttr_round_corner, 0);
            typedArray.recycle();
        }

        maskPaint.setAntiAlias(true);
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        maskPaint.setStyle(Paint.Style.FILL);

        zonePaint.setAntiAlias(true);
        zonePaint.setColor(Color.WHITE);

        strokePaint.setAntiAlias(true);
        strokePaint.setColor(mStrokeColor);
        strokePaint.setStrokeWidth(mStrokeWidth);
        strokePaint.setStyle(Paint.Style.STROKE);

        // The white background is painted by super.draw inside the mask, so the clipped area is
        // white wherever the children draw nothing.
        setBackgroundColor(Color.WHITE);
    }

    public void setCorner(float corner) {
        if (corner > 0) {
            // With COMPLEX_UNIT_PX, applyDimension returns the value unchanged, so the radius is
            // in pixels; zero or a negative value turns clipping off.
            roundCorner = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, corner, new DisplayMetrics());
        } else {
            roundCorner = 0;
        }
        invalidate();
    }

    public void setStrokeWidth(float strokeWidth) {
        if (strokeWidth > 0) {
            // Same pixel handling as setCorner; the paint is updated here so the next draw uses
            // the new width.
            mStrokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, strokeWidth, new DisplayMetrics());
        } else {
            mStrokeWidth = 0;
        }
        strokePaint.setStrokeWidth(mStrokeWidth);
        invalidate();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        int w = getWidth();
        int h = getHeight();
        // Uses local coordinates from 0,0 because draw paints on the view's own canvas; draw uses
        // the rectangle from the most recent layout.
        roundRect.set(0, 0, w, h);
    }

    @Override
    public void draw(Canvas canvas) {
        if (roundCorner > 0) {
            // The zone layer must be saved first so that the SRC_IN layer above it has a rounded
            // shape to be masked against.
            canvas.saveLayer(roundRect, zonePaint, Canvas.ALL_SAVE_FLAG);
            canvas.drawRoundRect(roundRect, roundCorner, roundCorner, zonePaint);
            canvas.saveLayer(roundRect, maskPaint, Canvas.ALL_SAVE_FLAG);

            super.draw(canvas);

            // The first restore pops the mask layer; the border goes on the zone layer, which the
            // second restore pops.
            canvas.restore();
            RectF borderRectF = new RectF();
            // Inset by half the stroke so the whole stroke lies inside the bounds: a 100 by 60
            // view with width 4 gets the rectangle 2,2 to 98,58, and a corner of 10 gets radius 8.
            borderRectF.set(roundRect.left + mStrokeWidth / 2, roundRect.top + mStrokeWidth / 2,
                    roundRect.right - mStrokeWidth / 2, roundRect.bottom - mStrokeWidth / 2);
            // The radius is reduced by half the stroke width too, so the border follows the
            // clipped corner. A width of 0 draws no border (a paint of width 0 would draw a
            // hairline).
            if (mStrokeWidth > 0) {
                canvas.drawRoundRect(borderRectF, roundCorner - mStrokeWidth / 2, roundCorner - mStrokeWidth / 2, strokePaint);//画边框
            }
            canvas.restore();
        } else {
            super.draw(canvas);
        }
    }
}
