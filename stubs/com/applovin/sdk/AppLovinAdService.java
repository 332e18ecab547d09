/* Stand-in for the AppLovin SDK's ad service: always has an ad, and hands it to the listener later
 * on the main looper. */
package com.applovin.sdk;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class AppLovinAdService {

    private static final String TAG = "AppLovinAdService";

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    AppLovinAdService() {
    }

    public void loadNextAd(final AppLovinAdSize size, final AppLovinAdLoadListener listener) {
        Log.i(TAG, "loadNextAd " + size);
        mHandler.post(new Runnable() {
            public void run() {
                listener.adReceived(new AppLovinAd(size));
            }
        });
    }
}
