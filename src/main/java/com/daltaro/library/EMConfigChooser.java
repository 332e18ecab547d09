/*
 * Picks an EGL framebuffer configuration for a GLSurfaceView, trying OpenGL ES 2 first and falling
 * back to ES 1 when the requested version allows both. For each version, listConfig asks EGL for
 * configs with at least 16 bits of depth. findConfigByRGBA then scans that list for exact colour
 * channel sizes that match the pixel format. The version that succeeds is stored in a static
 * field, and EMContextFactory reads it through getVersionSupported, so chooseConfig must run
 * before the context is created.
 */
package com.daltaro.library;

import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.util.Log;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

class EMConfigChooser implements GLSurfaceView.EGLConfigChooser {

	private static final String TAG = "daltaro-lib";
	
    /**
     * The version decides which searches chooseConfig tries. The pixel format must be RGBA_8888,
     * RGB_888 or RGB_565, or chooseConfig finds no config for either version.
     */
    public EMConfigChooser(EOGLESVersion pVersion, int pPixelFormat) {
    	mVersion = pVersion;
    	mPixelFormat = pPixelFormat;
    }

    /* (non-Javadoc)
	 * @see android.opengl.GLSurfaceView.EGLConfigChooser#chooseConfig(javax.microedition.khronos.egl.EGL10, javax.microedition.khronos.egl.EGLDisplay)
	 */
	public EGLConfig chooseConfig(EGL10 pEgl, EGLDisplay pEDisplay) {
		EGLConfig config = null;
		
		// This branch runs for OGLES2 and for OGLES2_OR_1. With OGLES2_OR_1, a miss here falls
		// through to the ES 1 search below.
		if( mVersion == EOGLESVersion.OGLES2 || mVersion == EOGLESVersion.OGLES2_OR_1 ) {
			EGLConfig[] configs = listConfig(pEgl, pEDisplay, EOGLESVersion.OGLES2);
			
			Log.i(TAG, "InitGL list OpenGL ES 2.0 mode");

			// Each format maps to exact channel sizes. For example, RGB_565 asks for red 5, green
			// 6, blue 5 and alpha 0, with depth of at least 16 and any stencil. Any other format
			// leaves config null, so this version is skipped.
			switch( mPixelFormat ) {
				case PixelFormat.RGBA_8888:
					config = findConfigByRGBA(configs, pEgl, pEDisplay, 8, 8, 8, 8, 16, 0);
					break;
				case PixelFormat.RGB_888:
					config = findConfigByRGBA(configs, pEgl, pEDisplay, 8, 8, 8, 0, 16, 0);
					break;
				case PixelFormat.RGB_565:
					config = findConfigByRGBA(configs, pEgl, pEDisplay, 5, 6, 5, 0, 16, 0);
					break;

				default:
					Log.e("InitGL", "Format not supported " + mPixelFormat);					
			}

			if( config != null ) {
				// sVersion is static, so the result is shared by every instance. When both
				// searches fail, it keeps whatever an earlier call stored.
				sVersion = EOGLESVersion.OGLES2;
				// The 16 in this message is the fixed minimum depth passed above, not a value read
				// from the chosen config.
				Log.i(TAG, "choose OpenGL ES 2.0 bits by pixel: "  + 16 + " driver: " + EOGLESVersion.toInt(sVersion));
				return config;
			}

		}
		
		if( mVersion == EOGLESVersion.OGLES1 || mVersion == EOGLESVersion.OGLES2_OR_1 ) {
			EGLConfig[] configs = listConfig(pEgl, pEDisplay, EOGLESVersion.OGLES1);
			Log.i(TAG, "list OpenGL ES 1.0 mode");

			switch( mPixelFormat ) {
				case PixelFormat.RGBA_8888:
					config = findConfigByRGBA(configs, pEgl, pEDisplay, 8, 8, 8, 8, 16, 0);
					break;
				case PixelFormat.RGB_888:
					config = findConfigByRGBA(configs, pEgl, pEDisplay, 8, 8, 8, 0, 16, 0);
					break;
				case PixelFormat.RGB_565:
					config = findConfigByRGBA(configs, pEgl, pEDisplay, 5, 6, 5, 0, 16, 0);
					break;

				default:
					Log.e(TAG, "Format not supported " + mPixelFormat);					
			}

			if( config != null ) {
				sVersion = EOGLESVersion.OGLES1;
				Log.i(TAG, "choose OpenGL ES 1.0 bits by pixel: "  + 16 + " driver: " + sVersion);
				return config;
			}
		}

		Log.e(TAG, "No OpenGL ES 1.x or ES 2.x with 16bits found");
		// Null reaches the caller when neither allowed version produced a match.
		return null;
	}

