// Stand-in for the ads SDK's entry point (com.yandex.mobile.ads.common.YandexAds): the ads SDK is not
// served by any registry; a plain ad service stand-in whose initialization completes later on the
// main thread.
package com.yandex.mobile.ads.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public final class YandexAds {
    private static final String TAG = "YandexAds";

    private static boolean logging;

    private YandexAds() {
    }

    public static void enableLogging(boolean enabled) {
        logging = enabled;
    }

    public static void initialize(Context context, InitializationListener listener) {
        if (logging) {
            Log.d(TAG, "initialize for " + context.getPackageName());
        }
        new Handler(Looper.getMainLooper()).post(listener::onInitializationCompleted);
    }
}
