/* Stand-in for the Tapjoy SDK's TapjoyConnect: answers as a network with ads to give, later on the
 * main looper. Ads are plain solid placeholder views; points are a counter that starts at 0. */
package com.tapjoy;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import java.util.Hashtable;

public final class TapjoyConnect {

    private static final String TAG = "TapjoyConnect";
    private static final String CURRENCY = "points";
    private static TapjoyConnect sInstance;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Context mContext;
    private final String mAppId;
    private int mAdWidth = 320;
    private int mAdHeight = 50;
    private boolean mFullScreenAdReady = false;
    private int mTapPoints = 0;

    private TapjoyConnect(Context context, String appId) {
        mContext = context;
        mAppId = appId;
    }

    public static synchronized void requestTapjoyConnect(Context context, String appId, String secretKey,
            Hashtable<String, String> flags) {
        sInstance = new TapjoyConnect(context, appId);
        Log.i(TAG, "requestTapjoyConnect " + appId + " flags " + flags);
    }

    /** Null until requestTapjoyConnect. */
    public static synchronized TapjoyConnect getTapjoyConnectInstance() {
        return sInstance;
    }

    /** "WIDTHxHEIGHT" in pixels, e.g. "320x50"; anything else is logged and ignored. */
    public synchronized void setDisplayAdSize(String size) {
        String[] parts = size == null ? new String[0] : size.split("x");
        try {
            int width = Integer.parseInt(parts[0].trim());
            int height = Integer.parseInt(parts[1].trim());
            mAdWidth = width;
            mAdHeight = height;
            Log.i(TAG, "setDisplayAdSize " + width + "x" + height);
        } catch (RuntimeException e) {
            Log.e(TAG, "setDisplayAdSize: bad size " + size);
        }
    }

    /** Banners are fetched only on getDisplayAd, so the setting is only logged. */
    public void enableDisplayAdAutoRefresh(boolean enable) {
        Log.i(TAG, "enableDisplayAdAutoRefresh " + enable);
    }

    public void appPause() {
        Log.i(TAG, "appPause");
    }

    public void appResume() {
        Log.i(TAG, "appResume");
    }

    /** The offer wall is not rebuilt: opening it is only logged. */
    public void showOffers() {
        Log.i(TAG, "showOffers " + mAppId);
    }

    /** Not called by the game: how points are earned, e.g. by a test. */
    public synchronized void awardTapPoints(int amount) {
        mTapPoints += amount;
        Log.i(TAG, "awardTapPoints " + amount + ", total " + mTapPoints);
    }

    public void getTapPoints(final TapjoyNotifier notifier) {
        final int total;
        synchronized (this) {
            total = mTapPoints;
        }
        mHandler.post(new Runnable() {
            public void run() {
                notifier.getUpdatePoints(CURRENCY, total);
            }
        });
    }

    public void getFullScreenAd(final TapjoyFullScreenAdNotifier notifier) {
        mHandler.post(new Runnable() {
            public void run() {
                synchronized (TapjoyConnect.this) {
                    mFullScreenAdReady = true;
                }
                notifier.getFullScreenAdResponse();
            }
        });
    }

    /** Shows the fetched ad once, over the activity's content; a tap closes it. */
    public void showFullScreenAd() {
        synchronized (this) {
            if (!mFullScreenAdReady) {
                Log.e(TAG, "showFullScreenAd: no ad fetched");
                return;
            }
            mFullScreenAdReady = false;
        }
        if (!(mContext instanceof Activity)) {
            Log.i(TAG, "showFullScreenAd: no activity to show it in");
            return;
        }
        final Activity activity = (Activity) mContext;
        mHandler.post(new Runnable() {
            public void run() {
                final ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
                final View ad = placeholder(activity, ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
                ad.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        content.removeView(ad);
                    }
                });
                content.addView(ad);
                Log.i(TAG, "showFullScreenAd: shown");
            }
        });
    }

    /** The banner's LayoutParams carry the display ad size set. */
    public void getDisplayAd(final Context context, final TapjoyDisplayAdNotifier notifier) {
        final int width;
        final int height;
        synchronized (this) {
            width = mAdWidth;
            height = mAdHeight;
        }
        mHandler.post(new Runnable() {
            public void run() {
                notifier.getDisplayAdResponse(placeholder(context, width, height));
            }
        });
    }

    private static View placeholder(Context context, int width, int height) {
        View ad = new View(context);
        ad.setBackgroundColor(Color.DKGRAY);
        ad.setLayoutParams(new ViewGroup.LayoutParams(width, height));
        return ad;
    }
}
