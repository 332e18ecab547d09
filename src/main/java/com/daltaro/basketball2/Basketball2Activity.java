/*
 * Runs the game as a full-screen landscape activity that loads the native "basketball2" library.
 * onCreate sets up the helper engines and service wrappers and passes the storage paths and APK
 * location to native code through nativeEnvJ2C. Key events go to the EMGLView, and touch events go
 * to it only in mode 0. The GL view starts and resumes through onResumeAction, which runs from
 * onResume when the window is focused (or DeviceId.isSGS2() is true), or from onWindowFocusChanged
 * once focus arrives while resumed. Static helpers reach the live instance through sActivity and
 * post their UI work through mHandler, so they can be called from threads other than the UI
 * thread.
 */
package com.daltaro.basketball2;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.android.debug.hv.ViewServer;
import com.daltaro.library.AdFS;
import com.daltaro.library.DeviceId;
import com.daltaro.library.EMBackup;
import com.daltaro.library.EMExternalApplications;
import com.daltaro.library.EMFacebook;
import com.daltaro.library.EMFlurry;
import com.daltaro.library.EMGLView;
import com.daltaro.library.EMGiftiz;
import com.daltaro.library.EMHeyzap;
import com.daltaro.library.EMPowerMgmt;
import com.daltaro.library.EMSystemInformation;
import com.daltaro.library.EMTapJoy;
import com.daltaro.library.EMTwitter;
import com.daltaro.library.I18NEngine;
import com.daltaro.library.RootActivity;
import com.daltaro.library.SoundEngine;
import com.daltaro.library.StorageEngine;
import com.daltaro.library.Utils;
import com.daltaro.library.inapp.EMInApp;

public class Basketball2Activity extends RootActivity {
	private static final int AUTHORIZE_ACTIVITY_RESULT_CODE = 0;	
	
	/**
	 * Log tag shared by every log call in this class.
	 */
	private static final String TAG = "daltaro";
	
	/**
	 * Set to UP on each onResume and to DOWN when back is pressed, so onKeyUp can drop a back
	 * release whose press this activity did not see since resuming.
	 */
	private EBackKeyStatus mBackKeyStatus;
	
	/**
	 * Stays true until onResumeAction first initializes the GL view; onDestroy sets it back to
	 * true.
	 */
	private boolean mFirstTime = true;
	/**
	 * Starts true so that a focus gain before the first onResume cannot trigger onResumeAction.
	 */
	private boolean mIsPaused = true;
	/**
	 * Starts true so the first onResume can run onResumeAction before any focus callback has
	 * arrived.
	 */
	private boolean mIsFocused = true;
	
	// 0 = normal game mode
	private int mMode;

	public String mBoard;
	public String mDevice;
	
	enum EBackKeyStatus { UP, DOWN };
	
	static
	{
		// load game library
		System.loadLibrary("basketball2");
	}

    private static final String FACEBOOK_ID = "YOUR_FACEBOOK_APP_ID";	
    
	@Override
	public void initAdsIfNeeded() {
		// not used in this game
	}	
	
	@Override
	public boolean isFullVersion()
	{
		// Exact string match, so any other package name counts as not the full version.
		return getPackageName().compareTo("com.daltaro.basketball2") == 0;
	}		

	@Override
	public float getOneDip() {
		return getResources().getDimension(R.dimen.one_dp);
	}
	
	/**
	 * init samsung features
	 */
	protected void inAppInitSamsung()
	{
		EMGiftiz.attach(this);	
	}
	
	protected void giftizResume()
	{
		EMGiftiz.onGiftizResume();
	}

