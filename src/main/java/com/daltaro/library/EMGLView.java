/*
 * A GLSurfaceView that collects touch, double-tap and key input into a shared, lock-guarded event
 * queue and selects its EGL setup at startup. initialize must run before use. It creates the queue
 * and lock, probes the device with EMConfigLister, installs EMConfigChooser and EMContextFactory,
 * and starts EMRenderer in render-when-dirty mode. Touch input reuses ten preallocated
 * EMMouseEvent slots indexed by mEventUsed, while key input creates new events. Lifecycle
 * callbacks notify the activity's game logic before the superclass runs, and detaching from the
 * window ends the process.
 */
package com.daltaro.library;

import android.content.Context;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import java.util.Vector;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class EMGLView extends GLSurfaceView implements IEMGLView, 	GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener {

	private final static String TAG = "daltaro-lib";
    /**
     * Static, so every instance shares one activity and the most recent initialize call sets it.
     */
    private static RootActivity mActivity = null;
    Vector<EMEvent> 			mEvents;
    /**
     * Created in initialize; every add to mEvents in this class happens while holding it.
     */
    Lock 						mLockEvents;
    /**
     * Counts the lNavEvent slots handed out. onDispatchTouchEvent stops adding touch events once
     * it reaches 9.
     */
    int							mEventUsed;

    /**
     * Queued touch events are these same slot objects, so writing to a slot also changes the event
     * already in mEvents.
     */
    EMMouseEvent				lNavEvent[] 		= new EMMouseEvent[10];
    
    GestureDetector 			mGestureScanner;
    private EMRenderer 			mRenderer 			= null;
    
    public int mWidth = 0;
    public int mHeight = 0;
    
    public EMGLView(Context context) {
        super(context);
        setFocusable(true);
    }

    // Constructor for XML
    public EMGLView(Context context, AttributeSet pAttr) {
        super(context, pAttr);
        setFocusable(true);
    }
    
    // =================================================================================================================

    @Override
    protected void onSizeChanged(int pW, int pH, int oldw, int oldh) {
        super.onSizeChanged(pW, pH, oldw, oldh);
	    Log.i(TAG,"Resize: x:" + pW + " h:" + pH);
        mWidth = pW;
        mHeight = pH;
    }

    // =================================================================================================================

    public void initialize(RootActivity pActivity) {
    	mActivity = pActivity;
        mEvents = new Vector<EMEvent>();
        // Passing true makes the lock fair, so waiting threads get it in arrival order.
        mLockEvents = new ReentrantLock(true);

        setFocusable(true);
        setFocusableInTouchMode(true);
        for( int i = 0; i < 10; i += 1 ) {
            lNavEvent[i] = new EMMouseEvent();
        }
        mEventUsed = 0;
        mGestureScanner = new GestureDetector(pActivity, this);

		// Choose an OpenGLES Version according to the configuration
		EMConfigChooser config = null;
		EMContextFactory context;
		{
			EMConfigLister lLister = new EMConfigLister(mActivity);
			lLister.list();

			Log.i("InitGL: ", "ogles2:" + (!lLister.isNotCompatibleOGLES2()) + " " + lLister.isRGB565Compatible(EOGLESVersion.OGLES2) );
			// Only this branch sets config. The ES 1 branch finishes the activity instead. If
			// neither test passes, config stays null and is passed on as is.
			if (lLister.isRGB565Compatible(EOGLESVersion.OGLES2) == true && lLister.isNotCompatibleOGLES2() == false) {
				Log.i("InitGL", "Try RGBA_565 OGLES2");
				// Sets the surface format to the same RGB_565 format the chooser will search for.
				getHolder().setFormat(PixelFormat.RGB_565);
				config = new EMConfigChooser(EOGLESVersion.OGLES2, PixelFormat.RGB_565);
			} else if (lLister.isRGB565Compatible(EOGLESVersion.OGLES1) == true && lLister.isNotCompatibleOGLES1() == false) {
				Log.e("InitGL", "OpenGL ES 2.X required");
				mActivity.finish();
			}
			context = new EMContextFactory();
		}
        
        // GLSurfaceView requires the chooser and context factory to be set before setRenderer, so
        // this order must stay.
        setEGLConfigChooser(config);
        setEGLContextFactory(context);
        mRenderer = new EMRenderer(mActivity, this, config);
        setRenderer(mRenderer);
        // In this mode frames are drawn only when a render is requested. The mode is set after
        // setRenderer, as GLSurfaceView requires.
        setRenderMode(RENDERMODE_WHEN_DIRTY);
    }

	@Override
    public void surfaceDestroyed(SurfaceHolder pH) {
		Log.i(TAG, "surfaceDestroyed");
		// Game logic is told first, before the superclass handles the surface going away.
		if( mActivity.getGameLogic() != null ) {
			mActivity.getGameLogic().onSurfaceDestroyed();
		}
        super.surfaceDestroyed(pH);
    }

	@Override
    public void onPause() {
		if( mActivity.getGameLogic() != null ) {
			mActivity.getGameLogic().onPause();
		}
		super.onPause();
    }

    @Override
    public void onResume() {
    	if( mActivity == null ) {
			Log.e(TAG, "onResume mActivity is null"); 
    	}
		if( mActivity.getGameLogic() != null ) {
			mActivity.getGameLogic().onResume();
		}
        // Game logic resumes before the superclass resumes rendering.
        super.onResume();
    }

    /**
     * Feeds the gesture detector first, so a double tap can take a slot before the pointers do.
     * Each pointer then fills a slot with the masked action, coordinates and pointer id, stopping
     * once nine slots are in use. The method always returns false.
     */
    public boolean onDispatchTouchEvent(MotionEvent pEvent) {
        if( mEventUsed < 9 ) {
			int ptrId;
			mGestureScanner.onTouchEvent(pEvent);

        // Only the first slot this call fills gets type 0; key events use type 1.
        lNavEvent[mEventUsed].mType = 0;

            mLockEvents.lock();

			int  action = pEvent.getAction();
			for( int i = 0; i < pEvent.getPointerCount(); i += 1 ) {
				if( mEventUsed >= 9 ) break;
				
				ptrId = pEvent.getPointerId(i);
				// ACTION_MASK strips the pointer index bits. Every pointer of one event gets the
				// same action, such as ACTION_POINTER_DOWN for a second finger.
				lNavEvent[mEventUsed].mAction = action & MotionEvent.ACTION_MASK;
				lNavEvent[mEventUsed].mX = pEvent.getX(i);
				lNavEvent[mEventUsed].mY = pEvent.getY(i);
				lNavEvent[mEventUsed].mID = ptrId;
				mEvents.add(lNavEvent[mEventUsed]);
				mEventUsed += 1;
			}
            mLockEvents.unlock();
			try {
				// Blocks the calling thread for 16 ms after each accepted touch event.
				Thread.sleep( 16 );
			} catch( InterruptedException e ) {
				Log.w( TAG, "sleep interrupted" );
			}
		}
        return false;
    }

    public void onKey(int pKeyCode, KeyEvent keyEvent, boolean fPress) {
    	// Unlike touch input, each key press is a new object and does not use up a slot.
    	EMKeyEvent lKeyEvent = new EMKeyEvent();
        lKeyEvent.mType = 1;
		lKeyEvent.mIsPressed = fPress;
		// getUnicodeChar gives 0 for keys that produce no character.
		lKeyEvent.mUChar = keyEvent.getUnicodeChar();
		lKeyEvent.mKeycode = pKeyCode;
		lKeyEvent.mIsAltPressed = keyEvent.isAltPressed();
		lKeyEvent.mIsShiftPressed = keyEvent.isShiftPressed();
		lKeyEvent.mIsSymPressed = keyEvent.isSymPressed();
		mLockEvents.lock();
		mEvents.add(lKeyEvent);
		mLockEvents.unlock();
    }

    // =================================================================================================================
    public boolean onDown(MotionEvent event) {
        // This and the other gesture callbacks, apart from onDoubleTap, do nothing and return
        // false.
        return false;
    }
    
    public void onShowPress(MotionEvent event) {
    }
    
    public boolean onSingleTapUp(MotionEvent event) {
        return false;
    }
    
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }
    
    public void onLongPress(MotionEvent event) {
    }
    
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }
    
    public boolean onSingleTapConfirmed(MotionEvent event) {
        return false;
    }
    
    public boolean onDoubleTapEvent(MotionEvent event) {
        return false;
    }
    
    public boolean onDoubleTap(MotionEvent event) {
        mLockEvents.lock();
        // Fills the next slot under the lock with pointer id 0. Returning true tells the detector
        // the tap was handled.
        lNavEvent[mEventUsed].mAction = 7; // double tap action
        lNavEvent[mEventUsed].mX = event.getX();
        lNavEvent[mEventUsed].mY = event.getY();
        lNavEvent[mEventUsed].mID = 0;
        mEvents.add(lNavEvent[mEventUsed]);
        mEventUsed += 1;
        mLockEvents.unlock();
        return true;
    }

    // =================================================================================================================
    
	@Override
	public void onDetachedFromWindow() {
		// Stop the main thread at this point and exit
		Log.e(TAG, "quit application");
		super.onDetachedFromWindow();
		// Ends the whole process once the superclass has finished detaching.
		System.exit(0);
	}
}
