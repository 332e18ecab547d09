package com.daltaro.library;

import android.app.Activity;
import android.util.Log;

import com.flurry.android.FlurryAds;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * Flurry library wrapper.
 */
public class EMFlurry {
	
    static String 		TAG 			= "Flurry";
	static Activity		sActivity		= null;

	/**
	 * Attach the class to the activity. Note that you
	 * must call start with a non null activity.
	 * @param pActivity activity to track with Flurry (must be the main activity of the application).
	 */
	public static void attach(RootActivity pActivity) {
		// start and stop do nothing until this has been called with a non-null activity.
		sActivity = pActivity;
	}

	/**
	 * Declare start event to Flurry.
	 * @param pKey flurry key
	 */
	public static void start(String pKey) {
		if( sActivity != null ) {
			// Sessions resumed within 1*60*1000 = 60000 ms continue the same session.
			FlurryAgent.setContinueSessionMillis(1*60*1000);
			FlurryAgent.onStartSession(sActivity, pKey);
			FlurryAds.initializeAds(sActivity);
			AdFlurryFS.initialized();
		}
	}

	/**
	 * Declare stop event to Flurry.
	 */
	public static void stop() {
		if( sActivity != null ) {
			FlurryAgent.onEndSession(sActivity);
		}
	}

	/**
	 * Send a event to flurry.
	 * @param pName Name of the event to send to Flurry.
	 * @param pValues List of name values.
	 */
	public static void logEvent(String pName, String[] pValues) {
		Map<String, String> dataFlurry  = new HashMap<String, String>();
		// More than 10 entries, which is 5 name/value pairs, are only logged; all pairs are still
		// sent.
		if( pValues.length > 10 ) {
			Log.e(TAG, "Too many parameters for logEvent");
		}
		// pValues is a flat name, value, name, value list. An odd length throws on the last name,
		// and a null array throws before the loop.
		for (int i = 0; i <  pValues.length; i += 2 ) {
			dataFlurry.put(pValues[i], pValues[i+1]);
		}
		FlurryAgent.logEvent(pName, dataFlurry);
	}
	
}
