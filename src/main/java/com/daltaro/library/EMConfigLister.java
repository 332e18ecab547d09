package com.daltaro.library;

import android.util.Log;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;

/**
 * List GL configuration to check compatibility of the device. 
 */
class EMConfigLister {

	private static final String TAG = "daltaro-lib";
	private EGLDisplay mEglDisplay;
    private EGL10 mEgl;
	private RootActivity mActivity;
    
	/**
	 * Constructor.
	 * @param pActivity main activity of the game
	 */
	EMConfigLister(RootActivity pActivity) {
		// Opens and initializes its own handle to the default display, used only for the checks
		// below. The version filled in by eglInitialize is not read.
		mActivity = pActivity;
		mEgl = (EGL10) EGLContext.getEGL();
		mEglDisplay = mEgl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
        int[] version = new int[2];
        mEgl.eglInitialize(mEglDisplay, version);
	}

	/**
	 * Returns true if the current device is not compatible with OpenGL ES 2.X.
	 * @return true if not compatible with OpenGL ES 2.X driver
	 */
	public boolean isNotCompatibleOGLES2() {
    	// Always false: no device is ruled out for ES 2 here.
    	return false;
    }

	/**
	 * Returns true if the current device is not compatible with OpenGL ES 1.X.
	 * @return true if not compatible with OpenGL ES 1.X driver
	 */
	public boolean isNotCompatibleOGLES1() {
		// Substring match on the device model string, so any model containing either id counts.
		// mModel must be non-null.
		if( mActivity.mModel.contains("SPH-M900") || mActivity.mModel.contains("GT-I5700") ) {
			Log.e(TAG, "InitGL Samsung Spica or Moment Detected. No OpenGL ES 1.X allowed");
			return true;
		}
    	return false;
    }

	public boolean isNotCompatible24or32bits() {
		// Uses the same model list as isNotCompatibleOGLES1.
		if( mActivity.mModel.contains("SPH-M900") || mActivity.mModel.contains("GT-I5700") ) {
			Log.e(TAG, "InitGL Samsung Spica or Moment Detected. Bad Performance with 32bits mode");
			return true;
		}
    	return false;
    }

	/**
	 * Return true if RGB565 (16 bits) available.
	 * @return true if RGB565 is supported by this device.
	 */
	public boolean isRGB565Compatible(EOGLESVersion pVersion) {
		// Applies the same matching rules as EMConfigChooser. A true result here means a chooser
		// built for this version and RGB_565 finds a config on this display.
		EGLConfig[] config = EMConfigChooser.listConfig(mEgl, mEglDisplay, pVersion);
		EGLConfig configFound;
		configFound = EMConfigChooser.findConfigByRGBA(config, mEgl, mEglDisplay, 5, 6, 5, 0, 16, 0);
		return (configFound != null);		
	}

	/**
	 * Return true if RGB888 (24 bits) available.
	 * @return true if RGB888 is supported by this device.
	 */
	public boolean isRGB888Compatible(EOGLESVersion pVersion) {
		EGLConfig[] config = EMConfigChooser.listConfig(mEgl, mEglDisplay, pVersion);
		EGLConfig configFound;
		configFound = EMConfigChooser.findConfigByRGBA(config, mEgl, mEglDisplay, 8, 8, 8, 0, 16, 0);
		return (configFound != null);		
	}

	public boolean isRGBA8888Compatible(EOGLESVersion pVersion) {
		EGLConfig[] config = EMConfigChooser.listConfig(mEgl, mEglDisplay, pVersion);
		EGLConfig configFound;
		configFound = EMConfigChooser.findConfigByRGBA(config, mEgl, mEglDisplay, 8, 8, 8, 8, 16, 0);
		return (configFound != null);		
	}

    /**
     * Only logs: the ES 2 list first, then the ES 1 list.
     */
    public void list() {
		Log.i(TAG, "InitGL list OpenGL surface mode");
		EGLConfig[] config = EMConfigChooser.listConfig(mEgl, mEglDisplay, EOGLESVersion.OGLES2);
		Log.i(TAG, "InitGL configs found: " + config.length);
		EMConfigChooser.logListConfig(mEgl, mEglDisplay, config);

		EGLConfig[] configGL1 = EMConfigChooser.listConfig(mEgl, mEglDisplay, EOGLESVersion.OGLES1);
		EMConfigChooser.logListConfig(mEgl, mEglDisplay, configGL1);
    }
    
}
