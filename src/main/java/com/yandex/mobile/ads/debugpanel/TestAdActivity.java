package com.yandex.mobile.ads.debugpanel;

import android.app.Activity;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yandex.mobile.ads.banner.BannerAdView;
import com.yandex.mobile.ads.common.AdRequestError;

/**
 * Debug panel that loads one banner slot per ad unit id given in the starting intent. Each slot is a
 * banner view and a status line; BannerSlotListener reports each slot's load back here.
 */
public class TestAdActivity extends Activity {

    /** String array extra: the ad unit ids, one slot each. */
    public static final String EXTRA_AD_UNIT_IDS = "ad_unit_ids";

    private String[] adUnitIds = new String[0];
    private TextView[] statusViews = new TextView[0];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String[] ids = getIntent().getStringArrayExtra(EXTRA_AD_UNIT_IDS);
        if (ids != null) {
            adUnitIds = ids;
        }
        statusViews = new TextView[adUnitIds.length];

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        for (int slot = 0; slot < adUnitIds.length; slot++) {
            BannerAdView banner = new BannerAdView(this);
            banner.setAdUnitId(adUnitIds[slot]);
            banner.setBannerAdEventListener(new BannerSlotListener(this, slot));
            statusViews[slot] = new TextView(this);
            statusViews[slot].setText(adUnitIds[slot] + ": loading");
            root.addView(banner);
            root.addView(statusViews[slot]);
            banner.loadAd();
        }
        setContentView(root);
    }

    /** A slot's banner has loaded. */
    static void onSlotLoaded(TestAdActivity activity, int slot) {
        activity.statusViews[slot].setText(activity.adUnitIds[slot] + ": loaded");
    }

    /** A slot's banner failed to load: its status line shows the error's code and description. */
    static void onSlotFailedToLoad(TestAdActivity activity, AdRequestError error, int slot) {
        activity.statusViews[slot].setText(activity.adUnitIds[slot] + ": error " + error.getCode()
                + " (" + error.getDescription() + ")");
    }
}
