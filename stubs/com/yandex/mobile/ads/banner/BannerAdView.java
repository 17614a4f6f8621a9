// Stand-in for the ads SDK's banner view (com.yandex.mobile.ads.banner): the ads SDK is not served by
// any registry; a plain ad service stand-in. loadAd answers later on the main thread by the same
// unit id rule as rewarded loads (AdService).
package com.yandex.mobile.ads.banner;

import android.content.Context;
import android.widget.FrameLayout;

import com.yandex.mobile.ads.common.AdRequestError;
import com.yandex.mobile.ads.common.AdService;

public class BannerAdView extends FrameLayout {
    private final AdService service = new AdService();
    private String adUnitId;
    private BannerAdEventListener listener;

    public BannerAdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setBannerAdEventListener(BannerAdEventListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        service.request(adUnitId, new AdService.Callback() {
            @Override
            public void onServed() {
                listener.onAdLoaded();
            }

            @Override
            public void onFailed(AdRequestError error) {
                listener.onAdFailedToLoad(error);
            }
        });
    }
}
