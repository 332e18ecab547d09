/* Stand-in for the Mobclix SDK's fullscreen ad: a request always gets an ad, reported later on the
 * main looper; displaying it puts a plain solid placeholder over the activity's content until
 * tapped. */
package com.mobclix.android.sdk;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class MobclixFullScreenAdView {

    private static final String TAG = "MobclixFullScreenAdView";

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<MobclixFullScreenAdViewListener> mListeners =
            new ArrayList<MobclixFullScreenAdViewListener>();
    private final Activity mActivity;
    private volatile boolean mHasAd = false;

    public MobclixFullScreenAdView(Activity activity) {
        mActivity = activity;
    }

    public void addMobclixAdViewListener(MobclixFullScreenAdViewListener listener) {
        mListeners.add(listener);
    }

    /** The result reaches the listeners later, never before this returns. */
    public void requestAd() {
        for (MobclixFullScreenAdViewListener l : mListeners) {
            Log.i(TAG, "requestAd keywords=" + l.keywords() + " query=" + l.query());
        }
        mHandler.post(new Runnable() {
            public void run() {
                mHasAd = true;
                for (MobclixFullScreenAdViewListener l : new ArrayList<MobclixFullScreenAdViewListener>(mListeners)) {
                    l.onFinishLoad(MobclixFullScreenAdView.this);
                }
            }
        });
    }

    public boolean hasAd() {
        return mHasAd;
    }

    /** Shows the loaded ad once; call on the main thread. */
    public void displayRequestedAd() {
        if (!mHasAd) {
            Log.e(TAG, "displayRequestedAd: no ad loaded");
            return;
        }
        mHasAd = false;
        final ViewGroup content = (ViewGroup) mActivity.findViewById(android.R.id.content);
        final View ad = new View(mActivity);
        ad.setBackgroundColor(Color.DKGRAY);
        ad.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                content.removeView(ad);
                for (MobclixFullScreenAdViewListener l : mListeners) {
                    l.onDismissAd(MobclixFullScreenAdView.this);
                }
            }
        });
        content.addView(ad, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        Log.i(TAG, "displayRequestedAd: shown");
        for (MobclixFullScreenAdViewListener l : mListeners) {
            l.onPresentAd(this);
        }
    }
}
