/*
 * Creates the EGL context for GLSurfaceView using the OpenGL ES version that EMConfigChooser
 * recorded, so chooseConfig must have succeeded before this runs. The created context is kept in a
 * static field and handed back by later createContext calls until destroyContext clears it.
 * checkEglError logs the pending EGL errors before and after creation.
 */
package com.daltaro.library;

import android.opengl.GLSurfaceView;
import android.util.Log;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;

class EMContextFactory implements GLSurfaceView.EGLContextFactory {

	private static final String TAG = "daltaro-lib";
    private static int EGL_CONTEXT_CLIENT_VERSION = 0x3098;

    public EGLContext createContext(EGL10 pEgl, EGLDisplay eglDisplay, EGLConfig eglConfig) {
		// Returns the cached context without checking the display or config, until destroyContext
		// releases it.
		if( sContext != null ) return sContext;
		Log.i(TAG, "creating OpenGL ES context");
        checkEglError("Before eglCreateContext", pEgl);
        // Only the ES 2 path passes a client version attribute of 2. The ES 1 path passes an empty
        // list, which leaves EGL at its default client version of 1.
        if( EMConfigChooser.getVersionSupported() == EOGLESVersion.OGLES2 ) {
        	int[] attrib_listGL2 = { EGL_CONTEXT_CLIENT_VERSION, 2, EGL10.EGL_NONE };
            sContext = pEgl.eglCreateContext(eglDisplay, eglConfig, EGL10.EGL_NO_CONTEXT, attrib_listGL2);
        	// When creation fails, control moves on, but the ES 1 branch runs only if the recorded
        	// version is OGLES1. A failed ES 2 attempt therefore ends at the final return with the
        	// failed value in sContext.
        	if( sContext == null || sContext == EGL10.EGL_NO_CONTEXT ) {
        		Log.e(TAG, "cannot create context");
        	} else {
        		Log.w(TAG, "create OpenGL ES 2.0 context");
        		checkEglError("After eglCreateContext", pEgl);
        		return sContext;
        	}
        }
        if( EMConfigChooser.getVersionSupported() == EOGLESVersion.OGLES1 ) {
        	int[] attrib_listGL1 = { EGL10.EGL_NONE };
            sContext = pEgl.eglCreateContext(eglDisplay, eglConfig, EGL10.EGL_NO_CONTEXT, attrib_listGL1);
        	if( sContext == null || sContext == EGL10.EGL_NO_CONTEXT ) {
        		//	do nothing
        	} else {
        		Log.w(TAG, "create OpenGL ES 1.0 context");
        		checkEglError("After eglCreateContext", pEgl);
        		return sContext;
        	}
        }
		// Reached when creation failed or the recorded version is neither OGLES2 nor OGLES1.
		Log.w(TAG, "No OpenGL ES 1.X context");
        checkEglError("After eglCreateContext", pEgl);
		return sContext;
    }

    public void destroyContext(EGL10 pEgl, EGLDisplay eglDisplay, EGLContext eglContext) {
        pEgl.eglDestroyContext(eglDisplay, eglContext);
        // Clearing the cache makes the next createContext call build a new context.
        sContext = null;
    }

	private static void checkEglError(String prompt, EGL10 pEgl) {
	
		int error;
        // Each eglGetError call returns one pending code and resets it, so the loop logs every
        // code in hex until EGL_SUCCESS.
        while ((error = pEgl.eglGetError()) != EGL10.EGL_SUCCESS) {
            Log.e(TAG, String.format("%s: EGL error: 0x%x", prompt, error));
        }
	}

	private static EGLContext sContext = null;
}
