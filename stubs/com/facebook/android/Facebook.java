/* Stand-in for the Facebook Android SDK's Facebook object: sign-in is not rebuilt; it keeps the
 * app id and logs each authorize result it is handed. */
package com.facebook.android;

import android.content.Intent;
import android.util.Log;

public class Facebook {

    private static final String TAG = "Facebook";

    private final String mAppId;

    public Facebook(String appId) {
        mAppId = appId;
        Log.i(TAG, "Facebook " + appId);
    }

    public void authorizeCallback(int requestCode, int resultCode, Intent data) {
        Log.i(TAG, "authorizeCallback app=" + mAppId + " requestCode=" + requestCode
                + " resultCode=" + resultCode + " data=" + data);
    }
}
