/*
 * Robolectric tests for the Basketball2 edition: each test starts the activity through Game.start
 * and then checks the logged engine calls whose lines begin with "RootActivity.native". Game.play
 * drives surface creation and frames by hand, so frame and call counts in the assertions are
 * exact. ShadowLog.clear empties the log between phases so that later counts and indexes start
 * from zero. checkStart takes any RootActivity and its full flag, so it can check other editions
 * too.
 */
package com.daltaro.basketball2;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;

import com.daltaro.Game;
import com.daltaro.library.AdFS;
import com.daltaro.library.EMRenderer;
import com.daltaro.library.RootActivity;
import com.daltaro.library.SoundEngine;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The full edition: start, game loop, lifecycle, input, text input, engine queries. */
@RunWith(RobolectricTestRunner.class)
public class Basketball2ActivityTest {
    /**
     * Prefixes of logged calls; SEND matches the nativeSendEvent lines.
     */
    private static final String N = "RootActivity.native", SEND = N + "SendEvent(";
    private ActivityController<Basketball2Activity> controller;
    private Basketball2Activity activity;

    @Before
    public void setUp() {
        controller = Game.start(Basketball2Activity.class);
        activity = controller.get();
    }

    /** Any edition's start: window, layout, paths and APK for the engine, then the edition's full flag. */
    public static void checkStart(RootActivity a, boolean full) {
        Window w = a.getWindow();
        assertTrue(w.hasFeature(Window.FEATURE_NO_TITLE));
        assertTrue((w.getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        for (int id : new int[] {R.id.mainLayout, R.id.EMGLView, R.id.AdLinearLayout}) {
            assertNotNull(a.findViewById(id));
        }
        // Exactly one EnvJ2C during start: internal files dir, the external app files dir ending
        // in a slash, and the APK path.
        assertEquals(asList(N + "EnvJ2C(" + a.getFilesDir() + ", " + Environment.getExternalStorageDirectory()
                + "/Android/data/" + a.getPackageName() + "/files/, " + a.getApplicationInfo().sourceDir + ")"),
                Game.calls(N + "EnvJ2C"));
        // One frame is enough to reach OnSurfaceCreated.
        Game.play(a, 1);
        // The full flag is the third argument.
        assertEquals(asList(N + "OnSurfaceCreated(1.00, 2, " + full + ", false)"), Game.calls(N + "OnSurfaceCreated"));
    }

    @Test
    public void startsAsFull() {
        checkStart(activity, true);
    }

    @Test
    public void loopReloadsInStagesThenDrawsAndStopsWhilePaused() {
        EMRenderer r = Game.play(activity, 9);
        List<String> want = new ArrayList<String>(asList(N + "OnSurfaceChanged(800, 480)", N + "ReloadStep1()"));
        for (int i = 0; i < 4; i++) {
            want.add(N + "BetweenStep1AndStep2()");
        }
        want.addAll(asList(N + "ReloadStep2()", N + "HasGoodOrientation()", N + "DrawIteration()", N + "DrawIteration()"));
        List<String> got = Game.calls(N);
        // Compared from the first OnSurfaceChanged on, so calls logged during start are ignored.
        assertEquals(want, got.subList(got.indexOf(want.get(0)), got.size()));
        controller.pause();
        // Frames while paused draw nothing: the count stays at 2.
        r.onDrawFrame(null);
        r.onDrawFrame(null);
        assertEquals(1, Game.calls(N + "OnPause").size());
        assertEquals(2, Game.calls(N + "DrawIteration").size());
        controller.resume();
        r.onDrawFrame(null);
        r.onDrawFrame(null);
        // Two frames after resume add only one DrawIteration.
        assertEquals(3, Game.calls(N + "DrawIteration").size());
        // A surface created again after the context was lost reloads before it draws.
        Game.play(activity, 7);
        // Surface created again: stage 2 is reached a second time, but no new DrawIteration comes
        // in those seven frames.
        assertEquals(2, Game.calls(N + "ReloadStep2").size());
        assertEquals(3, Game.calls(N + "DrawIteration").size());
    }

    @Test
    public void pauseStopsSubsystemsAndResumeActionWaitsForFocusAndResume() {
        Game.play(activity, 1);
        // The music player SoundEngine keeps in a static field, forced to STARTED so the pause has
        // something to stop.
        MediaPlayer music = ReflectionHelpers.getStaticField(SoundEngine.class, "sMediaPlayer");
        shadowOf(music).setState(ShadowMediaPlayer.State.STARTED);
        // Cleared so that index 0 of the FlurryAgent log comes from this pause.
        ShadowLog.clear();
        controller.pause();
        assertEquals("PAUSE", "" + activity.getGameLogic().getStatus());
        assertEquals(ShadowMediaPlayer.State.IDLE, shadowOf(music).getState());
        assertEquals("onEndSession", Game.logs("FlurryAgent").get(0));
        assertEquals("paused", "" + ReflectionHelpers.getField(
                ReflectionHelpers.getStaticField(AdFS.class, "sInstance"), "_TState"));
        controller.windowFocusChanged(true);
        // Focus is lost before resume, so the resume alone must not run the resume action.
        controller.windowFocusChanged(false);
        controller.resume();
        assertEquals(0, resumeActions());
        controller.windowFocusChanged(true);
        // Regaining focus while resumed runs it once.
        assertEquals(1, resumeActions());
        assertEquals("RUNNING", "" + activity.getGameLogic().getStatus());
        controller.pause().resume();
        // With focus held, a pause and resume runs it again.
        assertEquals(2, resumeActions());
    }

    private static int resumeActions() {
        // The log is not cleared after the pause, so the count adds up over the test.
        return Collections.frequency(Game.logs("daltaro"), "onResumeAction");
    }

    @Test
    public void inputWaitsForNextFrameCappedAtNineWithDoubleTapAndKeys() {
        EMRenderer r = Game.renderer(activity);
        // Ten moves before any frame: nothing is sent until the frame, which then sends nine.
        for (int i = 0; i < 10; i++) {
            touch(0, MotionEvent.ACTION_MOVE, i);
        }
        assertTrue(Game.calls(SEND).isEmpty());
        r.onDrawFrame(null);
        assertEquals(9, Game.calls(SEND).size());
        ShadowLog.clear();
        touch(0, MotionEvent.ACTION_DOWN, 10);
        touch(50, MotionEvent.ACTION_UP, 10);
        touch(150, MotionEvent.ACTION_DOWN, 10);
        touch(200, MotionEvent.ACTION_UP, 10);
        r.onDrawFrame(null);
        // Taps down at 0 and 150, up at 50 and 200: the frame sends five events, the third a
        // double tap (action 7) at the tap's position.
        assertEquals(5, Game.calls(SEND).size());
        assertEquals(SEND + "mouse action=7 x=10.00 y=20.00 id=0)", Game.calls(SEND).get(2));
        ShadowLog.clear();
        // Pointer ids 0 and 2; the second pointer is at x 30, and the expected event reports id 2,
        // the pointer id rather than its index 1.
        MotionEvent.PointerCoords first = new MotionEvent.PointerCoords(), third = new MotionEvent.PointerCoords();
        third.x = 30;
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 2, new int[] {0, 2},
                new MotionEvent.PointerCoords[] {first, third}, 0, 1, 1, 0, 0, 0, 0));
        r.onDrawFrame(null);
        assertEquals(SEND + "mouse action=2 x=30.00 y=0.00 id=2)", Game.calls(SEND).get(1));
        ShadowLog.clear();
        // A lone UP comes first; only the DOWN and UP pair after it shows in the two expected
        // events.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        r.onDrawFrame(null);
        // Keycode 4 is KEYCODE_BACK.
        String key = SEND + "key keycode=4 pressed=%s uchar=0 alt=false shift=false sym=false)";
        assertEquals(asList(String.format(key, true), String.format(key, false)), Game.calls(SEND));
    }

