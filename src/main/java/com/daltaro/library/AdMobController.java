/*
 * Runs one AdMob banner inside an AbsoluteLayout for a native host. setUp records the activity and
 * layout id. init posts realInit to the activity's handler, which picks the banner size, adds the
 * view and asks for an ad. Static flags record whether an ad has loaded and whether the host wants
 * it shown, so an ad that arrives later gets the last requested visibility and position. Load
 * results go to nativeAdmobResponseCB as 0 for success or 2 for failure. All view changes are
 * posted to mHandler.
 */
package com.daltaro.library;

import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.AbsoluteLayout;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

public class AdMobController {

    /**
     * Set by the listener: true after an ad arrives, false after a failed request.
     */
    private static boolean      sAdMobLoaded  = false;
    /**
     * The host's last show or hide request, applied when an ad arrives.
     */
    private static boolean      sAdMobShown   = false;
    private static RootActivity sActivity     = null;
    private static int          sMainLayoutID = 0;
    private static AdView       sAdView       = null;
    private static AdSize       sAdSize       = null;
    /**
     * deviceMoveAd stores these even before setUp, so onReceiveAd can reapply the latest position.
     */
    private static int          sPosition     = 0;
    private static int          sOrientation  = 0;
    /**
     * Starting at 0 means the first call always passes the 15-second throttle.
     */
    private static long         sLastRequest  = 0;
    
