/*
 * Exercises the ad layer through the engine's static entry points. AdFS preloads and shows
 * fullscreen ads from a primary network, a fallback network or Tapjoy. EMTapJoy drives banners,
 * offers, points and featured apps. AdController turns a position code and alignment into absolute
 * layout coordinates. Most steps post work to the main looper, so the tests idle it before
 * checking the logs of the SDK doubles or the engine callbacks recorded by Game.
 */
package com.daltaro.library;

import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.LinearLayout;

import com.daltaro.Game;
import com.daltaro.basketball2.Basketball2Activity;
import com.daltaro.basketball2.R;
import com.tapjoy.TapjoyConnect;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import static org.junit.Assert.*;

/** Fullscreen ads, Tapjoy and AdController. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    /**
     * Drains the main looper after start so work posted during start-up has run before a test
     * reads ad state.
     */
    static RootActivity start() {
        RootActivity a = Game.start(Basketball2Activity.class).get();
        ShadowLooper.idleMainLooper();
        return a;
    }

    /**
     * Status is compared as text, so assertions read as "newad", "loading" or "loaded".
     */
    static String state(AdFS fs) {
        return String.valueOf(fs.getStatus());
    }

    @Test
    public void fullscreenAdPrimaryOrTapjoyThenShowAndPause() throws Exception {
        start();
        // Starting the activity leaves a shared instance in this static field; reflection reaches
        // it to call instance methods.
        AdFS fs = ReflectionHelpers.getStaticField(AdFS.class, "sInstance");
        // With 100 in the middle the primary network shows the ad. The second block sets 0 and
        // Tapjoy shows instead, so this number chooses between them.
        fs.initTo("applovin", 100, "mobclix");
        assertFalse(AdFS.isPreloaded());
        fs.preload();
        ShadowLooper.idleMainLooper();
        assertTrue(AdFS.isPreloaded());
        AdFS.show();
        // Status is "newad" straight after show, before the looper has run the display.
        assertEquals("newad", state(fs));
        ShadowLooper.idleMainLooper();
        assertTrue(Game.logs("AppLovinInterstitialAd").contains("show: shown"));

        fs.initTo("applovin", 0, "mobclix");
        fs.preload();
        ShadowLooper.idleMainLooper();
        AdFS.show();
        ShadowLooper.idleMainLooper();
        assertTrue(Game.logs("TapjoyConnect").contains("showFullScreenAd: shown"));

        // Pause and resume switch the ad thread's _TState between paused and running.
        AdFS.onPause();
        assertEquals("paused", String.valueOf(fs._TState));
        AdFS.onResume();
        assertEquals("running", String.valueOf(fs._TState));

        // The engine starts the thread; an activity created again attaches anew, and the old thread ends.
        AdFS.init("applovin", 0, "mobclix");
        start();
        // Waits at most fifteen seconds; if the old thread were still running, isAlive would fail
        // the test rather than let a timeout pass unnoticed.
        fs.join(15000);
        assertFalse(fs.isAlive());
    }

    @Test
    public void fullscreenAdFailureGoesToSecondaryThenTapjoy() {
        RootActivity a = start();
        EMFlurry.start("key");
        // A separate instance attached to the activity's main layout, so this test does not touch
        // the static one.
        AdFS fs = new AdFS();
        fs.attachTo(a, "i", "r", "a", "c", "s", R.id.mainLayout);
        fs.initTo("flurry", 100, "mobclix");
        // The forced failure sends the first preload to the fallback network: status stays
        // "loading" and the fallback view shows the ad.
        fs.failToPreload();
        fs.preload();
        assertEquals("loading", state(fs));
        ShadowLooper.idleMainLooper();
        fs.showAd();
        assertTrue(Game.logs("MobclixFullScreenAdView").contains("displayRequestedAd: shown"));

        // The failure applied to one preload only: this one is "loaded" at once and the primary
        // network shows.
        fs.preload();
        assertEquals("loaded", state(fs));
        fs.showAd();
        ShadowLooper.idleMainLooper();
        assertTrue(Game.logs("FlurryAds").contains("getAd Tip-Off Android Fullscreen FULLSCREEN: shown"));

        // With the secondary set to "none", a failed preload still reads "loaded", yet the static
        // isPreloaded is false and showing falls through to Tapjoy.
        fs.initTo("flurry", 100, "none");
        fs.failToPreload();
        fs.preload();
        ShadowLooper.idleMainLooper();
        assertEquals("loaded", state(fs));
        assertFalse(AdFS.isPreloaded());
        fs.showAd();
        ShadowLooper.idleMainLooper();
        assertTrue(Game.logs("TapjoyConnect").contains("showFullScreenAd: shown"));
    }

    @Test
    public void tapjoyBannerOffersPointsAndFeaturedApp() {
        RootActivity a = start();
        TapjoyConnect tj = TapjoyConnect.getTapjoyConnectInstance();
        assertNotNull(tj);
        EMTapJoy.initBanner();
        EMTapJoy.showBannerAds();
        ShadowLooper.idleMainLooper();
        LinearLayout ads = (LinearLayout) a.findViewById(R.id.AdLinearLayout);
        assertEquals(View.VISIBLE, ads.getVisibility());
        assertEquals(1, ads.getChildCount());
        EMTapJoy.hideBannerAds();
        assertEquals(View.INVISIBLE, ads.getVisibility());
        // A second show and hide are both issued before the looper runs. The layout still ends
        // invisible with one child, and only one banner response callback is recorded.
        EMTapJoy.showBannerAds();
        EMTapJoy.hideBannerAds();
        ShadowLooper.idleMainLooper();
        assertEquals(View.INVISIBLE, ads.getVisibility());
        assertEquals(1, Game.calls("EMTapJoy.nativeBannerAdResponseCB(0)").size());

        EMTapJoy.showOffers();
        assertTrue(Game.logs("TapjoyConnect").contains("showOffers YOUR_TAPJOY_APP_ID"));

        // Points are read before and after awarding five, and the second callback must report five
        // more than the first whatever the starting balance; e.g. a first report of 10 expects 15.
        EMTapJoy.getPoints();
        tj.awardTapPoints(5);
        EMTapJoy.getPoints();
        ShadowLooper.idleMainLooper();
        List<String> p = Game.calls("EMTapJoy.nativeTapJoyGetPoints(");
        // Strips every non-digit from the first callback to get the starting balance.
        int n = Integer.parseInt(p.get(0).replaceAll("\\D", ""));
        assertEquals("EMTapJoy.nativeTapJoyGetPoints(" + (n + 5) + ")", p.get(1));

        // Under status 1 no featured app is shown. Only the call made under status 0 produces the
        // shown callback, which is counted once below.
        EMTapJoy.setStatus(1);
        EMTapJoy.showFeaturedApp();
        ShadowLooper.idleMainLooper();
        EMTapJoy.setStatus(0);
        EMTapJoy.showFeaturedApp();
        ShadowLooper.idleMainLooper();
        assertEquals(1, Game.calls("EMTapJoy.nativeFeaturedAppShownCB()").size());
        assertTrue(Game.logs("TapjoyConnect").contains("showFullScreenAd: shown"));
    }

    /**
     * Formats params as "x,y WxH" for compact comparison.
     */
    static String at(AbsoluteLayout.LayoutParams p) {
        return p.x + "," + p.y + " " + p.width + "x" + p.height;
    }

    /**
     * Fresh params each call: width 1, height 1, x 7, y 9, so any coordinate a placement leaves
     * alone stays visible as 7 or 9.
     */
    static AbsoluteLayout.LayoutParams lp() {
        return new AbsoluteLayout.LayoutParams(1, 1, 7, 9);
    }

    @Test
    public void adControllerPlacesAdOnGrid() {
        RootActivity a = start();
        AdController.init(a);
        // Screen 480x320 and ad 320x50 give centring (480-320)/2 = 80, right edge 480-320 = 160
        // and bottom edge 320-50 = 270.
        a.mGLView.mWidth = 480;
        a.mGLView.mHeight = 320;
        View v = new View(a);
        v.layout(0, 0, 320, 50);
        assertEquals("80,0 320x50", at(AdController.changeParamsFromPosition(lp(), 2, 1, v)));
        assertEquals("160,270 320x50", at(AdController.changeParamsFromPosition(lp(), 6, 1, v)));
        // Code 7 with the view overload gives 480+320 and 320+50, which places the ad beyond the
        // screen.
        assertEquals("800,370 320x50", at(AdController.changeParamsFromPosition(lp(), 7, 1, v)));
        // Alignment 0 keeps x from the params (7) and changes only y; for code 7 that y is the
        // full height, 320.
        assertEquals("7,270 320x50", at(AdController.changeParamsFromPosition(lp(), 5, 0, v)));
        assertEquals("7,320 320x50", at(AdController.changeParamsFromPosition(lp(), 7, 0, v)));
        // The overload taking width and height gives the same grid, except that code 7 leaves x
        // and y at 7,9.
        assertEquals("0,270 320x50", at(AdController.changeParamsFromPosition(lp(), 4, 1, 320, 50)));
        assertEquals("160,0 320x50", at(AdController.changeParamsFromPosition(lp(), 3, 1, 320, 50)));
        assertEquals("7,9 320x50", at(AdController.changeParamsFromPosition(lp(), 7, 1, 320, 50)));
    }
}
