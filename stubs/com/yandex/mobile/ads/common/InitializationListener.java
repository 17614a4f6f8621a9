// Stand-in for the ads SDK's initialization callback (com.yandex.mobile.ads.common): the ads SDK is
// not served by any registry; called with no arguments once YandexAds.initialize has completed.
package com.yandex.mobile.ads.common;

public interface InitializationListener {
    void onInitializationCompleted();
}
