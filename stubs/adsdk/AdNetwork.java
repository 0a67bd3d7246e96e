package adsdk;

import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the two ad networks (type "1" and "2"). A network is started with an app id. A
 * reward video is rewarded only when its network was started with a non-empty app id and the slot
 * id is not empty, else it fails; a banner follows the same rule and is a plain view with the
 * word AD. Results come on the main looper, as an ad SDK's do.
 */
public class AdNetwork {
    public interface RewardListener {
        void onRewardResult(boolean rewarded);
    }

    private static final Map<String, String> started = new ConcurrentHashMap<>();

    public static void start(String type, String appId) {
        started.put(type, appId == null ? "" : appId);
    }


    private static boolean canServe(String type, String slotId) {
        return !TextUtils.isEmpty(started.get(type)) && !TextUtils.isEmpty(slotId);
    }

    public static void showRewardVideo(String type, String slotId, String userId, String rewardName,
                                       String rewardAmount, final RewardListener listener) {
        final boolean rewarded = canServe(type, slotId);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onRewardResult(rewarded);
            }
        });
    }

    public static boolean showBanner(String type, String slotId, ViewGroup container) {
        if (!canServe(type, slotId)) {
            return false;
        }
        TextView banner = new TextView(container.getContext());
        banner.setText("AD");
        banner.setGravity(Gravity.CENTER);
        banner.setBackgroundColor(0xFF303F9F);
        banner.setTextColor(Color.WHITE);
        container.addView(banner, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 120, Gravity.BOTTOM));
        return true;
    }
}
