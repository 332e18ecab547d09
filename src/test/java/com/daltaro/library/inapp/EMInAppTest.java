/*
 * Robolectric tests that send EMInApp's static billing requests and compare the engine callbacks
 * recorded under the "EMInApp." prefix, in order, with an expected list. Answers come on the main
 * looper, so each test runs it with idle() before checking. One test uses a reachable market
 * before and after an item is marked paid. The other uses a market whose service cannot be bound,
 * then stops the activity.
 */
package com.daltaro.library.inapp;

import android.content.ComponentName;
import android.os.Looper;

import com.daltaro.Game;
import com.daltaro.basketball2.Basketball2Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Market in-app billing through EMInApp. */
@RunWith(RobolectricTestRunner.class)
public class EMInAppTest {
    private static final String P = "EMInApp.native";

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void supportedPurchaseAndRestoreReachTheEngine() {
        Game.start(Basketball2Activity.class);
        EMInApp.requestIsBillingSupported();
        EMInApp.requestPurchase("gold");
        idle();
        // The purchase above expects response code 6 and no state change; once "gold" is marked
        // paid, the next purchase expects 0 followed by a purchase state change.
        Game.market.setPurchased("gold");
        EMInApp.requestPurchase("gold");
        idle();
        EMInApp.requestRestoreTransactions();
        idle();
        assertEquals(Arrays.asList(P + "OnBillingSupported(true)", P + "OnPurchaseResponse(gold, 6)",
                P + "OnPurchaseResponse(gold, 0)", P + "OnPurchaseStateChange(gold, 1, 0)",
                P + "RestoreTransactionsResponse()", P + "OnPurchaseStateChange(gold, 1, 4)"),
                Game.calls("EMInApp."));
    }

    @Test
    public void noMarketGivesErrorsAndStopSilencesResults() {
        ActivityController<Basketball2Activity> controller = Game.start(Basketball2Activity.class);
        // Binding to the Market's package now yields no service, so each of the three requests
        // expects a failure callback instead of a market answer.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName("com.android.vending", "none"), null);
        EMInApp.requestIsBillingSupported();
        EMInApp.requestPurchase("gold");
        EMInApp.requestRestoreTransactions();
        idle();
        assertEquals(Arrays.asList(P + "OnBillingSupported(false)", P + "OnPurchaseResponse(gold, 5)",
                P + "RestoreTransactionsError()"), Game.calls("EMInApp."));
        // Once the activity is paused and stopped, a new purchase must add no callback, so the
        // count stays at the three recorded above.
        controller.pause().stop();
        EMInApp.requestPurchase("gold");
        idle();
        assertEquals(3, Game.calls("EMInApp.").size());
    }
}
