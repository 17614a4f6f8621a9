package com.yandex.mobile.ads.debugpanel;

import com.yandex.mobile.ads.banner.BannerAdEventListener;
import com.yandex.mobile.ads.common.AdRequestError;
import com.yandex.mobile.ads.common.ImpressionData;

/**
 * Banner listener bound to one slot, b. Load success and failure go to the activity with that
 * index, while clicks and impressions are ignored.
 */
public final class a_2 implements BannerAdEventListener {

    public final TestAdActivity a;
    public final int b;

    public a_2(TestAdActivity activity, int adIndex) {
        this.a = activity;
        this.b = adIndex;
    }

    @Override
    public final void onAdClicked() {
    }

    @Override
    public final void onAdLoaded() {
        TestAdActivity.access$3300(this.a, this.b);
    }

    @Override
    public final void onImpression(ImpressionData data) {
    }

    @Override
    public final void onAdFailedToLoad(AdRequestError error) {
        TestAdActivity.a(this.a, error, this.b);
    }
}
