/* Stand-in for the Flurry SDK's FlurryAgent: no data leaves the device; every session start and
 * end and every event (name and parameters) is logged under the tag "FlurryAgent". */
package com.flurry.android;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

public final class FlurryAgent {

    public static final String TAG = "FlurryAgent";

    private static long sContinueSessionMillis = 10000;
    private static long sLastEnd = -1;
    private static int sOpen = 0;

    private FlurryAgent() {
    }

    /** A session started within this time of the last end continues that session. */
    public static synchronized void setContinueSessionMillis(long millis) {
        sContinueSessionMillis = millis;
        Log.i(TAG, "setContinueSessionMillis " + millis);
    }

    public static synchronized void onStartSession(Context context, String apiKey) {
        boolean continued = sOpen > 0
                || (sLastEnd >= 0 && SystemClock.elapsedRealtime() - sLastEnd < sContinueSessionMillis);
        sOpen++;
        Log.i(TAG, "onStartSession " + apiKey + (continued ? " (continued)" : " (new)"));
    }

    public static synchronized void onEndSession(Context context) {
        if (sOpen > 0) {
            sOpen--;
        }
        sLastEnd = SystemClock.elapsedRealtime();
        Log.i(TAG, "onEndSession");
    }

    /** Parameters are logged sorted by name, e.g. "logEvent shot {distance=3, made=1}". */
    public static void logEvent(String eventId, Map<String, String> parameters) {
        Map<String, String> sorted = new TreeMap<String, String>();
        if (parameters != null) {
            sorted.putAll(parameters);
        }
        Log.i(TAG, "logEvent " + eventId + " " + sorted);
    }
}
