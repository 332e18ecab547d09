/*
 * Adapts Mobclix full-screen ads to AdFSInterface. preload creates an ad view and requests an ad
 * on the UI thread. FSListener reports the result to the owning AdFS. show displays the ad on the
 * UI thread and drops the view so that the next preload starts fresh.
 */
package com.daltaro.library;

import android.app.Activity;
import android.util.Log;

import com.mobclix.android.sdk.MobclixAdView;
import com.mobclix.android.sdk.MobclixFullScreenAdView;
import com.mobclix.android.sdk.MobclixFullScreenAdViewListener;
import com.mobclix.android.sdk.MobclixMMABannerXLAdView;

public class AdMobclixFS implements AdFSInterface
{
    private static final String TAG = "daltaro-mobclix";

    private static final boolean DEBUG = true;
    
    private Activity _Activity;
    private AdFS _Cb;
    /**
     * Holds the ad from the request until it is shown or fails to load; while it is set, preload
     * makes no new request.
     */
    private MobclixFullScreenAdView _Ad;
    private MobclixAdView _Adview;

    public AdMobclixFS(Activity activity, AdFS cb) {
        _Activity = activity;
        _Cb = cb;
        _Adview = new MobclixMMABannerXLAdView(activity);
    }    

    public void preload() {
        Log.i(TAG, "Mobclix Preload");
        // In this branch nothing is reported to AdFS, so AdFS's status stays as it was.
        if (_Ad != null) {
            Log.i(TAG, "Mobclix Ad already preloaded");
        } else {
            // The view is built and the request is made on the UI thread, so _Ad is assigned after
            // preload has already returned.
            _Activity.runOnUiThread( 
                    new Runnable() { 
                        public void run() {
                            _Ad = new MobclixFullScreenAdView(_Activity);
                            _Ad.addMobclixAdViewListener(new FSListener());                            
                            // The result arrives later through FSListener, not before preload
                            // returns.
                            _Ad.requestAd(); 
                        }
                    });
        }
    }
    public void show() {
        // hasAd guards against showing before the load callback has succeeded.
        if (_Ad != null && _Ad.hasAd()) {
            _Activity.runOnUiThread( 
                    new Runnable() { 
                        public void run() {
                            Log.i(TAG, "Mobclix Show Ad");
                            _Ad.displayRequestedAd();
                            // Clearing the view here lets the next preload create a new view and
                            // request a new ad.
                            _Ad = null;
                        }
                    });
         }
    }

    private class FSListener implements MobclixFullScreenAdViewListener {

        public void onFinishLoad(MobclixFullScreenAdView mobclixFullScreenAdView) {
            Log.i(TAG, "Mobclix Interstitial preloaded");
            // _Ad is kept, because show still needs it to display the loaded ad.
            _Cb.successToPreload();
        }

        public void onFailedLoad(MobclixFullScreenAdView mobclixFullScreenAdView, int code){
            String error = "";
            // -503: no ad available
            if (code == -503) {
                error = "UNAVAILABLE";
            } else {
                // Any other code is logged as its number, so -1 becomes "-1".
                error = error + code;
            }
            Log.i(TAG, "Error Mobclix Interstitial: " + error );
            // Dropping the failed view lets the next preload, which AdFS sends to another source,
            // start a fresh request here too.
            _Ad = null;
            _Cb.failToPreload();
        }

        public void onPresentAd(MobclixFullScreenAdView mobclixFullScreenAdView) {}
        public void onDismissAd(MobclixFullScreenAdView mobclixFullScreenAdView) {}
        /**
         * Supplies no keywords and no query for the request.
         */
        public String keywords() { return null; }
        public String query() { return null; }
        
    }            
}
