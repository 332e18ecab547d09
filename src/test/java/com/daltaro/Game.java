package com.daltaro;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.opengl.GLSurfaceView;

import com.daltaro.library.EMRenderer;
import com.daltaro.library.RootActivity;
import com.android.vending.billing.MarketBillingService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays Android's part for the tests and the start: starts an edition as Android would, plays the
 * GL thread through the renderer EMGLView made, and reads what the engine stand-in received.
 */
public class Game {

    /** The stand-in market that the last start bound as the billing service. */
    public static MarketBillingService market;

    /**
     * Binds the stand-in market, then create, start, resume and window focus, as Android starts
     * the activity.
     */
    public static <T extends Activity> ActivityController<T> start(Class<T> activityClass) {
        FakeEgl.install();
        Application app = RuntimeEnvironment.getApplication();
        market = new MarketBillingService(app);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName("com.android.vending", MarketBillingService.class.getName()), market);
        ActivityController<T> controller = Robolectric.buildActivity(activityClass).setup();
        controller.windowFocusChanged(true);
        return controller;
    }

    /** The renderer that EMGLView made in initialize. */
    public static EMRenderer renderer(RootActivity activity) {
        return ReflectionHelpers.getField(activity.mGLView, "mRenderer");
    }

    /**
     * The GL thread's part: the view's config chooser and context factory on the device, surface
     * created and changed, then the given number of frames.
     */
    public static EMRenderer play(RootActivity activity, int frames) {
        EGL10 egl = (EGL10) EGLContext.getEGL();
        EGLDisplay display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
        EGLConfig config = ReflectionHelpers.<GLSurfaceView.EGLConfigChooser>getField(activity.mGLView,
                "mEGLConfigChooser").chooseConfig(egl, display);
        ReflectionHelpers.<GLSurfaceView.EGLContextFactory>getField(activity.mGLView, "mEGLContextFactory")
                .createContext(egl, display, config);
        EMRenderer renderer = renderer(activity);
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, 800, 480);
        for (int i = 0; i < frames; i++) {
            renderer.onDrawFrame(null);
        }
        return renderer;
    }

    /** The messages logged under tag, oldest first. */
    public static List<String> logs(String tag) {
        List<String> found = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            found.add(item.msg);
        }
        return found;
    }

    /** The engine stand-in's calls (its log lines, tag "engine") that start with prefix. */
    public static List<String> calls(String prefix) {
        List<String> found = new ArrayList<String>();
        for (String call : logs("engine")) {
            if (call.startsWith(prefix)) {
                found.add(call);
            }
        }
        return found;
    }
}
