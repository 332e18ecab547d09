/* Stand-in for the Heyzap SDK: load and check-in are only logged, the check-in with its comment. */
package com.heyzap.sdk;

import android.content.Context;
import android.util.Log;

public final class HeyzapLib {

    private static final String TAG = "HeyzapLib";
    private static boolean sLoaded = false;

    private HeyzapLib() {
    }

    public static void load(Context context, boolean showPopup) {
        sLoaded = true;
        Log.i(TAG, "load " + showPopup);
    }

    public static void checkin(Context context, String comment) {
        if (!sLoaded) {
            Log.e(TAG, "checkin before load");
        }
        Log.i(TAG, "checkin: " + comment);
    }
}
