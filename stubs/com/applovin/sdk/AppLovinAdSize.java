/* Stand-in for the AppLovin SDK's ad sizes: a banner and a fullscreen interstitial. */
package com.applovin.sdk;

public final class AppLovinAdSize {

    public static final AppLovinAdSize BANNER = new AppLovinAdSize("BANNER");
    public static final AppLovinAdSize INTERSTITIAL = new AppLovinAdSize("INTERSTITIAL");

    private final String mLabel;

    private AppLovinAdSize(String label) {
        mLabel = label;
    }

    @Override
    public String toString() {
        return mLabel;
    }
}
