/*
 * Static wrapper around the Tapjoy SDK that feeds banner, full-screen ad and point results back to
 * native code. attach must run first, because init and initBanner log an error and return while no
 * activity is stored. init connects once. initBanner then records the screen size, finds the ad
 * layout and picks a banner size on the UI thread. showBannerAds requests a banner, and a
 * successful response swaps it into the layout on the UI thread and reports 0 to native code,
 * while a failure reports 2. The shared sBannerVisible flag lets hideBannerAds make late banner
 * responses drop their view.
 */
package com.daltaro.library;

import android.graphics.Point;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.LinearLayout;

import com.daltaro.basketball2.R;
import com.tapjoy.TapjoyConnect;
import com.tapjoy.TapjoyDisplayAdNotifier;
import com.tapjoy.TapjoyFullScreenAdNotifier;
import com.tapjoy.TapjoyNotifier;

import java.util.Hashtable;

public class EMTapJoy {

    private static final String TAG = "daltaro-lib";
    private static final boolean DEBUG = true;

    private static RootActivity sActivity;
    /**
     * Read when a full-screen ad finishes loading; only the value 1 makes showFeaturedApp display
     * it. Written only through setStatus.
     */
    private static int sStatus = 0;
    private static Point mScreenSize;
    private static LinearLayout mAdLayout;
    /**
     * Set by showBannerAds and cleared by hideBannerAds; checked inside the asynchronous banner
     * callback to drop responses that arrive after hiding.
     */
    private static boolean sBannerVisible = false;
    /**
     * Guards init so the Tapjoy connection is requested at most once per process.
     */
    private static boolean sInitialized = false;

    public static void attach(RootActivity rootActivity, int layout) {
        sActivity = rootActivity;
    }

    /* status:
     * 0: banner displayed
     * 2: fetching the banner failed */
    
    public static native void nativeBannerAdResponseCB(int ok);
    public static native void nativeFeaturedAppShownCB();
    public static native void nativeTapJoyGetPoints(int points);

    public static void init(String appId, String appKey) {

        if(sActivity == null) {
            Log.e(TAG, "you must call EMTapJoy.attach() before EMTapJoy.init()");
            return;
        }

        // A second init returns here without reconnecting, even if it passes a different appId.
        if(sInitialized) {
            Log.e(TAG, "Tapjoy already initialized");
            return;
        }
        
        Hashtable<String, String> connectFlags = new Hashtable<String, String>();
        connectFlags.put("enable_logging", "false");
        TapjoyConnect.requestTapjoyConnect(sActivity, appId, appKey, connectFlags);

        sInitialized = true;
        Log.d(TAG, "Tapjoy initialized appId: " + appId);
    }

    public static void initBanner() {

        if(sActivity == null) {
            Log.e(TAG, "you must call EMTapJoy.attach() before EMTapJoy.initBanner()");
            return;
        }

        sActivity.runOnUiThread(new Runnable() {
            @Override
                public void run() {

                    // Runs on the UI thread because it reads the window's display and looks up a
                    // view.
                    Display display = sActivity.getWindowManager().getDefaultDisplay();
                    
                    mScreenSize = new Point();
                    mScreenSize.x = display.getWidth();
                    mScreenSize.y = display.getHeight();
                
                    // showBannerAds logs and returns while this is still null, so this Runnable
                    // must have run before banners are requested.
                    mAdLayout = (LinearLayout)sActivity.findViewById(R.id.AdLinearLayout);

                    // Set size of image
                    if(mScreenSize.x  < 900) {
                        // Widths under 900 pixels get the small banner; for example, a
                        // 720-pixel-wide screen gets "320x50" and a 1080-pixel-wide screen gets
                        // "640x100".
                        TapjoyConnect.getTapjoyConnectInstance().setDisplayAdSize("320x50");
                    } else {
                        TapjoyConnect.getTapjoyConnectInstance().setDisplayAdSize("640x100");
                    }
                }
            });
    }

    public static void onPause() {
        // Auto-refresh is turned off before pausing so no banner refresh is requested while the
        // activity is in the background; onResume turns it back on.
        TapjoyConnect.getTapjoyConnectInstance().enableDisplayAdAutoRefresh(false);
        TapjoyConnect.getTapjoyConnectInstance().appPause();
    }

    public static void onResume() {
        TapjoyConnect.getTapjoyConnectInstance().enableDisplayAdAutoRefresh(true);
        TapjoyConnect.getTapjoyConnectInstance().appResume();
    }

    public static void showOffers() {
        TapjoyConnect.getTapjoyConnectInstance().showOffers();
    }
    
