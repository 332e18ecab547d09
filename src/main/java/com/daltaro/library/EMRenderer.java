/*
 * Implements the GLSurfaceView renderer callbacks by forwarding them to the activity's game logic
 * when one exists. Each frame first drains the view's event list under its lock and sends the
 * events to native code in order, then runs one game-logic frame unless paused, requests the next
 * frame, and finally updates the paused flag from the activity's pause and resume checks.
 */
package com.daltaro.library;

import android.opengl.GLSurfaceView;
import android.util.Log;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class EMRenderer 
implements GLSurfaceView.Renderer
{
	private static final String TAG = "daltaro-lib";
	
	private EMConfigChooser mConfigChooser;
	
	// Main Activity
	private RootActivity			mActivity;
	
	private EMGLView 				mView;
	private long					mLastTimestamp;
	
	private int						mWindowWidth;
	private int 					mWindowHeight;

	// Flag
	private boolean					mFirstIteration;
	private boolean					_Paused;
	
	
	// Constructor
	//
	public EMRenderer(RootActivity a, IEMGLView view, EMConfigChooser configChooser)
	{
		mActivity		= a;
		mView			= (EMGLView) view;
		mFirstIteration = true;
		mConfigChooser	= configChooser;
		_Paused=false;
	}
	
	// Surface Created
	//
	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) 
	{
		float one_dp = mActivity.getOneDip();
		boolean isFullVersion = false;
		if (mActivity.isFullVersion()) isFullVersion = true;
		Log.i(TAG,"onSurfaceCreated one_dp = " + one_dp + " glVersion=" + EOGLESVersion.toInt(EMConfigChooser.getVersionSupported()) + " full=" + isFullVersion + " tid:" + Thread.currentThread().getId());
		// The GL version comes from the config chooser's static supported version, converted to an
		// int for the native side.
		if (mActivity.getGameLogic() != null) mActivity.getGameLogic().onSurfaceCreated(one_dp, EOGLESVersion.toInt(EMConfigChooser.getVersionSupported()), isFullVersion);

		mView.requestRender();
	}
	
	// Surface Changed
	//
	@Override
	public void onSurfaceChanged(GL10 gl, int w, int h) 
	{
		mWindowWidth	= w;
		mWindowHeight	= h;		
		Log.i(TAG,"onSurfaceChanged w=" + w + " h=" + h);
		
		if (mActivity.getGameLogic() != null) mActivity.getGameLogic().onSurfaceChanged(w, h);
	}

	
	// onDrawFrame
	//
	@Override
	public void onDrawFrame(GL10 gl)
	{
		if (mFirstIteration)
		{
			mFirstIteration = false;
		}

		// Generate Event to link Renderer thread and UI thread
		//
		mView.mLockEvents.lock();
	
		int size = mView.mEvents.size();
		
		for (int i=0; i<size; i++)
		{
			RootActivity.nativeSendEvent(mView.mEvents.get(i));
		}
		mView.mEventUsed = 0;
		mView.mEvents.clear();
			
		mView.mLockEvents.unlock();
		
	 	// Draw one iteration of the Main Scene (Loading Screen or Game is detailed on the Logic Layer )
		//
		if ((mActivity.getGameLogic() != null)&&(!_Paused))
		{
			mActivity.getGameLogic().onDrawFrame();
		}
	 	
		// Request the next frame
		//
		mView.requestRender();
		
		// Checked after drawing, so a pause request stops game-logic frames from the next frame
		// on; if a resume is also reported in the same frame, the later check clears the flag
		// again.
		if (mActivity.checkPause())
		{
			Log.i(TAG,"onDrawFrame paused tid:" + Thread.currentThread().getId());
			RootActivity.nativeOnPause();
			_Paused=true;
		}
		
		if (mActivity.checkResume())
		{
			_Paused=false;
		}		
	}
}
