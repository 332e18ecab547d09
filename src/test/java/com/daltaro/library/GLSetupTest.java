/*
 * Runs GL setup against the FakeEgl double. EMConfigChooser settles on ES 2, and EMContextFactory
 * hands out one cached context until it is destroyed. A device offering only an ES 1 config makes
 * the activity finish. Static chooser, factory and FakeEgl state lives across tests in the
 * process, so each test resets or restores what it changes.
 */
package com.daltaro.library;

import static org.junit.Assert.*;

import android.opengl.GLSurfaceView;

import com.daltaro.FakeEgl;
import com.daltaro.Game;
import com.daltaro.basketball2.Basketball2Activity;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** GL setup (ES 2 RGB 565 config, the kept ES 2 context, ES 1-only devices refused). */
@RunWith(RobolectricTestRunner.class)
public class GLSetupTest {
    @Test
    public void es2Rgb565ConfigAndKeptContext() {
        ReflectionHelpers.setStaticField(EMConfigChooser.class, "sVersion", EOGLESVersion.NONE);
        ReflectionHelpers.setStaticField(EMContextFactory.class, "sContext", null);
        // Cleared so the assertion below sees only the attributes from this run's context
        // creation.
        FakeEgl.contextAttributes = null;
        RootActivity a = Game.start(Basketball2Activity.class).get();
        Game.play(a, 0);
        assertEquals(EOGLESVersion.OGLES2, EMConfigChooser.getVersionSupported());
        // The surface-created callback carries 2 among its comma-separated arguments.
        assertTrue(Game.calls("RootActivity.nativeOnSurfaceCreated").get(0).contains(", 2, "));
        assertArrayEquals(new int[] {0x3098, 2, EGL10.EGL_NONE}, FakeEgl.contextAttributes);
        // GLSurfaceView keeps the factory in a private field; reflection fetches it so
        // createContext can be called directly.
        GLSurfaceView.EGLContextFactory f = ReflectionHelpers.getField(a.mGLView, "mEGLContextFactory");
        EGL10 egl = (EGL10) EGLContext.getEGL();
        EGLContext context = f.createContext(egl, null, null);
        assertNotNull(context);
        // A second create returns the same object, so the context is cached.
        assertSame(context, f.createContext(egl, null, null));
        // A context released on pause is not handed out again on resume.
        f.destroyContext(egl, null, context);
        assertNotSame(context, f.createContext(egl, null, null));
        assertFalse(a.isFinishing());
    }

    @Test
    public void es1OnlyDeviceFinishes() {
        int[][] device = FakeEgl.device;
        // A single ES 1 RGB 565 config makes setup refuse and the activity finish. The static
        // device table is restored in finally.
        FakeEgl.device = new int[][] {FakeEgl.ES1_RGB565};
        try {
            assertTrue(Game.start(Basketball2Activity.class).get().isFinishing());
        } finally {
            FakeEgl.device = device;
        }
    }

    @Test
    public void findConfigByRGBAWantsExactColourDepthAndNoCaveat() {
        FakeEgl.install();
        int[][] device = FakeEgl.device;
        // The third row differs from the fourth only by EGL_SLOW_CONFIG, and only the fourth is
        // taken. The second row, with 8 where the others have 24, is passed over even though its
        // first four values match.
        FakeEgl.device = new int[][] {{8, 8, 8, 8, 16, 0, EGL10.EGL_NONE, 4}, {5, 6, 5, 0, 8, 0, EGL10.EGL_NONE, 4},
                {5, 6, 5, 0, 24, 8, EGL10.EGL_SLOW_CONFIG, 4}, {5, 6, 5, 0, 24, 8, EGL10.EGL_NONE, 4}};
        try {
            EGL10 egl = (EGL10) EGLContext.getEGL();
            EGLConfig[] list = EMConfigChooser.listConfig(egl, null, EOGLESVersion.OGLES2);
            assertSame(list[3], EMConfigChooser.findConfigByRGBA(list, egl, null, 5, 6, 5, 0, 16, 0));
            // No row has 8,8,8 followed by 0, so null comes back even though the first row starts
            // 8,8,8,8.
            assertNull(EMConfigChooser.findConfigByRGBA(list, egl, null, 8, 8, 8, 0, 16, 0));
        } finally {
            FakeEgl.device = device;
        }
    }
}
