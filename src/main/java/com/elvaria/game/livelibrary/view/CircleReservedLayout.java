/*
 * Circular reserved item made of an icon, a text label and a progress ring. initUI looks up the
 * three child views, then defers to the base class for placement, icon loading and click handling.
 * updateProgress refreshes the icon and text first and then passes the new progress to the ring.
 */
package com.elvaria.game.livelibrary.view;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

import com.elvaria.game.livelibrary.R;
import com.elvaria.game.livelibrary.config.LiveData;

public class CircleReservedLayout extends BaseReservedView {
    private static String TAG = "CircleReservedLayout";

    public CircleReservedLayout(@NonNull Context context) {
        super(context);
    }

    public CircleReservedLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleReservedLayout(@NonNull Context context,
                                @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CircleReservedLayout(@NonNull Context context,
                                @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    private CircularProgressView circleProgress;

    @Override
    public void initUI(Activity activity, LiveData.ReservedData rData) {
        // Lookup runs while the icon or text view is missing; the ring is found in the same pass
        // and is null-checked on its own where it is used.
        if (reservedImage == null || reservedText == null) {
            reservedImage = findViewById(R.id.circle_icon);
            reservedText = findViewById(R.id.circle_text);
            circleProgress = findViewById(R.id.circle_progress);
        }

        super.initUI(activity, rData);
    }

    @Override
    public void updateProgress(String imageUrl, String text, int progress) {
        super.updateProgress(imageUrl, text, progress);

        if (circleProgress != null) {
            // The ring is updated even when imageUrl or text is empty, which the base update
            // skips.
            circleProgress.setProgress(progress, 800L);
        }
    }
}