	protected void giftizPause()
	{
		EMGiftiz.onGiftizPause();		
	}	    
	
	
	/**
	 * activity onCreate
	 * 
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Stored so the static helpers below can reach this instance; they fail if called before
		// onCreate has run.
		sActivity = this;

		mHandler = new Handler();

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		ViewServer.get(this).addWindow(this);
		
		EMInApp.initInApp(this);
		
		EMPowerMgmt.attach(this);
		
		EMFlurry.attach(this);
		
		I18NEngine.attach(this);
		
		EMExternalApplications.attach(this);

		EMSystemInformation.attach(this);

		// The backup class may be missing at runtime; the error is swallowed so creation continues
		// without backup.
		try {
			EMBackup.createInstance(this);
		} 
		catch (NoClassDefFoundError e) {
		}
		
		Log.i(TAG, "system locale: " + I18NEngine.getLocale());
		
		SoundEngine.init(this);
		
		
		// The returned ID is not kept here.
		EMSystemInformation.getUniqueID();

		// Sensor landscape, which follows the device in both landscape directions, exists from API
		// 9 on; older releases get fixed landscape instead of the value set above.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		}
		
		// Hardware volume keys adjust the music stream even when no sound is playing.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);	
		
		mMode = 0;
		
        String extPath = StorageEngine.getExternalStoragePath(this);
        String intPath = StorageEngine.getInternalStoragePath(this);
        Log.i(TAG, "settingsPath: " + intPath);
        // Native code gets the settings path, the external path and the APK path before the layout
        // and GL view exist; the APK path is null if getAPKFileName fails.
        nativeEnvJ2C(intPath, extPath, getAPKFileName());
		mBoard = android.os.Build.BOARD;
		mDevice = android.os.Build.DEVICE;
		Log.i(TAG, "InitGL BuildInformation board: " + mBoard + " model: " + mModel + " device:" + mDevice);	
        // Must come before findViewById and EMTapJoy.attach, which both look up views in this
        // layout.
        setContentView(R.layout.main);
        
        EMTapJoy.attach(this, R.id.mainLayout);
        EMTapJoy.init("YOUR_TAPJOY_APP_ID", "YOUR_TAPJOY_SECRET_KEY");
        
		// view
		mGLView = (EMGLView) findViewById(R.id.EMGLView);	
		
		{
			// The dialog is built once and reused by showInputText. The later setPositiveButton
			// and setNegativeButton calls replace the "done" and "cancel" buttons, so only "Ok"
			// and "Cancel" are shown.
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
    		mTextInputWidget = new EditText(this);
    		mTextInputWidget.setHint("Please enter your username");
			alert.setTitle("Username");
			alert.setMessage("Please enter your username");
			alert.setPositiveButton("done", null);
			alert.setNegativeButton("cancel", null);	
			alert.setView(mTextInputWidget);	
			alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					String value = mTextInputWidget.getText().toString();
					// Sends the typed text to native code, including an empty string when nothing
					// was entered.
					nativeSendInputText(value);
				}
			});
			alert.setNegativeButton("Cancel",  new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.cancel();
				}
		    });
			mTextInputDialog = alert.create();
		}		
		
		// use inapp if needed
		inAppInitSamsung();
		
		EMHeyzap.init(this);
		
		EMFacebook.init(this, FACEBOOK_ID);
		
		EMTwitter.init(this);
				
		String ad_mobfox_id = "YOUR_MOBFOX_ID";
    	String ad_airpush_id = "YOUR_AIRPUSH_ID";
    	String ad_chartboost_id = "YOUR_CHARTBOOST_ID";
    	String ad_heyzap_id = "YOUR_HEYZAP_ID";
    	String ad_leadbolt_id = "YOUR_LEADBOLT_ID";
    	
    	AdFS.attach(this, ad_mobfox_id, ad_airpush_id, ad_chartboost_id, ad_leadbolt_id, ad_heyzap_id, R.id.mainLayout);		

		
		// RootActivity hook, run only after all setup above.
		afterOnCreate();
	}

	/**
	 * on keyDown event
	 * 
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Keys default to handled, so back and other keys skip the default activity handling; only
		// volume and home keys are passed to the superclass.
		boolean res = true;
		
		if (keyCode == KeyEvent.KEYCODE_BACK) { mBackKeyStatus = EBackKeyStatus.DOWN; }
		if (mGLView != null) { mGLView.onKey(keyCode, event, true); }
		
		switch(keyCode) {

		case KeyEvent.KEYCODE_VOLUME_DOWN:
		case KeyEvent.KEYCODE_VOLUME_UP:
		case KeyEvent.KEYCODE_HOME:
			res = super.onKeyDown(keyCode, event);
			break;

		}

		return res;
	}

	/**
	 * on keyUp event
	 * 
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean res = true;
		
		if (mGLView != null) { 
			// ignore a back key release without a matching press
			if (keyCode == KeyEvent.KEYCODE_BACK && mBackKeyStatus == EBackKeyStatus.UP) {
				return res;
			}
			if (mGLView != null) { mGLView.onKey(keyCode, event, false); } 
		}
		
		switch(keyCode) {
			
		case KeyEvent.KEYCODE_VOLUME_DOWN:
		case KeyEvent.KEYCODE_VOLUME_UP:
		case KeyEvent.KEYCODE_HOME:	
			res = super.onKeyDown(keyCode, event);
			break;

		}

		return res;
	}

	/**
	 * activity on pause
	 * 
	 */
	public void onPause() 
	{
		Log.i(TAG, "onPause");
		
		// Set first so that a focus change while pausing cannot trigger onResumeAction.
		mIsPaused = true;
		
		super.onPause();
		
		giftizPause();
		
		// Pauses the GL view and stops music in mode 0.
		onPauseAction();
		
		Log.i(TAG, "End of onPause");
		EMFlurry.stop();
		
		AdFS.onPause();
	}
	
