/*
 * Plain reserved item with an image and a description. initUI finds both child views once and lets
 * the base class place the view and load the image. It then sets the description, or hides it when
 * the data has no textData.
 */
package com.elvaria.game.livelibrary.view;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.elvaria.game.livelibrary.R;
import com.elvaria.game.livelibrary.config.LiveData;

public class ReservedLayout extends BaseReservedView {
    public static String TAG = "ReservedLayout";

    public ReservedLayout(@NonNull Context context) {
        super(context);
    }

    public ReservedLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ReservedLayout(@NonNull Context context,
                          @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

    }

    @Override
    public void initUI(Activity activity, LiveData.ReservedData rData) {
        if (reservedImage == null || reservedText == null) {
            reservedImage = findViewById(R.id.reserved_image);
            reservedText = findViewById(R.id.reserved_desc);
        }

        super.initUI(activity, rData);

        if (rData.textData != null) {
            // The base initText skips an empty string, so an empty textStr leaves the earlier
            // description in place.
            initText(rData.textData.textStr);
        } else {
            // INVISIBLE keeps the text view's space in the layout, so the item's size does not
            // change.
            reservedText.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void clear() {

    }

}
