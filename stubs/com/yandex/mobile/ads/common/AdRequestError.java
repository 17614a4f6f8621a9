// Stand-in for the ads SDK's AdRequestError (com.yandex.mobile.ads.common): the ads SDK is not served
// by any registry; the code and description of a failed ad load.
package com.yandex.mobile.ads.common;

public final class AdRequestError {
    private final int code;
    private final String description;

    public AdRequestError(int code, String description) {
        this.code = code;
        this.description = description;
    }

    public int getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }
}
