/*
 * Drives the Samsung edition's billing bridge against the Plasma test double. Purchases go out
 * through EMInAppSamsung, and the main looper is drained so the queued work runs. The test then
 * reads Plasma's own log and the engine callbacks that Game records. Only a product id with a
 * mapping reaches Plasma, and an item marked purchased in Plasma comes back as a purchase-state
 * change for its mapped id.
 */
package com.daltaro.basketball2samsung;

import android.os.Looper;

import com.daltaro.Game;
import com.daltaro.library.inapp.EMInAppSamsung;
import com.samsungapps.plasma.Plasma;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Samsung in-app billing through EMInAppSamsung and Plasma. */
@RunWith(RobolectricTestRunner.class)
public class SamsungBillingTest {
    /**
     * Prefix of each engine callback recorded from EMInAppSamsung, so the expected list below
     * reads as full call strings.
     */
    private static final String P = "EMInAppSamsung.native";
    private static final String ID = "com.daltaro.basketball2.inapp.1000";

    /**
     * Purchases marked in Plasma are static and would carry into the next test without this.
     */
    @After
    public void unpay() {
        Plasma.clearPurchases();
    }

    @Test
    public void mappedItemsAreBoughtAndRestored() {
        Plasma.clearPurchases();
        Game.start(Basketball2ActivitySamsung.class);
        EMInAppSamsung.requestPurchase(ID);
        EMInAppSamsung.requestPurchase("unknown");
        shadowOf(Looper.getMainLooper()).idle();
        List<String> sent = new ArrayList<String>();
        for (String msg : Game.logs("Plasma")) {
            if (msg.startsWith("requestPurchaseItem")) {
                // Removes the first run of digits that is followed by a space before comparing, so
                // the expected line below does not contain that number.
                sent.add(msg.replaceFirst("\\d+ ", ""));
            }
        }
        // The "unknown" id produced no request at all. Only the mapped id reaches Plasma, reported
        // as not paid because nothing is marked yet.
        assertEquals(Arrays.asList("requestPurchaseItem 000000018408 not paid"), sent);
        Plasma.setPurchased("000000018408");
        Plasma.setPurchased("999");
        EMInAppSamsung.requestPurchase(ID);
        EMInAppSamsung.requestRestoreTransactions();
        shadowOf(Looper.getMainLooper()).idle();
        // Order expected: billing support first, then the already-paid item reports state 1 and
        // response 0, then the restore response and one state change. "999" was also marked but
        // has no mapping, so it produces nothing.
        assertEquals(Arrays.asList(P + "OnBillingSupported(true)", P + "OnPurchaseStateChange(" + ID + ", 1, 0)",
                P + "OnPurchaseResponse(" + ID + ", 0)", P + "RestoreTransactionsResponse()",
                P + "OnPurchaseStateChange(" + ID + ", 1, 0)"), Game.calls("EMInAppSamsung."));
    }
}
