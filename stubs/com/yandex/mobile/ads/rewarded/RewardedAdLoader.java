// Stand-in for the ads SDK's RewardedAdLoader (com.yandex.mobile.ads.rewarded): the ads SDK is not
// served by any registry; a plain ad service stand-in. A load answers later on the main thread,
// by the unit id rule of AdService; cancelLoading drops the answers still pending.
package com.yandex.mobile.ads.rewarded;

import android.content.Context;

import com.yandex.mobile.ads.common.AdRequest;
import com.yandex.mobile.ads.common.AdRequestError;
import com.yandex.mobile.ads.common.AdService;

public final class RewardedAdLoader {
    private final AdService service = new AdService();

    public RewardedAdLoader(Context context) {
    }

    public void loadAd(AdRequest request, RewardedAdLoadListener listener) {
        service.request(request.getAdUnitId(), new AdService.Callback() {
            @Override
            public void onServed() {
                listener.onAdLoaded(new RewardedAd());
            }

            @Override
            public void onFailed(AdRequestError error) {
                listener.onAdFailedToLoad(error);
            }
        });
    }

    public void cancelLoading() {
        service.cancel();
    }
}
