package com.daltaro;

import android.app.Activity;
import android.content.Context;

import com.daltaro.library.RootActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start of the edition whose Robolectric config is on the class path (see README): its
 * launcher activity starts as Android would start it, the GL thread's part is played for a few
 * frames, and what the engine stand-in received is printed.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        String launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
                .getComponent().getClassName();
        System.out.println("Starting " + launcher + " as " + app.getPackageName());
        RootActivity activity = (RootActivity) Game.start(Class.forName(launcher).asSubclass(Activity.class)).get();
        Game.play(activity, 10);
        ShadowLooper.idleMainLooper();
        System.out.println("The engine stand-in received:");
        for (String call : Game.calls("")) {
            System.out.println("  " + call);
        }
    }
}
