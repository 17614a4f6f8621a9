// Stand-in only (no such class in the ads SDK, which no registry serves): the ad service that the
// stand-in's loaders and banners ask. It serves ad unit ids of the SDK's demo form (demo-...) and of
// the form R-M-<digits>-<digits>; any other id is an invalid request (code 1). Answers come later on
// the main thread.
package com.yandex.mobile.ads.common;

import android.os.Handler;
import android.os.Looper;

import java.util.regex.Pattern;

public final class AdService {
    public static final int ERROR_INVALID_REQUEST = 1;

    private static final Pattern SERVED_UNIT_ID = Pattern.compile("demo-.+|R-M-\\d+-\\d+");

    private final Handler handler = new Handler(Looper.getMainLooper());

    public interface Callback {
        void onServed();

        void onFailed(AdRequestError error);
    }

    /** Asks for an ad of this unit id; the answer comes later on the main thread unless cancelled. */
    public void request(String adUnitId, Callback callback) {
        handler.post(() -> {
            if (adUnitId != null && SERVED_UNIT_ID.matcher(adUnitId).matches()) {
                callback.onServed();
            } else {
                callback.onFailed(new AdRequestError(ERROR_INVALID_REQUEST,
                        "Invalid ad unit id: " + adUnitId));
            }
        });
    }

    /** Drops every answer still pending for this service's requests. */
    public void cancel() {
        handler.removeCallbacksAndMessages(null);
    }
}
