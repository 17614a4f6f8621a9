// Stand-in for the ads SDK's RewardedAdLoadListener (com.yandex.mobile.ads.rewarded): the ads SDK is
// not served by any registry; the outcome of RewardedAdLoader.loadAd.
package com.yandex.mobile.ads.rewarded;

import com.yandex.mobile.ads.common.AdRequestError;

public interface RewardedAdLoadListener {
    void onAdLoaded(RewardedAd rewardedAd);

    void onAdFailedToLoad(AdRequestError error);
}
