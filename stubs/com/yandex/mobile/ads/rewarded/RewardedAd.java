// Stand-in for the ads SDK's RewardedAd (com.yandex.mobile.ads.rewarded): the ads SDK is not served
// by any registry; a plain ad service stand-in. show() fails to show on a finishing or destroyed
// activity; otherwise the viewer watches it to the end: shown, impression, reward, dismissed, later
// on the main thread, each to the listener set at that moment.
package com.yandex.mobile.ads.rewarded;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.yandex.mobile.ads.common.AdError;
import com.yandex.mobile.ads.common.ImpressionData;

import java.util.function.Consumer;

public final class RewardedAd {
    private static boolean closeNextBeforeReward;

    private RewardedAdEventListener listener;

    RewardedAd() {
    }

    /** Stand-in only, for tests: the viewer closes the next shown ad before its reward. */
    public static void setCloseNextBeforeReward(boolean close) {
        closeNextBeforeReward = close;
    }

    public void setAdEventListener(RewardedAdEventListener listener) {
        this.listener = listener;
    }

    public void show(Activity activity) {
        Handler handler = new Handler(Looper.getMainLooper());
        if (activity.isFinishing() || activity.isDestroyed()) {
            deliver(handler, l -> l.onAdFailedToShow(new AdError("Activity is finishing or destroyed")));
            return;
        }
        boolean closedEarly = closeNextBeforeReward;
        closeNextBeforeReward = false;
        deliver(handler, RewardedAdEventListener::onAdShown);
        deliver(handler, l -> l.onAdImpression(new ImpressionData()));
        if (!closedEarly) {
            deliver(handler, l -> l.onRewarded(new Reward(1, "reward")));
        }
        deliver(handler, RewardedAdEventListener::onAdDismissed);
    }

    private void deliver(Handler handler, Consumer<RewardedAdEventListener> event) {
        handler.post(() -> {
            if (listener != null) {
                event.accept(listener);
            }
        });
    }
}
