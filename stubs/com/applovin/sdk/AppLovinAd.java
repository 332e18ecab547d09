/* Stand-in for the AppLovin SDK's loaded ad: knows only its size. */
package com.applovin.sdk;

public final class AppLovinAd {

    private final AppLovinAdSize mSize;

    AppLovinAd(AppLovinAdSize size) {
        mSize = size;
    }

    public AppLovinAdSize getSize() {
        return mSize;
    }
}
