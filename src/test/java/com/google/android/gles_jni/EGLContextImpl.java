package com.google.android.gles_jni;

import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL;

/**
 * Test stand-in for the platform's EGLContextImpl, ahead of it on the test class path: EGL10's
 * constants make one, and the platform's would load the GL of a device that Robolectric lacks.
 */
public class EGLContextImpl extends EGLContext {
    long mEGLContext;

    public EGLContextImpl(long ctx) {
        mEGLContext = ctx;
    }

    public GL getGL() {
        return null;
    }
}
