/*
 * Adapts the AppLovin SDK to AdFSInterface so that AdFS can use it as one of its full-screen ad
 * sources. preload asks the SDK's ad service for the next interstitial. FSListener then reports
 * the outcome to the owning AdFS through successToPreload or failToPreload, and show displays an
 * interstitial on the stored activity.
 */
package com.daltaro.library;

import android.app.Activity;
import android.util.Log;

import com.applovin.adview.AppLovinAdView;
import com.applovin.adview.AppLovinInterstitialAd;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdService;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinSdk;

public class AdApplovinFS implements AdFSInterface
{
    private static final String TAG = "daltaro-applovin";
    private static final boolean DEBUG = true;

    private boolean _Loaded;
    private Activity _Activity;
    private AdFS _Cb;
    private AppLovinSdk _Sdk;
    private AppLovinAdView _AdView;

    public AdApplovinFS(Activity activity, AdFS cb) {
        _Sdk = AppLovinSdk.getInstance(activity);
        _Activity = activity;
        _Cb = cb;
        _Loaded = true;
        _AdView = new AppLovinAdView(AppLovinAdSize.BANNER, _Activity);
        _AdView.setAdLoadListener(new FSListener());
    }    

    public void preload() {
        AppLovinAdService adService = AppLovinSdk.getInstance( _Activity ).getAdService();
        // The load is asynchronous, so AdFS stays in its loading state until one of FSListener's
        // callbacks fires.
        adService.loadNextAd(AppLovinAdSize.INTERSTITIAL, new FSListener() );
    }
    public void show() {
        // Nothing here checks for a loaded ad, so the caller must check; AdFS calls show only
        // while its status is loaded.
        AppLovinInterstitialAd.show(_Activity);
    }
    
    /**
     * Each callback first notifies AdFS, which resets its retry step on success or raises it on
     * failure, and then records the outcome in _Loaded.
     */
    private class FSListener implements AppLovinAdLoadListener
    {
        public void adReceived(AppLovinAd ad)
        {
            Log.i(TAG, "applovin Interstitial preloaded");
            _Cb.successToPreload();
            _Loaded = true;
        }

        public void failedToReceiveAd(int code)
        {
            Log.i(TAG, "Error applovin Interstitial: " + code);
            _Cb.failToPreload();
            _Loaded = false;
        }
    }    
}
