/*
 * Puts a dynamic proxy over EGL10 in place of the EGL singleton; it answers the calls a config
 * chooser and a context factory make. eglChooseConfig filters the rows of device by renderable
 * type bits. eglGetConfigAttrib reads a row's value by the attribute's position in ATTRIBUTES, and
 * eglCreateContext records its attribute list. device and contextAttributes are static, so a value
 * set by one test stays until it is set again.
 */
package com.daltaro;

import java.lang.reflect.Proxy;

import javax.microedition.khronos.egl.EGL;
import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.opengles.GL;

/**
 * The GL device for the tests and the start (Robolectric has none): an EGL10 double, installed as
 * EGLContext.getEGL(), offering the configs in {@link #device}, an ES 2 RGB 565 one unless a test
 * sets others.
 */
public class FakeEgl {
    /** red, green, blue, alpha, depth, stencil, caveat, renderable type bits (4 is ES 2). */
    public static final int[] ES2_RGB565 = {5, 6, 5, 0, 16, 0, EGL10.EGL_NONE, 4 | 1};
    /**
     * Renderable type bit 1 only, so an ES 2 request (bit 4) skips this row.
     */
    public static final int[] ES1_RGB565 = {5, 6, 5, 0, 16, 0, EGL10.EGL_NONE, 1};
    /**
     * Position i here names column i of each device row.
     */
    private static final int[] ATTRIBUTES = {EGL10.EGL_RED_SIZE, EGL10.EGL_GREEN_SIZE, EGL10.EGL_BLUE_SIZE,
            EGL10.EGL_ALPHA_SIZE, EGL10.EGL_DEPTH_SIZE, EGL10.EGL_STENCIL_SIZE, EGL10.EGL_CONFIG_CAVEAT,
            EGL10.EGL_RENDERABLE_TYPE};

    public static int[][] device = {ES2_RGB565};
    /** The attribute list of the last eglCreateContext call. */
    public static int[] contextAttributes;

    static class Config extends EGLConfig {
        final int[] values;
        Config(int[] values) { this.values = values; }
    }

    public static void install() {
        EGLContext.egl = (EGL) Proxy.newProxyInstance(FakeEgl.class.getClassLoader(), new Class<?>[] {EGL10.class},
                (proxy, method, args) -> {
                    switch (method.getName()) {
                    // A new display object on each call.
                    case "eglGetDisplay": return new EGLDisplay() { };
                    case "eglGetError": return EGL10.EGL_SUCCESS;
                    // EGL10 passes display, attribute list, config array, array size and count;
                    // the array size is not read.
                    case "eglChooseConfig": return chooseConfig((int[]) args[1], (EGLConfig[]) args[2], (int[]) args[4]);
                    case "eglGetConfigAttrib": return configAttribute((Config) args[1], (Integer) args[2], (int[]) args[3]);
                    case "eglCreateContext":
                        contextAttributes = (int[]) args[3];
                        return new EGLContext() { public GL getGL() { return null; } };
                    // Any other call returns true when its result is boolean, and null otherwise.
                    default: return method.getReturnType() == boolean.class ? Boolean.TRUE : null;
                    }
                });
    }

    private static boolean chooseConfig(int[] wanted, EGLConfig[] configs, int[] count) {
        int type = 0;
        // Walks the key and value pairs up to EGL_NONE; without a renderable type, type stays 0,
        // which every row matches.
        for (int i = 0; wanted[i] != EGL10.EGL_NONE; i += 2) {
            if (wanted[i] == EGL10.EGL_RENDERABLE_TYPE) type = wanted[i + 1];
        }
        count[0] = 0;
        for (int[] values : device) {
            // Every requested bit must be set: a request for 4 matches ES2_RGB565 (5 & 4 is 4) but
            // not ES1_RGB565 (1 & 4 is 0).
            if ((values[7] & type) == type) {
                // A null array is the counting call: only count is filled.
                if (configs != null) configs[count[0]] = new Config(values);
                count[0]++;
            }
        }
        return true;
    }

    private static boolean configAttribute(Config config, int attribute, int[] value) {
        for (int i = 0; i < ATTRIBUTES.length; i++) {
            if (ATTRIBUTES[i] == attribute) {
                value[0] = config.values[i];
                return true;
            }
        }
        // An attribute not in ATTRIBUTES leaves value untouched.
        return false;
    }
}
