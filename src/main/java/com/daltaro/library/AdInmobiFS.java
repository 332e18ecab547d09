/*
 * Wraps an InMobi interstitial behind AdFSInterface, keyed by the app id passed to the
 * constructor. preload creates one interstitial and starts loading it. The listener reports
 * success or failure to the AdFS callback, and show displays the ad only once it is in the READY
 * state. _Ad holds at most one pending ad. It is cleared after display or after a failed request,
 * so a following preload creates a new one.
 */
package com.daltaro.library;

import android.app.Activity;
import android.util.Log;

import com.inmobi.androidsdk.IMAdInterstitial;
import com.inmobi.androidsdk.IMAdInterstitialListener;
import com.inmobi.androidsdk.IMAdRequest;

public class AdInmobiFS implements AdFSInterface {
	private static final boolean DEBUG = true	;
	private static final String TAG = "daltaro-inmobi";
	
	private Activity           _Activity;
	private IMAdInterstitial   _Ad;
	private AdFS               _Cb;
	/**
	 * Passed unchanged to each new IMAdInterstitial.
	 */
	private String             _AppId;
	
	public AdInmobiFS(Activity activity, String appIdApiKey, AdFS cb) {		
		_Activity = activity;
		_AppId    = appIdApiKey;
		_Cb       = cb;
	}

	@Override
	public void preload() {
		if (DEBUG) { Log.i(TAG, "InMoby Preload"); }
		
		if (_Ad != null) {
			if (DEBUG) { Log.i(TAG, "InMoby Ad already preloaded"); }
			return;
		}
		
		// A request with default settings; no targeting is added before the load.
		IMAdRequest req = new IMAdRequest();		
		_Ad = new IMAdInterstitial(_Activity, _AppId);
		_Ad.setImAdInterstitialListener(new FSListener());
		_Ad.loadNewAd(req);				
	}

	@Override
	public void show() {
		// Any state other than READY, including a load still in progress, makes show return
		// without doing anything.
		if (_Ad == null || _Ad.getState() != IMAdInterstitial.State.READY) { return; }
		_Ad.show();
        _Ad = null;
	}
	
	
	/**
	 * Implementation of the interface IMAdInterstitialListener so we know what to do when the ad loads
	 */
	private class FSListener implements IMAdInterstitialListener {
		@Override
		public void onAdRequestFailed(IMAdInterstitial imAdInterstitial, IMAdRequest.ErrorCode errorCode) {
			if (DEBUG) { Log.i(TAG, "Error InMoby Interstitial: "+ errorCode); }
			// Clearing lets the next preload retry, including one made from inside failToPreload.
			_Ad = null;
			_Cb.failToPreload();
		}
		@Override
		public void onAdRequestLoaded(IMAdInterstitial imAdInterstitial) {
			if (DEBUG) { Log.i(TAG, "Loaded InMoby Interstitial"); }
			// The ad is kept here so that show can find it in the READY state.
			_Cb.successToPreload();
		}
		@Override
		public void onDismissAdScreen(IMAdInterstitial imAdInterstitial) { }
		@Override
		public void onLeaveApplication(IMAdInterstitial imAdInterstitial) { }
		@Override
		public void onShowAdScreen(IMAdInterstitial imAdInterstitial) { }
	}


}
