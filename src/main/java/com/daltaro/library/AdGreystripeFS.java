/*
 * Wraps a Greystripe fullscreen ad behind AdFSInterface. preload creates one ad and starts a
 * fetch, the listener reports the outcome to the AdFS callback, and show displays the ad once it
 * is ready. _Ad holds at most one pending ad, and a preload made while one is held does nothing.
 * The ad is cleared after display or after a failed fetch, so the next preload starts over.
 */
package com.daltaro.library;

import android.app.Activity;
import android.util.Log;

import com.greystripe.sdk.GSAd;
import com.greystripe.sdk.GSAdErrorCode;
import com.greystripe.sdk.GSAdListener;
import com.greystripe.sdk.GSFullscreenAd;

public class AdGreystripeFS implements AdFSInterface {
	private static final boolean DEBUG = true	;
	private static final String TAG = "daltaro-greystrip";
	
	private Activity      _Activity;
	private GSFullscreenAd _Ad;
	private AdFS          _Cb;


	public AdGreystripeFS(Activity activity, AdFS cb) {
		_Activity = activity;
		_Cb       = cb;
		_Ad       = null;
	}
	

	@Override
	public void preload() {
		if (DEBUG) { Log.i(TAG, "Greystripe Preload"); }
		
		if (_Ad != null) {
			if (DEBUG) { Log.i(TAG, "Greystripe Ad already preloaded"); }
			return;
		}
		
		_Ad = new GSFullscreenAd(_Activity, "YOUR_GREYSTRIPE_APP_ID");
		_Ad.addListener(new FSListener());
		_Ad.fetch();				
	}


	@Override
	public void show() {
		// Calling show before the fetch finishes does nothing and keeps the pending ad for a later
		// call.
		if (_Ad == null || !_Ad.isAdReady()) { return; }		
		_Ad.display();
        // Dropping the shown ad makes the next preload fetch a new one.
        _Ad = null;
	}
	
	/**
	 * Implementation of the interface GSAdListener so we know if the ad loads
	 */
	private class FSListener implements GSAdListener {
		
		@Override
		public void onAdClickthrough(GSAd gsAd) { }

		@Override
		public void onAdDismissal(GSAd gsAd) { }

		@Override
		public void onFailedToFetchAd(GSAd gsAd, GSAdErrorCode gsAdErrorCode) {
			if (DEBUG) { Log.i(TAG, "Error GreyStripe Interstitial: "+ gsAdErrorCode); }
			// Clearing lets the next preload call retry the fetch, even one made from failToPreload.
			_Ad = null;
			_Cb.failToPreload();
		}

		@Override
		public void onFetchedAd(GSAd gsAd) {
			if (DEBUG) { Log.i(TAG, "Loaded GreyStripe Interstitial"); }
			// _Ad stays set here so that show can display it.
			_Cb.successToPreload();
		}
	}





}
