package javax.microedition.khronos.egl;

import javax.microedition.khronos.opengles.GL;

/**
 * Test stand-in for the platform's EGLContext, ahead of it on the test class path: Robolectric has
 * no GL device and leaves javax classes alone, so getEGL() answers with the EGL10 double that
 * com.daltaro.FakeEgl installs.
 */
public abstract class EGLContext {
    public static EGL egl;

    public static EGL getEGL() {
        return egl;
    }

    public abstract GL getGL();
}