    /**
     * Resets both flags but does not remove a view added by an earlier realInit.
     */
    public static void setUp(RootActivity activity, int mainLayoutID) {
    	sActivity     = activity;
    	sMainLayoutID = mainLayoutID;
    	sAdMobShown   = false;
    	sAdMobLoaded  = false;
    }
   
    
    public static void realInit(String API_KEY) {
    	if (sMainLayoutID == 0 || sActivity == null) {
    		Log.e("daltaro", "Error: you must call <void setUp(RootActivity activity, int mainLayoutID)> before init");
    		return;
    	}
    	
	    Display display = sActivity.getWindowManager().getDefaultDisplay();
		int width = display.getWidth();
		// The pixel width divided by getOneDip picks the size. With a factor of 2, a width of 1536
		// gives 768, which chooses the leaderboard, while 720 gives 360, which chooses BANNER.
		if(width/sActivity.getOneDip() >= 728){
			sAdSize = AdSize.IAB_LEADERBOARD;
		} else {
			sAdSize = AdSize.BANNER;
		}
		
		sAdView = new AdView(sActivity, sAdSize, API_KEY);
        // The layout with this id must be an AbsoluteLayout, or the cast throws.
        AbsoluteLayout mainLayout = (AbsoluteLayout) sActivity.findViewById(sMainLayoutID);
        mainLayout.addView(sAdView);

        sAdView.setAdListener(new AdListener() {
            @Override
            public void onReceiveAd(Ad ad)  {
                // If the host asked for the ad before it loaded, it is shown and moved to the
                // stored position now; otherwise it is hidden.
                sAdMobLoaded = true;
                if (sAdMobShown)
                {
                    deviceShowAd();
                    deviceMoveAd(sPosition, sOrientation);
                }
                else
                    deviceHideAd();
                nativeAdmobResponseCB(0);
            }

            @Override
            public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode errorCode) {
                // The view stays in the layout; a later requestAd after the throttle window can
                // try again.
                sAdMobLoaded = false;
                nativeAdmobResponseCB(2);
            }

            @Override public void onPresentScreen(Ad ad) {}
            @Override public void onDismissScreen(Ad ad) {} 
            @Override public void onLeaveApplication(Ad ad)
            {}
        });
        requestAd();
    }
   
    /**
     * The first argument is not used. setUp must have run, or sActivity is null and the post
     * throws.
     */
    public static void init(String nullString, final String API_KEY) {
        sActivity.mHandler.post(new Runnable() {
            @Override
            public void run() {
            	realInit(API_KEY);
            }
        });
    }
    
   	public static native void nativeAdmobResponseCB(int response);

   	public static void requestAd() {
        // Calls within 15000 ms of the last accepted one are dropped, including those from
        // deviceShowAd. The timestamp is recorded only once a view exists.
        long now = System.currentTimeMillis();
        // Throttle requests to one every 15 seconds
        if(now - sLastRequest < 15000) {
            return;
        }
        if (sAdView != null) {
            sLastRequest = now;
            // The load runs on the handler's thread, and the view must be touched from that
            // thread.
            sActivity.mHandler.post(new Runnable() {
                @Override
                public void run() {
                    AdRequest req = new AdRequest();
                    // Test Devices IDs goes here.
                    req.addTestDevice(AdRequest.TEST_EMULATOR);
                    req.addTestDevice("980F8E7C634FB4496063756E735E53E8");
                    req.addTestDevice("81FFE3FE76BD2C55C9598EE5DC1A986D");
                    req.addTestDevice("B033D7CBAD50BC072A8BECA321CE4FDE");
                    req.addTestDevice("750FD014A4F05E3800CCCBC196CB99B1");
                    sAdView.loadAd(req);
                }
            });
        }
   	}
   	
   	/**
   	 * If no ad has loaded yet, only the flag is set, and onReceiveAd makes the view visible later.
   	 * The requestAd call here is subject to the same throttle.
   	 */
   	public static void deviceShowAd() {
   		if (sActivity == null) {
   			return;
   		}
   		
   		requestAd();
   		sAdMobShown = true;
   		if (sAdMobLoaded) {
   			sActivity.mHandler.post(new Runnable() {
				@Override
				public void run() {
					sAdView.setVisibility(View.VISIBLE);
				}
			});
   		}
   	}
   	
   	/**
   	 * The view is hidden whether or not an ad has loaded, and the flag stops a later onReceiveAd
   	 * from showing it.
   	 */
   	public static void deviceHideAd() {
   		if (sActivity == null) {
   			return;
   		}
   		
   		sAdMobShown = false;
   		sActivity.mHandler.post(new Runnable() {
			@Override
			public void run() {
				sAdView.setVisibility(View.GONE);
			}
		});
   	}
   	
   	/**
   	 * The position is stored before the null check, so a move requested before setUp still takes
   	 * effect once an ad arrives.
   	 */
   	public static void deviceMoveAd(int gridPos, int orientation) {
   		sPosition = gridPos;
   		sOrientation = orientation;
   		
   		if (sActivity == null) {
   			return;
   		}
   		
		sActivity.mHandler.post(new Runnable() {
			@Override
			public void run() {
				AbsoluteLayout.LayoutParams params = (AbsoluteLayout.LayoutParams)sAdView.getLayoutParams();
				final int w90      = 728;
				final int h90      = 90;
				final int w50      = 320;
				final int h50      = 50;
				// Sizes are in dp and default to the leaderboard's 728x90; BANNER uses 320x50.
				int       realW    = w90;
				int       realH    = h90;

				if (sAdSize == AdSize.BANNER) {
					realW = w50;
					realH = h50;
				}
				
				// For example, BANNER with a factor of 1.5 becomes 480x75 pixels.
				realW = (int)(realW * sActivity.getOneDip());
				realH = (int)(realH * sActivity.getOneDip());
				
				params = AdController.changeParamsFromPosition(params, sPosition, sOrientation, realW, realH);				
				sAdView.setLayoutParams(params);
				// A move always makes the view visible, whatever sAdMobShown holds.
				sAdView.setVisibility(View.VISIBLE);
			}
		});
   	}
   	
   	/**
   	 * Destroys the view but leaves it in the layout and leaves the flags and the static reference
   	 * unchanged.
   	 */
   	public static void cleanUp() {
   		if (sActivity != null && sAdView != null) {
   			sAdView.destroy();
   		}
   	}
}
