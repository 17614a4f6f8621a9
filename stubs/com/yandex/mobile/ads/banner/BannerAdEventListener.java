// Stand-in for the ads SDK's BannerAdEventListener (com.yandex.mobile.ads.banner): the ads SDK is not
// served by any registry; what happens to a banner's load, as debugpanel.BannerSlotListener
// implements it.
package com.yandex.mobile.ads.banner;

import com.yandex.mobile.ads.common.AdRequestError;
import com.yandex.mobile.ads.common.ImpressionData;

public interface BannerAdEventListener {
    void onAdLoaded();

    void onAdFailedToLoad(AdRequestError error);

    void onAdClicked();

    void onImpression(ImpressionData data);
}
