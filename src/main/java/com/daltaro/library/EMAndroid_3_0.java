/*
 * Dims the system bar by setting the low-profile flag on the given decor view.
 */
package com.daltaro.library;

import android.view.View;

public class EMAndroid_3_0
{
    public static void hideSystemBar(View decorView)
    {
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
    }
}
