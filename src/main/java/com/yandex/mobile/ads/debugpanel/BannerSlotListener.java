package com.yandex.mobile.ads.debugpanel;

import com.yandex.mobile.ads.banner.BannerAdEventListener;
import com.yandex.mobile.ads.common.AdRequestError;
import com.yandex.mobile.ads.common.ImpressionData;

/**
 * Banner listener bound to one slot, adIndex. Load success and failure go to the activity with that
 * index, while clicks and impressions are ignored.
 */
public final class BannerSlotListener implements BannerAdEventListener {

    public final TestAdActivity activity;
    public final int adIndex;

    public BannerSlotListener(TestAdActivity activity, int adIndex) {
        this.activity = activity;
        this.adIndex = adIndex;
    }

    @Override
    public final void onAdClicked() {
    }

    @Override
    public final void onAdLoaded() {
        TestAdActivity.onSlotLoaded(this.activity, this.adIndex);
    }

    @Override
    public final void onImpression(ImpressionData data) {
    }

    @Override
    public final void onAdFailedToLoad(AdRequestError error) {
        TestAdActivity.onSlotFailedToLoad(this.activity, error, this.adIndex);
    }
}
