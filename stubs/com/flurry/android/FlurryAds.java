/* Stand-in for the Flurry SDK's FlurryAds: once initialized it always has an ad, and an ad is a
 * plain solid placeholder view filling the given ViewGroup; a tap on it closes it. */
package com.flurry.android;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

public final class FlurryAds {

    private static final String TAG = "FlurryAds";
    private static boolean sInitialized = false;

    private FlurryAds() {
    }

    public static void initializeAds(Context context) {
        sInitialized = true;
        Log.i(TAG, "initializeAds");
    }

    /** Answers at once: an ad is available as soon as ads are initialized. */
    public static boolean isAdAvailable(Context context, String adSpace, FlurryAdSize size, long timeout) {
        Log.i(TAG, "isAdAvailable " + adSpace + " " + size + ": " + sInitialized);
        return sInitialized;
    }

    /** The placeholder is added on the main thread. */
    public static void getAd(final Context context, final String adSpace, final ViewGroup container,
            final FlurryAdSize size, long timeout) {
        if (!sInitialized || container == null) {
            Log.e(TAG, "getAd " + adSpace + ": no ad (initialized " + sInitialized + ")");
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                final View ad = new View(context);
                ad.setBackgroundColor(Color.DKGRAY);
                ad.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        container.removeView(ad);
                    }
                });
                container.addView(ad, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                Log.i(TAG, "getAd " + adSpace + " " + size + ": shown");
            }
        });
    }
}
