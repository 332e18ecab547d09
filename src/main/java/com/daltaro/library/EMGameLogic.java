/*
 * Drives the native game layer from the GL surface callbacks. onSurfaceCreated initialises the
 * native side only for the first surface of this object, and on every surface restarts a staged
 * resource reload that onDrawFrame advances one step per frame before native drawing begins.
 * onPause and onSurfaceDestroyed clear the status or surface flag that onDrawFrame checks, so
 * frames do nothing until onResume or the next surface creation.
 */
package com.daltaro.library;

import android.util.Log;

/** 
 * Logic Layer of the game
 */
public class EMGameLogic
{
	
	private static final String TAG = "daltaro-lib";
	enum EMGameStatus
	{
		INIT,
		PAUSE,
		RUNNING
	}
	
	// Status
	private EMGameStatus mStatus;
	public EMGameStatus getStatus()
	{
		return mStatus;
	}
	
	// Rendering
	private RootActivity 				mActivity;
	private boolean 					mFirstTime;
	private boolean 					mIsValidSurface;
	
	/**
	 * Matches the activity's model string against two fixed substrings; the result goes to the
	 * native layer at first surface creation.
	 */
	public boolean isLowPhone()
	{
		if (mActivity.mModel.contains("SPH-M900") || mActivity.mModel.contains("GT-I5700")) // Samsung Spica or Moment
		{
			Log.e(TAG, "Samsung Spica or Moment Detected. No OpenGL ES 1.X allowed");
			return true;
		}
		return false;
	}
	
	public EMGameLogic(RootActivity a)
	{
		mActivity		= a;
		mFirstTime		= true;
		mIsValidSurface	= false;
		mResourcesLoaded	= false;
		mResumeStep			= -1; // Not resuming
	}
	
	public void onSurfaceCreated(float one_dp, int glVersion, boolean isFullVersion)
	{
		Log.i(TAG, "onSurfaceCreated :" + glVersion + " " + isFullVersion );
		mStatus			= EMGameStatus.INIT;
		if (mFirstTime)
		{
			// Later surfaces skip this call and rely only on the staged reload that onDrawFrame
			// runs.
			RootActivity.nativeOnSurfaceCreated(one_dp, glVersion, isFullVersion, isLowPhone());
			mFirstTime		= false;
		}

		// A new surface comes with a new context, so the staged reload in onDrawFrame runs again.
		mResumeStep	= 0;
		mResourcesLoaded	= false;
		mStatus					= EMGameStatus.RUNNING;
		mIsValidSurface			= true;
		mDrawFrameLogged		= false;
		// Start the Loading Screen Chrono
		//
		startTime = System.currentTimeMillis();
	}
	
	public void onPause()
	{
		mStatus = EMGameStatus.PAUSE;
	}
	
	public void onResume()
	{
		mStatus = EMGameStatus.RUNNING;
	}
	
	
	public void onSurfaceChanged(int w, int h)
	{
		Log.i(TAG,"EMGameLogic::onSurfaceChanged tid:" + Thread.currentThread().getId());
		RootActivity.nativeOnSurfaceChanged(w,h);

		mDrawFrameLogged		= false;
	}
	
	// Resume
	private int				mResumeStep;
	private boolean			mResourcesLoaded;

	public void onDrawFrame()
	{		
		if (mStatus == EMGameStatus.RUNNING && mIsValidSurface )
		{
			// Update Resources
			//
			if (!mResourcesLoaded &&  mResumeStep >= 0) 
			{
				// Recharge les ressources de rendu 
				//
				switch (mResumeStep)
				{
					case 0   : RootActivity.nativeReloadStep1(); 
							   mResumeStep = 1; 
							   break;
					case 1 : RootActivity.nativeBetweenStep1AndStep2(); 
							 mResumeStep = 2; 
							 break;
					case 2 : RootActivity.nativeBetweenStep1AndStep2(); 
							 mResumeStep = 3; 
							 break;
					case 3 : RootActivity.nativeBetweenStep1AndStep2(); 
							 mResumeStep = 4; 
							 break;
					case 4 : RootActivity.nativeBetweenStep1AndStep2(); 
							 mResumeStep = 5; 
							 break;
					case 5 : RootActivity.nativeReloadStep2(); 
							 mResumeStep = 6; 
							 mCounter = 0;
							 break;
					// With a wrong orientation mCounter climbs from 0 to 61, so this step waits at
					// most 62 frames before ending the reload.
					case 6 : if (!RootActivity.nativeHasGoodOrientation() &&  mCounter <= 60)
							 {
							 	mCounter++;
							 }
							 else
							 {
							 	mResumeStep = -1;
							 	mResourcesLoaded = true; 
							 }
				}
			}
			else
			{
				RootActivity.nativeDrawIteration();
			}
		}
	}
	
	private	boolean					mDrawFrameLogged;
	private int 					mCounter;
	private long 					startTime;
	private long 					endTime;
	
	public void onSurfaceDestroyed()
	{
		
		Log.i(TAG,"EMGameLogic::onSurfaceDestroyed tid:" + Thread.currentThread().getId());
		// Cleared before the native call so later game-logic frames no longer reach native code.
		mIsValidSurface = false;
		RootActivity.nativeOnSurfaceDestroyed();
	}
	
	public void onDestroy()
	{
	}
	
}
