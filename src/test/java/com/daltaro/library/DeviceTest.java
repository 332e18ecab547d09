/*
 * Covers EMPowerMgmt's keep-screen-on handling and the strings EMSystemInformation and I18NEngine
 * report to the engine. The screen flag is changed through the main looper, so keptOn drains it
 * before reading the window flags. The second test runs under fixed locale, size and density
 * qualifiers so the reported values are predictable.
 */
package com.daltaro.library;

import static android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.DisplayMetrics;

import com.daltaro.Game;
import com.daltaro.basketball2.Basketball2Activity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Keep-screen-on lock, unlock and timeout; system information for the engine. */
@RunWith(RobolectricTestRunner.class)
public class DeviceTest {
    /**
     * Drains the looper first because the flag change is posted, not applied on the calling
     * thread.
     */
    private static boolean keptOn(RootActivity a) {
        shadowOf(Looper.getMainLooper()).idle();
        return (a.getWindow().getAttributes().flags & FLAG_KEEP_SCREEN_ON) != 0;
    }

    @Test
    public void keepScreenOnLockUnlockAndTimeout() throws Exception {
        RootActivity a = Game.start(Basketball2Activity.class).get();
        // TIMEOUT is static and shared across tests, so it is restored in finally.
        long timeout = EMPowerMgmt.TIMEOUT;
        try {
            EMPowerMgmt.lockScreen();
            // Read without idling: lockScreen has only queued the change, so the flag is still off
            // here.
            assertFalse((a.getWindow().getAttributes().flags & FLAG_KEEP_SCREEN_ON) != 0);
            assertTrue(keptOn(a));
            EMPowerMgmt.unlockScreen();
            assertFalse(keptOn(a));
            EMPowerMgmt.lockScreen();
            // Within the normal timeout, a check leaves the flag on.
            EMPowerMgmt.checkTimeout();
            assertTrue(keptOn(a));
            // A zero timeout plus a short sleep makes sure the lock has expired, so the next check
            // clears the flag.
            EMPowerMgmt.TIMEOUT = 0;
            Thread.sleep(5);
            EMPowerMgmt.checkTimeout();
            assertFalse(keptOn(a));
        } finally {
            EMPowerMgmt.TIMEOUT = timeout;
        }
    }

    @Test
    @Config(qualifiers = "fr-rFR-w640dp-h360dp-hdpi")
    public void systemInformation() {
        RootActivity a = Game.start(Basketball2Activity.class).get();
        // The id must be non-empty and the same on a second call.
        String id = EMSystemInformation.getUniqueID();
        assertFalse(id.isEmpty());
        assertEquals(id, EMSystemInformation.getUniqueID());
        assertEquals("fr_FR", I18NEngine.getLocale());
        assertEquals("Android unknown", EMSystemInformation.getSysInfoSDK());
        assertEquals("Linux", EMSystemInformation.getSysInfoOsName());
        // The expected count comes from the host's cpuN directories, capped at four; e.g. eight
        // host cores expect "4".
        File[] cpus = new File("/sys/devices/system/cpu").listFiles((dir, name) -> name.matches("cpu\\d+"));
        assertEquals("" + Math.min(4, cpus.length), EMSystemInformation.getSysInfoNbCore());
        // Without a cpufreq file the frequencies are unknown, not a crash.
        assertTrue(EMSystemInformation.getSysInfoMaxFreq().matches("unknown|\\d+Mhz"));
        assertTrue(EMSystemInformation.getSysInfoMinFreq().matches("unknown|\\d+Mhz"));
        // hdpi is density 1.5, so 640x360 dp become 960x540 px.
        assertEquals("960px", EMSystemInformation.getSysInfoWidth());
        assertEquals("540px", EMSystemInformation.getSysInfoHeight());
        // Density and dpi are formatted with the French decimal comma from the fr-FR qualifier.
        assertEquals("1,50(240,00|240,00)", EMSystemInformation.getSysInfoDisplaySize());
    }
}
