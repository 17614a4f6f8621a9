// Stand-in for the ads SDK's RewardedAdEventListener (com.yandex.mobile.ads.rewarded): the ads SDK is
// not served by any registry; what happens while a rewarded ad is shown.
package com.yandex.mobile.ads.rewarded;

import com.yandex.mobile.ads.common.AdError;
import com.yandex.mobile.ads.common.ImpressionData;

public interface RewardedAdEventListener {
    void onAdShown();

    void onAdFailedToShow(AdError adError);

    void onAdDismissed();

    void onAdClicked();

    void onAdImpression(ImpressionData impressionData);

    void onRewarded(Reward reward);
}