	/**
	 * activity on resume
	 * 
	 */
	public void onResume() 
	{
		Log.i(TAG, "onResume");
		mBackKeyStatus = EBackKeyStatus.UP;
		
		mIsPaused = false;	
		
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		}		
		
		super.onResume();
		
		giftizResume();
		
		AdFS.onResume();
		
		// Normally waits for window focus, and onWindowFocusChanged runs the action once focus
		// arrives. When DeviceId.isSGS2() is true it runs here whether or not the window is
		// focused, and the focus path is skipped.
		if (mIsFocused || DeviceId.isSGS2()) {
			onResumeAction();
		}
		
		Log.i(TAG, "End of onResume");
	}	
	
	/**
	 * on focus changed event
	 * 
	 */
	public void onWindowFocusChanged(boolean hasFocus)
	{
		Log.i(TAG, "onFocusChanged: " + hasFocus);
		mIsFocused = hasFocus;
		
		// Regaining focus while resumed also resumes the GL view, so this can run after onResume
		// has already called onResumeAction.
		if (hasFocus && !mIsPaused && !DeviceId.isSGS2()) {
			onResumeAction();
		}
	}
	
	/**
	 * on start event
	 * 
	 */	
	@Override
	public void onStart() 
	{
		super.onStart();
		
		EMInApp.onStart();
	}

	/**
	 * on stop event
	 * 
	 */
	@Override
	protected void onStop() 
	{
		super.onStop();
		
		EMInApp.onStop();
	}
	
	/**
	 * activity on destroy 
	 * 
	 */
	public void onDestroy() 
	{
		Log.e(TAG, "onDestroy");
		
		EMInApp.onDestroy();
		
		// Drops the view reference; with mFirstTime back at true, the next onResumeAction would
		// initialize again.
		mGLView = null;
		
		mFirstTime = true;	
		
		super.onDestroy();
	}
	
	/**
	 * touch event dispatcher
	 * 
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean res = false;

		// In mode 0 the GL view gets each touch first; anything it does not consume falls back to
		// normal dispatch.
		if (mMode == 0 && mGLView != null) {
			res = mGLView.onDispatchTouchEvent(ev);
		}

		return res ? true : super.dispatchTouchEvent(ev);
	}
	
	/**
	 * show no sd card popup
	 * 
	 */
	private void showNoSdcardPopup()
	{
		// Cannot be dismissed by back or an outside tap; OK closes the dialog and finishes the
		// activity.
		final AlertDialog.Builder builder = new AlertDialog.Builder(
				this);
		builder.setMessage("No Sdcard Available")
				.setCancelable(false)
				.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
							public void onClick(
									final DialogInterface dialog,
									final int id) {
								dialog.cancel();
								finish();
							}
						});
		final AlertDialog alert = builder.create();
		alert.show();
	}

	public String getAPKFileName()
	{
		// Stays null if the package lookup fails.
		String apkFilePath = null;
		ApplicationInfo appInfo = null;
		PackageManager packMgmr = getPackageManager();
		try {
			appInfo = packMgmr.getApplicationInfo(getPackageName(), 0);
			apkFilePath = appInfo.sourceDir;
		} 
		catch (NameNotFoundException e) {
			Log.e(TAG, "Error when locating the apk filename");
		}
		return apkFilePath;
	}

	/**
	 * show input text widget
	 * 
	 */
	public static void showInputText(String text) 
	{
		// Copied into a final local so the posted Runnable can use it; the UI work runs on the
		// thread that owns mHandler, the one that ran onCreate.
		final String iText = text;
		sActivity.mHandler.post(new Runnable() {
			
			public void run() {
				sActivity.mTextInputWidget.setText(iText);
				sActivity.mTextInputDialog.show();
				InputMethodManager imm = (InputMethodManager) sActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
				// Hiding and then force-toggling the keyboard makes it appear for the dialog's
				// text field.
				imm.hideSoftInputFromWindow(sActivity.mTextInputWidget.getWindowToken(), 0);
				imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);	
				sActivity.mTextInputWidget.requestFocus();
			}
		});		
	}

	/**
	 * get android unique id
	 * 
	 */
	public static String getAndroidId() {
		return Utils.getAndroidID(sActivity);
	}

	/**
	 * move the application to the background
	 */
	public static void quit() {
		// moveTaskToBack(true) sends the whole task to the background without finishing the
		// activity.
		sActivity.mHandler.post(new Runnable () {

			@Override
			public void run() {
				Log.i(TAG, "ask to quit this application");
				sActivity.moveTaskToBack(true);
			}
		});
	}

	/**
	 * check multitouch
	 * 
	 */
	public static boolean isMultitouchAvailable() {
		boolean res = true;

		// Read from the PackageManager system feature list; a missing feature is logged as an
		// error.
		res = sActivity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH);
		if (!res) {
			Log.e(TAG, "Feature FEATURE_TOUCHSCREEN_MULTITOUCH not available");
			res = false;
		}

		return res;
	}	
	
	/**
	 * check network
	 * 
	 */
	public static boolean isNetworkAvailable() {

		ConnectivityManager cm = (ConnectivityManager) RootActivity.sActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();

		// No active network gives false; otherwise the result is whatever the network info reports
		// as available.
		return info == null ? false : info.isAvailable();
	}

	/**
	 *  called whenever activity is resumed
	 * 
	 */
	public void onResumeAction()
	{
		Log.i(TAG, "onResumeAction");

		// Initializes the GL view only once, on the first resume in mode 0, and passes this
		// activity to it.
		if (mFirstTime && mMode == 0) {
			mFirstTime = false;

			mGLView.initialize(this);
		}

		if (mMode == 0) {
			mGLView.onResume();
		}
	}

	/**
	 *  called whenever activity is paused
	 * 
	 */
	public void onPauseAction()
	{
		Log.i(TAG, "onPauseAction");

		// Only mode 0 uses the GL view and music, so other modes do nothing on pause.
		if (mMode == 0) {
			mGLView.onPause();

			SoundEngine.stopMusic();
		}
	}	
}
