/*
 * Keeps the screen on while the game asks for it, using the activity stored by attach. lockScreen
 * posts the keep-screen-on window flag and records a checkpoint; checkTimeout compares the time
 * since the last checkpoint with TIMEOUT and, once it is exceeded, clears the flag and restarts
 * the clock.
 */
package com.daltaro.library;

import android.util.Log;

import java.util.Calendar;
import java.util.Date;

public class EMPowerMgmt 
{

	private static final String TAG = "daltaro-lib";
	/**
	 * One minute plus 30 seconds, 90000 ms.
	 */
	public static long TIMEOUT = 1000L*60L*1L + 1000L*30L;
	private static RootActivity sActivity = null;
	private static Date sLastCheck = new Date();
	
	public static void attach(RootActivity activity)
	{
		sActivity = activity;
	}
	
	// Lock
	public static void lockScreen()
	{
		sActivity.mHandler.post(new Runnable() 
		{
			@Override
			public void run() 
			{
		        sActivity.getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			}
		});
		checkPoint();
	}

	public  static void unlockScreen()
	{
		// check() returns true, so the flag is always cleared.
		if (check())
		{
			sActivity.mHandler.post(new Runnable() 
			{
				@Override
				public void run() 
				{
			        sActivity.getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				}
			});		
		}
	}
	
	public		static boolean check()
	{
		return true;
	}

	public static void checkTimeout() 
	{
		Date timeNow = new Date();
		
		Calendar calNow = Calendar.getInstance();
		calNow.setTime(timeNow);
		long millisNow = calNow.getTimeInMillis();
		
		Calendar calLast = Calendar.getInstance();
		calLast.setTime(sLastCheck);
		long millisLast = calLast.getTimeInMillis();
		
		long diff = millisNow - millisLast;
		// E.g. a checkTimeout 95 s after the last checkpoint gives 95000 > 90000, so the flag is
		// cleared.
		if (diff > TIMEOUT)
		{
			// Remove lock on the screen
			//
			Log.i(TAG,"EMPowerMgmt Timeout");
			EMPowerMgmt.unlockScreen();
			EMPowerMgmt.checkPoint();
		}		
	}
	
	public static void checkPoint()
	{
		sLastCheck = new Date();
	}
}