	public static EOGLESVersion getVersionSupported() {
		return sVersion;
	}

	/**
	 * Returns the first config, in EGL's order, whose red, green, blue and alpha sizes equal the
	 * requested ones exactly, whose depth and stencil meet the minimums, and whose caveat is
	 * EGL_NONE or EGL_DONT_CARE. For example, a request for 5,6,5,0 skips an 8,8,8,8 config even
	 * though it has more bits. An empty array or no match gives null.
	 */
	public static EGLConfig findConfigByRGBA(EGLConfig[] pConfigs, EGL10 pEgl, EGLDisplay pEDisplay, int pMinRed, int pMinGreen, int pMinBlue, int pMinAlpha, int pMinDepth, int pMinStencil) {
		EGLConfig config;
		for( int i = 0; i < pConfigs.length; i += 1 ) {
			config = pConfigs[i];

			// getConfigAttrib yields 0 when a query fails. A failed alpha query therefore matches
			// alpha 0, and a failed depth query fails the 16-bit minimum.
			int red 	= getConfigAttrib(pEgl, pEDisplay, config, EGL10.EGL_RED_SIZE);
			int green 	= getConfigAttrib(pEgl, pEDisplay, config, EGL10.EGL_GREEN_SIZE);
			int blue 	= getConfigAttrib(pEgl, pEDisplay, config, EGL10.EGL_BLUE_SIZE);
			int alpha 	= getConfigAttrib(pEgl, pEDisplay, config, EGL10.EGL_ALPHA_SIZE);
			int depth 	= getConfigAttrib(pEgl, pEDisplay, config, EGL10.EGL_DEPTH_SIZE);
			int stencil = getConfigAttrib(pEgl, pEDisplay, config, EGL10.EGL_STENCIL_SIZE);
			// Configs whose caveat marks them as slow or non-conformant are rejected by the test
			// below.
			int option = getConfigAttrib(pEgl, pEDisplay, config, EGL10.EGL_CONFIG_CAVEAT);
			getConfigAttrib(pEgl, pEDisplay, config, EGL10.EGL_SAMPLE_BUFFERS);
			getConfigAttrib(pEgl, pEDisplay, config, EGL10.EGL_SAMPLES);
			
			// The two alternatives differ only in the caveat value they accept.
			if(	(red   == pMinRed && green 	== pMinGreen  && blue == pMinBlue 	&& alpha == pMinAlpha && depth >= pMinDepth && stencil >= pMinStencil && option == EGL10.EGL_NONE) ||
				(red   == pMinRed && green 	== pMinGreen  && blue == pMinBlue 	&& alpha == pMinAlpha && depth >= pMinDepth && stencil >= pMinStencil && option == EGL10.EGL_DONT_CARE) ) {
				return config;
			}
		}

		return null;
	}

	/**
	 * Calls eglChooseConfig twice: the first call learns the match count, and the second fills an
	 * array of that size. The ES 1 filter requires only depth of at least 16, while ES 2 also
	 * requires the ES 2 renderable bit. Any other version logs an error and returns an empty
	 * array, which findConfigByRGBA turns into null.
	 */
	public static EGLConfig[] listConfig(EGL10 pEgl, EGLDisplay pEDisplay, EOGLESVersion pVersion) {
		int[] attrib_default ;
		if( pVersion == EOGLESVersion.OGLES1 ) {
			attrib_default = new int[] {
					EGL10.EGL_DEPTH_SIZE,	16,
					EGL10.EGL_NONE
			};
		} else if( pVersion == EOGLESVersion.OGLES2 ) {
			attrib_default = new int[] {
					EGL10.EGL_DEPTH_SIZE,	16,
					EGL10.EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT,
					EGL10.EGL_NONE
			};
		} else {
			Log.e(TAG, "Invalid request of listConfig");
			return new EGLConfig[0];
		}
		int[] numConfig = new int[1];
		// With a null array and size 0, this call only writes the number of matching configs into
		// numConfig.
		pEgl.eglChooseConfig(pEDisplay, attrib_default, null, 0, numConfig);
		
		EGLConfig[] configs = new EGLConfig[numConfig[0]];
		
		int[] result = new int[1];
		pEgl.eglChooseConfig(pEDisplay, attrib_default, configs, numConfig[0], result);
		// A count mismatch is only logged; the array is still returned at the size from the first
		// call.
		if( result[0] != numConfig[0] ) {
			Log.e(TAG, "Incoherent listConfig size :" + result[0] + " " + numConfig[0]);
		}

		return configs;
	}

