/*
 * Adapts Flurry full-screen ads to AdFSInterface. preload reports to the owning AdFS before it
 * returns. It reports failure until initialized() has been called, and otherwise Flurry's
 * availability result for one fixed ad space. show fetches that ad into the view group found at
 * construction.
 */
package com.daltaro.library;

import android.app.Activity;
import android.util.Log;
import android.view.ViewGroup;

import com.flurry.android.FlurryAdSize;
import com.flurry.android.FlurryAds;

public class AdFlurryFS implements AdFSInterface
{
    private static final String TAG = "daltaro-flurry";
    /**
     * Static, so a single initialized() call enables every instance.
     */
    private static boolean sInitialized = false;
    private static final boolean DEBUG = true;
    public static void initialized() { sInitialized = true; }
    
    private boolean _IsPreLoaded;
    private Activity _Activity;
    private AdFS _Cb;
    private ViewGroup _Vg;

    public AdFlurryFS(Activity activity, AdFS cb, int layoutId) {
        _Activity = activity;
        _Cb = cb;
        _Vg = (ViewGroup) _Activity.findViewById(layoutId);
    }
    public void preload() {
        
        if(!sInitialized)
        {
            Log.e(TAG, "Flurry Ads not initialized");
            _Cb.failToPreload();            
        }
        else
        {
            Log.e("TRACE", "tid: "+Thread.currentThread().getId());
            // Checks availability for the fixed ad space with a 60000 ms timeout. The result goes
            // to AdFS synchronously in the branches below.
            _IsPreLoaded = (FlurryAds.isAdAvailable(_Activity, "Tip-Off Android Fullscreen", FlurryAdSize.FULLSCREEN, 60000));
             if(_IsPreLoaded == false)
             {
                 Log.e(TAG, "No Ad by Flurry");
                 _Cb.failToPreload();
             }
             else
             {     
                 Log.e(TAG, "Ad loaded Flurry");
                 _Cb.successToPreload();
             }
        }
    }
    public void show() {
        // show clears the flag, so each successful preload allows exactly one display.
        if((_IsPreLoaded == true) && (sInitialized == true))
        {
            FlurryAds.getAd(_Activity, "Tip-Off Android Fullscreen", _Vg, FlurryAdSize.FULLSCREEN, 60000); 
            _IsPreLoaded = false;
        }        
    }
}
