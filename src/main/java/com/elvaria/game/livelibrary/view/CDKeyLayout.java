/*
 * Shows a redeemable key with a description, an icon and a copy button over a half-transparent
 * background. initUI finds the child views once and wires the copy button. It then lets the base
 * class place the view and load the icon, and fills the description and key from the data's
 * textData. Pressing copy sends the current reserved id together with its key through the native
 * callback.
 */
package com.elvaria.game.livelibrary.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.elvaria.game.livelibrary.R;
import com.elvaria.game.livelibrary.config.LiveData;
import com.elvaria.game.livelibrary.littleWindow.LiveLibraryJNI;

public class CDKeyLayout extends BaseReservedView {
    private static String TAG = "CDKeyLayout";
    private Button copyBtn;
    private ViewGroup parentBG;
    private TextView cdkDesc;

    public CDKeyLayout(@NonNull Context context) {
        super(context);
    }

    public CDKeyLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CDKeyLayout(@NonNull Context context,
                       @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CDKeyLayout(@NonNull Context context,
                       @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void initUI(Activity activity, final LiveData.ReservedData rData) {

        // Views are looked up only on the first call, so later initUI calls reuse them. The copy
        // listener reads reservedData, so it reports the latest call's id and key.
        if (reservedImage == null || reservedText == null || cdkDesc == null) {
            reservedImage = findViewById(R.id.cdkey_icon);
            cdkDesc = findViewById(R.id.cdkey_desc);

            copyBtn = findViewById(R.id.copy_btn);
            reservedText = findViewById(R.id.cdkey_text);
            parentBG = findViewById(R.id.parent_bg_layout);
            // Alpha 125 out of 255 makes the background roughly half transparent; this relies on
            // the layout giving parent_bg_layout a background.
            parentBG.getBackground().setAlpha(125);

            copyBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (reservedData != null && reservedData.textData != null) {
                        LiveLibraryJNI.jniCallback(LiveData.ELiveJniAction.LiveReservedCB,
                                reservedData.id, reservedData.textData.cdKey);
                    }
                }
            });
        }

        super.initUI(activity, rData);
        if (rData.textData != null) {
            // The two-argument initText is used because the inherited one-argument version writes
            // into reservedText, which here is the key view, not the description.
            initText(rData.textData.textStr, rData.textData.cdKey);
        }
    }

    /**
     * Size and colour come from reservedData.textData, not from the arguments, so this needs
     * initUI to have stored data with non-null textData. An empty cdKey leaves both views
     * unchanged, and Color.parseColor throws IllegalArgumentException for a colour string it
     * cannot parse.
     */
    public void initText(String textStr, String cdKey) {
        if (TextUtils.isEmpty(cdKey)) return;
        if (reservedText != null && cdkDesc != null) {
            cdkDesc.setTextSize(reservedData.textData.textSize);
            cdkDesc.setTextColor(Color.parseColor(reservedData.textData.textColor));
            reservedText.setTextSize(reservedData.textData.textSize);
            reservedText.setTextColor(Color.parseColor(reservedData.textData.textColor));

            cdkDesc.setText(textStr);
            reservedText.setText(cdKey);
        }
    }
}
