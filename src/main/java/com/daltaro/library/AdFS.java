/*
 * Keeps one full-screen ad preloaded on a background thread, taken from several networks, so that
 * one is ready when the game asks to show it. attach builds a single static instance, init
 * configures and starts it, and show, onPause and onResume drive it. The run loop polls network
 * and load status and calls preload whenever the status is newad. preload picks the primary source
 * or Tapjoy by random percentage on step 0, and after a failure picks the secondary, or Tapjoy if
 * there is none. Each source reports back through successToPreload or failToPreload, which set the
 * status and the retry step that the loop reads.
 */
package com.daltaro.library;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.util.Log;

import java.util.Random;

public class AdFS extends Thread
{
    private static final String TAG = "daltaro-library";
    private static final boolean DEBUG = true;

    /**
     * This is volatile so that the ad thread sees a replacement, which ends its loop, since the
     * loop compares sInstance with itself.
     */
    private static volatile AdFS sInstance = null;
    /**
     * It is static and shared by both adapter checks, so at most one "no adapter" message is
     * logged per process.
     */
    static boolean sFirstTime = true;
    
    private Activity _Activity;
    private AdMobclixFS _Mobclix;
    private AdApplovinFS _Applovin;
    private AdTapjoyFS _Tapjoy;
    private AdFlurryFS _Flurry;
    /**
     * The loop and showAd read this load status, and adapter callbacks write it, possibly from SDK
     * threads.
     */
    private EStatus _State;
    private AdFSInterface _Primary;
    private AdFSInterface _Secondary;

    private AdFSInterface _Current;
    /**
     * Counts consecutive failures since the last success. A value of 0 selects the primary or
     * Tapjoy; any higher value selects the secondary.
     */
    private int _Step;
    /**
     * The chance, on a 0 to 100 scale, that step 0 uses the primary instead of Tapjoy.
     */
    private float _Percent;
    private Random _Random;

    
    /**
     * Replaces any earlier instance, whose thread then ends. init must follow to choose the
     * networks and start the thread.
     */
    public static void attach(Activity activity, String InmobiId, String revmobId, String admobId, String cbAppId, String cbSig, int layoutId) {
        sInstance  = new AdFS();
        sInstance.attachTo(activity, InmobiId, revmobId, admobId, cbAppId, cbSig,layoutId);
    }
    
    /**
     * Must follow attach and must run only once per instance, because Thread.start throws
     * IllegalThreadStateException on a second call.
     */
    public static void init(String primary, float percent, String secondary) {
        if (sInstance != null) {
            sInstance.initTo(primary, percent, secondary);
            sInstance.start();
        }
    }
    
    public static void show() {
        if (sInstance != null) {
            sInstance.showAd();
        }
    }
    
    public static boolean isPreloaded() {
        // Returns false before attach as well as while an ad is still loading or has already been
        // shown.
        return sInstance != null && sInstance.getStatus() == EStatus.loaded;
    }
    
    private enum TStatus {
        paused,
        running,
    };
    
    /**
     * Set from the activity lifecycle. While it is paused, the loop only sleeps and starts no
     * preload.
     */
    TStatus _TState;
    

    public static void onPause() {
        if (sInstance != null) {
            sInstance._TState = TStatus.paused;
        }
    }
    
    public static void onResume() {
        if (sInstance != null) {
            sInstance._TState = TStatus.running;
        }
    }

    
    AdFS() {
        _State = EStatus.newad;
        _TState = TStatus.running;
        _Step = 0;
        _Percent = 0;
        _Random = new Random();
    }
    
    /**
     * Each adapter gets this object as its callback. Tapjoy is always created because it is the
     * fallback whenever a named source is missing.
     */
    void attachTo(Activity activity, String InmobiId, String revmobId, String admobId, String cbAppId, String cbSig, int layoutId) {
        _Activity = activity;
        _Mobclix = new AdMobclixFS(activity, this);
        _Applovin = new AdApplovinFS(activity, this);

        _Flurry = new AdFlurryFS(activity, this, layoutId);
        _Tapjoy = new AdTapjoyFS(activity, this);
    }

    /**
     * Names are matched exactly and case-sensitively. An unknown name leaves that slot null, and
     * preload then falls back to Tapjoy for it.
     */
    void initTo(String primary, float percent, String secondary) {
        _Percent = percent;
        
        if (primary.compareTo("mobclix") == 0) {
            Log.i(TAG, "Primary is Mobclix");
            _Primary = _Mobclix;
        } else if (primary.compareTo("applovin") == 0) {
            Log.i(TAG, "Primary is Applovin");
            _Primary = _Applovin;
        } else if (primary.compareTo("flurry") == 0) {
            Log.i(TAG, "Primary is flurry");
            _Primary = _Flurry;
        } else { 
            Log.e(TAG, "No primary found");
            _Primary = null;
        }
        
        if (secondary.compareTo("mobclix") == 0) {
            _Secondary = _Mobclix;
        } else if (secondary.compareTo("applovin") == 0) {
            Log.i(TAG, "Secondary is applovin");    
            _Secondary = _Applovin;
        } else if (secondary.compareTo("flurry") == 0) {
            Log.i(TAG, "Secondary is flurry");
            _Secondary = _Flurry;
        } else { 
            Log.e(TAG, "No secondary found");
            _Secondary = null;
        }
    }
    
