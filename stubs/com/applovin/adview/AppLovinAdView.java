/* Stand-in for the AppLovin SDK's banner view: an empty view that keeps its size and load listener;
 * the game never places or loads it. */
package com.applovin.adview;

import android.content.Context;
import android.widget.FrameLayout;

import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdSize;

public class AppLovinAdView extends FrameLayout {

    private final AppLovinAdSize mSize;
    private AppLovinAdLoadListener mListener;

    public AppLovinAdView(AppLovinAdSize size, Context context) {
        super(context);
        mSize = size;
    }

    public void setAdLoadListener(AppLovinAdLoadListener listener) {
        mListener = listener;
    }
}