    /** One finger at (x, 20) at time at; its gesture went down at 0, the second tap's at 150. */
    private void touch(long at, int action, float x) {
        // A time before 150 belongs to the first gesture, which went down at 0.
        long down = at < 150 ? 0 : 150;
        activity.dispatchTouchEvent(MotionEvent.obtain(down, at, action, x, 20, 0));
    }

    @Test
    public void inputTextDialogSendsTypedTextOnOkOnly() {
        Basketball2Activity.showInputText("abc");
        // The dialog is shown through the main looper, so it appears only after idling.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("abc", activity.mTextInputWidget.getText().toString());
        activity.mTextInputWidget.setText("Bob");
        // OK after editing sends the edited text, "Bob", not "abc".
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Basketball2Activity.showInputText("x");
        shadowOf(Looper.getMainLooper()).idle();
        // The same dialog object is shown again; cancelling it sends nothing, so exactly one
        // SendInputText is logged.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertEquals(asList(N + "SendInputText(Bob)"), Game.calls(N + "SendInputText"));
    }

    @Test
    public void engineQueriesAnswerFromDevice() {
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2");
        assertEquals("a1b2", Basketball2Activity.getAndroidId());
        ShadowPackageManager pm = shadowOf(activity.getPackageManager());
        pm.setSystemFeature(PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH, true);
        assertTrue(Basketball2Activity.isMultitouchAvailable());
        pm.setSystemFeature(PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH, false);
        assertFalse(Basketball2Activity.isMultitouchAvailable());
        // Robolectric's default active network counts as available until it is set to null.
        assertTrue(Basketball2Activity.isNetworkAvailable());
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertFalse(Basketball2Activity.isNetworkAvailable());
        Basketball2Activity.quit();
        shadowOf(Looper.getMainLooper()).idle();
        // quit moves the task to the back without finishing the activity.
        assertTrue(shadowOf(activity).isTaskMovedToBack());
        assertFalse(activity.isFinishing());
        RootActivity.setOrientation(2);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        RootActivity.setOrientation(1);
        RootActivity.setOrientation(3);
        // After 1 and then 3, landscape is requested.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
    }
}
