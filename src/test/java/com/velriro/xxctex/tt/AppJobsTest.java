package com.velriro.xxctex.tt;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;

/** Jobs 2-14: the app's jobs as the game's scripts and the launcher run them. */
@RunWith(RobolectricTestRunner.class)
public class AppJobsTest {

    /** Installs the launcher app; with handlesLinks its activity takes jxm:// links. */
    public static void installLauncherApp(Activity activity, boolean handlesLinks) throws Exception {
        ShadowPackageManager pm = shadowOf(activity.getPackageManager());
        ComponentName main = new ComponentName("com.zhongwei.jxm", "com.zhongwei.jxm.Main");
        pm.addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, launcher);
        if (handlesLinks) {
            IntentFilter links = new IntentFilter(Intent.ACTION_VIEW);
            links.addCategory(Intent.CATEGORY_DEFAULT);
            links.addDataScheme("jxm");
            pm.addIntentFilterForActivity(main, links);
        }
    }
}