    public static void getPoints() {
        TapjoyConnect.getTapjoyConnectInstance().getTapPoints(new TapjoyNotifier () {
                @Override public void getUpdatePoints(String currencyName, int pointTotal) {
                    // The point total reaches native code only on success; currencyName is
                    // dropped.
                    nativeTapJoyGetPoints(pointTotal);
                }
                @Override public void getUpdatePointsFailed(String error) {
                    // On failure native code gets no callback, so it must not wait for one.
                    Log.e(TAG, "TapJoy failed fetching points: " + error);
                }
            });
    }

    public static void showFeaturedApp() {
        TapjoyConnect.getTapjoyConnectInstance().getFullScreenAd(new TapjoyFullScreenAdNotifier () {
                @Override public void getFullScreenAdResponse() {
                    Log.i(TAG, "Preloading Tapjoy Ad OK");
                    if(sStatus == 0) {
                    }
                    // Native code is notified before the ad is shown; with any status other than 1
                    // the loaded ad is left unshown.
                    if(sStatus == 1) {
                        nativeFeaturedAppShownCB();
                        TapjoyConnect.getTapjoyConnectInstance().showFullScreenAd();
                        return;
                    }
                }
                @Override public void getFullScreenAdResponseFailed(int error) {
                    Log.e(TAG, "TapJoy failed fetching FeaturedApp: " + error);
                }
            });
    }

    public static void showBannerAds() {

        // The flag is set before the layout check, so it stays true even when this call returns
        // early.
        sBannerVisible = true;
        
        if(mAdLayout== null) {
            Log.e(TAG, "AdLayout is null");
            return;
        }
        
        TapjoyConnect.getTapjoyConnectInstance().enableDisplayAdAutoRefresh(true);
        TapjoyConnect.getTapjoyConnectInstance().getDisplayAd(sActivity, new TapjoyDisplayAdNotifier () {
                @Override public void getDisplayAdResponse(View adView) {
                    // A banner can arrive after hideBannerAds ran; it is discarded here instead of
                    // being made visible again.
                    if(sBannerVisible == false) {
                        Log.d(TAG, "Tapjoy show banners too late");
                        return;
                    } else  {
                        // scaleDisplayAd only logs the target width and the ad's layout size, then
                        // returns the same view unchanged.
                        View scaledAdView = scaleDisplayAd(adView, mScreenSize.x);
                        updateDisplayAdInUI(sActivity, scaledAdView);
                    }
                }
                @Override public void getDisplayAdResponseFailed(String error) {
                    Log.e(TAG, "TapJoy failed fetching BannerAds: " + error);
                    // Status 2 tells native code that fetching the banner failed.
                    nativeBannerAdResponseCB(2);
                }
                });
    }

    public static void hideBannerAds() {
        // Cleared before the activity check so any pending banner response is dropped even if this
        // returns early.
        sBannerVisible = false;
        
        if(sActivity == null) {
            Log.e(TAG, "sActivity is null");
            return;
        }
      
        TapjoyConnect.getTapjoyConnectInstance().enableDisplayAdAutoRefresh(false);
        sActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(mAdLayout== null) {
                        Log.e(TAG, "AdLayout is null");
                        return;
                    }
                    // INVISIBLE rather than GONE, so the layout keeps its space on screen.
                    mAdLayout.setVisibility(View.INVISIBLE);
                }
            });
    }

    /**
     * Variant for callers already on the UI thread: it changes the layout directly instead of
     * posting a Runnable, and it leaves sBannerVisible unchanged.
     */
    public static void hideBannerAdsUIThread() {
            TapjoyConnect.getTapjoyConnectInstance().enableDisplayAdAutoRefresh(false);
            mAdLayout.setVisibility(View.INVISIBLE);
    }

    public static void setStatus(int status) {
        sStatus = status;
    }

    private static View scaleDisplayAd(View adView, int targetWidth) {

        Log.i(TAG, "targetWidth: " + targetWidth);
        int width = adView.getLayoutParams().width;
        int height = adView.getLayoutParams().height;
        Log.i(TAG, "width: " + width);
        Log.i(TAG, "height: " + height);
        
        return adView;
    }

    private static void updateDisplayAdInUI(RootActivity rootActivity, final View adView) {
        rootActivity.runOnUiThread(new Runnable() {
                @Override public void run() {
                    // Old banners are removed first, so the layout holds only the newest ad view.
                    mAdLayout.removeAllViews();
                    mAdLayout.addView(adView);
                    mAdLayout.setVisibility(android.view.View.VISIBLE);
                    // Status 0 is reported only after the view is added and made visible.
                    nativeBannerAdResponseCB(0);
                }
            });
    }
}
