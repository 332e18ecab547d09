/*
 * Detects whether the Heyzap package is installed, loads the Heyzap library on the UI thread when
 * it is, and posts check-ins carrying a comment.
 */
package com.daltaro.library;

import android.content.pm.PackageManager;
import android.util.Log;

import com.heyzap.sdk.HeyzapLib;

public class EMHeyzap 
{
	private static final String TAG = "daltaro-heyzap";
	private static RootActivity sActivity;

	private static boolean sIsHeyzapAvailable = false;
	private static boolean sIsHeyzapLoaded = false;
	
	public static void init(RootActivity activity)
	{
		sActivity = activity;
		
		// Test if Heyzap is present on the device
		try {
	        // Throws NameNotFoundException when the package is absent, which leaves availability
	        // false.
	        sActivity.getPackageManager().getApplicationInfo("com.heyzap.android", 0);
	        sIsHeyzapAvailable = true;
	    } catch (PackageManager.NameNotFoundException e) {
	    	sIsHeyzapAvailable = false;
	    }
		
	    Log.e(TAG,"Heyzap available:" + sIsHeyzapAvailable);
	    
	    // Load Heyzap if application is enabled
	    //
	    if (isHeyzapAvailable()) loadHeyzap();
	}
	
	public static boolean isHeyzapAvailable()
	{
		return sIsHeyzapAvailable;		
	}
	
	private static void loadHeyzap()
	{
        sActivity.runOnUiThread(new Runnable() 
        {
			@Override
			public void run() 
			{
				// Marked loaded before the call and reset if it throws, so a failed load is tried
				// again by the next checkin.
				sIsHeyzapLoaded = true;
				try
				{
					HeyzapLib.load(sActivity, false);
				}
				catch(Exception e)
				{
					sIsHeyzapLoaded = false;
				}
			}
		});
	}
	
	public static void checkin(final String comment)
	{
		// Loads even when the package check failed; both posts go to the UI thread in order, so
		// loading runs before the check-in.
		if (!sIsHeyzapLoaded) loadHeyzap();
		
		sActivity.runOnUiThread(new Runnable() 
		{
			@Override
			public void run() 
			{
				try
				{
					HeyzapLib.checkin(sActivity, comment);	
				}
				catch(Exception e)
				{
					Log.e(TAG,"Error in checking");
				}
			}
		});
	}
}
