/* Stand-in for the Mobclix SDK's MobclixFullScreenAdViewListener: load results and display events
 * of a fullscreen ad, and the targeting it asks for. */
package com.mobclix.android.sdk;

public interface MobclixFullScreenAdViewListener {
    void onFinishLoad(MobclixFullScreenAdView view);

    void onFailedLoad(MobclixFullScreenAdView view, int errorCode);

    void onPresentAd(MobclixFullScreenAdView view);

    void onDismissAd(MobclixFullScreenAdView view);

    String keywords();

    String query();
}
