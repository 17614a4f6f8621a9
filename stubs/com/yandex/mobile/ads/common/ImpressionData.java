// Stand-in for the ads SDK's ImpressionData (com.yandex.mobile.ads.common): the ads SDK is not served
// by any registry; handed to listeners when an ad is seen, which read nothing from it.
package com.yandex.mobile.ads.common;

public final class ImpressionData {
}