	/**
	 * Logs the attributes of each configuration of pConfigs. 
	 * @param pEgl opengl context for eglGetConfigAttrib.
	 * @param pEDisplay display the configurations belong to.
	 * @param pConfigs configuration list to analyze.
	 */
	public static void logListConfig(EGL10 pEgl, EGLDisplay pEDisplay, EGLConfig[] pConfigs) {
		Log.i(TAG, "Config List {");
		for (EGLConfig config : pConfigs) {
			int d = getConfigAttrib(pEgl,pEDisplay, config, EGL10.EGL_DEPTH_SIZE);
			int s = getConfigAttrib(pEgl,pEDisplay, config, EGL10.EGL_STENCIL_SIZE);
			int r = getConfigAttrib(pEgl,pEDisplay, config, EGL10.EGL_RED_SIZE);
			int g = getConfigAttrib(pEgl,pEDisplay, config, EGL10.EGL_GREEN_SIZE);
			int b = getConfigAttrib(pEgl,pEDisplay, config, EGL10.EGL_BLUE_SIZE);
			int a = getConfigAttrib(pEgl,pEDisplay, config, EGL10.EGL_ALPHA_SIZE);
			int option = getConfigAttrib(pEgl,pEDisplay, config, EGL10.EGL_CONFIG_CAVEAT);
			int type = getConfigAttrib(pEgl,pEDisplay, config, EGL10.EGL_RENDERABLE_TYPE);
			int window = getConfigAttrib(pEgl,pEDisplay, config, EGL10.EGL_SURFACE_TYPE);

			int sbuffers = getConfigAttrib(pEgl,pEDisplay, config, EGL10.EGL_SAMPLE_BUFFERS);
			int samples = getConfigAttrib(pEgl,pEDisplay, config, EGL10.EGL_SAMPLES);
			int minSwap = getConfigAttrib(pEgl,pEDisplay, config, EGL_MIN_SWAP_INTERVAL);
			int maxSwap = getConfigAttrib(pEgl,pEDisplay, config, EGL_MAX_SWAP_INTERVAL);

			// The values are printed in the order named by the tag inside the angle brackets.
			Log.i(TAG, "    <d,s,r,g,b,a,o,t,w, sb, s, min, max> = <" + d + "," + s + "," + r + "," + g + "," + b + "," + a + "," + option + "," + type + "," + window +
					"," + sbuffers + "," + samples + "," + minSwap + "," + maxSwap + ">");
		}
		Log.i(TAG, "}");
	}

	// ------------------------------------------------------------------------
	// CHOOSER ARGUMENTS

	private static int EGL_OPENGL_ES2_BIT = 4;
	/**
	 * These EGL attribute ids are used only by logListConfig to read swap interval limits.
	 */
	private static int EGL_MIN_SWAP_INTERVAL = 0x303B;
	private static int EGL_MAX_SWAP_INTERVAL = 0x303C;

	// ------------------------------------------------------------------------
	// SEARCHED OPENGL ES VERSION
	private EOGLESVersion mVersion;

	// ------------------------------------------------------------------------
	// PIXEL FORMAT
	private int mPixelFormat;
	
	// ------------------------------------------------------------------------
	// OpenGL ES VERSION USED
	private static EOGLESVersion sVersion = EOGLESVersion.NONE;

	// ------------------------------------------------------------------------

	private static int getConfigAttrib(EGL10 pEgl, EGLDisplay pEDisplay, EGLConfig pConfig, int pAttr) {
		// Reads one attribute into a one-element out-array and returns 0 if the query fails.
		// Callers cannot tell a failed query apart from an attribute that is really 0.
		int[] value = new int[1];
		if(pEgl.eglGetConfigAttrib(pEDisplay, pConfig, pAttr, value) == true) {
			return value[0];
		}
		return 0;
	}

}
