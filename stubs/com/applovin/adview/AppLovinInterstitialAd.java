/* Stand-in for the AppLovin SDK's interstitial: a plain solid placeholder over the activity's
 * content, added on the main looper; a tap closes it. */
package com.applovin.adview;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

public final class AppLovinInterstitialAd {

    private static final String TAG = "AppLovinInterstitialAd";

    private AppLovinInterstitialAd() {
    }

    public static void show(final Activity activity) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                final ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
                final View ad = new View(activity);
                ad.setBackgroundColor(Color.DKGRAY);
                ad.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        content.removeView(ad);
                    }
                });
                content.addView(ad, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                Log.i(TAG, "show: shown");
            }
        });
    }
}
