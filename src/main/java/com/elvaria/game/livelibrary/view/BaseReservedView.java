/*
 * Abstract base for a small overlay item that shows an image and an optional text, is placed at a
 * position from LiveData.ReservedData, and can report taps to native code. Subclasses look up
 * reservedImage and reservedText in their own initUI and then call this initUI. This initUI stores
 * the activity and data, places the view, loads the image and attaches the click listener when
 * canClick is set. updateProgress later refreshes the image and text through initImage and
 * initText, which both read the shared fields.
 */
package com.elvaria.game.livelibrary.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.elvaria.game.livelibrary.config.LiveData;
import com.elvaria.game.livelibrary.littleWindow.LiveLibraryJNI;

public abstract class BaseReservedView extends ConstraintLayout {
    protected LiveData.ReservedData reservedData;

    /**
     * One listener instance is shared by every initUI call; it is attached only when canClick is
     * set and is never removed afterwards.
     */
    private ReservedClickListener clickListener = new ReservedClickListener();

    /**
     * Subclasses assign these two views before calling super.initUI; while either is null,
     * initImage or initText does nothing.
     */
    protected ImageView reservedImage;
    protected TextView reservedText;
    protected Activity gameActivity;

    public BaseReservedView(@NonNull Context context) {
        super(context);
    }

    public BaseReservedView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseReservedView(@NonNull Context context,
                            @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public BaseReservedView(@NonNull Context context,
                            @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr);
    }

    public void clear() {}

    /**
     * progress is not used here; subclasses that draw progress override this and call it first.
     * Because initImage and initText skip empty strings, an empty url or text keeps what is
     * already shown.
     */
    public void updateProgress(String imageUrl, String text, int progress) {
        initImage(imageUrl);
        initText(text);
    }

    public void initUI(Activity activity, LiveData.ReservedData rData) {
        gameActivity = activity;
        reservedData = rData;

        FrameLayout.LayoutParams fp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        // Positions near the screen edges snap to the left or right side
        if (rData.posX <= 5f) {
            fp.gravity = Gravity.LEFT;
            setLayoutParams(fp);
        } else if (rData.posX >= 720.0f) {
            fp.gravity = Gravity.RIGHT;
            setLayoutParams(fp);
        } else {
            // Only the middle range gets an explicit x; for example posX 3 snaps left, posX 720
            // snaps right, and posX 300 is placed at x = 300.
            setX(rData.posX);
        }

        setY(rData.posY);

        initImage(rData.imageUrl);

        if (reservedData.canClick) {
            setOnClickListener(clickListener);
        }
    }

    public void initText(String textStr) {
        if (reservedText != null && !TextUtils.isEmpty(textStr)) {
            reservedText.setText(textStr);
        }
    }

    public void initImage(String url) {
        if (reservedImage != null && !TextUtils.isEmpty(url)) {
            // Glide is bound to gameActivity, which only initUI sets, so initImage relies on
            // initUI having run first.
            Glide.with(gameActivity).asDrawable().load(url).into(
                    new SimpleTarget<Drawable>() {
                        @Override
                        public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                            if (resource != null) {
                                int w = resource.getIntrinsicWidth();
                                int h = resource.getIntrinsicHeight();
                                Log.e("Size", "w=" + w + ", h=" + h);

                                // The image view takes the drawable's intrinsic pixel size, so a
                                // 120 by 80 drawable gives a 120 by 80 view, before the drawable
                                // is set on it.
                                ViewGroup.LayoutParams params = reservedImage.getLayoutParams();
                                params.width = w;
                                params.height = h;
                                reservedImage.setLayoutParams(params);

                                reservedImage.setImageDrawable(resource);
                            }
                        }
                    });
        }
    }

    private class ReservedClickListener implements OnClickListener {

        @Override
        public void onClick(View v) {

            // canClick is checked again at click time because the listener stays attached after a
            // later initUI whose data has canClick false; only the reserved id is sent.
            if (reservedData != null && reservedData.canClick) {
                LiveLibraryJNI.jniCallback(LiveData.ELiveJniAction.LiveReservedCB, reservedData.id);
            }
        }
    }
}
