/*
 * Adapts Tapjoy full-screen ads to AdFSInterface. preload asks the Tapjoy connection for a
 * full-screen ad, and FullScreenListener reports the result to the owning AdFS and sets _Loaded.
 * show displays the ad only after such a success.
 */
package com.daltaro.library;

import android.app.Activity;
import android.util.Log;

import com.tapjoy.TapjoyConnect;
import com.tapjoy.TapjoyFullScreenAdNotifier;

public class AdTapjoyFS implements AdFSInterface
{
    private static final String TAG = "daltaro-tapjoy";

    private static final boolean DEBUG = true;
    
    /**
     * Set only by a preload result; show reads it before displaying.
     */
    private boolean _Loaded;
    private Activity _Activity;
    private AdFS _Cb;

    public AdTapjoyFS(Activity activity, AdFS cb) {
        _Activity = activity;
        _Cb = cb;
        _Loaded = false;
    }    


    public void preload() {
        
        Log.i(TAG, "Tapjoy Preload");
        
        TapjoyConnect tapjconnect = TapjoyConnect.getTapjoyConnectInstance();
        // Without a Tapjoy instance, failure is reported at once, before preload returns.
        if (tapjconnect != null) {
            TapjoyConnect.getTapjoyConnectInstance().getFullScreenAd(new FullScreenListener());                            
        } else { 
            _Loaded = false;
            _Cb.failToPreload();            
        }
    }
    
    public void show() {
        // Both the success flag and a live Tapjoy instance are needed; otherwise show does
        // nothing.
        if (_Loaded == true) {
            TapjoyConnect tapjconnect = TapjoyConnect.getTapjoyConnectInstance();
            if (tapjconnect != null) {
                TapjoyConnect.getTapjoyConnectInstance().showFullScreenAd();
            }
        }            
    }

    private class FullScreenListener implements TapjoyFullScreenAdNotifier {
        public void getFullScreenAdResponse() {
            Log.i(TAG, "Preloading Tapjoy Ad OK");
            // The flag is set before AdFS is notified, so a show triggered by the new loaded
            // status finds it already true.
            _Loaded = true;
            _Cb.successToPreload();
        }
        public void getFullScreenAdResponseFailed(int error) {
            Log.i(TAG, "Error in preloading Tapjoy Ad: " + error);
            _Loaded = false;
            _Cb.failToPreload();
        }
    }

}
