/*
 * Abstract base activity that bridges the Android lifecycle to native game code. onPause and
 * onResume each call a native hook and raise a one-shot flag. Another caller consumes each flag
 * with checkPause or checkResume, which return true once per request. Static helpers use the
 * shared sActivity to change orientation and to show save import and export results in dialogs.
 * Subclasses supply the screen density unit, the full-version flag and ad setup, which
 * afterOnCreate triggers after hiding the system bar.
 */
package com.daltaro.library;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.EditText;

public abstract class RootActivity extends Activity {

    private static final String TAG = "daltaro-lib";
    public static final boolean DEBUG = false;

    /**
     * The static helpers in this class dereference this and, in the save helpers, its mHandler;
     * only setOrientation checks it for null.
     */
    protected static RootActivity sActivity = null;
    private EMGameLogic mGameLogic;
    private boolean mPauseAsked = false;
    private boolean mResumeAsked = false;

    public abstract float getOneDip();
    public abstract boolean isFullVersion();
    public abstract void initAdsIfNeeded();

    public static native void nativeSendEvent(EMEvent event);
    public static native void nativeBetweenStep1AndStep2();
    public static native void nativeReloadStep1();
    public static native void nativeReloadStep2();
    public static native void nativeEnvJ2C(String internalPath, String externalPath, String apkPath);
    public static native void nativeOnPause();
    public static native void nativeRootActivityOnPause();
    public static native void nativeRootActivityOnResume();
    public static native void nativeDrawIteration();
    public static native boolean nativeHasGoodOrientation();
    public static native void nativeSendInputText(String text);
    public static native boolean nativeOnSurfaceCreated(float screenDensity, int glVersion, boolean isFullVersion, boolean isLowPhone);
    public static native void nativeOnSurfaceChanged(int width, int height);
    public static native void nativeOnSurfaceDestroyed();

    public EMGLView mGLView;
    public AlertDialog mTextInputDialog;
    public EditText mTextInputWidget;
    public String mModel;
    public Handler mHandler;

    @Override protected void onCreate(Bundle savedInstanceState) { 
        super.onCreate(savedInstanceState);
        mModel = android.os.Build.MODEL;
        mGameLogic = new EMGameLogic(this);
    }

    @Override public void onResume() {
        super.onResume();

        nativeRootActivityOnResume();
        resumeAsked();
    }
    
    /**
     * The pause request is raised before the native hook and the framework call, so a consumer
     * polling checkPause can see it as early as possible.
     */
    @Override public void onPause() {
        pauseAsked();
        nativeRootActivityOnPause();
        super.onPause();
    }

    public void afterOnCreate() {
        // Hide status and soft bar
        try {
            // If this fails with NoSuchMethodError the bar stays visible, but ads are still
            // initialized below.
            EMAndroid_3_0.hideSystemBar(mGLView);
        } catch (NoSuchMethodError ex) {}
        // Init ads engine now that status and soft bar are hidden
        initAdsIfNeeded();
    }


    public EMGameLogic getGameLogic() {
        return mGameLogic;
    }

    public static void importSaveGame() {
        Log.i(TAG, "importSaveGame");

        // Posted to mHandler so the import and the dialog run on that handler's thread; the dialog
        // text names the expected /save/<application name>.save file.
        sActivity.mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if(StorageEngine.importSavegameOnSdcard(sActivity) == false) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(sActivity);
                        builder.setTitle("Import Failed");
                        builder.setMessage("Please check if sd card is present\nor file in /save/" + StorageEngine.getApplicationName(sActivity) + ".save");
                        builder.setPositiveButton("OK",null);
                        builder.show();
                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(sActivity);
                        builder.setTitle("Import completed");
                        builder.setMessage("imported from sdcard /save/" + StorageEngine.getApplicationName(sActivity) +".save");
                        builder.setPositiveButton("OK",null);
                        builder.show();
                    }
                }
            });
        
    }

    public static void exportSaveGame() {
        Log.i(TAG, "exportSaveGame");

        sActivity.mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // A false result shows a failure dialog; otherwise the title carries the
                    // exported file's path and the message says Success.
                    if(StorageEngine.exportSavegameOnSdcard(sActivity) == false) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(sActivity);
                        builder.setTitle("Export Failed");
                        builder.setMessage("Please check if there is a file called /save/" + StorageEngine.getApplicationName(sActivity) + ".save ");
                        builder.setPositiveButton("OK",null);
                        builder.show();
                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(sActivity);
                        builder.setTitle("Save exported on sdcard: /save/" + StorageEngine.getApplicationName(sActivity) + ".save ");
                        builder.setMessage("Success");
                        builder.setPositiveButton("OK", null);
                        builder.show();
                    }       
                }
            });
        

    }

    @Override
    public void onWindowFocusChanged(boolean pFwHasFocus) { }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Forwards every activity result to the Facebook helper when one exists, before the
        // framework's own handling.
        if(EMFacebook.getFacebook() != null) {
            Log.i(TAG, "Facebook onActivityResult:" + resultCode);
            EMFacebook.getFacebook().authorizeCallback(requestCode, resultCode, data);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    public static void setOrientation(int mode) {
        if(sActivity == null) {
            Log.e(TAG, "sActivity is not initialized. Please fix it before to call setOrientation");
            return;
        }
        // Mode 1 requests landscape and mode 2 portrait; any other value only logs and leaves the
        // orientation unchanged.
        switch(mode) {
        case 1: // landscape
            sActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            break;
        case 2: // portrait
            sActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            break;
        default:
            Log.e(TAG, "setOrientation unknown " + mode);
            break;
        }
    }

    /**
     * Both the setter and the test-and-clear synchronize on the activity, so a request raised
     * during a check is neither lost nor seen twice.
     */
    private synchronized void pauseAsked() {
        mPauseAsked = true;
    }

    /**
     * Returns true once per onPause: the first call after a pause clears the flag, and later calls
     * return false until the next pause.
     */
    public synchronized boolean checkPause() {
        if(mPauseAsked == true) {
            mPauseAsked = false;
            return true;
        } else {
            return false;
        }
    }

    private synchronized void resumeAsked() {
        mResumeAsked = true;
    }

    /**
     * Same one-shot behavior as checkPause, raised by onResume.
     */
    public synchronized boolean checkResume() {
        if(mResumeAsked == true) {
            mResumeAsked = false;
            return true;
        } else {
            return false;
        }
    }

}
