/*
 * Checks the thin wrappers over the Flurry, Giftiz, Heyzap and Facebook doubles by reading what
 * those doubles log through Game.logs. Each test starts the game activity before calling a
 * wrapper.
 */
package com.daltaro.library;

import android.app.Activity;
import android.content.pm.PackageInfo;

import com.daltaro.Game;
import com.daltaro.basketball2.Basketball2Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Flurry, Giftiz, Heyzap and Facebook. */
@RunWith(RobolectricTestRunner.class)
public class ServicesTest {

    static RootActivity start() {
        return Game.start(Basketball2Activity.class).get();
    }

    @Test
    public void flurrySessionAndEvents() {
        start();
        EMFlurry.start("key");
        // Parameters come as a flat key, value array. The logged map lists keys in sorted order,
        // distance before made.
        EMFlurry.logEvent("shot", new String[] {"made", "1", "distance", "3"});
        EMFlurry.stop();
        List<String> log = Game.logs("FlurryAgent");
        // Index 1, not 0: one entry is logged before the session start.
        assertTrue(log.get(1).startsWith("onStartSession key"));
        assertEquals(Arrays.asList("logEvent shot {distance=3, made=1}", "onEndSession"), log.subList(2, 4));
        // Six pairs are still logged in full, but one warning is also written under the Flurry
        // tag.
        EMFlurry.logEvent("many", new String[] {"a", "1", "b", "2", "c", "3", "d", "4", "e", "5", "f", "6"});
        assertEquals("logEvent many {a=1, b=2, c=3, d=4, e=5, f=6}", Game.logs("FlurryAgent").get(4));
        assertEquals(Arrays.asList("Too many parameters for logEvent"), Game.logs("Flurry"));
    }

    @Test
    public void giftizMissionPurchaseClickAndStatus() {
        start();
        // Status reads 1 after a click and 2 after a completed mission or a purchase, switching on
        // each call.
        EMGiftiz.giftizClicked();
        assertEquals(1, EMGiftiz.getStatus());
        EMGiftiz.missionComplete();
        assertEquals(2, EMGiftiz.getStatus());
        EMGiftiz.giftizClicked();
        assertEquals(1, EMGiftiz.getStatus());
        EMGiftiz.inAppPurchase(1.5f);
        assertEquals(2, EMGiftiz.getStatus());
        assertTrue(Game.logs("GiftizSDK").contains("inAppPurchase 1.5"));
        EMGiftiz.giftizClicked();
        assertEquals(1, EMGiftiz.getStatus());
    }

    @Test
    public void heyzapCheckin() {
        RootActivity a = start();
        // Unavailable until the package is installed and init runs again.
        assertFalse(EMHeyzap.isHeyzapAvailable());
        PackageInfo heyzap = new PackageInfo();
        heyzap.packageName = "com.heyzap.android";
        shadowOf(a.getPackageManager()).installPackage(heyzap);
        EMHeyzap.init(a);
        assertTrue(EMHeyzap.isHeyzapAvailable());
        EMHeyzap.checkin("Scored");
        // init logs "load false" before the checkin line.
        assertEquals(Arrays.asList("load false", "checkin: Scored"), Game.logs("HeyzapLib"));
    }

    @Test
    public void facebookAuthorizeResult() {
        // The result is passed to the authorize callback with request code 0; RESULT_OK is logged
        // as -1.
        start().onActivityResult(0, Activity.RESULT_OK, null);
        assertEquals(Arrays.asList("Facebook YOUR_FACEBOOK_APP_ID", "authorizeCallback app=YOUR_FACEBOOK_APP_ID requestCode=0 resultCode=-1 data=null"),
                Game.logs("Facebook"));
    }
}
