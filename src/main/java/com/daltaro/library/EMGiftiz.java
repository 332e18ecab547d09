/*
 * Bridges the game to the Giftiz SDK through static calls that all use the activity stored by
 * attach, so attach must run before any other method. Mission, purchase, click and status requests
 * are posted to the UI thread; the button status is cached in sStatus, refreshed when the SDK
 * calls buttonNeedsUpdate, and read back by getStatus as an integer.
 */
package com.daltaro.library;

import android.app.Activity;
import android.util.Log;

import com.purplebrain.giftiz.sdk.GiftizSDK;

public class EMGiftiz
implements GiftizSDK.Inner.ButtonNeedsUpdateDelegate
{
	private static final String TAG = "Giftiz";
	private static final boolean DEBUG = true;
	 
	private static Activity sActivity;
	private static final boolean sUseGiftiz		= true;
	
	private static EMGiftiz sInstance = null;
	
	/**
	 * Starts invisible, so getStatus returns 0 until the first status query has run on the UI
	 * thread.
	 */
	private static GiftizSDK.Inner.GiftizButtonStatus sStatus  = GiftizSDK.Inner.GiftizButtonStatus.ButtonInvisible;

	public static void attach(RootActivity activity)
	{
		if (sUseGiftiz)
		{
			sActivity = activity;
			sInstance = new EMGiftiz();
			GiftizSDK.Inner.setButtonNeedsUpdateDelegate(sInstance);
		}
	}
	
	public static void onGiftizResume()
	{
		if (sUseGiftiz)
		{
			GiftizSDK.onResumeMainActivity(sActivity);
		}
	}

	
	public static void onGiftizPause()
	{
		if (sUseGiftiz)
		{	
			GiftizSDK.onPauseMainActivity(sActivity);
		}
	}
	
	
	public static void missionComplete()
	{
		if (sUseGiftiz)
		{
			sActivity.runOnUiThread(new Runnable() 
			{			
				@Override
				public void run() 
				{
					if (DEBUG) Log.i(TAG, "Giftiz Mission Complete");
					GiftizSDK.missionComplete(sActivity);
				}
			});
		}
	}
	

	public static void inAppPurchase(final float amountPayedByUser) 
	{
		if (sUseGiftiz)
		{
			sActivity.runOnUiThread(new Runnable()
			{		
				@Override
				public void run() 
				{
					if (DEBUG) Log.i(TAG, "Giftiz Purchase:" + amountPayedByUser);
					GiftizSDK.inAppPurchase(sActivity, amountPayedByUser);
				}
			});
		}
	}
	
	public static void giftizClicked() 
	{
		if (sUseGiftiz)
		{
			sActivity.runOnUiThread(new Runnable()
			{		
				@Override
				public void run() 
				{
					if (DEBUG) Log.i(TAG, "Giftiz clicked");
					GiftizSDK.Inner.buttonClicked(sActivity);
				}
			});
		}
	}
	
	/**
	 * Maps the cached status to a code, e.g. a badge status gives 2; any other value falls through
	 * to 0.
	 */
	public static int getStatus()
	{
		switch (sStatus)
		{
		case ButtonInvisible	:  return 0;
		case ButtonNaked 		:  return 1;
		case ButtonBadge		:  return 2;
		case ButtonWarning		:  return 3;
		}
		
		// Unknown
		return 0;
	}

	@Override
	public void buttonNeedsUpdate() 
	{
		askStatus();
	}

	/**
	 * The status is written later on the UI thread, so a getStatus call right after this may still
	 * return the old value.
	 */
	public static void askStatus() 
	{
		if (sUseGiftiz)
		{
			sActivity.runOnUiThread(new Runnable()
			{
				@Override
				public void run() 
				{
					sStatus = GiftizSDK.Inner.getButtonStatus(sActivity);
				}
			});
		}
	}
}
