package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

/**
 * Stand-in for the script engine's activity: its content is one FrameLayout, the game layout, and
 * it registers itself with Cocos2dxHelper. No engine or GL view runs here.
 */
public class Cocos2dxActivity extends Activity {
    protected FrameLayout mFrameLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Cocos2dxHelper.init(this);
        // No GL view is added here, unlike the real activity.
        mFrameLayout = new FrameLayout(this);
        setContentView(mFrameLayout);
    }
}