    private enum EStatus {
        loading,
        loaded,
        newad,
    };
    EStatus getStatus() { return _State; }
    
    void preload() {
        if (_Step == 0) {
            // nextFloat lies in [0,1), so chance lies in [0,100). With _Percent at 70, a chance of
            // 42.5 picks the primary and 85.1 picks Tapjoy. With 100, the primary is always picked
            // whenever one is set.
            float chance = _Random.nextFloat() * 100;
            if (_Primary != null && !(chance > _Percent)) {
                Log.e(TAG, "Primary selected chance:" + chance);
                _Current = _Primary;                
            } else { 
                Log.e(TAG, "Tapjoy selected chance:" + chance);
                _Current = _Tapjoy;                
            }
        } else {    
            if (_Secondary != null) {
                Log.e(TAG, "Secondary selected");
                _Current = _Secondary;
            } else { 
                Log.e(TAG, "Tapjoy secondary selected");
                _Current = _Tapjoy;                
            }
        }
        // The status is set to loading before the source is called, because some sources (Flurry,
        // and Tapjoy when it has no instance) report back before preload returns, and their result
        // must not be overwritten afterwards.
        _State = EStatus.loading;
        _Current.preload();
    }
    
    void showAd() {
        if (_State == EStatus.loaded) {
            Log.i(TAG, "Show Fullscreen ad");
            // Reset before showing so the run loop starts fetching the next ad; the source is read
            // first, as that fetch may replace _Current.
            AdFSInterface shown = _Current;
            _State = EStatus.newad;
            shown.show();
        } else { 
            Log.i(TAG, "Fullscreen ad not ready");
        }
    }
    
    /**
     * Setting the status back to newad makes the loop retry on its next pass, and the raised _Step
     * sends that retry to the secondary.
     */
    public void failToPreload() {
        Log.i(TAG, "failToPreload");
    	_State = EStatus.newad;
    	_Step++;
    }
    /**
     * Resetting _Step makes the cycle after this ad is shown start again from the
     * primary-or-Tapjoy choice.
     */
    public void successToPreload() {
        Log.i(TAG, "successToPreload");
    	_State = EStatus.loaded;
    	_Step = 0;
    }
    
    /**
     * Runs until attach replaces this instance. It polls about once a second, or every 10 s while
     * there is no network.
     */
    @Override
    public void run() {
        while (sInstance == this) {
            
            // Check if network is available
            ConnectivityManager connectivity = (ConnectivityManager) _Activity.getSystemService(Context.CONNECTIVITY_SERVICE);
            boolean b3GAvailable = false;
            boolean bWifiAvailable = false;

            try {
                // The catch treats any failure here, such as a device with no such adapter, as not
                // connected.
                b3GAvailable = connectivity.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).isConnected();
            } catch (Exception e) {
                if (sFirstTime) {
                    Log.i(TAG, "No 3G adapter found");
                    sFirstTime = false;
                }
            }
            try {
               bWifiAvailable = connectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected();
            } catch (Exception e) {
                if (sFirstTime) {
                    Log.i(TAG, "No Wifi adapter found");
                    sFirstTime = false;
                }
            }
            
            // Network is checked before the pause state, so with no connection the loop sleeps 10
            // s per pass even while running.
            if (!b3GAvailable && !bWifiAvailable) {
                try {
                    Log.i(TAG, "No network found. Skipping preloading.");
                    Thread.sleep(10000);
                } catch (Exception ee) { }
                continue;
            }
            
            
            if (_TState == TStatus.paused) {
                try {
                    Thread.sleep(1000);
                } catch (Exception e) {}
                continue;
            }
            // A loaded ad waits here until showAd resets the status, and a loading ad waits for
            // its source's callback.
            if (_State == EStatus.loading || _State == EStatus.loaded) {
                try {
                    Thread.sleep(1000);
                } catch (Exception e) {}
            } else if (_State == EStatus.newad) {
                Log.i(TAG, "Try to preload a New Ad");
                if (_Step > 1) {
                    // After two fail, wait 10 seconds
                    try {
                        Thread.sleep(10000);
                    } catch (Exception e) {}
                    // Trace: step 0 fails, so _Step becomes 1 and the secondary is tried; that
                    // fails, so it becomes 2, and this branch waits 10 s and returns to step 0.
                    _Step = 0;
                }
                preload();
                try {
                    Thread.sleep(1000);
                } catch (Exception e) {}
            }
        }
    }
}
